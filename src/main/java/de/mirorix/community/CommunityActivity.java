/*
 * Builds the community login form in code and, on first creation, fills it with the login data
 * kept by CommunityBundles. A login starts through CommunityRequestTask when the button is pressed
 * or when the auto-login fragment calls onAutoLoginRequest. On LOGIN_SUCCEEDED the entered data is
 * stored and the activity finishes with RESULT_OK; every other message is shown in a dialog. The
 * static form helpers are also used by ConditionActivity and NewCommentFragment.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.mirorix.activities.ActionBarFragmentActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.bundles.LoginData;

/**
 * Community login form, filled with the stored login data. Its AutoLoginFragment asks for a login
 * with the stored data when auto-login is on. A successful login stores the login data and
 * finishes with RESULT_OK.
 */
public class CommunityActivity extends ActionBarFragmentActivity implements
		CommunityFragment.ICommunityListener {

	private EditText mUser;
	private EditText mPassword;
	private CheckBox mAutoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.Community_Anmeldung);

		// Read on every creation, but used below only when there is no saved state.
		LoginData stored = new CommunityBundles().loadLoginData();
		LinearLayout form = createForm(this);
		mUser = addInput(form, R.string.Benutzername, InputType.TYPE_CLASS_TEXT);
		mPassword = addInput(form, R.string.Passwort,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mAutoLogin = new CheckBox(this);
		// Ids follow the child count: the two inputs already have ids 1 and 2, so the checkbox
		// gets 3, which lets its checked state survive recreation like the inputs' text.
		mAutoLogin.setId(form.getChildCount() + 1);
		mAutoLogin.setText(R.string.Angemeldet_bleiben);
		form.addView(mAutoLogin);
		addButton(form, R.string.Anmelden, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = mUser.getText().toString().trim();
				String password = mPassword.getText().toString();
				// The user name is trimmed but the password is taken as typed, so a password made
				// only of spaces passes this check.
				if (user.length() == 0 || password.length() == 0) {
					createAndShowDialog(CommunityMessage.LOGIN_MISSING_DATA.getResourceIdentifier());
				} else {
					// The button goes through the same method as the auto-login fragment, so both
					// start an identical login request.
					onAutoLoginRequest(new LoginData(user, password, mAutoLogin.isChecked()));
				}
			}
		});
		// The content view has to be the ScrollView that createForm made the form's parent,
		// because the form already has that parent and cannot be set on its own.
		setContentView((View) form.getParent());

		// On recreation the views restore their own state by id and the fragment manager keeps the
		// fragment, so filling the fields and adding the fragment happen only once.
		if (savedInstanceState == null) {
			mUser.setText(stored.getUser());
			mPassword.setText(stored.getPassword());
			mAutoLogin.setChecked(stored.autoLogin());

			AutoLoginFragment fragment = new AutoLoginFragment();
			Bundle args = new Bundle();
			args.putParcelable("loginData", stored);
			fragment.setArguments(args);
			// Added without a container, so the fragment has no view; the tag identifies it in the
			// fragment manager.
			getSupportFragmentManager().beginTransaction().add(fragment, "autologin").commit();
		}
	}

	@Override
	public void onAutoLoginRequest(final LoginData loginData) {
		CommunityRequestTask task = new CommunityRequestTask(new CommunityApi(this),
				new ApiRequestTask.IMessageListener() {
					@Override
					public void onMessageOccurred(ApiRequestTask.IMessage message) {
						// Messages are enum constants, so identity comparison is enough.
						if (message == CommunityMessage.LOGIN_SUCCEEDED) {
							// The password is kept only for auto-login.
							new CommunityBundles().storeLoginData(new LoginData(loginData.getUser(),
									loginData.autoLogin() ? loginData.getPassword() : "",
									loginData.autoLogin()));
							setResult(RESULT_OK);
							finish();
						} else {
							createAndShowDialog(message.getResourceIdentifier());
						}
					}
				});
		task.enableProgressDialog(R.string.Anmeldung_laeuft___);
		task.login(loginData.getUser(), loginData.getPassword());
	}

	/** A vertical form inside a ScrollView, the form's parent. */
	static LinearLayout createForm(Context context) {
		LinearLayout form = new LinearLayout(context);
		new ScrollView(context).addView(form);
		form.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 dp to pixels: with a density of 2.0 the padding is 32 px on each side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		form.setPadding(padding, padding, padding, padding);
		return form;
	}

	static EditText addInput(LinearLayout form, int hintResId, int inputType) {
		EditText input = new EditText(form.getContext());
		// A fixed id lets the input keep its text when the activity is recreated.
		input.setId(form.getChildCount() + 1);
		input.setHint(hintResId);
		input.setInputType(inputType);
		form.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return input;
	}

	static Button addButton(LinearLayout form, int textResId, View.OnClickListener listener) {
		Button button = new Button(form.getContext());
		button.setText(textResId);
		button.setOnClickListener(listener);
		form.addView(button);
		return button;
	}
}
