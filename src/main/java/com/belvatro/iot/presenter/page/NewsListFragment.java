/*
 * Shows a paged news list on top of RefreshFragment, using an adapter and refresher pair that
 * fetches pages through IDomain.getNewsList. While the search view is open, SearchHandler installs
 * a separate search pair and restores the default pair on close. Search text travels as the "k"
 * query parameter, which NewsRefresher turns into the keyword argument. Tapping a row opens
 * NewsDetailsActivity with that news ID. On resume, the default list can be re-queried with the
 * search text saved in preferences.
 */
package com.belvatro.iot.presenter.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.DateFormat;
import com.belvatro.iot.Utils.PIC;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.presenter.modle.SearchPreference_;
import com.belvatro.iot.repository.network.IOTNews;

import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Subscriber;

@EFragment
public class NewsListFragment extends RefreshFragment<NewsListFragment.NewsItem> {
    /**
     * Default adapter and refresher, kept for the fragment's lifetime and reinstalled when search
     * ends.
     */
    NewsAdapter adapter = new NewsAdapter();
    NewsRefresher listener = new NewsRefresher();

    /**
     * Null until the search view is first shown, and replaced with fresh instances on every show.
     */
    NewsAdapter searchadapter;
    NewsRefresher searchlistener;

    /**
     * Wiring happens in the constructor, so the base class has an adapter and listener before any
     * lifecycle callback runs.
     */
    public NewsListFragment() {
        super();
        setAdapter(adapter);
        listener.setAdapter(adapter);
        setListener(listener);

        adapter.setOnItemClicker(clickListener);
    }

