/*
 * Shows the user item's email in one field. On save it trims and checks the text, then either
 * passes it to RDUserModel and closes, or shows a validation dialog and stays. The field is filled
 * from the model at creation and again on user updates.
 */
package com.dralevan.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDUserModel;
import com.dralevan.utils.CommonUtils;

/**
 * Edits the signed-in user's email and sends it to the server. The field is refilled on
 * USER_UPDATED.
 */
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener, Observer {

    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        email = (EditText) findViewById(R.id.profile_edit_email);
        findViewById(R.id.profile_edit_save).setOnClickListener(this);
        setUserDetails();
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_UPDATED, this);
    }

    private void setUserDetails() {
        RDItem myItem = RDUserModel.getModel().getMyUserItem();
        // Without a user item, the field stays empty.
        if (myItem != null) {
            email.setText(myItem.getValueString("email"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_edit_save) {
            String emailString = email.getText().toString().trim();
            if (CommonUtils.isValidEmailAddress(emailString)) {
                RDUserModel.getModel().updateEmail(emailString);
                // The screen closes without waiting for the server's answer.
                finish();
            } else {
                CommonUtils.showValidationDialogue(this, getResources().getString(R.string.login_email_invalid));
            }
        }
    }

    @Override
    public void onNotify(EventData data) {
        // A user update rewrites the field, replacing anything typed but not yet saved.
        if (CommonConstants.ALL_EVENTS.USER_UPDATED == data.getEventName()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUserDetails();
                }
            });
        }
    }
}
