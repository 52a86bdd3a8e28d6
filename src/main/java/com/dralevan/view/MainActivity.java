/*
 * Runs the app's main news screen: a toolbar whose extra buttons, ticker and ads are switched on
 * by boolean resources, a side drawer listing categories with search and a language toggle, and a
 * swipeable tab strip with one page per top header category. onCreate builds the tabs and the
 * drawer from the singleton category and partner-config models, then registers the activity as an
 * observer on those models, the user and news models and the connection manager. Model events
 * arrive through onNotify and are moved onto the UI thread to rebuild tabs, drawer, menu or
 * ticker. The comma-separated category id string in headerCatList and the selected tab index are
 * shared by the tab listener, drawer selection and the throttled news reload. A language switch
 * clears the models and logs in anonymously, after which a one-shot LOGIN_SUCCESS listener
 * announces LANGUAGE_CHANGED; intents carrying a push-notification type are routed to dialogs,
 * screens or a browser.
 */
package com.dralevan.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dralevan.R;
import com.dralevan.adapter.RDCategoriesAdapter;
import com.dralevan.adapter.RDNewsPagerAdapter;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.gcm.GCMServiceReceiver;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDPartnerConfigModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.LanguageUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as an Observer for model events, which reach onNotify, and as the one click listener for
 * the toolbar buttons and the drawer's search, back and powered-by views; onClick tells them apart
 * by view id.
 */
public class MainActivity extends AppCompatActivity implements Observer, View.OnClickListener {
    private static final String TAG = "MainActivity";
    private TextView newsTicker;
    private TextView reportNewsButton;
    private ImageView searchButton;
    private EditText searchText;
    private TextView epaperButton;
    private TextView headingDrawer;

    private DrawerLayout mDrawerLayout;
    private SlidingTabLayout slidingTabLayout;
    private ExpandableListView expListView;
    private RDNewsPagerAdapter newsPagerAdapter;
    public ViewPager pager;
    private TextView liveTVButton;
    /**
     * Comma-separated ids of the categories shown as tabs, in tab order; null until
     * setupTopCategoriesTabs gets a list, and while it is null reloadCurrentNews does nothing.
     */
    private String headerCatList;
    /**
     * Set on every onCreate, so it holds the most recently created MainActivity; getInstance hands
     * it out as the Context for opening URLs, dialogs and other screens.
     */
    private static Activity instance;
    /**
     * Time of the last news refresh in milliseconds; starting at 0 means the first
     * reloadCurrentNews call is never held back by the two-minute gap.
     */
    private long lastNewsLoadTime = 0;

    /**
     * Spinner shown by updateLanguage; it is closed by setupTopCategoriesTabs once the tabs are
     * rebuilt with at least one known category.
     */
    private ProgressDialog progress;
    /**
     * Index of the selected tab, written by the pager listener and used by reloadCurrentNews as a
     * position in headerCatList's comma-separated ids.
     */
    private int currentTabPosition = 0;
    private AdView mAdView;

