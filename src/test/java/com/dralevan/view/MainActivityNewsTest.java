/*
 * Drives the main screen through Robolectric against the local test server and checks what the app
 * shows and what it requests. Most tests launch MainActivity, then wait with AppSession.idleUntil
 * until a condition on the views or on RDNewsModel holds. Expected values come from the server's
 * own data, read through serverNews. page finds a fragment by its type and category id, and texts
 * gathers its text. The news model's log lines are cleared before an action and show which
 * requests that action sent. Some tests first restart the server on edited seed data with
 * serverWith, and others queue rdm pushes for the current session.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.run.AppSession;
import com.dralevan.server.ServerStandIn;
import com.dralevan.utils.LanguageUtil;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: the main screen's tabs, lists, ticker, refresh, drawer, language switch and menus. */
public class MainActivityNewsTest extends AppTestCase {

    /** The partner's news of a category (main or other category), newest first, as the server holds them. */
    List<Map<String, String>> serverNews(String partner, String category) {
        // A news matches on its main category or on any entry of its comma-separated
        // otherCategories. Wrapping both sides in commas makes the match whole-entry: with
        // otherCategories "101,103" the text ",101,103," contains ",103," but not ",10,". A
        // missing otherCategories becomes ",null,", which no numeric id matches. The server's
        // order is kept.
        return server.news(partner).stream().filter(n -> category.equals(n.get("category"))
                || ("," + n.get("otherCategories") + ",").contains("," + category + ",")).collect(Collectors.toList());
    }

    /** The getNewsWebsite RDMs that the news model logged as sent since the last ShadowLog.clear(). */
    static List<String> sentNewsRequests() {
        // Only the message texts are returned, in logged order, so callers can search them for
        // request attributes such as category='104'. The list is empty when nothing was sent.
        return ShadowLog.getLogsForTag("NewsModel:").stream().filter(l -> l.msg.startsWith("Inside getting News"))
                .map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Lets the app run for a fixed 1.5 s of wall-clock time. The condition handed to idleUntil
     * turns true only once that time has passed, and the 5 s limit bounds the wait. Tests use it
     * where late responses must arrive but there is nothing specific to wait for.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        AppSession.idleUntil(() -> System.currentTimeMillis() > end, 5000);
    }

