package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.model.RDNewsModel;
import com.dralevan.run.AppSession;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: the drawer's search (CategoryNewsActivity in search mode) and the category page. */
public class CategoryNewsActivityTest extends AppTestCase {

    private CategoryNewsActivity search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.search_box)).setText(text);
        main.findViewById(R.id.search_button).performClick();
        return AppSession.follow(main, CategoryNewsActivity.class);
    }

    private String heading(String id) {
        return server.news("news_en").stream().filter(n -> id.equals(n.get("id"))).findFirst().get().get("heading");
    }

    @Test
    public void drawerSearchListsTheLocalAndTheServersMatches() {
        MainActivity main = launch();
        // 1003 (National) is on the phone, 1026 (Technology) only on the server; "water" is in both headings
        AppSession.idleUntil(() -> RDNewsModel.getModel().getItem("1003") != null, 10000);
        assertNull(RDNewsModel.getModel().getItem("1026"));
        CategoryNewsActivity page = search(main, "water");
        // The local match is checked at once, without waiting.
        assertTrue(AppSession.visibleTexts(page).contains(heading("1003")));
        // The server's match arrives later, so this waits up to 10000 ms for both headings.
        AppSession.idleUntil(() -> AppSession.visibleTexts(page).containsAll(List.of(heading("1003"), heading("1026"))), 10000);
    }

    @Test
    public void searchShowsServerOnlyMatchesAndAnEmptyTextGetsTheMessage() {
        MainActivity main = launch();
        main.findViewById(R.id.search_button).performClick();
        assertEquals("Please enter text to search", ShadowToast.getTextOfLatestToast());
        // Empty text must start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // only the server has "sensor" (1026, Technology)
        assertNull(RDNewsModel.getModel().getItem("1026"));
        CategoryNewsActivity page = search(main, "sensor");
        AppSession.idleUntil(() -> AppSession.visibleTexts(page).contains(heading("1026")), 10000);
        // a match that is not in the model opens its details, which fetch it
        ((RecyclerView) page.findViewById(R.id.recycler_news_listing)).findViewWithTag("1026").performClick();
        // The item id passed to the details page is what lets it fetch a story the model lacks.
        assertEquals("1026", AppSession.follow(page, NewsDetailActivityV1.class).getIntent().getStringExtra("itemId"));
        ((EditText) page.findViewById(R.id.search_box)).setText("");
        // Resetting clears the earlier identical toast, so the next check can only pass on a new
        // one.
        ShadowToast.reset();
        page.findViewById(R.id.search_button).performClick();
        assertEquals("Please enter text to search", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readMoreOpensTheCategoryPageWhichPagesOnScroll() {
        MainActivity main = launch();
        // A story counts as National when its category or otherCategories equals "101" exactly.
        List<String> national = server.news("news_en").stream().filter(n -> "101".equals(n.get("category"))
                || "101".equals(n.get("otherCategories"))).map(n -> n.get("heading")).collect(Collectors.toList());
        // The Read more view exists only after the home news has loaded, so the test waits for it.
        AppSession.idleUntil(() -> main.findViewById(R.id.read_more) != null, 10000);
        main.findViewById(R.id.read_more).performClick();
        CategoryNewsActivity page = AppSession.follow(main, CategoryNewsActivity.class);
        assertTrue(AppSession.visibleTexts(page).contains("National"));
        RecyclerView list = page.findViewById(R.id.recycler_news_listing);
        // The first page holds ten items.
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling to the tenth item asks for the next page, which must bring the count up to
        // every National story.
        list.scrollToPosition(9);
        // the next page: startIndex 10 of National brings the server's last three
        AppSession.idleUntil(() -> list.getAdapter().getItemCount() == national.size(), 10000);
        list.scrollToPosition(national.size() - 1);
        // The last National heading must then be on screen.
        AppSession.idleUntil(() -> AppSession.visibleTexts(page).contains(national.get(national.size() - 1)), 10000);
    }
}
