/*
 * Exercises the search screen opened from the main screen's toolbar: typing a query, running it
 * with the keyboard's search action, and checking the news and shares tabs of the result page and
 * the stored search history. searchScreen builds MainActivity, triggers its search menu item and
 * takes the controller of the activity that starts; openSearch, page, results and history are
 * static helpers built on it. Result tabs are child fragments of the result fragment and are found
 * through NewsTest.fragment. Search history is kept by Domain and outlives forgetDomain, which
 * stands for a new launch.
 */
package com.belvatro.iot;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.CommunityFragment_;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.presenter.page.NewsListFragment_;
import com.belvatro.iot.presenter.page.SearchActivity_;
import com.belvatro.iot.presenter.page.SearchHistoryFragment_;
import com.belvatro.iot.presenter.page.SearchResultFragment_;
import com.belvatro.iot.repository.network.IOTSharemsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.belvatro.iot.NewsTest.fragment;
import static com.belvatro.iot.NewsTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search news and shares, with history. */
public class SearchTest extends AppTestBase {

    /** The search screen as a person opens it: the search item on the news tab. */
    static SearchActivity_ openSearch() {
        // The controller is dropped; tests that must recreate the activity call searchScreen
        // instead.
        return searchScreen().get();
    }

    /** Opens the search screen as openSearch does, keeping its controller. */
    static ActivityController<SearchActivity_> searchScreen() {
        // MainActivity is fully set up so its toolbar menu exists before the search item is
        // triggered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.waitFor(() -> true);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        return AppStart.nextController();
    }

    /** Waits for the result page's tab of that type (a fragment of the result page) and its view. */
    static <T extends Fragment> T page(SearchActivity_ search, Class<T> type) {
        // Two lookups: the result fragment on the activity, then the requested tab inside that
        // fragment's child fragment manager.
        return fragment(fragment(search, SearchResultFragment_.class).getChildFragmentManager(), type);
    }

    /** Waits for both result tabs: news, then shares. */
    static RecyclerView[] results(SearchActivity_ search) {
        // News is looked up before shares, and both lists must have laid out a row before the pair
        // is returned, so callers can read rows at once.
        final RecyclerView news = list(page(search, NewsListFragment_.class));
        final RecyclerView shares = list(page(search, CommunityFragment_.class));
        AppStart.waitFor(() -> news.getChildCount() > 0 && shares.getChildCount() > 0);
        return new RecyclerView[]{news, shares};
    }

    /**
     * Returns the history fragment's root view, from which the clean control and the history list
     * are read.
     */
    static View history(SearchActivity_ search) {
        return fragment(search, SearchHistoryFragment_.class).getView();
    }

    @Test
    public void searchNewsAndSharesKeepClearAndReuseHistory() throws Exception {
        // Two shares are posted before searching, one whose text holds the query and one that does
        // not, so the shares tab's filtering can be checked.
        signUp("searcher", "secret1");
        AppTestBase.<IOTSharemsg>await(s -> Domain.getInstance().postShare("101", "pics/news1.png",
                "拜访心得：先听后说", null, null, "拜访心得：先听后说", null, null, null, s));
        AppTestBase.<IOTSharemsg>await(s -> Domain.getInstance().postShare("101", "pics/news2.png",
                "周末团建照片", null, null, "周末团建照片", null, null, null, s));

        SearchActivity_ search = openSearch();
        // With no searches yet, the clean-history control is hidden.
        assertEquals(View.GONE, history(search).findViewById(R.id.ctvclean).getVisibility());
        // The search field is the first EditText inside the search view.
        EditText box = first(search.findViewById(R.id.search_view), EditText.class);
        box.setText("拜访");
        // The query runs on the keyboard's search action, not as the text changes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView[] found = results(search);
        assertEquals(6, found[0].getAdapter().getItemCount()); // title, intro or body
        assertTrue(NewsTest.rowTexts(found[0], 0).contains("数据看板：让团队看见彼此的努力"));
        assertTrue(NewsTest.rowTexts(found[1], 0).contains("拜访心得：先听后说")); // newest match first
        // The non-matching share must be absent anywhere in the shares list's text.
        assertFalse(AppStart.texts(found[1]).toString().contains("周末团建照片"));
        search.finish();

        forgetDomain(); // a new launch: the history comes back from storage
        search = openSearch();
        final RecyclerView rows = (RecyclerView) history(search).findViewById(R.id.recyler);
        // One history row: the single query made so far, reloaded from storage.
        AppStart.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("[拜访]", AppStart.texts(rows).toString());
        // Tapping a history row runs that query again and fills the result tabs.
        rows.getChildAt(0).performClick();
        assertTrue(NewsTest.rowTexts(results(search)[1], 0).contains("拜访心得：先听后说"));
        search.finish();

        search = openSearch();
        // Clearing hides the control and empties the list, and the empty history outlasts another
        // forgetDomain.
        history(search).findViewById(R.id.ctvclean).performClick();
        assertEquals(View.GONE, history(search).findViewById(R.id.ctvclean).getVisibility());
        assertEquals(0, ((RecyclerView) history(search).findViewById(R.id.recyler)).getAdapter().getItemCount());
        search.finish();
        forgetDomain();
        assertTrue(Domain.getInstance().getSearchHistory().isEmpty());
    }

