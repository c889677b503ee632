/*
 * Shows a RecyclerView inside a SwipeRefreshLayout and drives paged loading through a
 * RefreshListener that the caller supplies. A swipe calls startOnRefresh, scrolling near the end
 * calls startOnLoadingmore, and an ACTION_SEARCH local broadcast can restart the query with a new
 * keyword. The listener owns the page counter and the two busy flags; subclasses report completion
 * through setOnRefreshFinish and setOnLoadmoreFinish, which clear the flags and stop the spinner.
 * BaseRefresher implements loading by calling its abstract request with the query map and feeding
 * accepted results into a RefreshAdapter. Fragment arguments read in onCreate decide whether the
 * menu, search view and broadcast receiver are set up.
 */
package com.belvatro.iot.presenter.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belvatro.iot.Application;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscriber;

public class RefreshFragment<T extends RecyclerView.ViewHolder> extends DialogFragment {
    /**
     * Argument keys, each read as a boolean in onCreate and defaulting to false when the key or
     * the whole arguments bundle is missing.
     */
    public static final String HANDLE_SUPPORT_MENU = "iot.handle.menu";
    public static final String AUTO_LOADING = "auto_loading";
    public static final String HANDLE_SEARCH = "has_search";
    public static final String HANDLE_SEARCH_REQUEST = "has_search_request";
    RecyclerView.Adapter<T> adapter;
    /**
     * Applied to the RecyclerView only in initViews, so a manager must be set before onCreateView
     * runs; if none is set by then, a vertical LinearLayoutManager is used.
     */
    RecyclerView.LayoutManager layoutManager = null;
    MaterialSearchView searchView;
    private RecyclerView recyler;
    private SwipeRefreshLayout swiprefresh;
    protected boolean isAutoLoading = false, needLoadingSearch = false, handleSearchRequest = false, supportMenu = false;
    SearchRequestReceiver requestReceiver = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created without a bundle, so every flag is
        // guarded the same way.
        isAutoLoading = Check.notNull(getArguments()) ? getArguments().getBoolean(AUTO_LOADING, false) : false;
        needLoadingSearch = Check.notNull(getArguments()) ? getArguments().getBoolean(HANDLE_SEARCH, false) : false;
        handleSearchRequest = Check.notNull(getArguments()) ? getArguments().getBoolean(HANDLE_SEARCH_REQUEST, false) : false;
        supportMenu = Check.notNull(getArguments()) ? getArguments().getBoolean(HANDLE_SUPPORT_MENU, false) : false;
        // Options-menu callbacks are only requested when the page shows its own search view or a
        // menu.
        setHasOptionsMenu(needLoadingSearch || supportMenu);

        // Registered in onCreate and removed in onDestroy, so the receiver stays live for the
        // whole fragment lifetime, including while its view is destroyed.
        if (handleSearchRequest) {
            requestReceiver = new SearchRequestReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SearchActivity.ACTION_SEARCH);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(requestReceiver, intentFilter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needLoadingSearch) {
            // The search view is looked up in the host activity's layout, not the fragment's, so
            // it is found only when the activity provides R.id.search_view.
            searchView = (MaterialSearchView) getActivity().findViewById(R.id.search_view);
            if (Check.notNull(searchView)) {
                onInitSearchView(searchView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handleSearchRequest && Check.notNull(requestReceiver)) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(requestReceiver);
            requestReceiver = null;
        }
    }

