package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.run.AppSession;
import com.dralevan.utils.LanguageUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The landing screens that the bools choose instead of MainActivity, the intro pages and live TV. */
public class LandingScreensTest extends AppTestCase {

    private Map<String, String> newestMainVideo() {
        return server.news("news_en").stream().filter(n -> "true".equals(n.get("main_video"))).findFirst().get();
    }

    private String newestHeading(String category) {
        return server.news("news_en").stream().filter(n -> category.equals(n.get("category")))
                .findFirst().get().get("heading");
    }

    @Test
    public void homePageShowsARowPerHomeCategoryWithItsNews() {
        launch();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        List<String> texts = AppSession.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("National", newestHeading("101"))));
        // a row per home page category whose news is loaded: the first tab's and its neighbour's
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.content_recycler_view)).getAdapter().getItemCount());

        // made in Hindi, the drawer's language toggle starts off, so its first tap switches to English
        LanguageUtil.updateLanguage("hi");
        HomePageActivity hindi = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertFalse(((ToggleButton) hindi.findViewById(R.id.language_toggle)).isChecked());
    }

    @Test
    public void videoHomeShowsTheLatestNewsAndPlaysTheMainVideo() {
        launch();
        AvnnMainActivity avnn = Robolectric.buildActivity(AvnnMainActivity.class).setup().get();
        assertTrue(AppSession.visibleTexts(avnn).contains(newestHeading("101")));

        avnn.findViewById(R.id.main_video).performClick();
        YoutubeVideoPlayerActivity player = AppSession.follow(avnn, YoutubeVideoPlayerActivity.class);
        assertEquals(newestMainVideo().get("mediaIds"), "yt_" + player.getIntent().getStringExtra("videoId"));
    }

    @Test
    public void liveTvPlaysTheMainVideo() {
        MainActivity main = launch();
        main.findViewById(R.id.live_tv_button).performClick();
        LiveTvActivity live = AppSession.follow(main, LiveTvActivity.class);
        assertEquals(newestMainVideo().get("heading"),
                ((TextView) live.findViewById(R.id.live_tv_video_title)).getText().toString());

        live.findViewById(R.id.live_tv_video).performClick();
        assertEquals(newestMainVideo().get("mediaIds"),
                "yt_" + AppSession.follow(live, YoutubeVideoPlayerActivity.class).getIntent().getStringExtra("videoId"));
    }

    @Test
    public void theIntroEndsOnlyOnceALocationIsPicked() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TextView next = intro.findViewById(R.id.intro_next);
        next.performClick();
        next.performClick();
        assertEquals("DONE", next.getText().toString());
        next.performClick();
        assertTrue("no location yet: the intro stays", shadowOf(intro).getNextStartedActivity() == null);

        Fragment lastPage = intro.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("FragmentPositionKey") == 2).findFirst().get();
        lastPage.getView().findViewById(R.id.intro_pick_location).performClick();
        Intent pick = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(PickPlaceActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(intro).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("point_lat", "28.6129").putExtra("point_long", "77.2295").putExtra("address", "India Gate"));

        AppSession.follow(intro, SplashActivity.class);
        assertEquals("true", PropertiesDatabase.getInstance().getString("isIntroShown", "false"));
    }
}
