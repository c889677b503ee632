/*
 * Search screen with a search view above a container that swaps between a history fragment and a
 * results fragment. Submitting text, tapping the toolbar search item or choosing a history entry
 * all end in sendQuery, which saves the keyword and sends an ACTION_SEARCH local broadcast that
 * RefreshFragment pages with search requests enabled turn into a new query. History choices arrive
 * as ACTION_SEARCH_FROM_HISTORY broadcasts, received only between onResume and onPause. Closing
 * the search view finishes the activity.
 */
package com.belvatro.iot.presenter.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.presenter.modle.SearchPreference_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class SearchActivity extends AppCompatActivity {
    private Toolbar toolbar;
    MaterialSearchView search_view;
    /**
     * Each fragment is created once per activity and reused whenever the container is switched.
     */
    SearchHistoryFragment_ searchHistoryFragment = new SearchHistoryFragment_();
    SearchResultFragment_ searchResultFragment = new SearchResultFragment_();
    MenuItem search;

    /**
     * ACTION_SEARCH goes out to result pages; ACTION_SEARCH_FROM_HISTORY comes in from the history
     * list.
     */
    public static final String ACTION_SEARCH = "iot_search";
    public static final String ACTION_SEARCH_FROM_HISTORY = "iot_search_from_history";
    @Pref
    SearchPreference_ searchPreference;

    /**
     * The latest typed text, which the toolbar search item submits when tapped.
     */
    String currentQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        search_view = (MaterialSearchView) findViewById(R.id.search_view);
        if (Check.notNull(search_view)) {
            // The search view opens as soon as the screen appears.
            search_view.showSearch(true);
            search_view.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    switchToResult();
                    sendQuery(query, "");
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (Check.notNull(newText, search)) {

                        search.setVisible(true);
                    } else {
                        search.setVisible(false);
                    }
                    // Returning false leaves the search view's own text handling in place.
                    currentQuery = newText;
                    return false;
                }
            });
            search_view.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {
                }

                @Override
                public void onSearchViewClosed() {
                    // Closing the search view ends the whole screen.
                    finish();
                }
            });
        }
        switchToHistory();
    }

    SearchBroadReceiver receiver = null;

    @Override
    protected void onResume() {
        super.onResume();
        // A history tap is handled only while this activity is resumed.
        receiver = new SearchBroadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SEARCH_FROM_HISTORY);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Check.notNull(receiver)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared main menu also holds edit and message items, which this screen hides.
        MenuItem edit = menu.findItem(R.id.menu_share_edit);
        if (Check.notNull(edit)) {
            edit.setVisible(false);
        }
        MenuItem message = menu.findItem(R.id.menu_message);
        if (Check.notNull(message)) {
            message.setVisible(false);
        }
        search = menu.findItem(R.id.menu_search);
        if (Check.notNull(search)) {
            // The search item starts hidden and is shown by onQueryTextChange once text is typed.
            search.setVisible(false);
            search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (Check.notNull(search_view)) {
                        // The remembered text is written back into the search view before
                        // searching.
                        search_view.setQuery(currentQuery, false);
                        selectSearch(currentQuery, "");
                    }
                    return true;
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem search = menu.findItem(R.id.menu_search);
        // Assumes search_view was found in onCreate.
        search_view.setMenuItem(search);
        return super.onCreateOptionsMenu(menu);
    }

    void setSearchViewText(String text) {
        if (Check.notNull(search_view)) {
            search_view.showSearch(true);
            search_view.setQuery(text, false);
        }
    }

    /**
     * Used by both history selections and the toolbar item: show results, mirror the keyword in
     * the search view, then broadcast it.
     */
    void selectSearch(String query, String channel) {
        switchToResult();
        setSearchViewText(query);
        sendQuery(query, channel);
    }

    void switchToResult() {
        getSupportFragmentManager().beginTransaction().replace(R.id.flcontainer, searchResultFragment).commit();
    }

    void switchToHistory() {
        getSupportFragmentManager().beginTransaction().replace(R.id.flcontainer, searchHistoryFragment).commit();
    }

    /**
     * Saves the keyword as the current search and in the domain's history before broadcasting. The
     * "channel" extra is sent, but the RefreshFragment receiver reads only "key".
     */
    void sendQuery(String query, String channel) {
        Intent search = new Intent();
        search.setAction(ACTION_SEARCH);
        search.putExtra("key", query);
        search.putExtra("channel", channel);
        Log.d("SearchDebug", "send query " + query);
        searchPreference.currentSearch().put(query);
        Domain.getInstance().addSearchHistory(query);
        LocalBroadcastManager.getInstance(this).sendBroadcast(search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            default:
                handle = super.onOptionsItemSelected(item);
                break;
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                handle = true;
                onBackPressed();
                break;
        }
        return handle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly in case the back press did not already finish the activity; any
        // exception from finish is ignored.
        if (!isFinishing()) {
            try {
                finish();
            } catch (Exception e) {
            }
        }
    }

    class SearchBroadReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only history selections; the keyword is resent as a normal search.
            if (ACTION_SEARCH_FROM_HISTORY.equals(intent.getAction())) {
                selectSearch(intent.getStringExtra("key"), "");
            }
        }
    }
}