    /**
     * Shared by the default and search adapters, so rows behave the same in both modes.
     */
    RefreshAdapter.OnRecyclerViewItemClickListener clickListener = new RefreshAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, RefreshAdapter adapter, int position) {
            // 具体的处理方法
            try {
                // The callback receives a raw RefreshAdapter, so the item is cast. Any exception
                // here, including one from getActivity() when detached, is printed and swallowed.
                NewsMode mode = (NewsMode) adapter.getDataItem(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsDetailsActivity.class);
                // The numeric ID is sent as a string under the "iot_news_id" extra.
                intent.putExtra("iot_news_id",String.valueOf(mode.ID));
                Log.d("Corvin","image url = "+mode.PicPath);
                getActivity().startActivity(intent);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Converts one network News into the display fields the adapter binds.
     */
    public static class NewsMode implements TypeConvert<NewsMode, IOTNews.News> {
        String Source, Intro, ArtType, AddTime, Title, Author, PicPath;
        int ShareNum, ZanNum, CaiNum, PingLunNum;
        long ID;

        @Override
        public NewsMode create(IOTNews.News news) {
            NewsMode mode = null;
            // A null news produces a null NewsMode rather than an empty one.
            if (Check.notNull(news)) {
                mode = new NewsMode();

                mode.AddTime = DateFormat.getNewsTime(news.getAddTime());
                mode.ID = news.getID();
                mode.Title = news.getTitle();
                mode.Intro = news.getIntro();
                mode.Author = news.getAuthor();
                mode.Source = news.getSource();
                mode.ArtType = news.getArtType();
                mode.ShareNum = news.getShareNum();
                mode.ZanNum = ValueFormat.get(news.getZanNum(), 0);
                mode.CaiNum = news.getCaiNum();
                mode.PingLunNum = news.getPingLunNum();
                // PicPath later decides the row layout, because getItemViewType picks the no-image
                // layout when it is empty.
                mode.PicPath = PIC.getPicFromPics(news.getPicPath());
            }
            return mode;
        }
    }

    public static class NewsArray extends ItemWrapper<NewsMode> {

    }

    public static class NewsAdapter extends RefreshAdapter<NewsItem, NewsMode> {

        /**
         * View-type codes returned by getItemViewType and read back in onCreateViewHolder.
         */
        public static final int hasimg = 0;
        public static final int noimg = 1;

        @Override
        public NewsItem onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;
            if (viewType == hasimg) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subitem_news, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subitem_news_noimg, parent, false);
            }

            return new NewsItem(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NewsItem) {
                NewsItem item = (NewsItem) holder;

                // getDataItem reads the adapter's list, so a position outside it throws.
                final NewsMode mode = getDataItem(position);

                if (Check.notNull(item, mode)) {
                    item.title.setText(mode.Title);
                    item.description.setText(mode.Intro);
                    item.time.setText(mode.AddTime.toString());
                    // The count shown is PingLunNum in parentheses, e.g. 12 becomes "(12)".
                    item.ups.setText("(" + mode.PingLunNum + ")");
                    try {
                        // The holder may come from either layout, so image is checked before use.
                        if (null != item.image)
                            item.image.setImageURI(Uri.parse(mode.PicPath));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }


        @Override
        public int getItemViewType(int position) {
            NewsMode mode = getDataItem(position);
            // A null item maps to hasimg. An item whose PicPath is empty maps to noimg.
            return (null != mode && Check.isEmpty(mode.PicPath)) ? noimg : hasimg;
        }
    }


    /**
     * Looks up row views by id. An id absent from the inflated layout leaves its field null.
     */
    public static class NewsItem extends RecyclerView.ViewHolder {

        public TextView ups, time, description, title;
        public SimpleDraweeView image;

        public NewsItem(View itemView) {
            super(itemView);
            ups = (TextView) (itemView.findViewById(R.id.ups));
            time = (TextView) (itemView.findViewById(R.id.time));
            description = (TextView) (itemView.findViewById(R.id.description));
            image = ((SimpleDraweeView) itemView.findViewById(R.id.image));
            title = (TextView) (itemView.findViewById(R.id.title));
        }
    }

    public class NewsRefresher extends BaseRefresher<IOTNews.News, NewsMode, NewsItem, NewsArray, NewsAdapter> {
        @Override
        public void request(IDomain iDomain, int page, int size, Map mapper, Subscriber<NewsArray> handle) {
            // With mapper {"k": "sensor"}, this calls getNewsList("sensor", page, size, handle).
            // With no mapper or no "k" entry, the keyword is "".
            iDomain.getNewsList(Check.notNull(mapper) && Check.notNull(mapper.get("k")) ? String.valueOf(mapper.get("k")) : "", page, size, handle);
        }
    }


    /**
     * Every text change as well as a submit starts a new query, so results follow typing.
     */
    public class SearchHandler implements MaterialSearchView.SearchViewListener, MaterialSearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String txt) {
            return onQueryChange(txt);
        }

        @Override
        public boolean onQueryTextChange(String txt) {
            return onQueryChange(txt);
        }

        @Override
        public void onSearchViewShown() {
            onSearchState(true);
        }

        @Override
        public void onSearchViewClosed() {
            onSearchState(false);
        }


        /**
         * Showing search installs a fresh pair, so search results never mix with the main list.
         * Closing reattaches the default pair untouched by the search.
         */
        public void onSearchState(boolean beginOrEnd) {
            if (beginOrEnd) {
                searchadapter = new NewsAdapter();
                searchlistener = new NewsRefresher();
                searchlistener.setAdapter(searchadapter);
                NewsListFragment.this.setAdapter(searchadapter);
                NewsListFragment.this.setListener(searchlistener);
                searchadapter.setOnItemClicker(clickListener);
            } else {
                // when exit,return to original
                listener.setAdapter(adapter);
                NewsListFragment.this.setAdapter(adapter);
                NewsListFragment.this.setListener(listener);
            }
        }


        public boolean onQueryChange(String txt) {
            return onSubmitQuery(txt);
        }

        /**
         * Returns false, so the event is not consumed, until onSearchState(true) has created the
         * search refresher.
         */
        public boolean onSubmitQuery(String txt) {
            boolean handled = false;
            if (Check.notNull(searchlistener, searchlistener)) {
                handled=true;
                // The parameter is set before startQuery so that request sees the new keyword.
                searchlistener.setQueryParams("k", txt);
                searchlistener.startQuery();
            }
            return handled;
        }

    }

    @Override
    public void onInitSearchView(MaterialSearchView search) {
        if (Check.notNull(search)) {
            // One handler serves as both the open/close listener and the query listener.
            SearchHandler handle = new SearchHandler();
            search.setOnSearchViewListener(handle);
            search.setOnQueryTextListener(handle);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // supportMenu gates both the menu inflation and this search action.
        if (supportMenu && R.id.menu_search == item.getItemId()) {
            gotoSearch();
        }
        // The base class still receives every item, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (supportMenu)
            inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // These items exist only in some inflated menus, hence the null checks before hiding them.
        MenuItem edit = menu.findItem(R.id.menu_share_edit);
        if (Check.notNull(edit))
            edit.setVisible(false);
        MenuItem message = menu.findItem(R.id.menu_message);
        if (Check.notNull(message))
            message.setVisible(false);

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial load runs only when the base class's auto-loading flag is set.
        if (isAutoLoading)
            listener.startQuery();
    }

    /**
     * Injected by AndroidAnnotations in the generated fragment subclass.
     */
    @Pref
    SearchPreference_ searchPreference;

    @Override
    public void onResume() {
        super.onResume();

        // re-run the list query with the current search text
        if (handleSearchRequest) {
            // The saved search text feeds the default refresher, not the search one.
            String txt = searchPreference.currentSearch().get();
            if (Check.notNull(listener)) {
                listener.setQueryParams("k", txt);
                listener.startQuery();
            }
        }
    }
}