    class SearchRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SearchDebug", "onReceive action = " + intent.getAction());
            if (SearchActivity.ACTION_SEARCH.equals(intent.getAction())) {
                // Only the "key" extra is used; the channel passed on is always empty.
                handleOuterSearchRequest(intent.getStringExtra("key"), "");
            }
        }
    }

    void handleOuterSearchRequest(String query, String channel) {
        Log.d("SearchDebug", "handleOuterSearchRequest = " + query);
        // Ignored unless search requests were enabled, and also when this page shows its own
        // search view with an options menu, so the outer search screen does not override an
        // in-page search.
        if (!handleSearchRequest || (hasOptionsMenu() && needLoadingSearch)) {
            return;
        }
        Log.d("SearchDebug", "handleOuterSearchRequest listener = " + listener);
        // Only a BaseRefresher holds query parameters; any other listener ignores outer searches.
        // startQuery drops any running load and restarts from page 1 with the new keyword.
        if (Check.notNull(listener) && listener instanceof BaseRefresher) {
            BaseRefresher refresher = (BaseRefresher) listener;
            if (Check.notNull(refresher)) {
                refresher.setQueryParams("k", query);
                refresher.startQuery();
            }
        }
    }

    /**
     * Hook called once from onActivityCreated, and only when the activity's search view was found.
     */
    public void onInitSearchView(MaterialSearchView searchView) {
        //Override this!
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates R.menu.main and binds its search item to the activity's search view, but only
        // when a search view was found and in-page search is enabled.
        if (Check.notNull(searchView) && needLoadingSearch) {
            inflater.inflate(R.menu.main, menu);
            MenuItem search = menu.findItem(R.id.menu_search);
            searchView.setMenuItem(search);
        }
    }

    protected void gotoSearch() {
        Intent intent = new Intent();
        intent.setClass(getContext(), SearchActivity_.class);
        getActivity().startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.page_refresh, container, false);
        swiprefresh = (SwipeRefreshLayout) v.findViewById(R.id.swiprefresh);
        recyler = (RecyclerView) v.findViewById(R.id.recyler);
        initViews();
        return v;
    }

    /**
     * Until this is called, both swipe-refresh and scroll loading do nothing, because each checks
     * for a null listener first.
     */
    public RefreshFragment setListener(RefreshListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * When the view already exists the adapter is attached at once; otherwise initViews attaches
     * it when the view is created.
     */
    public RefreshFragment setAdapter(RecyclerView.Adapter<T> adapter) {
        this.adapter = adapter;
        if (Check.notNull(recyler)) {
            recyler.setAdapter(adapter);
        }
        return this;
    }

    public RefreshFragment setLayoutMagaer(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * Called from onCreateView after both views are found; it wires the swipe and scroll callbacks
     * that start loading.
     */
    private void initViews() {
        swiprefresh.setOnRefreshListener(onRefreshListener);
        recyler.addOnScrollListener(scrollListener);
        recyler.setAdapter(adapter);

        if (!Check.notNull(layoutManager)) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyler.setLayoutManager(layoutManager);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (Check.notNull(listener)) {
                // No paging checks while a refresh or load-more is running.
                if (listener.isLoading()) {
                    return;
                }
            } else {
                return;
            }
            // Counts attached child views, which approximates the number of rows on screen.
            int visibleItemCount = recyclerView.getChildCount();
            if (null != layoutManager) {
                RecyclerView.LayoutManager layout = layoutManager;
                int totalItemCount = 0;
                int firstVisibleItem = 0;
                totalItemCount = layout.getItemCount();
                // Only LinearLayoutManager and its subclasses are handled; with any other manager,
                // load-more is never triggered.
                if (layout instanceof LinearLayoutManager) {
                    firstVisibleItem = ((LinearLayoutManager) layout).findFirstVisibleItemPosition();
                    // Loads more when few items remain below the first visible one and the user
                    // has scrolled past half a page. Example: pagesize 20 and 8 visible rows give
                    // min(20, 32) + 5 = 25; with 40 items and first visible 16, 24 ≤ 25 and 16 >
                    // 10, so the next page is requested.
                    if ((totalItemCount - firstVisibleItem <= Math.min(listener.pagesize, visibleItemCount * 4) + (listener.pagesize >> 2)) && firstVisibleItem > listener.pagesize / 2) {
                        // Passes the last loaded page; startOnLoadingmore asks for the page after
                        // it.
                        listener.startOnLoadingmore(listener.currentpage.get(), listener.pagesize);
                    }
                    // The screen counts as full once the last item is within the visible range.
                    if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
                        listener.setScreenFull(true);
                    } else {
                        listener.setScreenFull(false);
                    }
                }
            }
        }
    };


    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (Check.notNull(listener)) {
                if (listener.isLoading()) {
                    // While a load-more runs, the swipe did not start a refresh, so its spinner is
                    // stopped here. During a refresh the spinner is left running.
                    if (listener.isOnLoadingmore()) {
                        swiprefresh.setRefreshing(false);
                        return;
                    }
                    //当前正在下拉刷新
                    return;
                }
                listener.startOnRefresh(listener.currentpage.get(), listener.pagesize);
            }
        }
    };

    /**
     * Null until setListener; every callback checks for null first.
     */
    private RefreshListener listener;

    /**
     * An inner class because it drives this fragment's swipe spinner directly. The flags are
     * atomic, and compareAndSet guarantees that one refresh and one load-more at most start.
     */
    public abstract class RefreshListener {
        private AtomicBoolean onRefresh = new AtomicBoolean(false);
        private AtomicBoolean onLoadingmore = new AtomicBoolean(false);
        /**
         * One-based number of the last page successfully loaded; raised only by a successful
         * load-more and reset by startQuery.
         */
        AtomicInteger currentpage = new AtomicInteger(1);
        // Counts startQuery calls, so answers to requests started before the latest one are dropped.
        AtomicInteger query = new AtomicInteger(0);
        int pagesize = 20;
        private boolean screenFull = false;

        public boolean isLoading() {
            return onRefresh.get() || onLoadingmore.get();
        }

        public boolean isOnLoadingmore() {
            return onLoadingmore.get();
        }

        public boolean isOnRefresh() {
            return onRefresh.get();
        }

        /**
         * Resets to page 1 and sets the refresh flag without checking whether a refresh is already
         * running. A refresh or load-more still running is dropped, and load-more may start again.
         */
        public void startQuery() {
            query.incrementAndGet();
            currentpage.set(1);
            onLoadingmore.set(false);
            onRefresh.set(true);
            swiprefresh.setRefreshing(true);
            onRefresh(1, pagesize);
        }

        /**
         * The page and size arguments are ignored: it reloads every page loaded so far in one
         * request. Example: after 3 pages of 20 it asks for page 1 with size 60, so the list keeps
         * its length.
         */
        public void startOnRefresh(int page, int size) {
            if (onRefresh.compareAndSet(false, true)) {
                int refreshcount = currentpage.get() * pagesize;
                swiprefresh.setRefreshing(true);
                onRefresh(1, refreshcount);
            }
        }

        /**
         * Does not check for a running refresh itself; the scroll listener does that through
         * isLoading before calling.
         */
        public void startOnLoadingmore(int page, int size) {
            if (isOnLoadingmore()) {
                return;
            }
            if (!hasNext(page, size)) {
                return;
            }
            // The compareAndSet makes a second concurrent call a no-op even if it passed the
            // earlier checks.
            if (onLoadingmore.compareAndSet(false, true)) {
                onLoadMore(page + 1, size);
            }
        }

        /**
         * Acts only while a refresh is flagged, so duplicate or stale finish calls do nothing. A
         * failed refresh shows the message as a toast.
         */
        public void setOnRefreshFinish(boolean result, String sorrymessage) {
            if (onRefresh.compareAndSet(true, false)) {
                swiprefresh.setRefreshing(false);
                if (!result) {
                    show(sorrymessage);
                }
            }
        }

        public void setOnLoadmoreFinish(boolean result, String sorrymessage) {
            // The page counter advances only on success, so after a failure the next scroll asks
            // for the same page again.
            if (onLoadingmore.compareAndSet(true, false)) {
                if (result) {
                    currentpage.incrementAndGet();
                    screenFull = false;
                } else {
                    show(sorrymessage);
                }
            }
        }

        public void setScreenFull(boolean isFull) {
            screenFull = isFull;
        }

        /**
         * Package-private abstract methods, so subclasses must live in this package.
         */
        abstract boolean hasNext(int page, int size);

        abstract void onRefresh(int page, int size);

        abstract void onLoadMore(int page, int size);
    }

    public interface TypeConvert<T, Original> {
        T create(Original o);
    }

    /**
     * Implements loading through request: each accepted answer updates the adapter and total, and
     * the subscriber's completion clears the matching busy flag.
     */
    public abstract class BaseRefresher<O, T extends TypeConvert<T, O>, HOLDER extends RecyclerView.ViewHolder, Converter extends ItemWrapper<T>, RA extends RefreshAdapter<HOLDER, T>> extends RefreshListener {
        /**
         * The domain instance is handed to every request call.
         */
        IDomain iDomain = Domain.getInstance();
        RA adapter;
        /**
         * A value of -1 means the total is not yet known, so hasNext allows loading until an
         * answer sets it.
         */
        int total = -1;
        /**
         * May still be null when request is called; setQueryParams(key, value) creates it when
         * first needed.
         */
        Map mapper;

        public BaseRefresher() {
        }

        public void setAdapter(RA adapter) {
            this.adapter = adapter;
        }

        public void setQueryParams(Map mapper) {
            this.mapper = mapper;
        }

        public void setQueryParams(String key, Object value) {
            if (!Check.notNull(mapper)) {
                mapper = new HashMap();
            }
            // A repeated key overwrites the earlier value.
            mapper.put(key, value);
        }

        @Override
        void onRefresh(int page, int size) {
            // Snapshot of the query counter; callbacks compare against it so an answer to an older
            // query changes nothing.
            final int current = query.get();
            request(iDomain, page, size, mapper, new Subscriber<Converter>() {
                @Override
                public void onCompleted() {
                    if (current == query.get()) setOnRefreshFinish(true, "");
                }

                @Override
                public void onError(Throwable e) {
                    if (current == query.get()) setOnRefreshFinish(false, e.getMessage());
                    // The stack trace is printed even for stale errors.
                    e.printStackTrace();
                }

                @Override
                public void onNext(Converter wrapper) {
                    if (current != query.get()) return;
                    // A refresh hands its results to the adapter's replace with index 0, while
                    // load-more uses add.
                    adapter.replace(wrapper.getDatas(), 0);
                    total = wrapper.getTotal();
                }
            });
        }

        @Override
        void onLoadMore(int page, int size) {
            final int current = query.get();
            request(iDomain, page, size, mapper, new Subscriber<Converter>() {
                @Override
                public void onCompleted() {
                    if (current == query.get()) setOnLoadmoreFinish(true, "");
                }

                @Override
                public void onError(Throwable e) {
                    if (current == query.get()) setOnLoadmoreFinish(false, e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onNext(Converter wrapper) {
                    if (current != query.get()) return;
                    adapter.add(wrapper.getDatas());
                    total = wrapper.getTotal();
                }
            });
        }

        @Override
        boolean hasNext(int page, int size) {
            // page is the count already loaded. Example with total 45 and size 20: page 2 gives 40
            // < 45, so page 3 loads. Page 3 gives 60 ≥ 45, so loading stops.
            return total < 0 || (page + 0) * size < total;
        }

        /**
         * Implementations must end the subscriber with onCompleted or onError; until one arrives,
         * the busy flag stays set and blocks further swipe-refresh and scroll loading, although
         * startQuery can still override it.
         */
        public abstract void request(IDomain iDomain, int page, int size, Map mapper, Subscriber<Converter> subscriber);
    }

    private void show(String msg) {
        // Uses the application-wide context from Application.getApplication rather than the
        // fragment's own.
        Toast.makeText(Application.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * One page of results together with the server-side total that hasNext compares against; datas
     * starts as an empty list.
     */
    public static class ItemWrapper<T> {
        int total;
        List<T> datas = new ArrayList<>();

        public int getTotal() {
            return total;
        }

        public List<T> getDatas() {
            return datas;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setDatas(List<T> datas) {
            this.datas = datas;
        }
    }
}
