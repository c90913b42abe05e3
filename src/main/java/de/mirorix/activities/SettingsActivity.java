/*
 * Builds the settings screen from settings_activity and binds each control to the offline
 * settings. The three switches write their state through on every change. The directory field
 * stores its trimmed text when an editor action fires or a suggestion is picked. One
 * UserOfflineSetting is fetched in onCreate and shared by all listeners, so they all write to the
 * same object. Storing a non-empty directory also ticks the manual-directory switch, whose own
 * listener then saves that flag if it was unchecked.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.application.UserOfflineSetting;

import java.util.ArrayList;

/**
 * Settings for offline use: the offline mode (maps only over WLAN) and where the tile database lies (the
 * additional SD card or a directory the user types in, offering the recent ones).
 */
public class SettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Fetched once and captured by the anonymous listeners below, which is why it is final.
        final UserOfflineSetting offline = Setting.offline();

        CompoundButton offlineMode = (CompoundButton) findViewById(R.id.settings_offline_mode);
        // The stored state is applied before the listener is attached, so loading it does not
        // write the same value back.
        offlineMode.setChecked(Setting.map().offlineModeEnabled());
        offlineMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Setting.map().setOfflineModeEnabled(isChecked);
            }
        });

        CompoundButton additionalSdCard = (CompoundButton) findViewById(R.id.settings_additional_sd_card);
        // Same order as above: the checked state is set first, then the listener.
        additionalSdCard.setChecked(offline.useAdditionalSdCard());
        additionalSdCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                offline.setUseAdditionalSdCard(isChecked);
            }
        });

        final CompoundButton useManualDirectory = (CompoundButton) findViewById(R.id.settings_use_manual_directory);
        useManualDirectory.setChecked(offline.useManualDirectory());
        useManualDirectory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                offline.setUseManualDirectory(isChecked);
            }
        });

        final AutoCompleteTextView manualDirectory = (AutoCompleteTextView) findViewById(R.id.settings_manual_directory);
        manualDirectory.setText(offline.getManualDirectory());
        // The dropdown of recent directories is offered only when several offline map directories
        // are enabled; otherwise the field is plain text entry.
        if (AppProperties.getOfflineSettings().multipleOfflineMapDirectoriesEnabled()) {
            // directories that already hold a tile database; the paths start with "/"
            manualDirectory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                    new ArrayList<String>(offline.getRecentManualDirectories())));
            // A threshold of 1 shows matching suggestions from the first typed character on.
            manualDirectory.setThreshold(1);
        }
        manualDirectory.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                setManualDirectory(offline, manualDirectory, useManualDirectory);
                // Returning false leaves the action unconsumed, so the default handling of the
                // editor action still runs after the directory is stored.
                return false;
            }
        });
        manualDirectory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion has already put its text into the field, so the same helper
                // reads it from there.
                setManualDirectory(offline, manualDirectory, useManualDirectory);
            }
        });
    }

    /** Stores the directory typed in or chosen; the setting also switches its use on. */
    private static void setManualDirectory(UserOfflineSetting offline, TextView manualDirectory, CompoundButton useManualDirectory) {
        // Surrounding blanks are dropped; an empty or blank-only entry changes neither the stored
        // directory nor the switch.
        String path = manualDirectory.getText().toString().trim();
        if (path.length() > 0) {
            offline.setManualDirectory(path);
            // setChecked fires the switch's listener when the state changes, so the use flag is
            // saved through that listener as well.
            useManualDirectory.setChecked(true);
        }
    }
}
