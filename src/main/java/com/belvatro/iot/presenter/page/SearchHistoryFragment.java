/*
 * Lists past search keywords from the domain in a RecyclerView, with a clean button shown only
 * while the list has entries. Tapping an entry sends its keyword as an ACTION_SEARCH_FROM_HISTORY
 * local broadcast, which SearchActivity turns into a full search. The clean button empties both
 * the on-screen list and the stored history.
 */
package com.belvatro.iot.presenter.page;

import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatro.iot.R;
import com.belvatro.iot.domain.Domain;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search_histroy)
public class SearchHistoryFragment extends DialogFragment {
    @ViewById(R.id.recyler)
    RecyclerView recycler;
    SearHistoryAdapter adapter;
    static ArrayList<String> history = new ArrayList<>();

    @ViewById(R.id.ctvclean)
    CheckedTextView ctvclean;

    /**
     * Runs once the annotated views are bound, so the list is reloaded from the domain each time
     * the view is created.
     */
    @AfterViews
    void setupViews() {
        adapter = new SearHistoryAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        adapter.add(getHistory());
        // The clean button is hidden when there is no history to clear.
        refreshCleanerState(adapter.getItemCount() == 0);
        adapter.setOnItemClicker(new RefreshAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, RefreshAdapter adapter, int position) {
                // Clicks handled by the adapter's listener look up the keyword by position.
                submitQuery((String) adapter.getDataItem(position));
            }
        });
    }

    @Click(R.id.ctvclean)
    void onCleanUp() {
        // The on-screen list and the stored history are both cleared, so the list stays empty when
        // the view is rebuilt.
        adapter.clear();
        clearHistory();
        refreshCleanerState(true);
    }

    /**
     * The channel is sent empty; SearchActivity reads only the key.
     */
    void submitQuery(String query) {
        Intent intent = new Intent();
        intent.setAction(SearchActivity.ACTION_SEARCH_FROM_HISTORY);
        intent.putExtra("key", query);
        intent.putExtra("channel", "");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @UiThread
    void refreshCleanerState(boolean isEmpty) {
        if (isEmpty) {
            ctvclean.setVisibility(View.GONE);
        } else {
            ctvclean.setVisibility(View.VISIBLE);
        }
    }

    public List<String> getHistory() {
        return Domain.getInstance().getSearchHistory();
    }

    private void clearHistory() {
        Domain.getInstance().clearSearchHistory();
    }

    /**
     * Each row is a plain TextView built in code, with no layout file.
     */
    public class SearHistoryAdapter extends RefreshAdapter<SearchHistoryHolder, String> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The margins are raw pixels, not dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 80;
            lp.topMargin = 40;
            lp.bottomMargin = 40;
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(lp);
            return new SearchHistoryHolder(textView);
        }

        /**
         * The data items are the keyword strings themselves.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SearchHistoryHolder) holder).textView.setText(getDataItem(position));
        }
    }

    public class SearchHistoryHolder extends RecyclerView.ViewHolder {
        public TextView textView = null;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            // Every row view is the TextView built in onCreateViewHolder, so the cast holds.
            textView = (TextView) itemView;
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clicking a row submits the text it shows.
                    submitQuery(((TextView) view).getText().toString());
                }

            });
        }
    }
}
