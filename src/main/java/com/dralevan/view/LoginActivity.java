/*
 * Runs the sign-in flow: the user enters an email address, the server reply picks the login or
 * register panel, and password login, registration, or an emailed reset code follows. Each click
 * sends a request through RDConnectionManager and shows the progress panel. Replies come back
 * through onNotify, which picks the next panel or leaves for the destination screen.
 * PropertiesDatabase holds the email address and register id between steps, so the email step must
 * run before login, register or reset. isForgotPassword and otp carry the reset case through to
 * showUserDashboard.
 */
package com.dralevan.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.AnalyticsTrackerUtils.Action;
import com.dralevan.common.AnalyticsTrackerUtils.Feature;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.CommonConstants.ALL_EVENTS;
import com.dralevan.common.CommonConstants.SOCIAL_NETWORK;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDOTPListener;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;

import java.util.HashMap;

/**
 * Swaps five stacked panels in one layout rather than opening separate screens, so all state
 * between steps lives in its fields and in PropertiesDatabase.
 */
public class LoginActivity extends BaseFragmentActivity implements OnClickListener, Observer{
	private static final String TAG = "LoginActivity";
	/**
	 * Exactly one of these panels is visible at a time, because each show method below sets all
	 * five.
	 */
	private LinearLayout phoneNoScreen, loginScreen, progressBar, registerScreen, otpScreen;
	private TextView termsAndConditions;
	/**
	 * Set to true only by the positive button of the forgot-password dialog. It switches
	 * showUserDashboard to the reset screen and picks the analytics labels for OTP submits, and
	 * showUserDashboard sets it back to false.
	 */
	private boolean isForgotPassword = false;
	/**
	 * Screen opened after a normal login or registration, taken from the "activity" extra in
	 * onCreate.
	 */
	private CommonConstants.SCREEN destinationActivity;
	/**
	 * otp keeps the last code sent by validateOTP so that the reset screen can receive it as the
	 * "password" extra.
	 */
	private String otp = "", newsId;
	private ImageView back;

	/**
	 * Finds the views, reads where to go after sign-in from the launching intent, wires all
	 * buttons to onClick, and subscribes to the three connection events that onNotify handles.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		TextView proceed = (TextView) findViewById(R.id.login_button_proceed);
		TextView login = (TextView) findViewById(R.id.login_button_login);
		TextView register = (TextView) findViewById(R.id.login_button_register);
		TextView otp = (TextView) findViewById(R.id.login_button_otp);
		TextView loginWithFB = (TextView) findViewById(R.id.login_button_facebook);
		termsAndConditions = (TextView) findViewById(R.id.register_terms_conditions);
		TextView forgotPass = (TextView) findViewById(R.id.login_button_forgot_password);

		progressBar = (LinearLayout) findViewById(R.id.login_progressbar);
		phoneNoScreen = (LinearLayout) findViewById(R.id.login_phone_no_screen);
		loginScreen = (LinearLayout) findViewById(R.id.login_login_screen);
		registerScreen = (LinearLayout) findViewById(R.id.login_register_screen);
		otpScreen = (LinearLayout) findViewById(R.id.login_otp_screen);
		back = (ImageView) findViewById(R.id.imageViewBack);
		
		// A missing or invalid "activity" extra falls back to CREATE_FEED, so destinationActivity
		// is set whenever an intent is present.
		Intent i = getIntent();
		if (i != null) {
			String dest = i.getStringExtra("activity");
	
			if (CommonUtils.isValidString(dest)) {
				destinationActivity = CommonUtils.getScreen(dest);
			} else {
				destinationActivity = CommonConstants.SCREEN.CREATE_FEED;
			}
			newsId = i.getStringExtra("newsId");
		}

		proceed.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);		
		otp.setOnClickListener(this);
		forgotPass.setOnClickListener(this);
		loginWithFB.setOnClickListener(this);
		back.setOnClickListener(this);

		// The terms string is parsed as HTML, and LinkMovementMethod makes the links inside it
		// clickable instead of plain styled text.
		termsAndConditions.setText(Html.fromHtml(getString(R.string.register_terms_conditions)));
		termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());

		// These three subscriptions are how every server reply and every received code reaches
		// onNotify; without them the progress panel would never be replaced.
		RDConnectionManager.getInstance().addListener(ALL_EVENTS.RDM_RESPONSE, this);
		RDConnectionManager.getInstance().addListener(ALL_EVENTS.OTP_RECEIVED, this);
		RDConnectionManager.getInstance().addListener(ALL_EVENTS.CONNECTION_FAILURE, this);

		
		// Fills the greeting texts with whatever email address is already stored; validatePhoneNo
		// calls this again once a new one is saved.
		updateMessages();
	}
	
	/**
	 * Rebuilds the three texts that embed the user's address. Two of them go through
	 * Html.fromHtml, so the "<br>" made by replacePhoneNumber becomes a line break there.
	 */
	private void updateMessages(){
		TextView otpText = (TextView) findViewById(R.id.login_enter_otp_text);
		TextView welcomeBack = (TextView) findViewById(R.id.login_welcome_back);
		TextView welcomeReg = (TextView) findViewById(R.id.register_welcome);
		
		otpText.setText(replacePhoneNumber(getResources().getString(R.string.label_enter_otp)));
		welcomeBack.setText(Html.fromHtml(replacePhoneNumber(getResources().getString(R.string.label_welcome_back))));
		welcomeReg.setText(Html.fromHtml(replacePhoneNumber(getResources().getString(R.string.label_register_welcome))));
	}

