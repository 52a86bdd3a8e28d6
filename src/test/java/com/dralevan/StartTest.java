/*
 * Checks the first start from the launcher, and that a restart finds the news in the app's own
 * storage once the server is gone.
 */
package com.dralevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralevan.model.RDNewsModel;
import com.dralevan.run.AppSession;
import com.dralevan.view.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    /**
     * The first news item of category 101 in the server's list; get fails the test if there is
     * none.
     */
    private Map<String, String> newestOfFirstTab() {
        // mobile_home_page_category of news_en starts with 101
        return server.news("news_en").stream().filter(n -> "101".equals(n.get("category"))).findFirst().get();
    }

    @Test
    public void launcherLandsOnMainActivityWithTheServersNews() {
        MainActivity main = launch();
        List<String> texts = AppSession.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("NATIONAL"));
        assertTrue(texts.toString(), texts.contains(newestOfFirstTab().get("heading")));
    }

    @Test
    public void theNewsComesBackFromTheDatabaseOnTheNextStart() {
        launch();
        Map<String, String> newest = newestOfFirstTab();
        server.stop();
        // Re-runs the application start, which FreshApplication begins by clearing the singletons,
        // with no server, so the item can only come from storage.
        RuntimeEnvironment.getApplication().onCreate();

        AppSession.idleUntil(() -> RDNewsModel.getModel().getItem(newest.get("id")) != null, 10000);
        assertEquals(newest.get("heading"), RDNewsModel.getModel().getItem(newest.get("id")).getValueString("heading"));
    }
}