    @Test
    public void aNewSearchWhileMoreIsLoadingShowsTheNewResultsOnly() throws Exception {
        // The first query matches 21 news, so the list's first page holds 20 and a second page
        // remains to be asked for.
        SearchActivity_ search = openSearch();
        EditText box = first(search.findViewById(R.id.search_view), EditText.class);
        box.setText("一"); // 21 news
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView news = list(page(search, NewsListFragment_.class));
        // Twenty rows means only the first page of the first query has arrived.
        AppStart.waitFor(() -> news.getAdapter().getItemCount() == 20 && news.getChildCount() > 0);
        box.setText("的"); // all 25 news
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The scroll requests the first query's second page while the new query is already under
        // way.
        news.scrollBy(0, 100000); // asks for the second page of 一 before the new search reaches the list
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(search, NewsListFragment_.class).getView().findViewById(R.id.swiprefresh);
        // Waits until refreshing ends and the list holds at least a page, whichever query's rows
        // they are.
        AppStart.waitFor(() -> !swipe.isRefreshing() && news.getAdapter().getItemCount() >= 20);
        // Scrolling to the top and back to the bottom asks for the next page of the new query.
        news.scrollToPosition(0);
        AppStart.waitFor(() -> true);
        news.scrollBy(0, 100000);
        // Exactly 25 rows means the list holds the second query's full result and nothing appended
        // from the abandoned load.
        AppStart.waitFor(() -> news.getAdapter().getItemCount() == 25);
        news.scrollToPosition(24);
        // Rows are bound only when visible, so the holder at position 24 is waited for before its
        // text is read.
        AppStart.waitFor(() -> news.findViewHolderForAdapterPosition(24) != null);
        assertTrue(NewsTest.rowTexts(news, 24).contains("如何在第一次拜访中赢得客户信任"));
    }

    @Test
    public void searchingAgainAfterTheScreenTurnsShowsTheResults() {
        // The controller is kept so the activity can be recreated as a screen turn does.
        final ActivityController<SearchActivity_> screen = searchScreen();
        EditText box = first(screen.get().findViewById(R.id.search_view), EditText.class);
        box.setText("拜访");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.waitFor(() -> AppStart.texts(screen.get().getWindow().getDecorView()).contains("数据看板：让团队看见彼此的努力"));
        screen.recreate(); // the screen turns: the search page opens on its history again
        // The field is looked up again because recreate builds a new activity with new views.
        box = first(screen.get().findViewById(R.id.search_view), EditText.class);
        box.setText("拜访");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.waitFor(() -> AppStart.texts(screen.get().getWindow().getDecorView()).contains("数据看板：让团队看见彼此的努力"));
    }
}
