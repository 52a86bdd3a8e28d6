/*
 * Builds the home screen: a toolbar, a scrolling breaking-news ticker, a list of home page
 * category rows that each show recent news, and a left drawer with the category tree, a search box
 * and a language toggle. Shared models reached through static getters feed it; onCreate registers
 * this activity as their observer, and onNotify redraws the ticker, the rows, the drawer or the
 * menu on the UI thread when they report a change. A language switch clears the models, rows and
 * ticker, then logs in anonymously; the LOGIN_SUCCESS that follows is re-sent as LANGUAGE_CHANGED,
 * and a later RELOAD_CAT_LIST rebuilds the drawer and closes the progress dialog. Intents that
 * carry a push "type" extra, whether at launch or through onNewIntent, are routed to a dialog, a
 * news page, a web link or another screen.
 */
package com.dralevan.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dralevan.adapter.RDHomePageViewRecyclerAdapter;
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
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the Observer for model events and as the single click listener for every view whose
 * listener is set to this activity, so onClick tells the sources apart by view id.
 */
public class HomePageActivity extends AppCompatActivity implements Observer, View.OnClickListener{

	private static final String TAG = "HomePageActivity";
	/**
	 * Set in onCreate, so it refers to the most recently created HomePageActivity and is null
	 * until the first one is created; getInstance hands it out as the Context for navigation,
	 * dialogs and the layout manager.
	 */
	private static Activity instance;
	private LinearLayout mainContentView;
	private TextView newsTicker;
	private TextView reportNewsButton;
	private ExpandableListView expListView;
	private ImageView searchButton;
	private EditText searchText;
	private TextView headingDrawer;
	private DrawerLayout mDrawerLayout;
	private ProgressDialog progress;
	private RecyclerView contentRecyclerView;
	/**
	 * Index into the tokens of headerCatList; the refresh action reads it to pick the current
	 * category and its neighbours, and no code here changes it from 0.
	 */
	private int currentTabPosition = 0;
    /**
     * The last topCats string passed to setupNewsContent, kept so that the refresh action can
     * split it again.
     */
    private String headerCatList;
	/**
	 * Created lazily the first time a category with news is found; after that the same instance is
	 * only given new data.
	 */
	private RDHomePageViewRecyclerAdapter adapter = null;
	/**
	 * The categories shown as home rows, in the order they first had news; only a language switch
	 * empties it.
	 */
	private ArrayList<RDItem> cats = new ArrayList<>();

	public static Activity getInstance() {
		return instance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set before anything else so that getInstance already returns this activity while the
		// rest of onCreate runs.
		instance = this;
		// Runs before setContentView, so the layout is inflated only after the stored locale has
		// been applied.
		LanguageUtil.setLocaleOnStart();

		// FirebaseDatabase.getInstance needs an initialised default app, so offline persistence is
		// switched on only when at least one FirebaseApp exists.
		if(!FirebaseApp.getApps(HomePageActivity.this).isEmpty()) {
			FirebaseDatabase.getInstance().setPersistenceEnabled(true);
		}

		setContentView(R.layout.activity_home_page);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		newsTicker = (TextView) findViewById(R.id.MarqueeText);
		reportNewsButton = (TextView)findViewById(R.id.report_news_main);
		String text  = RDNewsModel.getModel().getBreakingNews();
		reportNewsButton.setOnClickListener(this);
		newsTicker.setText(text);
		// A marquee TextView scrolls only while it is selected, so the ticker would sit still
		// without this call.
		newsTicker.setSelected(true);

		setSupportActionBar(toolbar);
		// A resource flag chooses between a logo image in the toolbar and the plain app-name
		// title.
		if (getResources().getBoolean(R.bool.use_header_logo)) {
			toolbar.setLogo(R.drawable.header_logo);
		} else {
			getSupportActionBar().setTitle(R.string.label_app_name);
		}
		ActionBar actionBar = getSupportActionBar();
		// The home button shows the drawer icon; its press arrives in onOptionsItemSelected as
		// android.R.id.home and opens the drawer.
		actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_drawer);
		actionBar.setDisplayHomeAsUpEnabled(true);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		contentRecyclerView = (RecyclerView) findViewById(R.id.content_recycler_view);
		NavigationView leftNavigationView = (NavigationView) findViewById(R.id.navigation_view);

		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// The drawer content is inflated without a parent and attached to the NavigationView
		// below, so its views are looked up on categoryLayout rather than through the activity.
		View categoryLayout = layoutInflater.inflate(R.layout.drawer_categories, null);
		LinearLayout bottomlayout = (LinearLayout) categoryLayout.findViewById(R.id.bottom_details_wrapper);
		LinearLayout layout = (LinearLayout) categoryLayout.findViewById(R.id.cat_list_wrapper);
		expListView = (ExpandableListView)categoryLayout.findViewById(R.id.expandableDrawer);
		searchButton = (ImageView)categoryLayout.findViewById(R.id.search_button);
		searchText = (EditText)categoryLayout.findViewById(R.id.search_box);
		searchButton.setOnClickListener(this);
		headingDrawer = (TextView)categoryLayout.findViewById(R.id.all_categories_heading);
		ImageView back = (ImageView) categoryLayout.findViewById(R.id.imageViewBack);
		back.setOnClickListener(this);
		leftNavigationView.addView(categoryLayout);

