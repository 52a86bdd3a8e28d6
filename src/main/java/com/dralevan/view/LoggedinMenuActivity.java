/*
 * A full-screen menu for a signed-in user, showing avatar, first name, location and a badge with
 * the feed's item count, and routing taps to navigation, language switching, location picking or
 * logout. onCreate binds the views, fills them once, then registers this activity as an observer
 * on the user model and the news feed model, and onNotify reposts each refresh onto the UI thread.
 * Location picking is a round trip to PickPlaceActivity under request code 1000, with
 * selectedLatLng and address carrying the last known values between startPlacePickActivity and
 * onActivityResult.
 */
package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.LanguageUtil;
import com.google.android.gms.maps.model.LatLng;

public class LoggedinMenuActivity extends BaseActivity implements View.OnClickListener, Observer {

    private static final String TAG = "LoggedinMenuActivity";

    /**
     * Bound once in onCreate and rewritten later by setUserDetails and onNotify, so they must stay
     * fields rather than locals.
     */
    private CircularImageView profilePicture;
    private TextView profileName;
    private TextView location;
    /**
     * Badge next to the stories entry, driven only by updateStoriesCount.
     */
    private TextView storiesCount;

    /**
     * Seeded from the user model in onCreate, replaced only by a non-blank result from the picker,
     * and sent back to the picker as its starting point.
     */
    private LatLng selectedLatLng;
    /**
     * Same lifecycle as selectedLatLng, and also the text shown in the location label after a
     * pick.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupScreen and every findViewById call, since all of them
        // look up views inside it.
        setContentView(R.layout.activity_menu_loggedin);
        setupScreen();
        ImageView back = (ImageView) findViewById(R.id.imageViewBack);

        // user details
        profilePicture = (CircularImageView) findViewById(R.id.menu_imgProfile);
        profileName = (TextView) findViewById(R.id.menu_name);
        location = (TextView) findViewById(R.id.menu_location);

        ScrollView mainView = (ScrollView) findViewById(R.id.scrollView_main);

        // other UI elements' references
        TextView shareApp = (TextView) findViewById(R.id.textView_share_app);
        TextView rateApp = (TextView) findViewById(R.id.textView_rate);
        TextView feedback = (TextView) findViewById(R.id.textView_feedback);
        TextView logout = (TextView) findViewById(R.id.textView_logout);
        TextView dashboard = (TextView) findViewById(R.id.textView_dashboard);
        TextView faq = (TextView) findViewById(R.id.textView_faq);
        TextView feeds = (TextView) findViewById(R.id.textView_editorial);
        TextView assignments = (TextView) findViewById(R.id.textView_assignment);
        TextView commonboard = (TextView) findViewById(R.id.textView_commonboard_assignment);
        TextView userOrg = (TextView) findViewById(R.id.textView_user_org);
        TextView english = (TextView) findViewById(R.id.change_language_english);
        TextView hindi = (TextView) findViewById(R.id.change_language_hindi);
        TextView accSetting = (TextView) findViewById(R.id.textView_account_settings);
        TextView create_feeds = (TextView) findViewById(R.id.textView_create_feed);
        TextView profile = (TextView) findViewById(R.id.textView_my_profile);
        TextView resetPassword = (TextView) findViewById(R.id.reset_password);
        resetPassword.setOnClickListener(this);
        storiesCount = (TextView) findViewById(R.id.textView_editorial_count);
        ImageView faqIcon = (ImageView) findViewById(R.id.imageView_faq);

        // set listeners for the menu items
        back.setOnClickListener(this);
        // The scroll view's own click handler finishes the activity, so a tap on its background
        // dismisses the menu.
        mainView.setOnClickListener(this);
        create_feeds.setOnClickListener(this);
        feeds.setOnClickListener(this);
        assignments.setOnClickListener(this);
        commonboard.setOnClickListener(this);
        profile.setOnClickListener(this);
        faq.setOnClickListener(this);
        userOrg.setOnClickListener(this);
        english.setOnClickListener(this);
        hindi.setOnClickListener(this);
        accSetting.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        rateApp.setOnClickListener(this);
        feedback.setOnClickListener(this);
        logout.setOnClickListener(this);
        dashboard.setOnClickListener(this);
        faqIcon.setOnClickListener(this);
        profilePicture.setOnClickListener(this);
        location.setOnClickListener(this);

        // Fills the views once from the current user item; the two listeners registered next keep
        // them current afterwards.
        setUserDetails();
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_UPDATED, this);
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.AVATAR_CHANGED, this);
        // Shows the badge for items already loaded, since the model listeners only react to later
        // changes.
        updateStoriesCount();
        addModelListeners();
        // The user's stored location and address become the picker's initial point until a pick
        // replaces them.
        selectedLatLng = RDUserModel.getModel().getUserLocation();
        address = RDUserModel.getModel().getUserAddress();
        // Runs last so the language toggles match the locale already in effect when the menu
        // opens.
        updateLanguageButtons();
    }

    /**
     * All four events can change the feed's size, so each one triggers a badge recount through
     * onNotify.
     */
    private void addModelListeners() {
        RDNewsFeedModel model = RDNewsFeedModel.getModel();
        model.addListener(CommonConstants.ALL_EVENTS.MODEL_ADD, this);
        model.addListener(CommonConstants.ALL_EVENTS.MODEL_REMOVE, this);
        model.addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
        model.addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR, this);
    }

    /**
     * Shows the feed size only when positive, e.g. 3 items gives a visible "3" and 0 items hides
     * the badge entirely; the null check covers a call before the view is bound.
     */
    private void updateStoriesCount() {
        if (storiesCount != null) {
            int count = RDNewsFeedModel.getModel().getItems().size();
            if (count > 0) {
                storiesCount.setText(count + "");
                storiesCount.setVisibility(View.VISIBLE);
            } else {
                storiesCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each label is overwritten only when the user item holds a valid string, so a missing or
     * empty value leaves the previous text in place; with no user item at all, nothing changes and
     * only a debug line is logged.
     */
    private void setUserDetails() {
        RDItem myItem = RDUserModel.getModel().getMyUserItem();
        if (myItem == null) {
            Logger.debug(TAG, "MY USER ITEM iS NULL:");
        } else {
            Logger.debug(TAG, "AvatarURL == " + myItem.getValueString("avatarURL"));
            if (CommonUtils.isValidString(myItem.getValueString("avatarURL"))) {
                CommonUtils.setImageInView(this, profilePicture, myItem.getValueString("avatarURL"));
            }
            if (CommonUtils.isValidString(myItem.getValueString("firstName"))) {
                profileName.setText(myItem.getValueString("firstName"));
            }
            if (CommonUtils.isValidString(myItem.getValueString("location"))) {
                location.setText(myItem.getValueString("location"));
            }
            // A null flag counts as not an organisation; the org entry and its divider line are
            // always shown or hidden together.
            Boolean isOrg = myItem.getValueBoolean("is_org");
            if (isOrg != null && isOrg == true) {
                findViewById(R.id.textView_user_org).setVisibility(View.VISIBLE);
                findViewById(R.id.textView_user_org_line).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.textView_user_org).setVisibility(View.GONE);
                findViewById(R.id.textView_user_org_line).setVisibility(View.GONE);
            }
        }
    }

    /*
     * Sizes the root layout to the full width and height of the display
     */
    private void setupScreen() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.parentmenuhome);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Raw pixel sizes from the default display, e.g. 1080 by 1920, applied as a
        // FrameLayout.LayoutParams object, which the root's parent receives.
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        layout.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Most branches log an analytics event labelled with the action and the user's locality,
        // e.g. "rateus-" followed by the locality, before acting.
        switch (v.getId()) {
            case R.id.imageViewBack:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "back-" + RDUserModel.getModel().getUserLocality());
                finish();
                break;

            case R.id.textView_rate:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "rateus-" + RDUserModel.getModel().getUserLocality());
                Logger.debug(TAG, "Rate app clicked");
                CommonUtils.openAppRating(this);
                break;

            case R.id.textView_feedback:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "feedback-" + RDUserModel.getModel().getUserLocality());
                Logger.debug(TAG, "Feedback app clicked");
                CommonUtils.openMailClient(this);
                break;

            case R.id.change_language_english:
                // Steps run in order: store the language, set the matching partner string,
                // broadcast LANGUAGE_CHANGED, apply the new configuration, drop cached news so the
                // next load uses the new language, then return to MainActivity with CLEAR_TOP,
                // which removes activities stacked above an existing MainActivity.
                LanguageUtil.updateLanguage("en");
                RDAppManager.getInstance().setPartner(getResources().getString(R.string.rdes_partner_english));
                EventData englishEvent = new EventData(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, RDConnectionManager.getInstance().modelName);
                RDConnectionManager.getInstance().dispatchEvent(englishEvent);
                LanguageUtil.updateLanguageConfiguration(this);
                RDNewsModel.getModel().clearModelData();
                Intent englishIntent = new Intent(getApplicationContext(), MainActivity.class);
                englishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(englishIntent);
                break;

            case R.id.change_language_hindi:
                // Same sequence as the English branch, with "hi" and the Hindi partner string.
                LanguageUtil.updateLanguage("hi");
                RDAppManager.getInstance().setPartner(getResources().getString(R.string.rdes_partner_hindi));
                EventData hindiEvent = new EventData(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, RDConnectionManager.getInstance().modelName);
                RDConnectionManager.getInstance().dispatchEvent(hindiEvent);
                LanguageUtil.updateLanguageConfiguration(this);
                RDNewsModel.getModel().clearModelData();
                Intent hindiIntent = new Intent(getApplicationContext(), MainActivity.class);
                hindiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(hindiIntent);
                break;


            case R.id.scrollView_main:
                finish();
                break;

            case R.id.menu_location:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "location-" + RDUserModel.getModel().getUserLocality());
                startPlacePickActivity();
                break;

            case R.id.textView_editorial:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "stories-" + RDUserModel.getModel().getUserLocality());
                // Finishing after navigation keeps Back from returning to this menu; the rate and
                // feedback branches above do not finish, so the menu stays open behind them.
                RDAppNavigation.openMyFeedsPage(this);
                finish();
                break;

            case R.id.textView_create_feed:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "report-news-" + RDUserModel.getModel().getUserLocality());
                RDAppNavigation.openCreateStory(this);
                finish();
                break;

            case R.id.textView_logout:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "logout-" + RDUserModel.getModel().getUserLocality());
                // Logout does not call finish here; it relies on logoutUser's CLEAR_TOP restart of
                // MainActivity.
                logoutUser();
                break;
            case R.id.reset_password:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "reset-password-" + RDUserModel.getModel().getUserLocality());
                RDAppNavigation.openResetPassword(this);
                finish();
                break;
        }
    }

    public void startPlacePickActivity() {
        try {
            // Coordinates travel as strings and are only added when known; request code 1000 must
            // match the check in onActivityResult.
            Intent intent = new Intent(LoggedinMenuActivity.this, PickPlaceActivity.class);
            intent.putExtra("hasSlider", false);
            if (selectedLatLng != null) {
                intent.putExtra("point_lat", "" + selectedLatLng.latitude);
                intent.putExtra("point_long", "" + selectedLatLng.longitude);
            }
            if (address != null) {
                intent.putExtra("address", address);
            }
            // Any failure to start the picker is only printed, so the menu stays as it was.
            startActivityForResult(intent, 1000);
            // Slides the picker in from the bottom while this screen holds still.
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 1000 with RESULT_OK and hasSlider false; a cancelled pick leaves
        // the stored location untouched.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                boolean hasSlider = data.getBooleanExtra("hasSlider", false);
                if (!hasSlider) {
                    String lat = data.getStringExtra("point_lat");
                    String lng = data.getStringExtra("point_long");
                    // This local shadows the field; the field is reached through this.address
                    // below.
                    String address = data.getStringExtra("address");

                    if (lat != null && !lat.equals("") && lng != null && !lng.equals("")) {
                        // A non-numeric coordinate string would throw NumberFormatException here;
                        // blank coordinates keep the previous selectedLatLng.
                        LatLng latLng = new LatLng(new Double(lat), new Double(lng));
                        this.selectedLatLng = latLng;
                    }
                    if (address != null && !"".equals(address)) {
                        this.address = address;
                    }
                    //Updating user location
                    location.setText(this.address);
                    RDUserModel.getModel().sendUserLocation(lat, lng, address);
                }
            }
        }
    }

    private void logoutUser() {
        // The session ends first and both models are cleared before the anonymous login starts,
        // and MainActivity is restarted last.
        RDConnectionManager.getInstance().logout();
        RDNewsFeedModel.getModel().clearModel(true, true);
        RDUserModel.getModel().clearModel(true, true);
        RDConnectionManager.getInstance().loginAnonymous();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    public void onNotify(EventData data) {
        Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
        if (CommonConstants.ALL_EVENTS.AVATAR_CHANGED == data.getEventName()) {
            final String avatarURL = RDUserModel.getModel().getMyAvatarURL();
            Logger.debug(TAG, "avatarURL ================= >>> " + avatarURL);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.setImageInView(LoggedinMenuActivity.this, profilePicture, avatarURL);
                }
            });

        } else if (CommonConstants.ALL_EVENTS.USER_UPDATED == data.getEventName()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUserDetails();
                }
            });
        }

        // Separate from the user-event chain above, so a feed event is checked even after those
        // branches; any of the four feed events triggers a recount.
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_ADD) || data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_REMOVE) || data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CLEAR) || data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_RELOAD)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateStoriesCount();
                }
            });
        }

    }

    private void updateLanguageButtons() {
        // Only "en" selects English; any other locale language is shown as Hindi selected,
        // swapping which of each pair of layouts is visible.
        if (LanguageUtil.locale.getLanguage().equals("en")) {
            findViewById(R.id.layout_hindi).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_hindi_selected).setVisibility(View.GONE);
            findViewById(R.id.layout_english).setVisibility(View.GONE);
            findViewById(R.id.layout_english_selected).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.layout_hindi).setVisibility(View.GONE);
            findViewById(R.id.layout_hindi_selected).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_english).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_english_selected).setVisibility(View.GONE);

        }
    }

}
