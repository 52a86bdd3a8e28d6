/*
 * Opens news details the ways the app does: a tapped row, a pushed id, the video home and a
 * picture in the media strip. The screens are checked against the server's data read through news.
 * Rows and pictures carry the news id as their tag, and row takes the first tagged view in the
 * window that has a click listener. Shares are read back from the chooser a screen starts. Read
 * and bookmark states come from the server's per-owner news states, and bookmarks from the
 * reporter's user record.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.CommonConstants.NEWS_TYPE;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.RDNewsModel;
import com.dralevan.run.AppSession;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: news details (V1, V2, NewsDetailActivity), share, bookmark, gallery and video player. */
public class NewsDetailsTest extends AppTestCase {

    private static final String SITE = "http://localhost:18765/site";

    private Map<String, String> news(String id) {
        // The partner follows the id's first digit: an id starting with 2, such as 2001, belongs
        // to news_hi, and any other, such as 1001, to news_en. An id missing there throws
        // NoSuchElementException.
        return server.news(id.startsWith("2") ? "news_hi" : "news_en").stream().filter(n -> id.equals(n.get("id"))).findFirst().get();
    }

    /** The read or bookmark state the server holds for the key, whoever owns it. */
    private String state(String key) {
        // Each owner's map is searched in turn and the first non-null value is kept. Keys are a
        // news id for its read state, or id.BOOKMARK for its bookmark. The result is null when no
        // owner has the key.
        return server.newsStates().values().stream().map(m -> m.get(key)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * Searches depth first, testing each view before its children, and returns the first match or
     * null.
     */
    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(Activity screen, String id) {
        // Requiring a click listener skips tagged views that do not take taps.
        return find(screen.getWindow().getDecorView(), v -> id.equals(v.getTag()) && v.hasOnClickListeners());
    }

    /** Taps the row (or picture) of the news item on the screen. */
    private static void tapNews(Activity screen, String id) {
        View row = row(screen, id);
        assertNotNull("no row of " + id + " in " + AppSession.visibleTexts(screen), row);
        row.performClick();
    }

    private static Intent chooser(Activity from) {
        // Fails unless the next started intent is a chooser, then returns the intent the chooser
        // wraps, which holds the text and any target component.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private NewsDetailActivityV1 openV1(MainActivity main, String id) {
        tapNews(main, id);
        return AppSession.follow(main, NewsDetailActivityV1.class);
    }

    /** The video home (AvnnMainActivity) built as a landing screen; its first latest-news picture tapped. */
    private NewsDetailActivity openFromVideoHome() {
        // The home is built directly with a controller, not reached through MainActivity.
        ActivityController<AvnnMainActivity> home = Robolectric.buildActivity(AvnnMainActivity.class).setup();
        ViewGroup latest = home.get().findViewById(R.id.other_latest_news);
        latest.getChildAt(0).findViewById(R.id.news_image).performClick();
        home.pause().stop(); // its marquee tickers would keep the looper busy
        return AppSession.follow(home.get(), NewsDetailActivity.class);
    }

    @Test
    @Config(qualifiers = "h640dp") // a phone on which the short story leaves room for the similar news
    public void aNewsRowOpensV1WithStoryMediaAuthorSimilarNewsAndSendsFullView() {
        NewsDetailActivityV1 v1 = openV1(launch(), "1001");
        Map<String, String> n = news("1001");
        // Waiting for the first similar heading makes sure the lower part has loaded before the
        // texts are read.
        AppSession.idleUntil(() -> AppSession.visibleTexts(v1).contains(news("1002").get("heading")), 10000);
        List<String> texts = AppSession.visibleTexts(v1);
        // The author's name and the formatted publication time are shown with the heading and the
        // story.
        assertTrue(texts.toString(), texts.containsAll(List.of(n.get("heading"), n.get("story"), "City Desk", "Jan 20, 2025 9:30 AM")));
        // Two media items give the multiple-picture strip two children and hide the single
        // picture.
        assertEquals(2, ((ViewGroup) v1.findViewById(R.id.media_multiple_view_layout)).getChildCount());
        assertEquals(View.GONE, v1.findViewById(R.id.media_single_image).getVisibility());
        AppSession.idleUntil(() -> ((ImageView) v1.findViewById(R.id.author_image)).getDrawable() != null, 10000);
        // Opening the details records a FULL_VIEW read state for 1001 on the server.
        AppSession.idleUntil(() -> "FULL_VIEW".equals(state("1001")), 10000);
        // every similar item shows: the five latest National news but itself, 1016 by its otherCategories
        AppSession.idleUntil(() -> List.of("1002", "1016", "1003", "1010", "1004").stream().allMatch(id -> row(v1, id) != null), 10000);

        // A similar row opens a new V1 for its own news.
        tapNews(v1, "1004");
        NewsDetailActivityV1 similar = AppSession.follow(v1, NewsDetailActivityV1.class);
        assertEquals(news("1004").get("heading"), ((TextView) similar.findViewById(R.id.news_heading)).getText().toString());
    }

    @Test
    public void anItemMissingFromTheModelIsFetchedWithGetNewsAndAnUnknownOneLeavesAnEmptyScreenThatCloses() {
        MainActivity main = launch();
        Map<String, String> hindi = news("2001"); // the English edition never loads the Hindi news
        assertNull(RDNewsModel.getModel().getItem("2001"));
        RDAppNavigation.openNewsDetails(main, "2001", NEWS_TYPE.NEWS); // as a pushed news id is opened
        NewsDetailActivityV1 fetched = AppSession.follow(main, NewsDetailActivityV1.class);
        // The item is fetched from the server by its id, shown, and its read state is recorded.
        AppSession.idleUntil(() -> AppSession.visibleTexts(fetched).contains(hindi.get("heading")), 10000);
        AppSession.idleUntil(() -> "FULL_VIEW".equals(state("2001")), 10000);

        RDAppNavigation.openNewsDetails(main, "9999", NEWS_TYPE.NEWS);
        NewsDetailActivityV1 unknown = AppSession.follow(main, NewsDetailActivityV1.class);
        // For an id the server does not know, the heading stays empty and the back button closes
        // the screen.
        assertEquals("", ((TextView) unknown.findViewById(R.id.news_heading)).getText().toString());
        unknown.findViewById(R.id.imageViewBack).performClick();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void webViewDetailsLoadTheItemsAppLitePageAndBackWalksItsHistory() {
        MainActivity main = launch();
        // openNewsDetails with details_webview_enabled true starts V2 with these extras
        Intent open = new Intent(main, NewsDetailActivityV2.class).putExtra("itemId", "1001").putExtra("type", NEWS_TYPE.NEWS.name());
        // V2, built directly with the itemId and type extras, loads the item's app-lite page under
        // SITE.
        NewsDetailActivityV2 v2 = Robolectric.buildActivity(NewsDetailActivityV2.class, open).setup().get();
        WebView web = v2.findViewById(R.id.webView1);
        assertEquals(SITE + "/app-lite/news/1001", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(SITE + "/app-lite/news/1001"); // the page loaded

        // Calling the client's shouldOverrideUrlLoading acts as a tapped link, and the page loads
        // in the same WebView.
        web.getWebViewClient().shouldOverrideUrlLoading(web, SITE + "/app-lite/news/1002"); // a link on the page
        assertEquals(SITE + "/app-lite/news/1002", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(SITE + "/app-lite/news/1002");
        // The first back press goes to the previous history entry instead of finishing. The
        // second, with nothing left to go back to, finishes the screen.
        v2.onBackPressed();
        assertEquals(SITE + "/app-lite/news/1001", web.getOriginalUrl());
        assertFalse(v2.isFinishing());
        v2.onBackPressed();
        assertTrue(v2.isFinishing());
    }

    @Test
    public void perAppShareGoesToTheInstalledAppAndOtherwiseSaysSo() {
        MainActivity main = launch();
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsapp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        // Registering a resolve info for plain-text SEND intents makes the package manager report
        // that package as installed.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);
        NewsDetailActivityV1 v1 = openV1(main, "1001");

        v1.findViewById(R.id.wrapper_whatsapp).performClick();
        // The share button targets that package inside a chooser. The text is the heading, a
        // newline and the news link under SITE.
        Intent send = chooser(v1);
        assertEquals("com.whatsapp", send.getComponent().getPackageName());
        assertEquals(news("1001").get("heading") + "\n" + SITE + "/news/1001", send.getStringExtra(Intent.EXTRA_TEXT));

        v1.findViewById(R.id.wrapper_twitter).performClick();
        // The other app's button finds no registered package, so it starts nothing and shows a
        // toast.
        assertNull(shadowOf(v1).getNextStartedActivity());
        assertEquals("You Need to have app installed to share.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVideoHomesLatestNewsOpensNewsDetailActivityWithItsSimilarStripAndShare() {
        launch();
        NewsDetailActivity details = openFromVideoHome();
        ViewGroup similar = details.findViewById(R.id.similar_news_scrollview_layout);
        AppSession.idleUntil(() -> similar.getChildCount() > 0, 10000);
        List<String> texts = AppSession.visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("National", news("1001").get("heading"), "City Desk")));
        assertEquals(6, similar.getChildCount()); // the first seven of the category but itself

        details.findViewById(R.id.share_news_wrapper).performClick();
        // The shared text only has to start with the heading and the link.
        assertTrue(chooser(details).getStringExtra(Intent.EXTRA_TEXT).startsWith(news("1001").get("heading") + "\n" + SITE + "/news/1001"));
        View next = similar.getChildAt(0).findViewById(R.id.news_image);
        next.performClick();
        NewsDetailActivity nextDetails = AppSession.follow(details, NewsDetailActivity.class);
        // The picture's tag is the news id, so the expected heading is looked up by that id.
        assertEquals(news((String) next.getTag()).get("heading"), ((TextView) nextDetails.findViewById(R.id.news_heading)).getText().toString());
    }

    private static String bookmarkLabel(Activity details) {
        return ((TextView) details.findViewById(R.id.bookmark_title)).getText().toString();
    }

    private String reporterBookmarks() {
        // bookmark_newsIds of user 501 is the server's comma-separated id list.
        return server.users().stream().filter(u -> "501".equals(u.get("id"))).findFirst().get().get("bookmark_newsIds");
    }

    /** News 1001 bookmarked on a details screen, then reopened and tapped again. */
    private void bookmarkAndReopen(Supplier<Activity> open) {
        Activity details = open.get();
        assertEquals("Bookmark", bookmarkLabel(details));
        details.findViewById(R.id.bookmark_wrapper).performClick();
        AppSession.idleUntil(() -> "Bookmarked".equals(bookmarkLabel(details)), 10000);
        // The reporter's list held 1002 and 1016, and the new id is added at the end. The server's
        // bookmark state turns true.
        assertEquals("1002,1016,1001", reporterBookmarks());
        assertEquals("true", state("1001.BOOKMARK"));

        Activity reopened = open.get();
        // A screen opened afterwards shows Bookmarked at once, without waiting. A second tap
        // removes the id and sets the state to false, so the data ends as it began and the helper
        // can run again.
        assertEquals("Bookmarked", bookmarkLabel(reopened));
        reopened.findViewById(R.id.bookmark_wrapper).performClick();
        AppSession.idleUntil(() -> "Bookmark".equals(bookmarkLabel(reopened)), 10000);
        assertEquals("1002,1016", reporterBookmarks());
        assertEquals("false", state("1001.BOOKMARK"));
    }

    @Test
    public void bookmarkOnEitherDetailsScreenIsStoredForTheSignedInUserItsLabelTellsAndASecondTapRemovesIt() {
        MainActivity main = launchAsReporter();
        // Runs on V1 and then on NewsDetailActivity from the video home. The second run starts
        // from the unbookmarked state the first run restores.
        bookmarkAndReopen(() -> openV1(main, "1001"));
        bookmarkAndReopen(this::openFromVideoHome);
    }

    @Test
    public void theMediaStripOpensTheGalleryWhichCountsSwipesAndCloses() {
        NewsDetailActivityV1 v1 = openV1(launch(), "1001");
        ((ViewGroup) v1.findViewById(R.id.media_multiple_view_layout)).getChildAt(1).performClick();
        GalleryActivity gallery = AppSession.follow(v1, GalleryActivity.class);
        assertEquals(List.of("2 of 2"), AppSession.visibleTexts(gallery));
        ViewPager pager = gallery.findViewById(R.id.pager);
        // The second page's picture must load before the test swipes back.
        AppSession.idleUntil(() -> ((ImageView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0)).getDrawable() != null, 10000);

        pager.setCurrentItem(0);
        assertEquals(List.of("1 of 2"), AppSession.visibleTexts(gallery));
        gallery.findViewById(R.id.closeGallery).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi") // two pixels a dp
    public void stripPicturesAre80By60DpARotatedGalleryKeepsItsItemsAndOneOpenedWithoutItemsShowsTheErrorWhoseButtonClosesIt() {
        // xhdpi gives 2 px per dp, so 80 by 60 dp is 160 by 120 px on both details screens.
        MainActivity main = launch();
        NewsDetailActivityV1 v1 = openV1(main, "1001");
        Intent open = new Intent(main, NewsDetailActivity.class).putExtra("itemId", "1001");
        for (Activity details : List.of(v1, Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get())) {
            ViewGroup.LayoutParams picture = ((ViewGroup) details.findViewById(R.id.media_multiple_view_layout)).getChildAt(0).getLayoutParams();
            assertEquals(160, picture.width);
            assertEquals(120, picture.height);
        }
        ((ViewGroup) v1.findViewById(R.id.media_multiple_view_layout)).getChildAt(0).performClick();
        Intent gallery = shadowOf(v1).getNextStartedActivity();
        // recreate rebuilds the gallery as a rotation does, and it stays on the first of the two
        // pictures.
        ActivityController<GalleryActivity> rotated = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().recreate();
        assertEquals(List.of("1 of 2"), AppSession.visibleTexts(rotated.get()));
        rotated.get().findViewById(R.id.closeGallery).performClick();
        rotated.pause().stop().destroy();

        ActivityController<GalleryActivity> again = Robolectric.buildActivity(GalleryActivity.class, gallery).setup(); // not through the strip
        // The gallery is built again from the same intent after the first one was closed and
        // destroyed, with no new tap on the strip. It shows this error dialog, and the negative
        // button finishes it.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error in opening gallery. Try again later.", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppSession.idleUntil(() -> again.get().isFinishing(), 5000);
    }

    @Test
    public void detailsScreensWhoseItemNeverCameLetABookmarkElsewhereThroughIgnoreTheirOwnAndCloseOnBack() {
        MainActivity main = launchAsReporter();
        // Two screens for the unknown id 9999 are opened before 1001 is bookmarked on a third:
        // NewsDetailActivity built directly, and V1 through navigation.
        NewsDetailActivity details = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(main, NewsDetailActivity.class).putExtra("itemId", "9999")).setup().get();
        RDAppNavigation.openNewsDetails(main, "9999", NEWS_TYPE.NEWS);
        NewsDetailActivityV1 unknown = AppSession.follow(main, NewsDetailActivityV1.class);
        NewsDetailActivityV1 v1 = openV1(main, "1001");
        v1.findViewById(R.id.bookmark_wrapper).performClick(); // its answer reaches the empty screens first
        AppSession.idleUntil(() -> "Bookmarked".equals(bookmarkLabel(v1)), 10000);

        // The taps on the empty screens carry no assertion, and the test goes on to close the
        // screens.
        unknown.findViewById(R.id.bookmark_wrapper).performClick();
        details.findViewById(R.id.bookmark_wrapper).performClick();
        details.findViewById(R.id.imageViewBack).performClick();
        assertTrue(details.isFinishing());
        // V2 for the unknown id has no history, so its first back press closes it.
        NewsDetailActivityV2 web = Robolectric.buildActivity(NewsDetailActivityV2.class, new Intent(main, NewsDetailActivityV2.class).putExtra("itemId", "9999")).setup().get();
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aYouTubePicturePlaysItsVideoBesideTheVideoNewsWhoseRowsOpenTheirDetails() {
        // World news 1013 lists video news 1015 among its similar rows.
        NewsDetailActivityV1 world = openV1(launch(), "1013");
        AppSession.idleUntil(() -> row(world, "1015") != null, 10000); // the World news's similar video item
        tapNews(world, "1015");
        NewsDetailActivityV1 v1 = AppSession.follow(world, NewsDetailActivityV1.class);
        // The single picture of a video news opens the YouTube player screen.
        v1.findViewById(R.id.news_details_single_image).performClick();
        YoutubeVideoPlayerActivity player = AppSession.follow(v1, YoutubeVideoPlayerActivity.class);
        YouTubePlayerView view = player.findViewById(R.id.player);
        // The player is ready once the view's player reports the news's video id.
        AppSession.idleUntil(() -> "aqz-KE-bpKQ".equals(view.getPlayer().getVideoId()), 10000);
        List<String> texts = AppSession.visibleTexts(player);
        assertEquals(news("1015").get("heading"), texts.get(1)); // the title, after "Go back"
        // Every video news in the model appears in the list beside the player.
        RDNewsModel.getModel().getVideoNews().forEach(n -> assertTrue(texts.toString(), texts.contains(n.getValueString("heading"))));

        // Rows in the player screen open V1 for their news.
        tapNews(player, "1015");
        NewsDetailActivityV1 details = AppSession.follow(player, NewsDetailActivityV1.class);
        assertEquals(news("1015").get("heading"), ((TextView) details.findViewById(R.id.news_heading)).getText().toString());
    }

    @Test
    public void similarAndVideoRowsOfANewsTheServerWithdrewOpenItsDetailsByItsId() {
        NewsDetailActivityV1 world = openV1(launch(), "1013");
        AppSession.idleUntil(() -> row(world, "1015") != null, 10000);
        tapNews(world, "1015");
        NewsDetailActivityV1 video = AppSession.follow(world, NewsDetailActivityV1.class);
        video.findViewById(R.id.news_details_single_image).performClick();
        YoutubeVideoPlayerActivity player = AppSession.follow(video, YoutubeVideoPlayerActivity.class);
        // The delete push removes 1015 from the model while both lists stay open.
        server.queue(RDAppManager.getInstance().getSessionId(), "<rdm action='UPDATE_NEWS' errorCode='0' mode='delete'><property id='1015'/></rdm>");
        AppSession.idleUntil(() -> RDNewsModel.getModel().getItem("1015") == null, 15000);

        // both lists still show the row; each tap opens the details by id, which fetch the news
        tapNews(world, "1015");
        tapNews(player, "1015");
        for (Activity from : List.of(world, player)) {
            NewsDetailActivityV1 details = AppSession.follow(from, NewsDetailActivityV1.class);
            AppSession.idleUntil(() -> AppSession.visibleTexts(details).contains(news("1015").get("heading")), 10000);
        }
    }

    @Test
    public void onTheVideoHomeThePlayerSharesItsNewsWhenNoMainActivityWasStarted() {
        launch();
        RuntimeEnvironment.getApplication().onCreate(); // the next start lands on the video home
        // The video home needs the main video in the model before it is built.
        AppSession.idleUntil(() -> RDNewsModel.getModel().getMainVideo() != null, 10000);
        ActivityController<AvnnMainActivity> home = Robolectric.buildActivity(AvnnMainActivity.class).setup();
        home.get().findViewById(R.id.main_video).performClick();
        home.pause().stop();
        YoutubeVideoPlayerActivity player = AppSession.follow(home.get(), YoutubeVideoPlayerActivity.class);
        String heading = RDNewsModel.getModel().getMainVideo().getValueString("heading");

        player.findViewById(R.id.share_news).performClick();
        // The chooser's text starts with the main video's heading, a newline and a news link under
        // SITE.
        assertTrue(chooser(player).getStringExtra(Intent.EXTRA_TEXT).startsWith(heading + "\n" + SITE + "/news/"));
    }
}