		// When the bottom section is hidden, the language toggle and the powered-by link never get
		// listeners, so the language cannot be switched from this screen.
		if (getResources().getBoolean(R.bool.disable_category_drawer_bottom_layout)) {
			bottomlayout.setVisibility(View.GONE);
		} else {
			ToggleButton languageToggleButton = (ToggleButton) categoryLayout.findViewById(R.id.language_toggle);
			TextView hocalwireLink = (TextView) categoryLayout.findViewById(R.id.poweredBytext);
			hocalwireLink.setOnClickListener(this);
			// The toggle starts checked only when the current locale is English.
			if ("en".equals(LanguageUtil.locale.getLanguage())) {
				languageToggleButton.setChecked(true);

			} else {
				languageToggleButton.setChecked(false);
			}
			// The listener is attached only after the initial setChecked, so putting the toggle
			// into its starting state does not start a language switch.
			languageToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					updateLanguage(isChecked);
				}
			});
		}

		if(getResources().getBoolean(R.bool.enable_report_news_at_homepage)) {
			reportNewsButton.setVisibility(View.VISIBLE);
		} else {
			reportNewsButton.setVisibility(View.GONE);
		}

		// The rows are built from the category and news data already in the models; later changes
		// arrive through the listeners registered below.
		String topCats = RDCategoriesModel.getModel().getHomePageCategories();
        setupNewsContent(topCats);
		setupCategoriesDrawer();
		// Of these registrations, only the news-model and user-model MODEL_CHANGE events and
		// RELOAD_CAT_LIST have a matching branch in onNotify; the others are just logged when they
		// arrive.
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
		RDPartnerConfigModel.getModel().addListener(CommonConstants.ALL_EVENTS.RELOAD_CAT_HEADER, this);
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.RELOAD_CAT_LIST, this);
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, this);
		RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
		RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);

		// A launch from a push notification carries its payload in this intent, so it is routed
		// just as one delivered later through onNewIntent.
		Intent intent = getIntent();
		handleNewIntent(intent);
	}
    
    /**
     * Rebuilds the home page rows from a comma-separated list of category ids. The cats list only
     * grows until a language switch clears it: an id is appended once, the first time its category
     * has at least one news item (up to 4 are fetched), and it is not removed otherwise. For
     * example, topCats "3,7,9" with news only for 3 and 9 gives rows [3, 9]. If 7 later gets news,
     * it is appended, giving [3, 9, 7]. Rows follow first appearance with news, not their position
     * in topCats.
     */
    private void setupNewsContent(String topCats) {
        boolean foundNewCategory = false;
		headerCatList=topCats;
        if(topCats!=null){
            // Ids are split on bare commas and looked up as they stand; a token with no matching
            // category is skipped.
            String catIds[] = topCats.split(",");
            for(int i=0;i<catIds.length;i++){
                RDItem cat = RDCategoriesModel.getModel().getItem(catIds[i]);
                if(cat!=null){
                    // verify if some news are present or not
                    List<RDItem> news = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(cat.getItemId()),4,null);
                    if(news!=null && news.size()>0 && !cats.contains(cat)) { //only if news are present show category
                        cats.add(cat);
                        foundNewCategory = true;

                    }
                }
            }
        }

        // Only a newly added category passes the whole list to the adapter; otherwise the rows
        // stay as they are and only their news items are refreshed.
        if(foundNewCategory){
            if(cats!=null && cats.size()>0){
                if(adapter == null) {
                    adapter = new RDHomePageViewRecyclerAdapter(cats, this);
                    contentRecyclerView.setAdapter(adapter);
                    // The layout manager is attached only once, together with the adapter, because
                    // later calls reuse both.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getInstance());
                    contentRecyclerView.setLayoutManager(linearLayoutManager);
                } else {
                    adapter.updateData(cats);
                }
            }
        } else {
            // Rows whose category now has no news are left alone and keep the items they already
            // show.
            if(cats!=null && cats.size()>0 && adapter!=null){
                // loop through categories for news
                for(int i=0;i<cats.size();i++){
                    RDItem cat = cats.get(i);
                    if(cat!=null){
                        ArrayList<RDItem> news = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(cat.getItemId()), 4, null);
                        if(news!=null && news.size()>0){
                            // update recyclerView data
                            adapter.updateNewsData(cat.getItemId(), news);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Rebuilds the drawer from scratch on each call. When the partner config value
	 * "mobile_left_nav_categories" is non-empty, its ids become the groups in that order and are
	 * not sorted; otherwise the groups are every category without a parentId whose is_hidden is
	 * not "true", sorted by the categories model. In both modes, every category with a parentId is
	 * put in a child list keyed by that id. For example, drawerCats "5,2" gives the groups [5, 2],
	 * and a category whose parentId is 5 lands in the list for key 5.
	 */
	private void setupCategoriesDrawer() {
		String drawerCats = RDPartnerConfigModel.getModel().getPartnerConfig("mobile_left_nav_categories", "");
		ArrayList<RDItem> categories = RDCategoriesModel.getModel().items;
		ArrayList<RDItem> parentCats = new ArrayList<>();
		HashMap<Integer, ArrayList<RDItem>> listDataChild = new HashMap<>();
		if (CommonUtils.isValidString(drawerCats)) {
			String[] tokens = drawerCats.split(",");
			for (int i = 0; i < tokens.length; i++) {
				RDItem cat = RDCategoriesModel.getModel().getItem(tokens[i]);
				if (cat != null) {
					parentCats.add(cat);
				}
			}
		}

		// With no category list loaded, no adapter or click listeners are set, and the drawer
		// keeps whatever it showed before.
		if (categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				RDItem category = categories.get(i);
				Integer parentId = category.getValueInteger("parentId");
				if (parentId == null) {
					if (!CommonUtils.isValidString(drawerCats)) {
						String is_hidden = category.getValueString("is_hidden");
						String name = category.getValueString("name");
						Logger.debug(TAG, "Name = " + name + " ; " + is_hidden);
						// Only the exact string "true" hides a category; a missing value or any
						// other value keeps it in the drawer.
						if (!"true".equals(is_hidden))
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

			if (!CommonUtils.isValidString(drawerCats)) {
				RDCategoriesModel.getModel().sortCategories(parentCats);
			}

			Logger.error(TAG, "Inside Alex");

			// This local adapter is separate from the adapter field used by the home rows; it is
			// final so that the click listeners below can use it.
			final RDCategoriesAdapter adapter = new RDCategoriesAdapter(this, parentCats, listDataChild, this);
			expListView.setAdapter(adapter);
			adapter.setExpandableView(expListView);

			// Listview on child click listener
			expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
											int groupPosition, int childPosition,
											long id) {
					Logger.debug(TAG, "onChildClick : " + v + " ; groupPosition = " + groupPosition + " : childPosition = " + childPosition + " : id = " + id);
					// The adapter maps the two positions to a category id; when it has none, the
					// drawer still closes and nothing opens.
					Integer categoryId = adapter.getCategoryId(groupPosition, childPosition);
					if (categoryId != null) {
						newsCategorySelected(categoryId);
					}
					mDrawerLayout.closeDrawer(Gravity.START);
					return true;
				}
			});

			// Listview Group click listener
			expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				// Returning true consumes the click, so tapping a group opens its category page
				// instead of expanding or collapsing the group.
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
											int groupPosition, long id) {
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
	 * String concatenation turns the Integer into its decimal text, so 42 becomes "42" for the
	 * category page.
	 */
	public void newsCategorySelected(Integer categoryId) {
		RDAppNavigation.openCategoryNewsPage(this, "" + categoryId);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	/**
	 * A category list reload rebuilds the drawer and ends a language switch's progress dialog,
	 * a user change rebuilds the menu, and the other events this activity registers for arrive
	 * and are ignored.
	 */
	@Override
	public void onNotify(EventData data) {
		Logger.error(TAG, " MainActivity : onNotify : "+ data.getModelName()+ " : " + data.getEventName());
		// This listener is added only by updateLanguage; it removes itself at once so that later
		// logins are not re-sent, then passes the event on as LANGUAGE_CHANGED to the other
		// listeners.
		if(data.getEventName().equals(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS) && 
			data.getModelName().equals(RDConnectionManager.getInstance().modelName)) {
			Logger.error(TAG, "Inside LOGIN_SUCCESS : ");
			RDConnectionManager.getInstance().removeListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
			EventData event = new EventData(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, RDConnectionManager.getInstance().modelName);
			RDConnectionManager.getInstance().dispatchEvent(event);
		} else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE) && 
				data.getModelName().equals(RDNewsModel.getModel().modelName)) {
            // Views may only be touched on the UI thread; runOnUiThread runs the block at once if
            // it is already there and posts it otherwise.
            runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateNewsTicker();
                        String topCats = RDCategoriesModel.getModel().getHomePageCategories();
						setupNewsContent(topCats);
					}
            });
		} else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.RELOAD_CAT_LIST)) {
			// This branch does not check the model name, so a RELOAD_CAT_LIST from any model
			// rebuilds the drawer.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setupCategoriesDrawer();
					if (progress != null) {
						progress.dismiss();
						// Clearing the field after dismissing means a later reload with no
						// language switch in progress leaves the dialog alone.
						progress = null;
					}
				}
			});
		} else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE) &&
				data.getModelName().equals(RDUserModel.getModel().modelName)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This makes the system call onCreateOptionsMenu again, so the menu switches
					// between its logged-in and logged-out forms.
					invalidateOptionsMenu();
				}
			});
		}
	}	
	private void updateNewsTicker() {
		String text = RDNewsModel.getModel().getBreakingNews();
		newsTicker.setText(text);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			Logger.error(TAG, "openSearchResult == ");
			// An empty or invalid query shows a toast and does not navigate.
			if(searchText != null) {
				String searchString = searchText.getText().toString();
				if(CommonUtils.isValidString(searchString)) {
					openSearchResult(searchString);
				} else {
					Toast.makeText(this,"Please enter text to search", Toast.LENGTH_SHORT).show();
				}
			}
		break;
		case R.id.imageViewBack:
			mDrawerLayout.closeDrawer(Gravity.START);
			break;
		case R.id.report_news_main:
		    openReportNews();
		    break;
		case R.id.poweredBytext:
			CommonUtils.openURL(getInstance(), "http://poweredby.example");
			break;
        case R.id.read_more:
            // The tag is expected to hold the category id as a String; a null tag does nothing.
            String catId = (String)v.getTag();
            if(catId!=null){
            	Logger.error(TAG, "catId == "+catId);
            	RDAppNavigation.openCategoryNewsPage(this, catId);
            }
            break;
        }
	}
    
    
	public void openSearchResult(String searchString) {
		Logger.error(TAG, "openSearchResult == "+searchString);
		RDAppNavigation.openSearchNewsPage(this, searchString);
	}
	public void openReportNews() {
		// Reporting news needs a logged-in user, so anonymous users are sent to registration
		// first.
		if(RDConnectionManager.getInstance().isLoggedInUser()) {	
			RDAppNavigation.openCreateStory(this);
		} else {
			RDAppNavigation.openRegisterPage(this);
		}
	}
	@Override
	public void onBackPressed() {
		Logger.debug(TAG, "onBackPressed : " + mDrawerLayout.isDrawerOpen(Gravity.START));
		// The first back press only closes an open drawer; the next one finishes the activity.
		if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);			
		} else {
			finish();
		}
	}
		
	/**
	 * The order matters here. The locale and partner are switched before any model is cleared and
	 * before the partner config is requested again, so the new data belongs to the new language.
	 * The spinner stays up until onNotify handles RELOAD_CAT_LIST. For example, isChecked true
	 * selects "en" and the English partner string.
	 */
	public void updateLanguage(boolean isChecked){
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
		newsTicker.setText("");
		// Emptying the rows and handing the empty list to the adapter clears the old language's
		// rows until setupNewsContent adds categories again.
		cats.clear();
		if (adapter != null) {
			adapter.updateData(cats);
		}
		RDAppManager.getInstance().resetSessionId();
		ArrayList<String> selectedCats = new ArrayList<String>();
		// An empty list resets the news model's selected categories.
		RDNewsModel.getModel().setSelectedCats(selectedCats);
		
		LanguageUtil.setLocaleOnStart();
		RDCategoriesModel.getModel().clearModel(false, true);
		// reset news model now
		RDNewsModel.getModel().clearModelData();
		RDPartnerConfigModel.getModel().clearModel(false, true);
		RDPartnerConfigModel.getModel().clearPartnerConfig();
		RDPartnerConfigModel.getModel().getPartnerConfig();
		
		invalidateOptionsMenu();
		// send the sate change
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
		RDConnectionManager.getInstance().loginAnonymous();
		// The text is read from the resources after the locale change above.
		headingDrawer.setText(getResources().getText(R.string.label_all_categories));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.error(TAG, "onCreateOptionsMenu " + getResources().getBoolean(R.bool.enable_menu_epaper));
        // Inflate the menu; this adds items to the action bar if it is present.
		if(RDConnectionManager.getInstance().isLoggedInUser()) {
			getMenuInflater().inflate(R.menu.menu_main_loggedin, menu);
			MenuItem item = menu.findItem(R.id.action_profile);
			item.setCheckable(false);
			RDItem rdItem = RDUserModel.getModel().getMyUserItem();
			if(rdItem!=null) {
				item.setTitle(rdItem.getValueString("firstName"));
			}
		} else {
			getMenuInflater().inflate(R.menu.menu_main, menu);
		}

		if(!getResources().getBoolean(R.bool.enable_menu_epaper)) {
			// The item may not exist in the inflated menu, so it is hidden only when it is found.
			MenuItem item = menu.findItem(R.id.action_epaper);
			if(item != null) {
				item.setVisible(false);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.debug(TAG, "ALEX : Id = "+ item.getItemId());
		switch (item.getItemId()) {
			case android.R.id.home:
				mDrawerLayout.openDrawer(Gravity.START);
				return true;

				case R.id.action_refresh :
					Logger.debug(TAG, "Inside onOptionsItemSelected : ==================>");
					Toast.makeText(this, "Refreshing... Please wait",Toast.LENGTH_SHORT).show();
					// Requests news for the current tab's category and its neighbours. For
					// example, with headerCatList "3,7,9", position 0 gives "3,7" and position 1
					// gives "3,7,9".
					String[] tokens = headerCatList.split(",");
					String next = null;
					String previous = null;
					String current = tokens[currentTabPosition];
					if (currentTabPosition < tokens.length-1) {
						next = tokens[currentTabPosition + 1];
					}
					if(currentTabPosition > 0) {
						previous = tokens[currentTabPosition - 1];
					}
					Logger.debug(TAG, "Inside Refresh : " + currentTabPosition + " : previous = " + previous + " : next = " + next + " : current = " + current + " : " + headerCatList);
					if(previous != null) {
						current = previous + "," + current;
					}
					if (next != null) {
						current += "," + next;
					}
					RDNewsModel.getModel().requestNews(true, false, false, false, 0, current);
				break;
			case R.id.action_epaper:
				CommonUtils.openURL(this, "http://epaper.publisher.example");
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
			case R.id.action_report_news:
				openReportNews();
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

		// Every handled item except home, which returns early, still falls through to the
		// superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The user and news-feed data are cleared and an anonymous session is started before the home
	 * screen is opened again; CLEAR_TOP removes any activities stacked above it in the task.
	 */
	private void logoutUser() {
		// Logout from the current user
		RDConnectionManager.getInstance().logout();
		RDNewsFeedModel.getModel().clearModel(true, true);
		RDUserModel.getModel().clearModel(true, true);
		RDConnectionManager.getInstance().loginAnonymous();
		Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The chosen locale is applied again on every configuration change, so a system change
		// such as a rotation does not bring back the device language.
		if (LanguageUtil.locale != null) {
			newConfig.locale = LanguageUtil.locale;
			Locale.setDefault(LanguageUtil.locale);
			getBaseContext().getResources().updateConfiguration(newConfig,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The models are singletons: a destroyed screen gets no more of their events.
		RDConnectionManager.getInstance().removeAllListenersForObject(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent return this newer intent rather than the
		// launch one.
		setIntent(intent);
        handleNewIntent(intent);
	}

	private void handleNewIntent(Intent intent) {
		String type = intent.getStringExtra("type");
		Logger.error(TAG, "Data passed :==============================>>>" + type);
		// Only intents with a non-empty "type" extra are routed; plain launches do nothing here.
		if(CommonUtils.isValidString(type)) {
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
					// Only non-empty extras are copied into the dialog's properties, so absent
					// fields keep whatever defaults RDM has.
					RDM rdm = new RDM("");
					if(CommonUtils.isValidString(heading)) {
						rdm.setRDMProperty("heading", heading);
					}
					if(CommonUtils.isValidString(description)) {
						rdm.setRDMProperty("description", description);
					}
					if(CommonUtils.isValidString(dialogType)) {
						rdm.setRDMProperty("dialogType", dialogType);
					}
					if(CommonUtils.isValidString(cancelButton)) {
						rdm.setRDMProperty("cancelButton", cancelButton);
					}
					if(CommonUtils.isValidString(actionButton)) {
						rdm.setRDMProperty("actionButton", actionButton);
					}
					if(CommonUtils.isValidString(durl)) {
						rdm.setRDMProperty("url", durl);
					}
					if(CommonUtils.isValidString(actionCode)) {
						rdm.setRDMProperty("action", actionCode);
					}
					CommonUtils.showDialog(this, rdm);
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.GCM,AnalyticsTrackerUtils.Action.clicked,"dialog");
					break;
				case NEWS:
					String news_id = intent.getStringExtra("newsId");
					Logger.error(TAG, "Data passed :==============================>>>" + news_id);
					RDAppNavigation.openNewsDetails(this, news_id, CommonConstants.NEWS_TYPE.NEWS);
					break;
				case URL:
					try{
					String url = intent.getStringExtra("url");
					Logger.info(TAG,"url is:"+url);
					if(!CommonUtils.isValidString(url)){
						url = "www.poweredby.example";
					}
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Logger.info(TAG,"url final is:"+url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(myIntent);
					}catch (ActivityNotFoundException e) {
						Toast.makeText(this, "No application can handle this request."
								+ " Please install a webbrowser",  Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					break;
				case SCREEN:
					String screen = intent.getStringExtra("screen");
					CommonConstants.SCREEN screenType = CommonUtils.getScreen(screen);
					String message = intent.getStringExtra("message");
					// The message is used only in the analytics label, with its spaces removed and
					// lowercased, so "Big Sale" becomes "bigsale" and gives
					// "screen-<screen>-bigsale"; a missing message becomes "empty".
					if(CommonUtils.isValidString(message)) {
						message = message.replaceAll(" ","").toLowerCase();
					} else {
						message = "empty";
					}
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.GCM, AnalyticsTrackerUtils.Action.clicked, "screen-"+screen+"-"+message);
					switch (screenType) {
						case NEWS_DETAILS: {
							String newsId = intent.getStringExtra("newsId");
							Logger.error(TAG, "Data passed :==============================>>>" + newsId);
							RDAppNavigation.openNewsDetails(this, newsId, CommonConstants.NEWS_TYPE.NEWS);
							break;
						}
						case FEED_DETAILS:
							String feedId = intent.getStringExtra("feedId");
							RDAppNavigation.openFeedDetails(this, feedId, CommonConstants.NEWS_TYPE.FEED);
							break;
						case DASHBOARD:
							RDAppNavigation.openDashboard(this);
							break;
						case FEEDS:
							String feedTab = intent.getStringExtra("tab");
							// Only "DRAFT", "SUBMITTED" and "REVIEWED" pick a tab, with DRAFT
							// opening the PENDING tab; any other value or no value opens the feeds
							// page on its default tab.
							if(CommonUtils.isValidString(feedTab)){
								if(feedTab.equals("DRAFT")) {
									RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.PENDING);
								}else if(feedTab.equals("SUBMITTED")){
									RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.SUBMITTED);
								}else if(feedTab.equals("REVIEWED")){
									RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.REVIEWED);
								}else {
									RDAppNavigation.openMyFeedsPage(this);
								}
							}else {
								RDAppNavigation.openMyFeedsPage(this);
							}
							break;
						case MENU:
							RDAppNavigation.openRightMenu(this);
							break;
						case CREATE_FEED:
							RDAppNavigation.openCreateStory(this);
							break;
					}
					break;
			}
		}
	}
}