    public static Activity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LanguageUtil.setLocaleOnStart();
        // FirebaseDatabase.getInstance needs an initialized default Firebase app, so persistence
        // is turned on only when one exists; setPersistenceEnabled has to be called before any
        // other use of the database instance, which is why it comes this early.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (!getResources().getBoolean(R.bool.disable_news_ticker)) {
            newsTicker = (TextView) findViewById(R.id.MarqueeText);
            newsTicker.setText(RDNewsModel.getModel().getBreakingNews());
            // Selecting the TextView is what lets its marquee scroll; the text is refreshed later
            // by updateNewsTicker.
            newsTicker.setSelected(true);
            newsTicker.setVisibility(View.VISIBLE);
        }

        // The live TV and e-paper buttons are shown and hooked to onClick only when their flags
        // are on; otherwise their fields stay null.
        if (getResources().getBoolean(R.bool.enable_live_tv)) {
            liveTVButton = (TextView) findViewById(R.id.live_tv_button);
            LinearLayout liveTVWrapper = (LinearLayout) findViewById(R.id.live_tv_wrapper);
            liveTVWrapper.setVisibility(View.VISIBLE);
            liveTVButton.setOnClickListener(this);
        }

        if (getResources().getBoolean(R.bool.enable_epaper_homepage)) {
            epaperButton = (TextView) findViewById(R.id.epaper_button);
            LinearLayout epapperWrapper = (LinearLayout) findViewById(R.id.epaper_wrapper);
            epapperWrapper.setVisibility(View.VISIBLE);
            epaperButton.setOnClickListener(this);
        }

        reportNewsButton = (TextView) findViewById(R.id.report_news_main);
        reportNewsButton.setOnClickListener(this);
        // The toolbar becomes the action bar here, and the getSupportActionBar calls below depend
        // on that.
        setSupportActionBar(toolbar);
        if (getResources().getBoolean(R.bool.use_header_logo)) {
            toolbar.setLogo(R.drawable.header_logo);
        } else {
            getSupportActionBar().setTitle(R.string.label_app_name);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView leftNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The drawer content is inflated with no parent and then added to the NavigationView, so
        // every drawer widget is looked up in categoryLayout rather than through the activity.
        View categoryLayout = inflater.inflate(R.layout.drawer_categories, null);
        LinearLayout bottomlayout = (LinearLayout) categoryLayout.findViewById(R.id.bottom_details_wrapper);
        LinearLayout layout = (LinearLayout) categoryLayout.findViewById(R.id.cat_list_wrapper);
        expListView = (ExpandableListView) categoryLayout.findViewById(R.id.expandableDrawer);
        headingDrawer = (TextView) categoryLayout.findViewById(R.id.all_categories_heading);
        searchButton = (ImageView) categoryLayout.findViewById(R.id.search_button);
        searchText = (EditText) categoryLayout.findViewById(R.id.search_box);
        searchButton.setOnClickListener(this);
        ImageView back = (ImageView) categoryLayout.findViewById(R.id.imageViewBack);
        back.setOnClickListener(this);
        leftNavigationView.addView(categoryLayout);
        if (getResources().getBoolean(R.bool.disable_category_drawer_bottom_layout)) {
            bottomlayout.setVisibility(View.GONE);
        } else {
            ToggleButton languageToggleButton = (ToggleButton) categoryLayout.findViewById(R.id.language_toggle);
            TextView hocalwireLink = (TextView) categoryLayout.findViewById(R.id.poweredBytext);
            hocalwireLink.setOnClickListener(this);
            // The toggle starts checked when the current locale is English. Checked-state changes
            // go to updateLanguage.
            if ("en".equals(LanguageUtil.locale.getLanguage())) {
                languageToggleButton.setChecked(true);
            } else {
                languageToggleButton.setChecked(false);
            }
            // The listener is attached only after the initial checked state is set, so restoring
            // that state does not call updateLanguage and reload everything.
            languageToggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateLanguage(isChecked);
                }
            });
        }
        // The report button is wired to onClick above in every case; this flag only decides
        // whether it is visible.
        if (getResources().getBoolean(R.bool.enable_report_news_at_homepage)) {
            reportNewsButton.setVisibility(View.VISIBLE);
        } else {
            reportNewsButton.setVisibility(View.GONE);
        }
        // Tabs and drawer are built from whatever the models hold now; the listeners registered
        // next rebuild them when RELOAD_CAT_HEADER or RELOAD_CAT_LIST arrives later.
        String topCats = RDCategoriesModel.getModel().getTopHeaderCategories();
        setupTopCategoriesTabs(topCats);
        setupCategoriesDrawer();
        RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
        RDPartnerConfigModel.getModel().addListener(CommonConstants.ALL_EVENTS.RELOAD_CAT_HEADER, this);

        RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.RELOAD_CAT_LIST, this);
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, this);
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.SHOW_DIALOG, this);
        RDAppNavigation.setMainActivity(this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
        Intent intent = getIntent();
        // A launch from a notification is handled first; reloadCurrentNews then returns at once if
        // no header categories were found above, since headerCatList is still null.
        handleNewIntent(intent);
        reloadCurrentNews();
        //Initializing the adview
        mAdView = (AdView) findViewById(R.id.adView);
        // Ads are requested only when the flag is on; otherwise the ad view is set to GONE so it
        // takes no space in the layout.
        if (getResources().getBoolean(R.bool.enable_admob_ads)) {
            MobileAds.initialize(this, "ADMOB_APP_ID_PLACEHOLDER");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the tab strip from a comma-separated list of category ids. headerCatList is
     * replaced even when the list is null, which stops later reloads; ids the category model does
     * not know leave a null slot at their index so tabs stay aligned with the list, and if none
     * are known the tabs are left as they were. For "5,7,9" with 7 unknown, catTitles is [item 5,
     * null, item 9], count is 2 and a mismatch is logged. The first call creates the adapter and
     * the page listener; later calls only swap the items.
     */
    private void setupTopCategoriesTabs(final String topCats) {
        headerCatList = topCats;
        if (topCats == null) {
            return;
        }
        String[] topCatsArray = topCats.split(",");
        RDItem[] catTitles = new RDItem[topCatsArray.length];
        int count = 0;
        for (int i = 0; i < topCatsArray.length; i++) {
            RDItem cat = RDCategoriesModel.getModel().getItem(topCatsArray[i]);
            if (cat == null) {
                continue;
            }
            catTitles[i] = cat;
            count++;
        }
        if (count == 0) {
            Logger.error(TAG, "No Header found in category Model... ");
            return;
        }
        if (count != topCatsArray.length) {
            Logger.error(TAG, "All the categories are not found... ");
        }

        // Reaching here means the tabs will be rebuilt, which completes a language switch, so its
        // spinner is closed.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
        // The first listed id becomes the selected category, whether or not the model knew it.
        ArrayList<String> selectedCats = new ArrayList<>();
        selectedCats.add(topCatsArray[0]);
        RDNewsModel.getModel().setSelectedCats(selectedCats);
        // pager and slidingTabLayout are looked up only in this branch, so they stay null until
        // tabs have been built once; newsCategorySelected checks pager before using them.
        if (newsPagerAdapter == null) {
            newsPagerAdapter = new RDNewsPagerAdapter(getSupportFragmentManager(), catTitles);
            pager = (ViewPager) findViewById(R.id.viewpager);
            pager.setAdapter(newsPagerAdapter);
            slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Last page this listener saw, used to tell a forward from a backward move; the
                // listener is created once, with the adapter, so this value carries over across
                // tab rebuilds.
                private int lastPosition = 0;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Logger.debug(TAG, "onPageSelected : " + position + " : lastPosition = " + lastPosition);
                    // Selecting the page that is already current only records the position and
                    // loads nothing.
                    if (lastPosition == position) {
                        lastPosition = position;
                        currentTabPosition = position;
                        return;
                    }
                    String categoryId;
                    // The move direction is passed to getNextCategory as true for forward and
                    // false for backward, together with the current tab list; a null result loads
                    // nothing.
                    if (position > lastPosition) {
                        categoryId = RDCategoriesModel.getModel().getNextCategory(position, true, headerCatList);
                    } else {
                        categoryId = RDCategoriesModel.getModel().getNextCategory(position, false, headerCatList);
                    }
                    Logger.debug(TAG, "onPageSelected : " + position + " : lastPosition = " + lastPosition + " : categoryId = " + categoryId);
                    if (categoryId != null) {
                        RDNewsModel.getModel().loadNewsFromServer(categoryId);
                    }
                    // A tab reached by a tap on the strip may lie further away: its own news is
                    // loaded too when the model holds none of it.
                    String[] tabCats = (CommonUtils.isValidString(headerCatList) ? headerCatList : RDCategoriesModel.getModel().getTopHeaderCategories()).split(",");
                    if (position < tabCats.length && RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(tabCats[position])).isEmpty()) {
                        RDNewsModel.getModel().loadNewsFromServer(tabCats[position]);
                    }
                    RDNewsModel.getModel().setCurrentTabCategory(categoryId);

                    // Both positions are updated after loading, so the next selection compares
                    // against this page and reloadCurrentNews refreshes around it.
                    lastPosition = position;
                    currentTabPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            slidingTabLayout.setViewPager(pager);
            // Every tab's indicator is drawn in black.
            slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return Color.BLACK;
                }
            });
        } else {
            // Reusing the adapter keeps the pager's existing listener; the tab strip is rebound so
            // it reads the new titles, the colorizer is applied again after the rebind, and the
            // pager returns to the first tab, matching the selected category set above.
            newsPagerAdapter.updateItems(catTitles);
            slidingTabLayout.setViewPager(pager);
            slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return Color.BLACK;
                }
            });
            pager.setCurrentItem(0);
            pager.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Fills the drawer's expandable list: group rows are parent categories and each group's
     * children are the categories whose parentId points to it. When the partner config lists
     * mobile_left_nav_categories, those ids give the groups in the listed order, unknown ids
     * skipped; otherwise every category without a parentId that is not marked is_hidden "true"
     * becomes a group and the category model sorts them. Children are grouped by parent id in
     * either case.
     */
    private void setupCategoriesDrawer() {
        Logger.error(TAG, "Inside setupCategoriesDrawer : ");
        String drawerCats = RDPartnerConfigModel.getModel().getPartnerConfig("mobile_left_nav_categories", "");
        Logger.error(TAG, "Inside setupCategoriesDrawer : " + drawerCats);
        // When the model has no item list yet, nothing below runs and the drawer keeps its
        // previous adapter.
        ArrayList<RDItem> categories = RDCategoriesModel.getModel().items;
        ArrayList<RDItem> parentCats = new ArrayList<>();
        HashMap<Integer, ArrayList<RDItem>> listDataChild = new HashMap<>();
        if (CommonUtils.isValidString(drawerCats)) {
            String[] tokens = drawerCats.split(",");
            for (int i = 0; i < tokens.length; i++) {
                RDItem cat = RDCategoriesModel.getModel().getItem(tokens[i]);
                if (cat == null) {
                    continue;
                }
                parentCats.add(cat);
            }
        }
        if (categories != null) {

            for (int i = 0; i < categories.size(); i++) {
                RDItem category = categories.get(i);
                Integer parentId = category.getValueInteger("parentId");
                if (parentId == null) {
                    if (!CommonUtils.isValidString(drawerCats)) {
                        String is_hidden = category.getValueString("is_hidden");
                        String name = category.getValueString("name");
                        Logger.debug(TAG, "Name = " + name + " ; " + is_hidden);
                        if ((is_hidden != null) && "true".equals(is_hidden)) {
                            continue;

                        }
                        parentCats.add(category);
                    }
                } else {
                    ArrayList<RDItem> childs = listDataChild.get(parentId);
                    if (childs == null) {
                        childs = new ArrayList<>();
                        listDataChild.put(parentId, childs);
                    }
                    childs.add(category);
                }

            }
            // Sorting applies only to groups taken from the model, so an order set in the partner
            // config is kept.
            if (!CommonUtils.isValidString(drawerCats)) {
                RDCategoriesModel.getModel().sortCategories(parentCats);
            }
            Logger.error(TAG, "Inside Alex");
            final RDCategoriesAdapter adapter = new RDCategoriesAdapter(this, parentCats, listDataChild, this);
            expListView.setAdapter(adapter);
            adapter.setExpandableView(expListView);
            // A child tap selects that child's category when the adapter maps it to an id, then
            // closes the drawer; returning true marks the click as handled.
            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Logger.debug(TAG, "onChildClick : " + v + " ; groupPosition = " + groupPosition
                            + " : childPosition = " + childPosition + " : id = " + id);
                    Integer categoryId = adapter.getCategoryId(groupPosition, childPosition);
                    if (categoryId != null) {
                        newsCategorySelected(categoryId);
                    }
                    mDrawerLayout.closeDrawer(Gravity.START);
                    return true;
                }
            });
            // A group tap selects the group's own category; returning true consumes the click, so
            // the list does not run its default expand or collapse for that group.
            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    RDItem groupCatItem = (RDItem) adapter.getGroup(groupPosition);

                    if (groupCatItem != null) {
                        newsCategorySelected(CommonUtils.getInteger(groupCatItem.getItemId()));
                    }

                    mDrawerLayout.closeDrawer(Gravity.START);
                    return true;
                }
            });


        }
    }

    /**
     * Shows a category picked from the drawer. A category with an external URL is opened outside
     * the app and nothing else changes. Otherwise it becomes the only selected category, its news
     * is requested, and it is shown as a tab: an id not among the top header categories is
     * appended to the end of that list, which is stored in headerCatList so the pager listener and
     * reloads see the extra tab.
     */
    public void newsCategorySelected(Integer categoryId) {
        RDItem newsCat = RDCategoriesModel.getModel().getItem("" + categoryId);
        if (newsCat != null) {
            String catUrl = newsCat.getValueString("url");
            if (catUrl != null && CommonUtils.isExternalURL(catUrl)) {
                CommonUtils.openURL(getInstance(), catUrl);
                return;
            }
        }

        ArrayList<String> selectedCats = new ArrayList<>();
        selectedCats.add("" + categoryId);
        RDNewsModel.getModel().setSelectedCats(selectedCats);

        String topCats = RDCategoriesModel.getModel().getTopHeaderCategories();
        // For top categories "5,7,9" and id 7, index is 1, so the pager later moves to the second
        // tab.
        int index = getCatIndex(topCats, categoryId);
        if (index < 0) {
            topCats = topCats + "," + categoryId;
            index = topCats.split(",").length;
        }
        headerCatList = topCats;
        Logger.debug(TAG, "newsCategorySelected : " + categoryId + " : " + topCats + " : === " + index);
        RDNewsModel.getModel().loadNewsFromServer("" + categoryId);
        if (topCats != null) {
            String[] topCatsArray = topCats.split(",");
            // Unlike setupTopCategoriesTabs, unknown ids are neither counted nor reported here;
            // their slot simply holds the null that getItem returned.
            RDItem[] catTitles = new RDItem[topCatsArray.length];
            for (int i = 0; i < topCatsArray.length; i++) {
                RDItem cat = RDCategoriesModel.getModel().getItem(topCatsArray[i]);

                catTitles[i] = cat;
            }
            // The pager exists only after setupTopCategoriesTabs has built the tabs; before that,
            // only the news request above happens.
            if (pager != null) {
                // Moving to the first tab before swapping the items means that when the pager then
                // moves to index, the page listener compares that move with position 0.
                pager.setCurrentItem(0);
                newsPagerAdapter.updateItems(catTitles);
                newsPagerAdapter.notifyDataSetChanged();

                slidingTabLayout.setViewPager(pager);
                pager.setCurrentItem(index);
                slidingTabLayout.requestFocus();
            }

        }

    }

    /**
     * Returns the position of categoryId in the comma-separated list, or -1 when it is absent;
     * tokens for which CommonUtils.getInteger gives null are passed over. For "5,7,9" and 9 it
     * returns 2.
     */
    private int getCatIndex(String topCats, Integer categoryId) {
        String[] topCatsArray = topCats.split(",");
        for (int i = 0; i < topCatsArray.length; i++) {
            Integer topCatId = CommonUtils.getInteger(topCatsArray[i]);
            if (topCatId != null && topCatId.equals(categoryId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.debug(TAG, "Inside onPostCreate");

    }

    /**
     * runOnUiThread runs its work at once when called on the UI thread and otherwise posts it
     * there, so views are only touched on the UI thread whichever thread dispatched the event.
     * Only the first matching branch runs, and MODEL_CHANGE events are told apart by the name of
     * the model that sent them.
     */
    @Override
    public void onNotify(EventData data) {
        Logger.error(TAG, " MainActivity : onNotify : " + data.getModelName() + " : " + data.getEventName());
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.RELOAD_CAT_HEADER)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupTopCategoriesTabs(RDCategoriesModel.getModel().getTopHeaderCategories());
                }
            });
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.RELOAD_CAT_LIST)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupCategoriesDrawer();
                    // The header list is checked first because setupTopCategoriesTabs clears
                    // headerCatList when given null.
                    if (CommonUtils.isValidString(RDCategoriesModel.getModel().getTopHeaderCategories())) {
                        setupTopCategoriesTabs(RDCategoriesModel.getModel().getTopHeaderCategories());
                    }
                }
            });
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE) && data.getModelName().equals(RDUserModel.getModel().modelName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // invalidateOptionsMenu makes onCreateOptionsMenu run again, switching between
                    // the logged-in and logged-out menu and refreshing the profile item's name.
                    invalidateOptionsMenu();
                }
            });
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE) && data.getModelName().equals(RDNewsModel.getModel().modelName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNewsTicker();
                }
            });
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS) && data.getModelName().equals(RDConnectionManager.getInstance().modelName)) {
            // This listener is registered by updateLanguage just before its anonymous login and
            // removed at once, so only that login leads to a LANGUAGE_CHANGED event for the
            // connection manager's listeners. No view is touched here, so no UI thread hop is
            // made.
            Logger.error(TAG, "Inside LOGIN_SUCCESS : ");
            RDConnectionManager.getInstance().removeListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
            EventData event = new EventData(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, RDConnectionManager.getInstance().modelName);
            RDConnectionManager.getInstance().dispatchEvent(event);
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.SHOW_DIALOG)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is given RDAppNavigation's current open activity rather than this
                    // one, with the RDM carried by the event.
                    CommonUtils.showDialog(RDAppNavigation.getCurrentOpenActivity(), data.getRdm());
                }
            });
        }

    }

    /**
     * newsTicker is null when the ticker is disabled by resource, and then nothing is updated.
     */
    private void updateNewsTicker() {
        if (newsTicker != null) {
            newsTicker.setText(RDNewsModel.getModel().getBreakingNews());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                Logger.error(TAG, "openSearchResult == ");
                if (searchText != null) {
                    // Text that CommonUtils.isValidString rejects gets a toast instead of a
                    // search.
                    String searchString = searchText.getText().toString();
                    if (CommonUtils.isValidString(searchString)) {
                        openSearchResult(searchString);
                    } else {
                        Toast.makeText(this, "Please enter text to search", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.imageViewBack:
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.report_news_main:
                openReportNews();
                break;
            case R.id.live_tv_button:
                openLiveTV();
                break;
            case R.id.epaper_button:
                openEPaper();
                break;
            case R.id.poweredBytext:
                CommonUtils.openURL(getInstance(), "http://newsvendor.example");
                break;
        }
    }

    public void openLiveTV() {
        RDAppNavigation.openLiveTV(this);
    }

    public void openEPaper() {
        CommonUtils.openURL(this, "http://epaper.newspaper.example");
    }

    /**
     * Writing a story needs a logged-in user; anyone else is sent to the register page instead.
     */
    public void openReportNews() {
        if (RDConnectionManager.getInstance().isLoggedInUser()) {
            RDAppNavigation.openCreateStory(this);
        } else {
            RDAppNavigation.openRegisterPage(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open drawer first, and otherwise finishes the activity directly
        // rather than calling the default back handling.
        Logger.debug(TAG, "onBackPressed : " + mDrawerLayout.isDrawerOpen(Gravity.START));
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
        }
    }

    /**
     * Switches the app between English (checked) and Hindi (unchecked). A spinner is shown and the
     * partner id for the language is set, then the session id, selected categories and the
     * category, news and partner-config models are cleared, the menu is rebuilt and an anonymous
     * login starts. setupTopCategoriesTabs closes the spinner once new header categories have been
     * turned into tabs.
     */
    public void updateLanguage(boolean isChecked) {
        Logger.debug(TAG, "languageToggleButton : isChecked = " + isChecked);
        mDrawerLayout.closeDrawer(Gravity.START);
        progress = new ProgressDialog(getInstance());
        progress.setMessage("Updating...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();
        if (isChecked) {
            LanguageUtil.updateLanguage("en");
            RDAppManager.getInstance().setPartner(getResources().getString(R.string.rdes_partner_english));
        } else {
            LanguageUtil.updateLanguage("hi");
            RDAppManager.getInstance().setPartner(getResources().getString(R.string.rdes_partner_hindi));
        }
        if (newsTicker != null) {
            newsTicker.setText("");
        }

        RDAppManager.getInstance().resetSessionId();
        ArrayList<String> selectedCats = new ArrayList<>();
        RDNewsModel.getModel().setSelectedCats(selectedCats);
        LanguageUtil.setLocaleOnStart();
        RDCategoriesModel.getModel().clearModel(false, true);
        RDNewsModel.getModel().clearModelData();
        RDPartnerConfigModel.getModel().clearModel(false, true);
        RDPartnerConfigModel.getModel().clearPartnerConfig();
        RDPartnerConfigModel.getModel().getPartnerConfig();


        invalidateOptionsMenu();
        // The LOGIN_SUCCESS listener is added before loginAnonymous is called, so the event cannot
        // arrive before this activity listens for it; onNotify removes it again.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
        RDConnectionManager.getInstance().loginAnonymous();
        // The heading is read from resources again after the locale change above.
        headingDrawer.setText(getResources().getText(R.string.label_all_categories));
    }


    /**
     * The menu resource depends on login state; for a logged-in user the profile entry shows the
     * user's first name once the user item is loaded. findItem returns null when the inflated menu
     * lacks an id, so each flag-hidden item is checked before it is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (RDConnectionManager.getInstance().isLoggedInUser()) {
            getMenuInflater().inflate(R.menu.menu_main_loggedin, menu);
            MenuItem item = menu.findItem(R.id.action_profile);
            item.setCheckable(false);
            RDItem rdItem = RDUserModel.getModel().getMyUserItem();
            if (rdItem != null) {
                item.setTitle(rdItem.getValueString("firstName"));
            }
        } else {

            getMenuInflater().inflate(R.menu.menu_main, menu);
        }

        if (!getResources().getBoolean(R.bool.enable_menu_epaper)) {
            MenuItem epaperItem = menu.findItem(R.id.action_epaper);
            if (epaperItem != null) {
                epaperItem.setVisible(false);
            }
        }

        if (!getResources().getBoolean(R.bool.enable_head_report_news)) {
            MenuItem reportHeadItem = menu.findItem(R.id.action_report_head);
            if (reportHeadItem != null) {
                reportHeadItem.setVisible(false);
            }
        }


        if (!getResources().getBoolean(R.bool.enable_head_refresh_news)) {
            MenuItem refreshItem = menu.findItem(R.id.action_refresh);
            if (refreshItem != null) {
                refreshItem.setVisible(false);
            }
        }

        return true;
    }

    private void createMenu() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "ALEX : Id = " + item.getItemId());
        // The drawer's home button returns true at once; every other case breaks out, so the item
        // is still passed on to the default handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            case R.id.action_refresh:
                reloadCurrentNews();
                break;
            case R.id.action_report_head:
            case R.id.action_report_news:
                openReportNews();
                break;
            case R.id.action_epaper:
                CommonUtils.openURL(this, "http://epaper.newspaper.example");
                break;

            case R.id.action_profile:
                RDAppNavigation.openMyProfile(getInstance());
                break;
            case R.id.action_login:
                RDAppNavigation.openRegisterPage(getInstance());
                break;
            case R.id.action_share_app:
                CommonUtils.shareOnOtherApps(getInstance());
                break;
            case R.id.action_rate_app:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "rateus-" + RDUserModel.getModel().getUserLocality());
                Logger.debug(TAG, "Rate app clicked");
                CommonUtils.openAppRating(getInstance());
                break;
            case R.id.action_feedback:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "feedback-" + RDUserModel.getModel().getUserLocality());
                CommonUtils.openMailClient(getInstance());
                break;
            case R.id.action_feeds:
                RDAppNavigation.openMyFeedsPage(getInstance());
                break;
            case R.id.action_logout:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userLoggedInMenu, AnalyticsTrackerUtils.Action.clicked, "rateus-" + RDUserModel.getModel().getUserLocality());
                Logger.debug(TAG, "Rate app clicked");
                logoutUser();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests news for the current tab and its direct neighbours. With headerCatList "5,7,9": tab
     * 1 asks for "5,7,9", tab 0 for "5,7" and tab 2 for "7,9". Nothing happens before the tabs
     * exist or within two minutes of the last request; since onCreate calls this and onResume
     * follows right after, only the first of the two sends a request.
     */
    public void reloadCurrentNews() {
        if (headerCatList == null) {
            return;
        }
        // Reload at most once every two minutes
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastNewsLoadTime) < (2 * 60 * 1000)) {
            return;
        }
        Toast.makeText(this, "Refreshing Latest News... Please wait", Toast.LENGTH_LONG).show();
        String[] tokens = headerCatList.split(",");
        // currentTabPosition has to be a valid index into this list; it comes from the pager,
        // whose pages are built from the same ids.
        String current = tokens[currentTabPosition];
        String next = null;
        String previous = null;
        if (currentTabPosition < tokens.length - 1) {
            next = tokens[currentTabPosition + 1];
        }

        if (currentTabPosition > 0) {
            previous = tokens[currentTabPosition - 1];
        }
        if (previous != null) {
            current = previous + "," + current;
        }
        if (next != null) {
            current = current + "," + next;
        }
        // The time is stamped only when a request is actually made, so skipped calls do not push
        // the next allowed refresh further out.
        lastNewsLoadTime = System.currentTimeMillis();
        RDNewsModel.getModel().requestNews(true, false, false, false, 0, current);
    }

    public void openSearchResult(String searchString) {
        Logger.error(TAG, "openSearchResult == " + searchString);
        RDAppNavigation.openSearchNewsPage(MainActivity.this, searchString);
    }

    private void logoutUser() {

        // After logout the feed and user models are emptied and an anonymous session starts before
        // the screen is restarted.
        RDConnectionManager.getInstance().logout();
        RDNewsFeedModel.getModel().clearModel(true, true);
        RDUserModel.getModel().clearModel(true, true);
        RDConnectionManager.getInstance().loginAnonymous();
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing MainActivity in
        // the task, so the restart returns to this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen refreshes news, subject to the same two-minute limit.
        reloadCurrentNews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The models are singletons: a destroyed screen gets no more of their events.
        RDConnectionManager.getInstance().removeAllListenersForObject(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the activity handles a configuration change itself, the incoming configuration
        // carries the system locale; putting the chosen locale back into it and into the JVM
        // default keeps the app's chosen language.
        super.onConfigurationChanged(newConfig);
        if (LanguageUtil.locale != null) //if a locale has been chosen
        {
            newConfig.locale = LanguageUtil.locale; //Set it as locale
            Locale.setDefault(LanguageUtil.locale);
            //Update the config
            getBaseContext().getResources().updateConfiguration(newConfig,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        handleNewIntent(intent);
    }

    /**
     * Routes an intent from a push notification by its "type" extra: to a dialog, a specific
     * screen, a news item or a URL. Intents without a valid type are ignored.
     */
    private void handleNewIntent(Intent intent) {
        String type = intent.getStringExtra("type");

        Logger.error(TAG, "Data passed :==============================>>>" + type);
        if (!CommonUtils.isValidString(type)) {
            return;
        }
        CommonConstants.GCM_TYPE gcm_type = GCMServiceReceiver.getGCMType(type);

        Logger.error(TAG, "Data passed :==============================>>>" + gcm_type);
        switch (gcm_type) {
            case DIALOG:
                String heading = intent.getStringExtra("heading");
                String description = intent.getStringExtra("description");
                String dialogType = intent.getStringExtra("dialogType");
                String cancelButton = intent.getStringExtra("cancelButton");
                String actionButton = intent.getStringExtra("actionButton");
                String durl = intent.getStringExtra("url");
                String actionCode = intent.getStringExtra("action");
                // Only extras that pass isValidString are copied into the RDM, so showDialog sees
                // absent keys rather than empty values.
                RDM rdm = new RDM("");
                if (CommonUtils.isValidString(heading)) {
                    rdm.setRDMProperty("heading", heading);
                }
                if (CommonUtils.isValidString(description)) {
                    rdm.setRDMProperty("description", description);
                }
                if (CommonUtils.isValidString(dialogType)) {
                    rdm.setRDMProperty("dialogType", dialogType);
                }
                if (CommonUtils.isValidString(cancelButton)) {
                    rdm.setRDMProperty("cancelButton", cancelButton);
                }
                if (CommonUtils.isValidString(actionButton)) {
                    rdm.setRDMProperty("actionButton", actionButton);
                }
                if (CommonUtils.isValidString(durl)) {
                    rdm.setRDMProperty("url", durl);
                }
                if (CommonUtils.isValidString(actionCode)) {
                    rdm.setRDMProperty("action", actionCode);
                }
                CommonUtils.showDialog(this, rdm);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.GCM, AnalyticsTrackerUtils.Action.clicked, "dialog");
                break;

            case SCREEN:
                String screen = intent.getStringExtra("screen");
                CommonConstants.SCREEN screenType = CommonUtils.getScreen(screen);
                String message = intent.getStringExtra("message");
                // The message only feeds the analytics label: spaces are removed and the text
                // lower-cased, so "Top Story" gives "topstory", and a missing message gives
                // "empty"; the label then reads "screen-" plus the screen extra plus "-topstory".
                if (CommonUtils.isValidString(message)) {
                    message = message.replaceAll(" ", "").toLowerCase();
                } else {
                    message = "empty";
                }
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.GCM, AnalyticsTrackerUtils.Action.clicked, "screen-" + screen + "-" + message);
                switch (screenType) {
                    case DASHBOARD:
                        RDAppNavigation.openDashboard(this);
                        break;
                    case NEWS_DETAILS:
                        String news_id = intent.getStringExtra("newsId");
                        Logger.error(TAG, "Data passed :==============================>>>" + news_id);
                        RDAppNavigation.openNewsDetails(this, news_id, CommonConstants.NEWS_TYPE.NEWS);
                        break;
                    case MENU:
                        RDAppNavigation.openRightMenu(this);
                        break;
                    case CREATE_FEED:
                        RDAppNavigation.openCreateStory(this);
                        break;
                    case FEED_DETAILS:
                        String feedId = intent.getStringExtra("feedId");
                        RDAppNavigation.openFeedDetails(this, feedId, CommonConstants.NEWS_TYPE.FEED);
                        break;
                    case FEEDS:
                        // The tab extra picks the feeds tab: DRAFT opens PENDING, SUBMITTED and
                        // REVIEWED open their own tabs, and any other value, or none, opens the
                        // page's default tab.
                        String feedTab = intent.getStringExtra("tab");
                        if (CommonUtils.isValidString(feedTab)) {

                            if (feedTab.equals("DRAFT")) {
                                RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.PENDING);
                            } else if (feedTab.equals("SUBMITTED")) {
                                RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.SUBMITTED);
                            } else if (feedTab.equals("REVIEWED")) {
                                RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.REVIEWED);
                            } else {
                                RDAppNavigation.openMyFeedsPage(this);
                            }

                        } else {
                            RDAppNavigation.openMyFeedsPage(this);
                        }
                        break;
                }
                break;
            // A NEWS type opens the same news details screen as a SCREEN intent with NEWS_DETAILS.
            case NEWS:
                String news_id = intent.getStringExtra("newsId");
                Logger.error(TAG, "Data passed :==============================>>>" + news_id);
                RDAppNavigation.openNewsDetails(this, news_id, CommonConstants.NEWS_TYPE.NEWS);
                break;
            case URL:
                try {
                    String url = intent.getStringExtra("url");
                    Logger.info(TAG, "url is:" + url);
                    if (CommonUtils.isValidString(url)) {

                    } else {
                        url = "www.newsvendor.example";
                    }

                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Logger.info(TAG, "url final is:" + url);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                    break;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
        }

    }
}
