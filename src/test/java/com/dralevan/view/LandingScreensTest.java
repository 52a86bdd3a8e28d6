/*
 * Launches the alternative landing screens, live TV and the intro against the stub server, and
 * checks what they load and which screen each tap starts. Expected headings and the main video are
 * read from the server's English news, so the checks follow the stub data. The home page tests tap
 * the language toggle and wait both for Hindi text and for the latest dialog to close before
 * checking rows and drawer. The intro test shows that finishing needs a picked location and that
 * the intro is then recorded as shown.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.model.RDItem;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.run.AppSession;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The landing screens that the bools choose instead of MainActivity, the intro pages and live TV. */
public class LandingScreensTest extends AppTestCase {

    /**
     * First English news item flagged main_video; get() throws when there is none, so a data
     * change fails the test here.
     */
    private Map<String, String> newestMainVideo() {
        return server.news("news_en").stream().filter(n -> "true".equals(n.get("main_video"))).findFirst().get();
    }

    /**
     * Heading of the first English news item in the given category, which the landing screens are
     * expected to show.
     */
    private String newestHeading(String category) {
        return server.news("news_en").stream().filter(n -> category.equals(n.get("category")))
                .findFirst().get().get("heading");
    }

    @Test
    public void homePageShowsARowPerHomeCategoryWithNewsAndSwitchesRowsAndDrawerToHindi() {
        HomePageActivity home = AppSession.land(HomePageActivity.class, new ArrayList<>());
        // The wait needs both the category name and its newest heading, because a row's news can
        // arrive after its category.
        AppSession.idleUntil(() -> AppSession.visibleTexts(home).containsAll(List.of("National", newestHeading("101"))), 10000);
        RecyclerView rows = home.findViewById(R.id.content_recycler_view);
        // The English row count is kept so it can be compared with the Hindi rows after the
        // switch.
        int englishRows = rows.getAdapter().getItemCount();
        // The first row's read_more opens CategoryNewsActivity for that row's category, 101.
        rows.getChildAt(0).findViewById(R.id.read_more).performClick();
        assertEquals("101", AppSession.follow(home, CategoryNewsActivity.class).getIntent().getStringExtra("categoryId"));

        ((ToggleButton) home.findViewById(R.id.language_toggle)).performClick();
        // The switch leaves a dialog open, and the rows are checked only once it has closed.
        AppSession.idleUntil(() -> AppSession.visibleTexts(home).contains("राष्ट्रीय") && !ShadowDialog.getLatestDialog().isShowing(), 20000);
        // the English rows are gone and the drawer lists the Hindi partner's categories
        assertEquals(englishRows, rows.getAdapter().getItemCount());
        ExpandableListView drawer = home.findViewById(R.id.expandableDrawer);
        // The drawer's first group is an RDItem whose "name" is read directly.
        assertEquals("राष्ट्रीय", ((RDItem) drawer.getExpandableListAdapter().getGroup(0)).getValueString("name"));
        // made in Hindi, the drawer's language toggle starts off, so its first tap switches to English
        HomePageActivity hindi = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertFalse(((ToggleButton) hindi.findViewById(R.id.language_toggle)).isChecked());

        // Logging in outside the screen is enough for the home page's toolbar to gain the profile
        // item.
        RDConnectionManager.getInstance().login(REPORTER_EMAIL, REPORTER_PASSWORD);
        AppSession.idleUntil(() -> LoginActivityTest.menuItem(home, R.id.action_profile) != null, 10000);
    }

    @Test
    public void aHomeRowThatIsASliderInHindiShowsAsOneAfterTheSwitchFromEnglish() throws Exception {
        // Only the Hindi categories file is rewritten, so that category 201 carries the slider css
        // class; the English data is unchanged.
        server = MainActivityNewsTest.serverWith(server, Map.of("news_hi/categories.xml",
                c -> c.replace("<property id='201' ", "<property id='201' extra_css='mobile_app_news_slider' ")));
        HomePageActivity home = AppSession.land(HomePageActivity.class, new ArrayList<>());
        AppSession.idleUntil(() -> AppSession.visibleTexts(home).containsAll(List.of("National", newestHeading("101"))), 10000);
        RecyclerView rows = home.findViewById(R.id.content_recycler_view);
        // In English, the first row has no news_scrollview_layout view.
        assertNull(rows.getChildAt(0).findViewById(R.id.news_scrollview_layout));

        ((ToggleButton) home.findViewById(R.id.language_toggle)).performClick();
        AppSession.idleUntil(() -> AppSession.visibleTexts(home).contains("राष्ट्रीय") && !ShadowDialog.getLatestDialog().isShowing(), 20000);
        // After the switch, the same row view is searched again for that layout.
        assertNotNull("the National row is still a listing", rows.getChildAt(0).findViewById(R.id.news_scrollview_layout));
    }

    @Test
    public void videoHomeShowsTheLatestNewsAndPlaysTheMainVideo() {
        AvnnMainActivity avnn = AppSession.land(AvnnMainActivity.class, new ArrayList<>());
        AppSession.idleUntil(() -> AppSession.visibleTexts(avnn).contains(newestHeading("101")), 10000);

        avnn.findViewById(R.id.main_video).performClick();
        YoutubeVideoPlayerActivity player = AppSession.follow(avnn, YoutubeVideoPlayerActivity.class);
        // The server's mediaIds value has a "yt_" prefix that the player's "videoId" extra lacks.
        assertEquals(newestMainVideo().get("mediaIds"), "yt_" + player.getIntent().getStringExtra("videoId"));
    }

    @Test
    public void liveTvPlaysThePartnersLiveChannelAndBackClosesIt() {
        MainActivity main = launch();
        main.findViewById(R.id.live_tv_button).performClick();
        LiveTvActivity live = AppSession.follow(main, LiveTvActivity.class);
        // The player receives its video id only after the screen starts, so the test waits for it.
        AppSession.idleUntil(() -> ((YouTubePlayerView) live.findViewById(R.id.player)).getPlayer().getVideoId() != null, 5000);
        // live_tv_video_id in stubs/server/data/news_en/config.xml
        assertEquals("LiveNewsEn1",
                ((YouTubePlayerView) live.findViewById(R.id.player)).getPlayer().getVideoId());

        live.findViewById(R.id.imageViewBack).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    public void theIntroEndsOnlyOnceALocationIsPicked() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TextView next = intro.findViewById(R.id.intro_next);
        // Two taps reach the last intro page, whose button then reads DONE.
        next.performClick();
        next.performClick();
        assertEquals("DONE", next.getText().toString());
        next.performClick();
        assertTrue("no location yet: the intro stays", shadowOf(intro).getNextStartedActivity() == null);

        // The last page is the fragment whose FragmentPositionKey argument is 2, the page reached
        // after the two taps.
        Fragment lastPage = intro.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("FragmentPositionKey") == 2).findFirst().get();
        lastPage.getView().findViewById(R.id.intro_pick_location).performClick();
        // The location picker is started for a result; an OK result with lat, long and address
        // completes the intro.
        Intent pick = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(PickPlaceActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(intro).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("point_lat", "28.6129").putExtra("point_long", "77.2295").putExtra("address", "India Gate"));

        // The intro then starts SplashActivity and stores "true" under isIntroShown.
        AppSession.follow(intro, SplashActivity.class);
        assertEquals("true", PropertiesDatabase.getInstance().getString("isIntroShown", "false"));
    }
}