	/**
	 * Each button first logs an analytics click labelled with its action and the user's locality,
	 * then runs its step. The back arrow simply closes the screen.
	 */
	@Override
	public void onClick(View v) {
		Logger.debug(TAG, "OnClick of : " + v);
		switch (v.getId()) {
		case R.id.imageViewBack:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.clicked, "back-" + RDUserModel.getModel().getUserLocality());
			finish();
			break;
		case R.id.login_button_proceed:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.clicked, "proceed-password-" + RDUserModel.getModel().getUserLocality());
			validatePhoneNo();
			break;
		case R.id.login_button_facebook:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.clicked, "facebook-login-" + RDUserModel.getModel().getUserLocality());
			loginWithFacebook();
			break;
		case R.id.login_button_login:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.clicked, "proceed-phone-" + RDUserModel.getModel().getUserLocality());
			login();
			break;
		case R.id.login_button_forgot_password:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.clicked, "forgot-password-" + RDUserModel.getModel().getUserLocality());
			forgotPassword();
			break;
		case R.id.login_button_register:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.clicked, "proceed-register-" + RDUserModel.getModel().getUserLocality());
			register();
			break;

		case R.id.login_button_otp:
			// The label records whether this manual OTP submit belongs to the reset flow or to
			// registration; the automatic path in onNotify uses the same rule.
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.clicked, "otp-proceed-manual-" + (isForgotPassword ? "forgot-" : "register-") + RDUserModel.getModel().getUserLocality());
			validateOTP();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the browser on the authorize page and, in the same call, sends the social-login
	 * request whose reply onNotify stores.
	 */
	private void loginWithFacebook() {		
		String url = "https://graph.facebook.com/oauth/authorize?app=rdes&scope=email&redirect_uri=http%3A%2F%2Fuser.newsco.example%2Fservlet%2FRDESController%3Fcommand%3Dlogin.ServletFacebook%26app%3Drdes%26partner%3Dnewsco%26userId%3D165&partner=newsco&client_id=YOUR_FACEBOOK_APP_ID";
		RDItem item = RDUserModel.getModel().getMyUserItem();
		// When the user model already has an item, its "fb_url" value replaces the built-in
		// address.
		if(item != null) {
			url = item.getValueString("fb_url");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NO_HISTORY keeps the browser page out of the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY );
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND );
		startActivity(intent);
		 // Sent synchronously right after the browser starts. The reply, handled in onNotify under
		 // doSocialLogin, stores "registeredPhone" and "isAnonymous" but does not change the
		 // visible panel.
		 RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#doSocialLogin");
		 rdm.setRDMProperty("network", SOCIAL_NETWORK.FACEBOOK.name());
		 rdm.setRDMProperty("deviceType", "android");
		 RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}

	/**
	 * Shows a confirm dialog; only its positive button starts the reset, through
	 * showConfirmDialogue.
	 */
	private void forgotPassword() {
		Logger.debug(TAG, "Going to show Dialogue..");
		String message = getResources().getString(R.string.login_forgot_pass_otp_message);
		message = replacePhoneNumber(message);
		showConfirmDialogue(this, message, "Continue", "Cancel");
	}

	private String replacePhoneNumber (String text) {
		String phoneNoFromDB = PropertiesDatabase.getInstance().getString("phoneNo", null);
		String emailFromDB = PropertiesDatabase.getInstance().getString("emailAddress", null);
		Logger.debug(TAG, "replacePhoneNumber : phoneNoFromDB = " + phoneNoFromDB);
		return text.replaceAll("##PHONE_NO##", emailFromDB).replaceAll("##NEW_LINE##", "<br>");
	}

	private void sendOTP() {
		showprogress();
		String phoneNoFromDB = PropertiesDatabase.getInstance().getString("phoneNo", null);
		String registerId = PropertiesDatabase.getInstance().getString("registerId", null);
		RDConnectionManager.getInstance().generateOTP(registerId, phoneNoFromDB);

		AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.submit, "generate-otp");
	}

	/**
	 * Sends the code from the OTP field together with the stored register id and phone number; the
	 * verdict comes back as the validateOTP reply in onNotify.
	 */
	private void validateOTP() {
		showprogress();
		String phoneNoFromDB = PropertiesDatabase.getInstance().getString("phoneNo", null);
		String registerId = PropertiesDatabase.getInstance().getString("registerId", null);
		// Read from the field on every call, so the automatic path in onNotify must fill the field
		// before calling this method.
		String otp = ((EditText) findViewById(R.id.register_otp)).getText().toString();
		this.otp = otp;
		RDConnectionManager.getInstance().validateOTP(otp, registerId, phoneNoFromDB);

		AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.submit, "validate-otp");
	}

	/**
	 * Sends the entered email address for validation; the response decides
	 * between the register screen and the login screen.
	 */
	private void validatePhoneNo() {
		// An empty or invalid entry only shows a dialog and stays on the current panel. Otherwise
		// the keyboard is hidden and the request is sent.
		final String emailAddress = ((EditText) findViewById(R.id.login_email)).getText().toString();
		if (!CommonUtils.isValidString(emailAddress)) {
			CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_email_invalid));
		}else {
			CommonUtils.hideKeyPad(findViewById(R.id.login_phoneNo));
			CommonUtils.hideKeyPad(findViewById(R.id.login_CountryCode));
			// Stored before updateMessages and before the request, because login, register and the
			// reset dialog all read the address back from PropertiesDatabase rather than from this
			// field.
			PropertiesDatabase.getInstance().addProperty("emailAddress", emailAddress);
			updateMessages();
			// The reply also carries the "registerId" that later OTP and reset calls need;
			// onNotify saves it.
			RDConnectionManager.getInstance().validateEmail(emailAddress);
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.submit, "validate-phone");
			showprogress();
		}
	}

	/**
	 * Rejects an empty password first, then any password shorter than 6 characters; for example
	 * "abc12" (length 5) gets the length message and no request.
	 */
	private void login() {
		String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
		if (!CommonUtils.isValidString(password) || (password.length() == 0)) {
			CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_password_blank));
		} else if (CommonUtils.isValidString(password) && (password.length() < 6)) {
			CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_password_length));

		} else {
			String phoneNoFromDB = PropertiesDatabase.getInstance().getString("phoneNo", null);
			String emailFromDB = PropertiesDatabase.getInstance().getString("emailAddress", null);
			Logger.debug(TAG, "emailFromDB = " + emailFromDB);
			Logger.debug(TAG, "phoneNoFromDB = " + phoneNoFromDB);
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.submit, "login-with-password");
			// Logs in with the email stored by validatePhoneNo, not with any field on this panel.
			RDConnectionManager.getInstance().login(emailFromDB, password);
			showprogress();
		}
	}

	/**
	 * Checks the name, then a blank password, then the same 6-character minimum as login, in that
	 * order, so only the first failing rule is reported.
	 */
	private void register() {
		String name = ((EditText) findViewById(R.id.register_name)).getText().toString();
		String password = ((EditText) findViewById(R.id.register_password)).getText().toString();

		if (!CommonUtils.isValidString(name) || (name.length() == 0)) {
			CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_name_invalid));
		} else if (!CommonUtils.isValidString(password) || (password.length() == 0)) {
			CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_password_blank));
		} else if (password.length() < 6) {
			CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_password_length));
		} else {
			// The address comes from the email step; the register panel has no email field of its
			// own.
			String emailAddress = PropertiesDatabase.getInstance().getString("emailAddress", null);

			Logger.debug(TAG, "emailAddress = 1 = " + emailAddress);
			RDConnectionManager.getInstance().register(emailAddress, password, name);
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.submit, "register");
			showprogress();
		}
	}

	/**
	 * Hides every input panel while a request is pending; onNotify reveals the next panel when the
	 * reply or a connection failure arrives.
	 */
	private void showprogress() {
		phoneNoScreen.setVisibility(View.GONE);
		loginScreen.setVisibility(View.GONE);
		registerScreen.setVisibility(View.GONE);
		otpScreen.setVisibility(View.GONE);		
		progressBar.setVisibility(View.VISIBLE);
	}

	private void showLoginPage() {
		phoneNoScreen.setVisibility(View.GONE);
		registerScreen.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		otpScreen.setVisibility(View.GONE);
		loginScreen.setVisibility(View.VISIBLE);	
	}

	private void showFirstPage() {
		phoneNoScreen.setVisibility(View.VISIBLE);
		registerScreen.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		loginScreen.setVisibility(View.GONE);
		otpScreen.setVisibility(View.GONE);		
	}

	private void showRegisterPage() {
		phoneNoScreen.setVisibility(View.GONE);
		loginScreen.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		otpScreen.setVisibility(View.GONE);
		registerScreen.setVisibility(View.VISIBLE);
	}

	private void showOTPPage() {
		phoneNoScreen.setVisibility(View.GONE);
		loginScreen.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		registerScreen.setVisibility(View.GONE);
		otpScreen.setVisibility(View.VISIBLE);
		// Turns on the SMS module whenever the OTP panel appears; the OTP_RECEIVED branch of
		// onNotify turns it off again.
		RDOTPListener.enableSmsModule(this);
	}

	/**
	 * Events may arrive off the main thread, so all handling is posted with runOnUiThread because
	 * it changes views. The model name of the reply selects the branch, and the error code selects
	 * the next panel.
	 */
	@Override
	public void onNotify(final EventData data) {
		Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ALL_EVENTS.RDM_RESPONSE == data.getEventName()) {
					Logger.debug(TAG, "onNotify : RDM RESPONSE RECEIVED." + data.getModelName());
					RDM rdm = data.getRdm();
					// Both the phone and the email check use the same handling. Error code 0 means
					// a new user and opens the register panel; any other code, including -10,
					// opens the login panel.
					if ("com.rdes.service.rdm.RDMessageHandler#validatePhone".equals(data.getModelName()) || "com.rdes.service.rdm.RDMessageHandler#validateEmail".equals(data.getModelName())) {
						Logger.debug(TAG, "validate phone response received.");
						String registerId = rdm.getRDMProperty("registerId");
						Logger.debug(TAG, "valiregisterId = " + registerId);
						// Saved before the error code is checked, so any later register, OTP or
						// reset call has the id whatever the result.
						PropertiesDatabase.getInstance().addProperty("registerId", registerId);
						if (rdm.getErrorCode().intValue() == 0) {
							// new user
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.received, "validated-phone");
							showRegisterPage();
						} else if (rdm.getErrorCode().intValue() == -10) {
							// show login screen
							showLoginPage();
						} else {
							showLoginPage();
						}
					} else if ("com.rdes.service.rdm.RDMessageHandler#login".equals(data.getModelName())) {
						// 0 goes to the destination screen. -8 means a wrong password and clears
						// the field before showing the login panel again. Any other code shows a
						// general error.
						if (rdm.getErrorCode().intValue() == 0) {
							// Logged in successfully
							showUserDashboard(false);
						} else if (rdm.getErrorCode().intValue() == -8) {
							CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_error_invalid_password));
							clearPassword();
							showLoginPage();
						} else {
							CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_error_general));
							showLoginPage();
						}
					}  else if ("com.rdes.service.rdm.RDMessageHandler#registerAsJournalist".equals(data.getModelName())) {
						// On success the register id from this reply overwrites the one from the
						// email step. Polling starts, and the user leaves as a new user.
						if (rdm.getErrorCode().intValue() == 0) {
							String registerId = rdm.getRDMProperty("registerId");
							Logger.debug(TAG, "registerId = " + registerId);
							PropertiesDatabase.getInstance().addProperty("registerId", registerId);

							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.received, "user-registered");
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.show, "opt-page");

							// Polling is started only after a successful registration or OTP
							// check, not after a password login.
							RDNetworkHandler.getInstance().startPolling();
							showUserDashboard(true);
						} else if (rdm.getErrorCode().intValue() == -13) {
							CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.register_error_invalid_phone));
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.show, "invalid-phone");
							showRegisterPage();
						} else {
							CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_error_general));
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.show, "unable-to-process");
							showRegisterPage();
						}
					}else if ("com.rdes.service.rdm.RDMessageHandler#validateOTP".equals(data.getModelName())) {
						// Any nonzero code counts as a wrong code and reopens the OTP panel so the
						// user can try again.
						if (rdm.getErrorCode().intValue() == 0){
							RDNetworkHandler.getInstance().startPolling();
							// OTP validated.
							showUserDashboard(true);
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.submit, "validated-otp");
						}else{
							// Oops invalid OTP.
							CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_invalid_otp));
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.submit, "validate-otp-error");
							showOTPPage();
						}
					} else if ("com.rdes.service.rdm.RDMessageHandler#generateValidationCode".equals(data.getModelName()) || "com.rdes.service.rdm.RDMessageHandler#regenerateEmailCode".equals(data.getModelName())) {
						// A successful code generation (by SMS, or by email for a forgotten
						// password) opens the OTP page. A failure returns to the first page.
						if (rdm.getErrorCode().intValue() == 0){
							showOTPPage();
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.show, "otp-page");
						}else {
							CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_error_general));
							showFirstPage();
						}
					}else if ("com.rdes.service.rdm.RDMessageHandler#doSocialLogin".equals(data.getModelName())){
						// Only stores the two reply values; the panels stay as they are.
						Logger.info(TAG, "Response of the SOCIAL LOGIN RECEIVED : " + data.getRdm());
						String phoneNo = rdm.getRDMProperty("phoneNo");
						String isAnonymous = rdm.getRDMProperty("is_anonymous");
						Logger.debug(TAG, "phone Number of user = "+ phoneNo  + " : " + isAnonymous);
						PropertiesDatabase.getInstance().addProperty("registeredPhone", phoneNo);
						PropertiesDatabase.getInstance().addProperty("isAnonymous", isAnonymous);						
					}
				}else if (ALL_EVENTS.OTP_RECEIVED.equals(data.getEventName())){
					// The received code is written into the OTP field and submitted at once, so
					// the user does not press the OTP button. The order matters because
					// validateOTP reads the field.
					Logger.debug(TAG, "========================== OTP_RECEIVED");
					((EditText) findViewById(R.id.register_otp)).setText(data.getProps("otp").toString());
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.received, "otp");
					RDOTPListener.disableSmsModule(LoginActivity.this);
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.login, Action.clicked, "otp-proceed-auto-" + (isForgotPassword ? "forgot-" : "register-") + RDUserModel.getModel().getUserLocality());
					// Before this call, the SMS module is turned off, so a second message does not
					// trigger another submit.
					validateOTP();
				}else if (ALL_EVENTS.CONNECTION_FAILURE.equals(data.getEventName()) && data.getModelName().matches("com\\.rdes\\.service\\.rdm\\.RDMessageHandler#(validateEmail|login|registerAsJournalist|validateOTP|generateValidationCode|regenerateEmailCode)")){
					// A failed request of this screen brings back the page its error reply leads to.
					CommonUtils.showValidationDialogue(LoginActivity.this, "Whoops", getResources().getString(R.string.connection_failure_error), getResources().getString(R.string.button_heading_continue), false);
					// The regex above limits this to requests sent from this screen. Each one
					// returns to the panel its own error reply would show: login, register or OTP.
					// The email check and code generation return to the first panel.
					if ("com.rdes.service.rdm.RDMessageHandler#login".equals(data.getModelName())) {
						showLoginPage();
					} else if ("com.rdes.service.rdm.RDMessageHandler#registerAsJournalist".equals(data.getModelName())) {
						showRegisterPage();
					} else if ("com.rdes.service.rdm.RDMessageHandler#validateOTP".equals(data.getModelName())) {
						showOTPPage();
					} else {
						showFirstPage();
					}
				}
			}
		});
	}

	private void clearPassword(){
		((EditText) findViewById(R.id.login_password)).setText("");
	}

	/**
	 * The positive button marks the flow as a reset and asks the server to send a code by email.
	 * The reply arrives as regenerateEmailCode or generateValidationCode and opens the OTP panel.
	 * Cancel only closes the dialog.
	 */
	public void showConfirmDialogue(Activity activity, String message, String buttonPositive, String buttonNegative) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.dialogBox));
		builder.setMessage(message);
		builder.setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Logger.debug(TAG, "On Positive dialogue");
				// Set before the request so that the later OTP check sends the user to the reset
				// screen instead of the normal destination.
				isForgotPassword = true;
				String emailFromDB = PropertiesDatabase.getInstance().getString("emailAddress", null);
				String registerId = PropertiesDatabase.getInstance().getString("registerId", null);

				RDConnectionManager.getInstance().sendPasswordOnEmail(registerId, emailFromDB);
			}
		})
		.setNegativeButton(buttonNegative, null)
		.show();  
	}

	/**
	 * Called once the server accepts a login, a registration or an OTP. In the reset flow it opens
	 * ResetPasswordActivity with the code as "password". Otherwise it opens destinationActivity.
	 * In both cases it passes on the launching intent's extras.
	 */
	public void showUserDashboard(boolean isNewUser) {
		Logger.info(TAG, "isForgot password called"+isForgotPassword);

		// Reset wins over isNewUser: the parameter is not read at all on this path.
		if (isForgotPassword) {
			Intent i = new Intent(LoginActivity.this, ResetPasswordActivity.class);
			i.putExtra("password", otp);

			// Every extra of the launching intent is copied as a string, so the next screen gets
			// the same context, such as "activity" and "newsId".
			Intent intent = getIntent();
			if(intent != null && intent.getExtras() != null) {
				for (String key : intent.getExtras().keySet()) {
					// getStringExtra returns null for an extra that is not a String, so such keys
					// are copied with a null value.
					String value = intent.getStringExtra(key);
					i.putExtra(key, value);
				}
			}
			isForgotPassword =false;
			LoginActivity.this.startActivity(i);
		} else {
			Logger.info(TAG, "Calling show destination activity : " + destinationActivity);

			// The same extras go to showDestinationActivity as a string map instead of intent
			// extras.
			HashMap<String, String> params = new HashMap<String, String>();
			Intent intent = getIntent();
			if(intent != null && intent.getExtras() != null) {
				for (String key : intent.getExtras().keySet()) {
					String value = intent.getStringExtra(key);
					params.put(key, value);
				}
			}
			CommonUtils.showDestinationActivity(LoginActivity.this, destinationActivity, params);
		}
		// Closing this screen on both paths means back from the next screen does not return to the
		// sign-in panels.
		LoginActivity.this.finish();
	}




	/**
	 * The lifecycle overrides below only call the superclass and add no behaviour of their own.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only calls the superclass; back, showUserDashboard and the end of the flow all close the
	 * screen through it.
	 */
	@Override
	public void finish() {
		super.finish();
	}
}
