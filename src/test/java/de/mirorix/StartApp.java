/*
 * Runs the app as a single Robolectric test against the replacement server that ServerTestBase
 * starts, then prints a text picture of the screen it reaches. The launch intent targets
 * StartActivity, or the activity that resolves the deep link from the start.uri system property.
 * After setup, the test repeatedly lets background work finish while looking for a list entry
 * equal to start.tap, which it clicks once. Finally it prints the activity's name, action bar
 * title, tabs and every visible non-empty text.
 */
package de.mirorix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.mirorix.activities.StartActivity;
import de.mirorix.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the replacement server, points the app at it, launches the launcher (or the deep
 * link of -Dstart.uri), taps the menu entry of -Dstart.tap (a tree or the regions: their sub-menu) and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("start.uri");
        Intent intent = new Intent(MyApplication.getAppContext(), StartActivity.class);
        if (uri != null && !uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            ResolveInfo info = MyApplication.getAppContext().getPackageManager().resolveActivity(intent, 0);
            // resolveActivity finds the activity that takes the link; naming its class explicitly
            // gives the intent the component that the class lookup below reads.
            intent.setClassName(MyApplication.getAppContext(), info.activityInfo.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        String tap = System.getProperty("start.tap");
        // Forty rounds of looper idling with 50 ms pauses give background loads and the tapped
        // entry's result time to settle; the tap search repeats each round until it matches.
        for (int i = 0; i < 40; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
            View menu = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            for (int j = 0; tap != null && menu instanceof AdapterView && j < ((AdapterView<?>) menu).getCount(); j++) {
                // Adapter items are compared to the string with equals; clearing tap afterwards
                // ensures only one click.
                if (tap.equals(((AdapterView<?>) menu).getItemAtPosition(j))) {
                    ((AdapterView<?>) menu).performItemClick(null, j, 0);
                    tap = null;
                }
            }
        }
        StringBuilder screen = new StringBuilder("=== " + activity.getClass().getSimpleName() + "\n");
        ActionBar bar = ((SherlockFragmentActivity) activity).getSupportActionBar();
        screen.append("title: ").append(bar.getTitle()).append('\n');
        for (int i = 0; i < bar.getTabCount(); i++) {
            // The selected tab is marked with an asterisk.
            screen.append(bar.getSelectedTab() == bar.getTabAt(i) ? "[tab*] " : "[tab] ").append(bar.getTabAt(i).getText()).append('\n');
        }
        printTexts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void printTexts(View view, StringBuilder screen) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
