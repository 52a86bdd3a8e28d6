/*
 * Lets the user set a new password. When the launching intent passes the old password, it is
 * filled in and its field is hidden. Proceed checks that the new password is not blank and matches
 * the retyped one, then asks RDUserModel to reset it. The result comes back as a
 * PASSWORD_RESET_STATUS event in onNotify. On errorCode "0" the activity opens the screen named by
 * the "activity" extra, passing on the intent's extras, and finishes; any other code shows an
 * error dialog. Analytics events record each submit, each failed check and the outcome, labelled
 * with the destination and the user's locality.
 */
package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDUserModel;
import com.dralevan.utils.CommonUtils;

import java.util.HashMap;

public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener, Observer {

    private static final String TAG = "ResetPasswordActivity";
    /**
     * A prefilled old password stays in its hidden field and is sent with the new one.
     */
    private EditText oldPassword, newPassword, newRetypePassword;
    private TextView proceedBtn;
    /**
     * Read from the intent; it reaches the destination screen through the extras that
     * finishResetPassword passes on.
     */
    private String newsId;
    //the destination activity where the user is taken after the password is reset
    private String destinationActivity = "";

    //true while the activity is alive; reset status events are ignored otherwise
    boolean activityCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        oldPassword = (EditText) findViewById(R.id.reset_old_pass);
        newPassword = (EditText) findViewById(R.id.reset_new_pass);
        newRetypePassword = (EditText) findViewById(R.id.reset_retype_pass);
        proceedBtn = (TextView) findViewById(R.id.reset_button_proceed);

        Intent i = getIntent();
        // Without an intent, the old password must be typed and there is no destination, so a
        // success only finishes.
        if (i != null) {
            String oldPasswordValue = i.getStringExtra("password");
            if (CommonUtils.isValidString(oldPasswordValue)) {
                Logger.info(TAG, "reset password - old password passed");
                oldPassword.setText(oldPasswordValue);
                oldPassword.setVisibility(View.GONE);
            }

            //get the destination activity
            String activity = i.getStringExtra("activity");
            // May be null when the extra is absent. finishResetPassword then skips the navigation
            // if CommonUtils.isValidString rejects it.
            destinationActivity = activity;
            newsId = i.getStringExtra("newsId");
        }
        proceedBtn.setOnClickListener(this);

        activityCreated = true;
        // Registered after the flag is set, so a status event is handled as soon as it arrives.
        addListeners();
    }

    private void addListeners() {
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.PASSWORD_RESET_STATUS, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onNotify checks this flag, so status events that arrive after destruction do nothing.
        activityCreated = false;
    }

    public void resetPasswordSubmit() {
        String newP = newPassword.getText().toString();
        String retypeP = newRetypePassword.getText().toString();
        // Logged before any check, so every tap counts. With destination "Main" and locality
        // "north" the label is "submit-Main-north"; a failed check adds a second event.
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.resetPassword, AnalyticsTrackerUtils.Action.clicked, "submit-" + destinationActivity + "-" + RDUserModel.getModel().getUserLocality());
        // Only the new password is checked. The old password text is sent as it stands.
        if (CommonUtils.isValidString(newP)) {
            if (newP.equals(retypeP)) {
                RDUserModel.getModel().resetPassword(oldPassword.getText().toString(), newP);
            } else {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.resetPassword, AnalyticsTrackerUtils.Action.clicked, "submit-fail" + destinationActivity + "-" + RDUserModel.getModel().getUserLocality());
                CommonUtils.showValidationDialogue(ResetPasswordActivity.this, getResources().getString(R.string.reset_password_mismatch));

            }

        } else {
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.resetPassword, AnalyticsTrackerUtils.Action.clicked, "submit-fail" + destinationActivity + "-" + RDUserModel.getModel().getUserLocality());
            CommonUtils.showValidationDialogue(ResetPasswordActivity.this, getResources().getString(R.string.login_password_blank));
        }
    }

    public void showUserDashboard(boolean isNewUser) {
    }

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "OnClick of : " + v);
        // Only the proceed button has this listener, so no other id is handled.
        switch (v.getId()) {
            case R.id.reset_button_proceed:
                resetPasswordSubmit();
                break;
        }

    }


    /**
     * Opens the destination only when one was passed, and finishes in every case.
     */
    private void finishResetPassword() {
        if (CommonUtils.isValidString(destinationActivity)) {
            CommonConstants.SCREEN screen = CommonUtils.getScreen(destinationActivity);
            HashMap<String, String> params = new HashMap<String, String>();
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                // Each extra is read with getStringExtra, so any value that is not a String is
                // stored as null.
                for (String key : intent.getExtras().keySet()) {
                    String value = intent.getStringExtra(key);
                    params.put(key, value);
                }
            }
            Logger.info(TAG, "has a destination activity" + params.keySet());
            CommonUtils.showDestinationActivity(ResetPasswordActivity.this, screen, params);

        }
        //clean up and finish the activity
        finish();
    }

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


    /**
     * Leaves the activity open with its fields filled in, so the user can correct them and submit
     * again.
     */
    private void errorChangingPassword() {
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.resetPassword, AnalyticsTrackerUtils.Action.fail, "change-" + destinationActivity + "-" + RDUserModel.getModel().getUserLocality());
        CommonUtils.showValidationDialogue(ResetPasswordActivity.this, getResources().getString(R.string.error_changing_password));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onNotify(EventData data) {
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.PASSWORD_RESET_STATUS)
                && activityCreated) {
            // errorCode is expected as a String; "0" means success, and every other value takes
            // the failure path on the UI thread.
            if (((String) data.getProps("errorCode")).equals("0")) {
                //password reset successful
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.resetPassword, AnalyticsTrackerUtils.Action.success, "change-" + destinationActivity + "-" + RDUserModel.getModel().getUserLocality());
                        finishResetPassword();
                    }
                });
            } else {
                //failure case
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorChangingPassword();
                    }
                });
            }
        }
    }

}
