/*
 * Shows a paged, refreshable list of community posts, each either a share or a help request, and
 * sends taps to the detail, editor, search and user screens. CommunityRefresh fetches raw
 * IOTSharemsg.Sharemsg records through IDomain.getSharemsgList. CommunityMode.create turns each
 * record into a flat row model, and CommunityAdapter picks one of two layouts per row and binds it
 * into a CommunityItem. The constructor wires the refresher, adapter and click listener together
 * before any lifecycle call. Loading then starts in onActivityCreated when auto-loading is on, and
 * onResume reruns the query with the stored search text under the key "k".
 */
package com.belvatro.iot.presenter.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.DateFormat;
import com.belvatro.iot.Utils.ResOpt;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.presenter.modle.SearchPreference_;
import com.belvatro.iot.presenter.modle.widget.NighImageView;
import com.belvatro.iot.repository.network.IOTSharemsg;

import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Subscriber;

/**
 * Community list: shares and help requests.
 */
@EFragment
public class CommunityFragment extends RefreshFragment<CommunityFragment.CommunityItem> {

    CommunityRefresh refresh = new CommunityRefresh();
    CommunityAdapter adapter = new CommunityAdapter();

    /**
     * Field initializers, including onRecyclerViewItemClickListener declared below, run before
     * this body, so the listener handed to the adapter on the last line is already non-null.
     */
    public CommunityFragment() {
        refresh.setAdapter(adapter);
        setListener(refresh);
        setAdapter(adapter);
        adapter.setOnItemClicker(onRecyclerViewItemClickListener);
    }