    /**
     * Gathers the text of every TextView, subclasses included, depth first with a parent before
     * its children. A null view passes neither instanceof test and yields an empty list. So
     * texts(page(...)) gives an empty list instead of failing while a page does not exist yet, and
     * idleUntil conditions can keep polling.
     */
    static List<String> texts(View v) {
        List<String> t = new ArrayList<>();
        if (v instanceof TextView) {
            t.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            t.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return t;
    }

    /**
     * Returns the view of the first fragment that is an instance of type and has the category id.
     * Subclasses count, so RDFragment.class matches any tab page. Returns null when nothing
     * matches, and the view itself may still be null.
     */
    static View page(MainActivity main, Class<? extends RDFragment> type, int categoryId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((RDFragment) f).getCategoryId() == categoryId) {
                return f.getView();
            }
        }
        return null;
    }

    /** Launched, with the first tab showing the newest National news: the start's requests are answered. */
    MainActivity launchWithNews() {
        MainActivity main = launch();
        String newest = serverNews("news_en", "101").get(0).get("heading");
        // The wait ends only when the first tab's mixed page shows the server's newest National
        // heading, so callers start with that tab filled. The wait has a 10 s limit.
        AppSession.idleUntil(() -> texts(page(main, RDNewsMixedFragment.class, 101)).contains(newest), 10000);
        return main;
    }

    @Test
    public void tabsShowTheServersCategoriesAndNewsTheTickerItsBreakingCategorySwipingLoadsAheadAndATappedTabItsOwn() {
        MainActivity main = launchWithNews();
        String nationalNewest = serverNews("news_en", "101").get(0).get("heading");
        // Tab titles are the category names in upper case.
        assertTrue(AppSession.visibleTexts(main).containsAll(List.of("NATIONAL", "WORLD", "BUSINESS", "SPORTS", "TECHNOLOGY")));
        // breaking_news_category of news_en is 101; World news is in the model too but not in the ticker
        String ticker = ((TextView) main.findViewById(R.id.MarqueeText)).getText().toString();
        // The ticker puts the newest National heading first and joins headings with a bar between
        // three spaces on each side.
        assertTrue(ticker, ticker.startsWith(nationalNewest + "   |   "));
        assertFalse(ticker, ticker.contains(serverNews("news_en", "102").get(0).get("heading")));

        // Clearing the log keeps only requests caused by the swipe. The assertion right after
        // setCurrentItem reads the log without idling, so the request is logged during the page
        // change itself.
        ShadowLog.clear();
        main.pager.setCurrentItem(1);
        // two tabs ahead of WORLD: SPORTS (104)
        assertTrue(sentNewsRequests().toString(), sentNewsRequests().get(0).contains("category='104'"));
        AppSession.idleUntil(() -> texts(page(main, RDNewsListFragment.class, 102)).contains(serverNews("news_en", "102").get(0).get("heading")), 10000);
        AppSession.idleUntil(() -> RDNewsModel.getModel().getNewsByCategory(104).size() == serverNews("news_en", "104").size(), 10000);

        // a tap on the strip's last tab, three places on, shows its own news
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        TextView last = (TextView) tabs.getChildAt(tabs.getChildCount() - 1);
        assertEquals("TECHNOLOGY", last.getText().toString());
        // The tap jumps from WORLD at index 1 to index 4. Passing RDFragment.class to the lookup
        // below accepts whichever page type shows category 107.
        last.performClick();
        String technologyNewest = serverNews("news_en", "107").get(0).get("heading");
        AppSession.idleUntil(() -> texts(page(main, RDFragment.class, 107)).contains(technologyNewest), 10000);
    }

    @Test
    public void nationalNewsThatComeAfterTheFirstTabWasBuiltEmptyReplaceItsEmptyMessage() throws Exception {
        // The item is read from the unedited data before the restart, so its fields can be sent
        // back later in a push.
        Map<String, String> metro = serverNews("news_en", "101").stream().filter(n -> "1001".equals(n.get("id"))).findFirst().get();
        // the stand-in restarted on its seed data less the National news
        server = serverWith(server, Map.of("news_en/news.xml", c -> c.lines().filter(l -> !l.contains("'101'")).collect(Collectors.joining("\n"))));

        MainActivity main = launch();
        View first = page(main, RDNewsMixedFragment.class, 101);
        // With no National news the first page shows its empty message. That page's view is
        // captured once and watched while the news arrive.
        AppSession.idleUntil(() -> first.findViewById(R.id.no_news_message).isShown(), 10000);
        // The insert push carries each field of the item as an attribute, for example id='1001'
        // followed by the heading and the rest. It is queued for this session.
        server.queue(RDAppManager.getInstance().getSessionId(), "<rdm action='UPDATE_NEWS' errorCode='0' mode='insert'><property"
                + metro.entrySet().stream().map(e -> " " + e.getKey() + "='" + e.getValue() + "'").collect(Collectors.joining()) + "/></rdm>");
        View list = first.findViewById(R.id.recyclerview);
        AppSession.idleUntil(() -> list.isShown() && texts(list).contains(metro.get("heading")), 15000);
        assertFalse(first.findViewById(R.id.no_news_message).isShown());
    }

    @Test
    public void aTabsListAsksForTheNextPageOfItsOwnCategoryFromItsCount() {
        MainActivity main = launch();
        // The log is cleared after the launch, so the later startIndex checks ignore requests made
        // during the start.
        ShadowLog.clear();
        main.pager.setCurrentItem(1);
        // Swiping to WORLD loads SPORTS, two tabs ahead, and its first page holds 5 news.
        AppSession.idleUntil(() -> RDNewsModel.getModel().getNewsByCategory(104).size() == 5, 10000);
        // Two more single steps make SPORTS the current tab.
        main.pager.setCurrentItem(2);
        main.pager.setCurrentItem(3);
        RecyclerView list = page(main, RDNewsListFragment.class, 104).findViewById(R.id.recyclerview);
        list.scrollToPosition(4);
        // Position 4 is the fifth and last loaded row. The next page starts at the count already
        // held: 5 news give startIndex='5', and counts='10' is the page size.
        settle();
        // the end of SPORTS' 5 news is in sight: its next page, not one of the selected first tab (101)
        assertTrue(sentNewsRequests().toString(), sentNewsRequests().stream().anyMatch(r -> r.contains("startIndex='5' counts='10' category='104'")));
        assertFalse(sentNewsRequests().toString(), sentNewsRequests().stream().anyMatch(r -> r.contains("startIndex") && r.contains("category='101'")));
    }

    @Test
    public void refreshReloadsTheCurrentTabAndItsNeighbours() throws Exception {
        MainActivity main = launch();
        // With BUSINESS current, TECHNOLOGY two tabs ahead loads. Waiting for its newest item and
        // then settling lets the swipe's loads finish before the refresh.
        main.pager.setCurrentItem(2);
        AppSession.idleUntil(() -> RDNewsModel.getModel().getItem(serverNews("news_en", "107").get(0).get("id")) != null, 10000);
        settle();
        // lastNewsLoadTime is private, so reflection sets it to 120001 ms before now.
        Field last = MainActivity.class.getDeclaredField("lastNewsLoadTime");
        last.setAccessible(true);
        last.setLong(main, System.currentTimeMillis() - 2 * 60 * 1000 - 1); // two minutes after the last load

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The toast is checked right after the click, before anything idles.
        assertEquals("Refreshing Latest News... Please wait", ShadowToast.getTextOfLatestToast());
        List<String> expected = new ArrayList<>();
        // The neighbours of BUSINESS are WORLD and SPORTS. A news in more than one of these
        // categories is added once per category.
        for (String cat : new String[] {"102", "103", "104"}) {
            serverNews("news_en", cat).forEach(n -> expected.add(n.get("id")));
        }
        settle();
        // the model was cleared and holds the news of WORLD, BUSINESS and SPORTS only
        List<String> ids = RDNewsModel.getModel().getItems().stream().map(RDItem::getItemId).collect(Collectors.toList());
        // containsAll in both directions compares the ids as sets, so order and duplicates do not
        // matter, but any extra or missing id fails.
        assertTrue(ids.toString(), ids.containsAll(expected) && expected.containsAll(ids));
    }

    @Test
    public void drawerListsCategoriesWithChildrenAndAPickSelectsOrAppendsItsTabOrOpensTheBrowser() {
        MainActivity main = launch();
        // The test waits for the drawer's adapter before opening the drawer with the home button.
        AppSession.idleUntil(() -> ((ExpandableListView) main.findViewById(R.id.expandableDrawer)).getExpandableListAdapter() != null, 10000);
        shadowOf(main).clickMenuItem(android.R.id.home);
        ExpandableListView drawer = main.findViewById(R.id.expandableDrawer);
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++) {
            // Each group is an RDItem whose name value is the server's spelling, not upper-cased
            // like the tab titles.
            groups.add(((RDItem) drawer.getExpandableListAdapter().getGroup(g)).getValueString("name"));
        }
        assertEquals(List.of("National", "World", "Business", "Sports", "Technology", "E-Paper"), groups);
        assertEquals("Football", ((RDItem) drawer.getExpandableListAdapter().getChild(3, 1)).getValueString("name"));

        // Picking a group whose category is a tab selects that tab: Business is group 2 and tab 2.
        // getFlatListPosition turns the packed position into the flat one that performItemClick
        // takes.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
        assertEquals(2, main.pager.getCurrentItem());
        // Sports is expanded first so its children are in the flat list and can be clicked.
        drawer.expandGroup(3);
        // Cricket is not a home tab, so picking it appends a sixth tab at index 5, selects it and
        // loads category 105 there.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
        assertEquals("CRICKET", main.pager.getAdapter().getPageTitle(main.pager.getCurrentItem()));
        assertEquals(6, main.pager.getAdapter().getCount());
        AppSession.idleUntil(() -> page(main, RDNewsListFragment.class, 105) != null
                && texts(page(main, RDNewsListFragment.class, 105)).contains(serverNews("news_en", "105").get(0).get("heading")), 10000);

        // E-Paper, group 5, starts a view intent for a page URL, and the selected tab stays
        // CRICKET at index 5.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5)), 0);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://epaper.newspaper.example", browser.getDataString());
        assertEquals(5, main.pager.getCurrentItem());
    }

    @Test
    public void languageToggleShowsTheHindiPartnersCategoriesAndNewsAndBackEnglish() {
        MainActivity main = launchWithNews();
        ToggleButton toggle = main.findViewById(R.id.language_toggle);
        // The tap switches to the Hindi partner, whose first category is 201. The longer 20 s
        // limit covers reloading categories and news.
        toggle.performClick();
        String hindiNewest = serverNews("news_hi", "201").get(0).get("heading");
        AppSession.idleUntil(() -> texts(page(main, RDNewsMixedFragment.class, 201)).contains(hindiNewest), 20000);
        assertTrue(AppSession.visibleTexts(main).containsAll(List.of("राष्ट्रीय", "विदेश", "व्यापार", "खेल", "तकनीक")));
        assertEquals("news_hi", RDAppManager.getInstance().getPartner());
        assertEquals("hi", LanguageUtil.locale.getLanguage());
        // The server's session for the current id must record the new partner and language.
        Map<String, String> session = server.sessions().get(RDAppManager.getInstance().getSessionId());
        assertEquals("news_hi", session.get("partner"));
        assertEquals("hi", session.get("lang"));

        // A second tap returns to the English partner, its titles and its first tab.
        toggle.performClick();
        String englishNewest = serverNews("news_en", "101").get(0).get("heading");
        AppSession.idleUntil(() -> texts(page(main, RDNewsMixedFragment.class, 101)).contains(englishNewest), 20000);
        assertTrue(AppSession.visibleTexts(main).contains("NATIONAL"));
        assertEquals("news_en", server.sessions().get(RDAppManager.getInstance().getSessionId()).get("partner"));
    }

    @Test
    public void aMainScreenMadeInHindiStartsWithTheToggleOffSoItsFirstTapSwitchesToEnglish() {
        MainActivity main = launchWithNews();
        ((ToggleButton) main.findViewById(R.id.language_toggle)).performClick();
        AppSession.idleUntil(() -> AppSession.visibleTexts(main).contains("राष्ट्रीय"), 20000);

        // A fresh MainActivity is built while the locale is Hindi. Its toggle starts unchecked,
        // and the tap that checks it must switch locale and partner to English.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton toggle = next.findViewById(R.id.language_toggle);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertEquals("en", LanguageUtil.locale.getLanguage());
        assertEquals("news_en", RDAppManager.getInstance().getPartner());
    }

    /** The stand-in restarted on a copy of its seed data, each named file's text edited. */
    static ServerStandIn serverWith(ServerStandIn running, Map<String, UnaryOperator<String>> edits) throws Exception {
        Path seed = Paths.get("stubs/server/data");
        Path data = Files.createTempDirectory("seed");
        // Files.walk lists the root and each directory before its contents, so every directory
        // exists before files are copied into it. The root maps onto data itself, which
        // REPLACE_EXISTING replaces while it is still empty.
        for (Path p : (Iterable<Path>) Files.walk(seed)::iterator) {
            Files.copy(p, data.resolve(seed.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // Each key is a path relative to the data root, such as news_en/config.xml. The file's
        // whole text is read, passed through the operator and written back.
        for (Map.Entry<String, UnaryOperator<String>> edit : edits.entrySet()) {
            Path file = data.resolve(edit.getKey());
            Files.writeString(file, edit.getValue().apply(Files.readString(file)));
        }
        // The running server is stopped first because the new one starts on the same port. The
        // data directory is passed in a system property that is set only around start.
        running.stop();
        System.setProperty("server.standin.data", data.toString());
        ServerStandIn started = ServerStandIn.start(AppSession.PORT);
        System.clearProperty("server.standin.data");
        return started;
    }

    @Test
    public void aPartnerWithMoreThanTwentyTabsShowsTheLaterOnes() throws Exception {
        // Sixteen categories, 111 to 126, are inserted before the closing tag of categories.xml.
        String more = IntStream.rangeClosed(111, 126).mapToObj(id -> "<property id='" + id + "' name='Section " + id + "' catColor='#5D4037' sorting_order='0'/>\n").collect(Collectors.joining());
        // The same ids, each with a leading comma, extend the home category list from 5 to 21
        // entries.
        String ids = IntStream.rangeClosed(111, 126).mapToObj(id -> "," + id).collect(Collectors.joining());
        server = serverWith(server, Map.of("news_en/categories.xml", c -> c.replace("</rdm>", more + "</rdm>"),
                "news_en/config.xml", c -> c.replace("value='101,102,103,104,107'", "value='101,102,103,104,107" + ids + "'")));
        MainActivity main = launch();
        // Index 20 is the twenty-first and last tab, whose title is the upper-cased name.
        main.pager.setCurrentItem(20);
        assertEquals("SECTION 126", main.pager.getAdapter().getPageTitle(20));
        AppSession.idleUntil(() -> page(main, RDNewsListFragment.class, 126) != null, 10000);
    }

    @Test
    public void aFirstTabRowOfASectionWhoseNewsTheServerWithdrewStillOpensItsDetails() {
        MainActivity main = launchWithNews();
        // the Business section holds the one National news that is Business too
        String markets = serverNews("news_en", "103").stream().filter(n -> "1016".equals(n.get("id"))).findFirst().get().get("heading");
        // The first tab's recycler view lists sections, and scrolling to position 1 brings the
        // Business section into view.
        RecyclerView sections = page(main, RDNewsMixedFragment.class, 101).findViewById(R.id.recyclerview);
        sections.scrollToPosition(1);
        AppSession.idleUntil(() -> texts(sections).containsAll(List.of("Business", markets)), 10000);
        // Deleting 1016 by id empties category 103 in the model.
        server.queue(RDAppManager.getInstance().getSessionId(), "<rdm action='UPDATE_NEWS' errorCode='0' mode='delete'><property id='1016'/></rdm>");
        AppSession.idleUntil(() -> RDNewsModel.getModel().getNewsByCategory(103).isEmpty(), 15000);
        settle();

        // the National section drops its row; the Business one keeps it until news come again, and a tap opens the details by id
        sections.findViewWithTag("1016").performClick();
        NewsDetailActivityV1 details = AppSession.follow(main, NewsDetailActivityV1.class);
        AppSession.idleUntil(() -> AppSession.visibleTexts(details).contains(markets), 10000);
    }

    @Test
    public void tabsWhoseCategoriesThePartnerLacksShowNoDataWhileNewsComeAndUntilItsConfigNamesThem() throws Exception {
        // the first and third tabs' ids 999 and 998 are not among the partner's categories: no-data pages
        server = serverWith(server, Map.of("news_en/config.xml", c -> c.replace("value='101,102,103,104,107'", "value='999,102,998,104,107'")));
        MainActivity main = launch();
        main.pager.setCurrentItem(1);
        // No-data pages carry category id -1, and waiting for one proves such pages are built
        // after the swipe.
        AppSession.idleUntil(() -> page(main, RDNewsListFragment.class, -1) != null, 10000);
        // swiping to WORLD loads SPORTS ahead; its news reach the no-data pages too
        AppSession.idleUntil(() -> RDNewsModel.getModel().getNewsByCategory(104).size() == serverNews("news_en", "104").size(), 10000);
        settle();
        // Once the SPORTS news have arrived, the first -1 page found still shows the no-news label
        // as its only text.
        assertEquals(List.of(main.getString(R.string.label_no_news)), texts(page(main, RDNewsListFragment.class, -1)));
        // the server's config then names NATIONAL and BUSINESS there: the tabs follow, BUSINESS's page made anew
        server.queue(RDAppManager.getInstance().getSessionId(), "<rdm action='UPDATE_PARTNER_CONFIG' errorCode='0' mode='update'>"
                + "<property id='1' key='mobile_home_page_category' value='101,102,103,104,107'/></rdm>");
        // BUSINESS's title appears once the pushed config with the original list reaches the app.
        AppSession.idleUntil(() -> AppSession.visibleTexts(main).contains("BUSINESS"), 15000);
        main.pager.setCurrentItem(2);
        String business = serverNews("news_en", "103").get(0).get("heading");
        // A list page for 103 must exist and show the newest Business heading.
        AppSession.idleUntil(() -> page(main, RDNewsListFragment.class, 103) != null && texts(page(main, RDNewsListFragment.class, 103)).contains(business), 10000);
    }

    @Test
    public void menuSharesTheAppRatesItSendsFeedbackAndOpensLogin() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_share_app);
        // Sharing goes through a chooser, and the send intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.app_share_message), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).clickMenuItem(R.id.action_rate_app);
        assertEquals("https://play.google.com/store/apps/details?id=com.dralevan", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Uri.decode turns the encoded mailto data back into plain text before the subject and
        // body are compared.
        assertEquals("mailto:feedback@localhost?subject=Feedback on Dralevan News&body=", Uri.decode(mail.getDataString()));
        shadowOf(main).clickMenuItem(R.id.action_login);
        AppSession.follow(main, LoginActivity.class);
    }

    @Test
    public void logoutClearsTheUserAndLogsInAnonymouslyAgain() {
        MainActivity main = launchAsReporter();
        String sessionId = RDAppManager.getInstance().getSessionId();
        // The reporter's session on the server carries user id 501.
        assertEquals("501", server.sessions().get(sessionId).get("userId"));

        shadowOf(main).clickMenuItem(R.id.action_logout);
        // The logged-in flag is already cleared when the menu click returns.
        assertFalse(RDConnectionManager.getInstance().isLoggedInUser());
        AppSession.idleUntil(() -> RDUserModel.getModel().getMyUserItem() != null
                && "true".equals(RDUserModel.getModel().getMyUserItem().getValueString("is_anonymous")), 10000);
        // The session id stays the same, and its user id is removed on the server. The next
        // started activity is a new MainActivity.
        assertNull(server.sessions().get(sessionId).get("userId"));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
