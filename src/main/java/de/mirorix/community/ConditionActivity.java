/*
 * Builds a form for a new current condition and sends it through
 * CommunityRequestTask.createCondition. Without a login it first opens CommunityActivity, and it
 * finishes if that login does not end with RESULT_OK. Title and description are required; on
 * CONDITION_SUCCESS it shows a toast and finishes with RESULT_OK, and any other message appears in
 * a dialog.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.mirorix.activities.ActionBarFragmentActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.ApiRequestTask;

/**
 * Form for a new current condition, optionally about the object of extra CommentActivity.RELATED_OBJECT_KEY.
 */
public class ConditionActivity extends ActionBarFragmentActivity {

	/**
	 * Identifies the login screen's result in onActivityResult.
	 */
	private static final int REQUEST_CODE_LOGIN = 17;

	private EditText mTitle;
	private EditText mText;
	private EditText mWeather;
	private EditText mRisk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.Neue_aktuelle_Bedingung);

		// Checked only on first creation, so recreating this activity while the login screen is
		// open does not start a second login.
		if (savedInstanceState == null && !UserData.userLoggedIn()) {
			startActivityForResult(new Intent(this, CommunityActivity.class), REQUEST_CODE_LOGIN);
		}

		int multiLine = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		LinearLayout form = CommunityActivity.createForm(this);
		mTitle = CommunityActivity.addInput(form, R.string.Titel, InputType.TYPE_CLASS_TEXT);
		mText = CommunityActivity.addInput(form, R.string.Beschreibung, multiLine);
		mWeather = CommunityActivity.addInput(form, R.string.Wetter, multiLine);
		mRisk = CommunityActivity.addInput(form, R.string.Gefahren, multiLine);
		CommunityActivity.addButton(form, R.string.Senden, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		setContentView((View) form.getParent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the login screen other than RESULT_OK, a cancel for example, closes the
		// form as well.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode != RESULT_OK) {
			finish();
		}
	}

	private void send() {
		String title = mTitle.getText().toString().trim();
		String text = mText.getText().toString().trim();
		// Both fields are trimmed first, so whitespace alone counts as empty; weather and hazards
		// may stay empty and are then sent as empty strings.
		if (title.length() == 0 || text.length() == 0) {
			createAndShowDialog(CommunityMessage.CONDITION_MISSING_DATA.getResourceIdentifier());
			return;
		}
		CommunityRequestTask task = new CommunityRequestTask(new CommunityApi(this),
				new ApiRequestTask.IMessageListener() {
					@Override
					public void onMessageOccurred(ApiRequestTask.IMessage message) {
						if (message == CommunityMessage.CONDITION_SUCCESS) {
							Toast.makeText(ConditionActivity.this, message.getResourceIdentifier(),
									Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						} else {
							createAndShowDialog(message.getResourceIdentifier());
						}
					}
				});
		task.enableProgressDialog(R.string.Wird_gesendet____);
		// Without the extra, the related object id is null and post leaves it out of the request.
		task.createCondition(getIntent().getStringExtra(CommentActivity.RELATED_OBJECT_KEY), title,
				text, mWeather.getText().toString().trim(), mRisk.getText().toString().trim());
	}
}