    /**
     * Opens ShareDetailsActivity for the tapped row and passes the post ID as a decimal string
     * under "iot_share_msg_id". For ID 42 the extra is "42". When Check.notNull rejects the row,
     * nothing is opened.
     */
    RefreshAdapter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener = new RefreshAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, RefreshAdapter adapter, int position) {
            CommunityMode mode = (CommunityMode) adapter.getDataItem(position);
            if (Check.notNull(mode)) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ShareDetailsActivity.class);

                intent.putExtra("iot_share_msg_id", String.valueOf(mode.ID));
                getActivity().startActivity(intent);
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The search text is read from the preference each time the fragment resumes, so a query
        // entered on another screen takes effect on return. It is stored under "k", the key that
        // CommunityRefresh.request reads.
        if (handleSearchRequest) {
            String query = searchPreference.currentSearch().get();
            if (Check.notNull(refresh)) {
                refresh.setQueryParams("k", query);
                refresh.startQuery();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are gated by supportMenu, but the item is always passed on to the
        // superclass and its result is returned.
        if (supportMenu) {
            if (R.id.menu_search == item.getItemId()) {
                gotoSearch();
            } else if (R.id.menu_share_edit == item.getItemId()) {
                gotoedit();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the share editor only when Check.needLogin() returns false; otherwise nothing is
     * started here.
     */
    private void gotoedit() {
        if (!Check.needLogin()) {
            Intent intent = new Intent();
            intent.setClass(getContext(), ShareEditorActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Pref
    SearchPreference_ searchPreference;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The main menu is inflated only when supportMenu is set, matching the gate in
        // onOptionsItemSelected.
        if (supportMenu) {
            inflater.inflate(R.menu.main, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_share_edit);
        // Hides the message entry when the menu contains it; a menu without that item is left
        // unchanged.
        MenuItem message = menu.findItem(R.id.menu_message);
        if (Check.notNull(message)) {
            message.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here; onResume only reruns the query for search requests.
        if (isAutoLoading) {
            refresh.startQuery();
        }
    }

    /**
     * Maps each CommunityMode to one of two row layouts by its isHelp flag. Both layouts are bound
     * by the same CommunityItem holder, so every view ID that holder looks up and sets needs to
     * exist in both.
     */
    public static class CommunityAdapter extends RefreshAdapter<CommunityItem, CommunityMode> {

        static final int HELPER = 1;
        static final int SHARE = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == HELPER) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subitem_community_help, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subitem_community, parent, false);

            }
            return new CommunityItem(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Argument order to setUps matters: likes (ZanNum) go in the ups slot and comment
            // counts (PingLunNum) in the comments slot, and the two flags decide which labels are
            // shown.
            CommunityMode mode = getDataItem(position);
            if (holder instanceof CommunityItem) {
                CommunityItem item = (CommunityItem) holder;
                item.description.setText(mode.ShareMsg);
                item.username.setText(mode.UNickName);
                // AddTime is already a display string, produced by DateFormat.getShareTime in
                // CommunityMode.create.
                item.time.setText(mode.AddTime.toString());
                item.image.setImageURI(ValueFormat.getHeaderImage(mode.UImg));
                item.level.setText(mode.helpNumber);
                item.tvsignature.setText(mode.signature);
                item.setUps(mode.isHelp, String.valueOf(mode.ZanNum), String.valueOf(mode.PingLunNum), mode.isResolve);
                item.setImages(mode.images);
                // One listener built from the poster's UID serves both the avatar and the name, so
                // tapping either one has the same effect.
                View.OnClickListener listener = ResOpt.createSeeUser(String.valueOf(mode.UID));
                item.image.setOnClickListener(listener);
                item.username.setOnClickListener(listener);
            }
        }

        @Override
        public int getItemViewType(int position) {
            CommunityMode mode = getDataItem(position);
            // A help post gives HELPER and a share post gives SHARE. A null item also gives HELPER.
            return Check.notNull(mode) ? mode.isHelp ? HELPER : SHARE : HELPER;
        }
    }

    public static class CommunityItem extends RecyclerView.ViewHolder {

        /**
         * 图片展示，首次使用时从 ViewStub 加载
         */
        NighImageView nighImageView;

        private TextView description;
        private TextView time;
        private TextView username;
        private TextView level;
        private LinearLayout bottom;
        private TextView ups;
        private TextView comments;
        private TextView tvsignature;
        private SimpleDraweeView image;
        private ViewStub vsnighimage;

        /**
         * A ViewStub can be inflated only once and then leaves the hierarchy, so the grid is
         * inflated only while nighImageView is still null and is reused after that. Holders are
         * recycled, so a row without pictures hides any grid left visible by an earlier row. Null
         * and an empty array both count as no pictures.
         */
        public void setImages(String[] pics) {
            boolean haspic = pics != null && pics.length > 0;
            if (haspic) {
                if (!Check.notNull(nighImageView)) {
                    nighImageView = (NighImageView) this.vsnighimage.inflate().findViewById(R.id.nivpics);
                    nighImageView.setEditMode(false);
                }
                nighImageView.setVisibility(View.VISIBLE);
                nighImageView.setTotalImages(pics);
            } else {
                if (Check.notNull(nighImageView)) {
                    nighImageView.setVisibility(View.GONE);
                }
            }
        }

        public CommunityItem(View v) {
            super(v);
            bottom = (LinearLayout) v.findViewById(R.id.bottom);
            comments = (TextView) v.findViewById(R.id.comments);
            ups = (TextView) v.findViewById(R.id.ups);
            time = (TextView) v.findViewById(R.id.time);
            description = (TextView) v.findViewById(R.id.description);
            username = (TextView) v.findViewById(R.id.username);
            level = (TextView) v.findViewById(R.id.level);
            image = (SimpleDraweeView) v.findViewById(R.id.image);
            vsnighimage = (ViewStub) v.findViewById(R.id.vsnighimage);
            tvsignature = (TextView) v.findViewById(R.id.tvsignature);
        }

        /**
         * Help posts show the comment count as answers plus a resolved or offer-help label; shares
         * show likes and replies. Example: a share with ups "3" and comments "5" shows "赞 (3)" and
         * "回复 (5)". An unresolved help post with comments "5" shows "回答(5)" and "我来帮他", and its
         * ups value is ignored.
         */
        public void setUps(boolean isHelp, String ups, String comments, boolean resloved) {
            if (isHelp) {
                this.ups.setText("回答(" + comments + ")");
                if (resloved) {
                    this.comments.setText("已经解决");
                } else {
                    this.comments.setText("我来帮他");
                }
            } else {
                this.ups.setText("赞 (" + ups + ")");
                this.comments.setText("回复 (" + comments + ")");
            }
        }
    }

    /**
     * Flat row model built from a network Sharemsg. create does not use the fields of the instance
     * it is called on and returns a new instance, so any instance can act as the converter.
     */
    public static class CommunityMode implements RefreshFragment.TypeConvert<CommunityMode, IOTSharemsg.Sharemsg> {
        public long ID;
        public long UID;
        String ShareMsg;
        String PicPath;
        String UNickName;
        String UImg;
        String ShareChanel;
        String AddTime;
        int PingLunNum;
        int ZanNum;
        boolean isHelp = false;
        boolean isResolve = false;
        String helpNumber = "";
        String[] images = null;
        String signature;

        @Override
        public CommunityMode create(IOTSharemsg.Sharemsg sharemsg) {
            CommunityMode mode = new CommunityMode();
            mode.ID = sharemsg.getID();
            mode.UID = sharemsg.getUID();
            mode.ShareMsg = sharemsg.getShareMsg();
            mode.PicPath = sharemsg.getPicPath();
            mode.UNickName = sharemsg.getUNickName();
            mode.UImg = sharemsg.getUImg();
            mode.ShareChanel = sharemsg.getShareChanel();
            mode.AddTime = DateFormat.getShareTime(sharemsg.getAddTime());
            mode.PingLunNum = sharemsg.getPingLunNum();
            mode.ZanNum = sharemsg.getZanNum();
            // isHelp is true only when ValueFormat.get, given ColID and 101, returns 102; any
            // other result marks the post as a share.
            mode.isHelp = ValueFormat.get(sharemsg.getColID(), 101) == 102 ? true : false;
            mode.helpNumber = sharemsg.getHelpNum();
            // The picture list is parsed from PicPath by ValueFormat.getPics and drives
            // CommunityItem.setImages.
            mode.images = ValueFormat.getPics(sharemsg.getPicPath());
            mode.isResolve = ValueFormat.get(Integer.valueOf(sharemsg.getIsAnonymous()), 0) == 0 ? false : true;
            mode.signature = sharemsg.getUSign();
            return mode;
        }
    }


    /**
     * request sends the "k" search text, or an empty string when the map or its "k" entry is null,
     * with page and size passed through. Example: after a search for "pump", page 1 with size 20
     * calls getSharemsgList("pump", "", 1, 20, handle).
     */
    public class CommunityRefresh
            extends BaseRefresher<IOTSharemsg.Sharemsg, CommunityMode, CommunityItem, ItemWrapper<CommunityMode>, CommunityAdapter> {

        @Override
        public void request(IDomain iDomain, int page, int size, Map mapper, Subscriber<ItemWrapper<CommunityMode>> handle) {
            iDomain.getSharemsgList(
                    Check.notNull(mapper) && Check.notNull(mapper.get("k")) ? String.valueOf(mapper.get("k")) : "", "", page, size, handle
            );
        }
    }
}
