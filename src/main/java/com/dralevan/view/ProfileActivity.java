/*
 * Reads everything it shows from RDUserModel each time setUserDetails runs, once at creation and
 * again for each user-update event, posted to the UI thread. The edit button hands off to the edit
 * screen through RDAppNavigation.
 */
package com.dralevan.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDUserModel;
import com.dralevan.utils.CommonUtils;

/**
 * Shows the signed-in user (avatar, name, email, location) with an edit action. Redrawn on
 * USER_UPDATED.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, Observer {

    private static final String TAG = "ProfileActivity";

    private ImageView avatar;
    private TextView name, email, location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        avatar = (ImageView) findViewById(R.id.profile_avatar);
        name = (TextView) findViewById(R.id.profile_name);
        email = (TextView) findViewById(R.id.profile_email);
        location = (TextView) findViewById(R.id.profile_location);
        findViewById(R.id.profile_edit).setOnClickListener(this);
        setUserDetails();
        // Registered after the first fill, so the views already hold data before any update
        // arrives.
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_UPDATED, this);
    }

    private void setUserDetails() {
        RDItem myItem = RDUserModel.getModel().getMyUserItem();
        // Without a user item, every view keeps its layout default.
        if (myItem == null) {
            Logger.debug(TAG, "MY USER ITEM iS NULL:");
            return;
        }
        // The avatar comes from the model's avatar URL, not from the user item.
        CommonUtils.setImageInView(this, avatar, RDUserModel.getModel().getMyAvatarURL());
        name.setText(myItem.getValueString("firstName"));
        String emailString = myItem.getValueString("email");
        // An empty or invalid email field on the item falls back to the model's phone email.
        email.setText(CommonUtils.isValidString(emailString) ? emailString : RDUserModel.getModel().getPhoneEmail());
        location.setText(RDUserModel.getModel().getUserAddress());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_edit) {
            RDAppNavigation.openEditProfile(this);
        }
    }

    @Override
    public void onNotify(EventData data) {
        // Other events are ignored; the redraw is posted to the UI thread, since the event may
        // arrive on another thread.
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
