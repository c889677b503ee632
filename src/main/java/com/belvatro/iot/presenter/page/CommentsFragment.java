/*
 * Shows a paged list of comments for one news item, keyed by fid and channel, with an optional
 * header fragment as the first row and a dialog for writing comments. CommentRefresh fetches pages
 * through IDomain.getCommentList. On page one with a header, it inserts a blank CommentMode so
 * that data positions match adapter rows. CommentsAdapter takes each page through add(Collection),
 * which does four things in order: it indexes every comment by ID and links replies to parents by
 * PID; verify resolves replies that came before their parent; generate rebuilds each reply's
 * ancestor chain; and only top-level comments (PID 0) are passed on as rows. postComments sends
 * new text to the server and feeds the returned comment back through the same add path.
 */
package com.belvatro.iot.presenter.page;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvatro.iot.Application;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.DateFormat;
import com.belvatro.iot.Utils.ResOpt;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.domain.community.NewsCommentManager;
import com.belvatro.iot.presenter.modle.widget.FloorView;
import com.belvatro.iot.presenter.modle.widget.SubCommentView;
import com.belvatro.iot.repository.network.IOTCommentList;
import com.belvatro.iot.repository.network.IOTShareup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * Holds the fid and channel sent with every list request and every new comment, and owns the
 * single adapter, refresher and edit dialog that the constructor and onCreate wire together.
 */
public class CommentsFragment extends RefreshFragment<CommentsFragment.CommentItem> {
    /**
     * Argument key read in onCreate for the fid; a missing or empty value falls back to the
     * default fid.
     */
    public static final String NEWS_CHANNEL_ID = "iot.news.channel";

    /**
     * One comment as the adapter keeps it. create copies a network BaseComment into a fresh
     * instance, so one instance can serve as a factory.
     */
    public static class CommentMode implements TypeConvert<CommentMode, IOTCommentList.BaseComment> {
        public int ID;
        public int PID;
        public int group;
        public String image;
        public Date time;
        public CharSequence msg;
        public String reUser;
        public String username;
        public String UID;
        /**
         * Tree node linking this comment to its parent and children by ID; add creates it on first
         * insertion, and verify and generate read and update it.
         */
        CommentsAdapter.IotTree pointer = null;
        /**
         * Ancestor chain shown by FloorView, nearest parent first: for comment 15 answering 12,
         * which answers top-level 7, the chain is [12, 7]. add fills it when the parent is already
         * known, and generate rebuilds it after each page.
         */
        public List<CommentMode> parentComments = new ArrayList<CommentMode>(0);
        @Override
        public String toString() {
            return "CommentMode{" +
                    "ID=" + ID +
                    ", PID=" + PID +
                    ", group=" + group +
                    ", image='" + image + '\'' +
                    ", time=" + time +
                    ", msg=" + msg +
                    ", username='" + username + '\'' +
                    '}';
        }

        @Override
        public CommentMode create(IOTCommentList.BaseComment comment) {
            CommentMode mode = new CommentMode();
            // A PID of 0 is what the adapter treats as a top-level comment, so the default given
            // here decides whether this comment becomes a row.
            mode.PID = ValueFormat.get(comment.getPID(), 0);
            mode.ID = ValueFormat.get(comment.getID(), 0);
            mode.username = comment.getUNickName();
            mode.UID = comment.getUID();
            // create never fills group: the list's group comes from Domain, a new reply's from the
            // comment it answers (postComments).
            mode.group = 0;
            mode.image = comment.getUImg();
            mode.time = comment.getAddTime();
            mode.msg = comment.getMsg();
            mode.reUser = comment.getReUser();
            return mode;
        }
    }


    /**
     * One holder type serves both view kinds; onBindViewHolder reads these fields only for normal
     * rows and touches just itemView for the header row.
     */
    public static class CommentItem extends RecyclerView.ViewHolder {
        TextView tvcontent;
        FloorView lyrefers;
        TextView tvtime;
        TextView tvname;
        SimpleDraweeView ivavatar;
        CheckedTextView tv_ups;
        TextView tv_comment;
        SubCommentView scvcomments;
        public CommentItem(View v) {
            super(v);
            tvcontent = (TextView) v.findViewById(R.id.tv_content);
            lyrefers = (FloorView) v.findViewById(R.id.ly_refers);
            tvtime = (TextView) v.findViewById(R.id.tv_time);
            tvname = (TextView) v.findViewById(R.id.tv_name);
            ivavatar = (SimpleDraweeView) v.findViewById(R.id.iv_avatar);
            tv_ups = (CheckedTextView) v.findViewById(R.id.tv_ups);
            tv_comment = (TextView) v.findViewById(R.id.tv_comment);
            // itemView is the same view v handed to super, so this lookup works like the ones
            // above.
            scvcomments = (SubCommentView) itemView.findViewById(R.id.scvcomments);
        }
    }
    /**
     * Keeps every comment it has seen in sets, but hands only top-level comments to RefreshAdapter
     * as rows. Replies appear inside those rows through the ancestor chain (FloorView) and the
     * group's sub-comment view.
     */
    public static class CommentsAdapter extends RefreshAdapter<CommentItem, CommentMode> {
        protected static final int VIEW_TYPE_NORMAL = 0;
        protected static final int VIEW_TYPE_HEADER = 1;
        /**
         * True only when both a FragmentManager and a header fragment were given; this decides
         * whether position 0 is the header row.
         */
        boolean supportHeader = false;
        Fragment headerFragment = null;
        FragmentManager fragmentManager = null;
        /**
         * Comment tree node by IDs: parent is the PID (0 for a root), me is the comment's own ID,
         * and childs holds the IDs of direct replies.
         */
        public static class IotTree {
            int parent = 0;
            int me = 0;
            Set<Integer> childs = new HashSet<Integer>();
        }
        NewsCommentManager manager = null;
        /**
         * Maps a group ID to the IDs of the other comments in that group, leaving out its head
         * (the comment whose ID equals the group). The list size is the reply count shown on the
         * row.
         */
        SparseArray<List<Integer>> commentsgroup = new SparseArray<List<Integer>>();
        /**
         * Maps a group ID to the IDs of replies whose parent was not yet in sets when add ran;
         * verify drains it.
         */
        SparseArray<Set<Integer>> unhandleGroup = new SparseArray<Set<Integer>>();
        /**
         * Every added comment by ID; a later comment with the same ID replaces the earlier entry.
         */
        SparseArray<CommentMode> sets = new SparseArray<CommentMode>();
        /**
         * Tree nodes of comments with PID 0, where generate starts. IotTree does not override
         * equals, so the set holds nodes by identity.
         */
        Set<IotTree> roots = new HashSet<IotTree>();

        /**
         * Must be called before rows bind, since getItemViewType and onBindViewHolder read
         * supportHeader.
         */
        public void setHeaderFragment(FragmentManager fm, Fragment fragment) {
            headerFragment = fragment;
            fragmentManager = fm;
            supportHeader = Check.notNull(fragmentManager, headerFragment);
        }

        public void setManager(NewsCommentManager manager) {
            this.manager = manager;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            if (viewType == VIEW_TYPE_NORMAL) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subitem_comment, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_container, parent, false);
            }
            v.setClickable(false);
            return new CommentItem(v);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header only when one was set; the blank comment that
            // CommentRefresh inserts on page one occupies data index 0 behind that row.
            return position == 0 && supportHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (supportHeader && position == 0) {
                holder.itemView.setOnClickListener(null);
                // The header fragment is put into R.id.flcontainer again on every bind of row 0,
                // replacing whatever is held there under the tag header.
                fragmentManager.beginTransaction().replace(R.id.flcontainer, headerFragment, "header").commit();
            } else {
                final CommentItem item = (CommentItem) holder;
                // A normal row needs a data item at this position; without one the holder keeps
                // whatever it showed before.
                if (Check.notNull(holder, item, getDataItem(position))) {
                    final CommentMode mode = getDataItem(position);
                    item.ivavatar.setImageURI(ValueFormat.getHeaderImage(mode.image));
                    Log.d("Ruiwen", "id = " + mode.ID + " parent comment = size = " + mode.parentComments.size());
                    item.lyrefers.setComments(mode.parentComments);
                    // The ancestor view is hidden when the chain is empty, which is the case for a
                    // top-level comment.
                    if (Check.isEmpty(mode.parentComments)) {
                        item.lyrefers.setVisibility(View.GONE);
                    } else {
                        item.lyrefers.setVisibility(View.VISIBLE);
                    }
                    View.OnClickListener listener = ResOpt.createSeeUser(mode.UID);
                    item.tvname.setOnClickListener(listener);
                    item.ivavatar.setOnClickListener(listener);
                    item.tvcontent.setText(mode.msg);
                    item.tvname.setText(mode.username);
                    // A reply goes through the fragment's clickListener with this row's position,
                    // and only when Check.needLogin() returns false.
                    item.tv_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Check.needLogin()) {
                                if (Check.notNull(clickListener)) {
                                    clickListener.onItemClick(v, CommentsAdapter.this, position);
                                }
                            }
                        }
                    });
                    // For a head comment 7 whose group 7 also holds replies 12 and 15, group is
                    // [12, 15]. The label then counts 2, and the sub-comment view gets both IDs
                    // plus sets to look them up.
                    List<Integer> group = commentsgroup.get(mode.group);
                    if (Check.isEmpty(group)) {
                        item.scvcomments.setVisibility(View.GONE);
                        item.tv_comment.setText("回复(0)");
                        Log.d("Ruiwen", "group id = " + mode.group + " is empty");
                    } else {
                        Log.d("Ruiwen", "group id = " + mode.group + " size = " + group.size());
                        item.tv_comment.setText("回复(" + group.size() + ")");
                        item.scvcomments.setNewsSubComments(sets, group);
                        item.scvcomments.setVisibility(View.VISIBLE);
                    }
                    item.tvtime.setText(DateFormat.getShareTime(mode.time));
                    // Likes are wired only when a manager is set, because setUps reads both state
                    // and count from it.
                    if (Check.notNull(manager)) {
                        setUps(item.tv_ups, mode.ID);
                        item.tv_ups.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Check.needLogin()) {
                                    // reverseUp toggles the like on the server. On a non-null
                                    // answer, setUps re-reads the manager, so the shown state
                                    // follows what the manager holds after the call.
                                    manager.reverseUp(mode.ID, new Subscriber<IOTShareup>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Show.msg(Application.getApplication(), "异常错误");
                                        }

                                        @Override
                                        public void onNext(IOTShareup iotShareup) {
                                            if (Check.notNull(iotShareup)) {
                                                setUps(item.tv_ups, mode.ID);
                                            } else {
                                                Show.msg(Application.getApplication(), "无法连接至服务器");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Both the checked state and the count label come from manager, so callers check it for
         * null first.
         */
        private void setUps(CheckedTextView tv_ups, int id) {
            tv_ups.setChecked(manager.isUp(id));
            tv_ups.setText("赞 (" + manager.getUps(id) + ")");
        }

        /**
         * Indexes one comment and links it into the tree when possible. A reply whose parent is
         * already in sets joins the parent's childs and takes the chain of parent followed by the
         * parent's chain. A reply whose parent is unknown is parked in unhandleGroup under its
         * group for verify. No rows are added here; add(Collection) does that.
         */
        @Override
        public void add(CommentMode node) {
            if (Check.notNull(node)) {
                sets.put(node.ID, node);
                // A pointer kept from an earlier add is reused, so adding the same object again
                // does not put a second node into roots.
                if (!Check.notNull(node.pointer)) {
                    node.pointer = new IotTree();
                    node.pointer.parent = node.PID;
                    node.pointer.me = node.ID;
                }
                if (node.PID == 0) {
                    // 增加根节点
                    roots.add(node.pointer);
                } else {
                    // 添加子节点到父节点中
                    if (Check.notNull(sets.get(node.PID))) {
                        CommentMode parent = sets.get(node.PID);
                        parent.pointer.childs.add(node.ID);
                        node.parentComments.add(0, parent);
                        node.parentComments.addAll(parent.parentComments);
                        Log.d("Ruiwen", "put subcomment to parent queue subid = " +
                                node.ID + " parent id = " + node.PID);
                    } else {
                        // 父节点为空，加入到未处理队列
                        if (!Check.notNull(unhandleGroup.get(node.group))) {
                            unhandleGroup.put(node.group, new HashSet<Integer>());
                        }
                        unhandleGroup.get(node.group).add(node.ID);
                        Log.d("Ruiwen", "unhandle subcomment  subid = " +
                                node.ID + " parent id = " + node.PID);
                    }
                }
            }
        }
        /**
         * Walks every root tree depth first, so each reply's chain is rebuilt only after its
         * parent's chain.
         */
        public void generate() {
            // 生成链表
            Iterator<IotTree> loop = roots.iterator();
            while (loop.hasNext()) {
                IotTree root = loop.next();
                if (Check.notNull(root)) {
                    generate(root);
                }
            }
        }
        /**
         * Stops at a node whose comment is missing from sets, or whose non-zero parent is missing;
         * such a subtree keeps the chain it had.
         */
        public void generate(IotTree parent) {
            if (Check.notNull(parent)) {
                if (Check.notNull(sets.get(parent.me))) {
                    // A root (parent 0) keeps its empty chain, and the walk goes on to its children.
                    if (parent.parent == 0 || Check.notNull(sets.get(parent.parent))) {
                        if (parent.parent != 0) {
                            // The rebuilt chain is the parent followed by the parent's chain, so
                            // the nearest ancestor comes first, as add() puts it.
                            sets.get(parent.me).parentComments.clear();
                            sets.get(parent.me).parentComments.add(
                                    sets.get(parent.parent));
                            sets.get(parent.me).parentComments.addAll(
                                    sets.get(parent.parent).parentComments);
                        }
                        // Children are visited after this node's chain is rebuilt, which lets each
                        // child copy a current chain. Child IDs not in sets are skipped.
                        if (!Check.isEmpty(parent.childs)) {
                            Iterator<Integer> loop = parent.childs.iterator();
                            while (loop.hasNext()) {
                                Integer childId = loop.next();
                                if (Check.notNull(sets.get(childId))) {
                                    generate(sets.get(childId).pointer);
                                }
                            }
                        }
                    }
                }
            }
        }
        /**
         * 检测未处理的数据，
         * 全部处理完成返回true，仍有未处理的返回false
         */
        public boolean verify() {
            // Runs once. Each inner pass links every parked reply whose parent is now in sets and
            // removes it from the working set and its group set. Passes repeat until one removes
            // nothing. Chains are not rebuilt here; generate does that next. Example: reply 12
            // with PID 7, coming before 7 in the same page, is parked by add and linked here once
            // 7 is in sets.
            do {
                if (unhandleGroup.size() == 0) {
                    return true;
                }
                // Group sets emptied by earlier calls stay in unhandleGroup, so a non-zero size
                // can still mean nothing is pending; the beforesize check below returns true in
                // that case.
                Set<Integer> unhandledata = new HashSet<Integer>();
                for (int index = 0; index < unhandleGroup.size(); index++) {
                    Set<Integer> array = unhandleGroup.valueAt(index);
                    if (!Check.isEmpty(array)) {
                        unhandledata.addAll(array);
                    }
                }
                // 检测子节点
                int beforesize = unhandledata.size();
                if (beforesize == 0) {
                    return true;
                }
                int aftersize = 0;
                do {
                    beforesize = unhandledata.size();
                    // Iterates a copy because unhandledata shrinks inside the loop.
                    List<Integer> list = new ArrayList<Integer>(unhandledata);
                    Iterator<Integer> loop = list.iterator();
                    while (loop.hasNext()) {
                        Integer i = loop.next();
                        CommentMode child = sets.get(i);
                        if (Check.notNull(child)) {
                            // Parent不为空
                            CommentMode parent = sets.get(child.PID);
                            if (Check.notNull(parent)) {
                                parent.pointer.childs.add(child.ID);
                                child.pointer.parent = parent.ID;
                                unhandledata.remove(i);
                                // The reply is also removed from its own group's set, so a later
                                // verify does not pick it up again.
                                if (Check.notNull(unhandleGroup.get(sets.get(i).group))) {
                                    unhandleGroup.get(sets.get(i).group).remove(i);
                                }
                            }
                        }
                    }
                    aftersize = unhandledata.size();
                } while (beforesize != aftersize);
                // Returns false while some parked replies still lack a parent in sets; they stay
                // in unhandleGroup for a later call.
                if (aftersize == 0) {
                    return true;
                }
            } while (false);
            return false;
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        public CommentMode getDataItem(int position) {
            return super.getDataItem(position);
        }

        @Override
        public void replace(Collection<CommentMode> collection, int position) {
            // position is not used. The rows shown so far are dropped, then the collection goes
            // through add and is threaded like any other page.
            clear();
            add(collection);
        }

        /**
         * Order matters. Every comment is indexed first, then verify links replies that came
         * before their parents, generate rebuilds chains, and only then are the top-level comments
         * given to RefreshAdapter as rows. This way bound rows see linked data.
         */
        @Override
        public void add(Collection<CommentMode> collection) {
            if (Check.notNull(collection)) {
                List<CommentMode> parentmodes = new ArrayList<CommentMode>();
                Iterator<CommentMode> modes = collection.iterator();
                while (modes.hasNext()) {
                    CommentMode mode = modes.next();
                    if (Check.notNull(mode)) {
                        add(mode);
                        // Only top-level comments become rows; replies remain reachable through
                        // sets, chains and groups.
                        if (mode.PID == 0) {
                            parentmodes.add(mode);
                            Log.d("Ruiwen", "super add id = " + mode.ID +
                                    " pid = " + mode.PID + " group = " + mode.group);
                        }
                        // A comment joins its group's list only if it has an ID, belongs to a
                        // group and is not the group's head. The list holds no duplicate IDs, so
                        // loading a comment a second time does not raise the count.
                        if (mode.ID != 0 && mode.group != 0 && mode.group != mode.ID) {
                            List<Integer> group = commentsgroup.get(mode.group);
                            if (!Check.notNull(group)) {
                                group = new ArrayList<Integer>();
                                Log.d("Ruiwen", "group id = " + mode.group + " is empty");
                            }
                            if (!group.contains(mode.ID)) {
                                group.add(mode.ID);
                                Log.d("Ruiwen", "group add id = " + mode.ID +
                                        " pid = " + mode.PID + " group = " + mode.group);
                            }
                            // Writes the list back, which matters when it was created just above.
                            commentsgroup.put(mode.group, group);
                        }
                    }
                }
                verify();
                generate();
                super.add(parentmodes);
            }
        }
    }

    /**
     * An inner class, so request reads the fragment's fid, channel and supportHeader at the moment
     * of each call.
     */
    public class CommentRefresh extends BaseRefresher<
            IOTCommentList.BaseComment,
            CommentMode,
            CommentItem,
            ItemWrapper<CommentMode>,
            CommentsAdapter> {

        public CommentRefresh() {
            super();
        }

        @Override
        public void request(IDomain iDomain, int page, int size, Map mapper, final Subscriber<ItemWrapper<CommentMode>> handle) {
            // On the first page with a header, the result is wrapped so that a blank CommentMode
            // (ID and PID 0) is inserted at index 0 before forwarding; completion and errors pass
            // through unchanged. Later pages go straight to handle.
            if (page == 1 && supportHeader) {
                iDomain.getCommentList(fid, channel, page, size, new Subscriber<ItemWrapper<CommentMode>>() {
                    @Override
                    public void onCompleted() {
                        handle.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handle.onError(e);
                    }

                    @Override
                    public void onNext(ItemWrapper<CommentMode> commentModeItemWrapper) {
                        if (Check.notNull(commentModeItemWrapper)) {
                            if (Check.notNull(commentModeItemWrapper.datas)) {
                                // The blank comment is inserted only when datas is non-null; the
                                // wrapper is forwarded either way.
                                commentModeItemWrapper.datas.add(0, new CommentMode());
                            }
                        }
                        handle.onNext(commentModeItemWrapper);
                    }
                });
            } else {
                iDomain.getCommentList(fid, channel, page, size, handle);
            }

        }
    }

    CommentRefresh refresh = new CommentRefresh();
    String fid = "2588";
    String channel = "art";
    NewsCommentManager manager = null;
    /**
     * Starts true, but onCreate sets it from whether a header fragment was given.
     */
    boolean supportHeader = true;
    Fragment fragment = null;

    /**
     * Reads fid from the arguments, falling back to the default when it is missing or empty. It
     * then asks Domain for the comment manager of fid, passed through ValueFormat.get with 0 as
     * second argument, and wires the adapter. A header fragment given after this point never
     * reaches the adapter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Check.notNull(getArguments())) {
            fid = getArguments().getString(NEWS_CHANNEL_ID, "2588");
        }
        if (Check.isEmpty(fid)) {
            fid = "2588";
        }
        manager = Domain.getInstance().requestNewsCommentManager(ValueFormat.get(fid, 0));
        adapter.setOnItemClicker(clickListener);
        adapter.setManager(manager);
        adapter.setHeaderFragment(getChildFragmentManager(), fragment);
        supportHeader = Check.notNull(fragment);
        if (supportMenu) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Takes effect only if called before onCreate, which hands the fragment to the adapter and
     * sets supportHeader.
     */
    public void setHeaderFragment(Fragment fg) {
        fragment = fg;
    }

    /**
     * Pins the edit dialog to the bottom of the window at full width.
     */
    private void settingDialog(Dialog dialog) {
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

    }

    /**
     * Opens the editor for a new top-level comment. The blank mode has ID 0 and group 0, so
     * postComments sends 0 as the target ID and the posted comment becomes the head of its own
     * group.
     */
    public void gotoedit() {
        if (!Check.needLogin()) {
            final CommentMode mode = new CommentMode();
            mode.PID = 0;
            mode.ID = 0;
            mode.username = "";
            editFragment.prepareCommentLayout("", "");
            // The first show registers what to do with the entered text; the second one puts the
            // dialog on screen.
            editFragment.show(new Action1<String>() {
                @Override
                public void call(String s) {
                    postComments(mode, s);
                }
            });
            editFragment.show(getFragmentManager(), "comment edit");
        }
    }


    CommentsAdapter adapter = new CommentsAdapter();
    CommentEditFragment_ editFragment = new CommentEditFragment_();
    /**
     * Opens the editor as a reply to the clicked row, showing that comment's user name. The row's
     * CommentMode, with its ID and group, then goes to postComments.
     */
    RefreshAdapter.OnRecyclerViewItemClickListener clickListener =
            new RefreshAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, RefreshAdapter adapter, final int position) {
                    final CommentMode mode = (CommentMode) adapter.getDataItem(position);
                    if (Check.notNull(mode)) {
                        Log.d("Ruiwen", "dump mode = " + mode);
                        editFragment.prepareCommentLayout(mode.username, "");
                        editFragment.show(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                postComments(mode, s);
                            }
                        });
                        editFragment.show(getFragmentManager(), "comment edit");
                    }
                }
            };


    /**
     * Field initializers run before this body, so adapter, refresh and clickListener already exist
     * here. One adapter serves both the fragment's list and the refresher.
     */
    public CommentsFragment() {
        setAdapter(adapter);
        refresh.setAdapter(adapter);
        setListener(refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (supportMenu) {
            int id = item.getItemId();

            // This menu item opens the editor for a new top-level comment.
            if (R.id.menu_share_edit == id) {
                gotoedit();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (supportMenu) {
            inflater.inflate(R.menu.main, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Search and message items are hidden when the inflated menu has them.
        MenuItem search = menu.findItem(R.id.menu_search);
        if (Check.notNull(search)) {
            search.setVisible(false);
        }
        MenuItem message = menu.findItem(R.id.menu_message);
        if (Check.notNull(message)) {
            message.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAutoLoading) {
            refresh.startQuery();
        }
        // The dialog is styled only if the edit fragment already has one at this point; otherwise
        // an error is logged and the dialog keeps its default placement.
        if (Check.notNull(editFragment.getDialog())) {
            settingDialog(editFragment.getDialog());
        } else {
            Log.e("Ruiwen","cannot set fragment dialog");
        }
    }
    /**
     * 评论新评论
     */
    void postComments(final CommentMode mode, String message) {
        final int group = mode.group;
        if (!Check.needLogin()) {
            Domain.getInstance().addComment(
                    String.valueOf(mode.ID), channel, fid,
                    message, mode.username,
                    new Subscriber<IOTCommentList.Comment>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Show.msg(Application.getApplication(), "异常错误");
                        }

                        @Override
                        public void onNext(IOTCommentList.Comment comment) {
                            if (Check.notNull(comment)) {
                                CommentMode mode = convert.create(comment);
                                // A reply keeps the group of the comment it answers. A new
                                // top-level comment (group 0) starts its own group keyed by its
                                // ID: a returned ID of 40 gets group 40, and add(Collection) then
                                // leaves it out of commentsgroup as that group's head.
                                mode.group = group == 0 ? mode.ID : group;
                                editFragment.dismiss();
                                if (Check.notNull(mode)) {
                                    List<CommentMode> list = new ArrayList<CommentMode>();
                                    list.add(mode);
                                    // Goes through add(Collection), so the new comment is linked,
                                    // chained and counted; only a top-level result becomes a new
                                    // row.
                                    adapter.add(list);
                                }
                                Show.msg(Application.getApplication(), "评论成功");
                                if (Check.notNull(manager)) {
                                    // The manager is told about one more comment only after the
                                    // server returned one.
                                    manager.increaseNumber();
                                }
                            } else {
                                Show.msg(Application.getApplication(), "无法连接至服务器");
                            }

                        }
                    });
        }
    }


    /**
     * Serves only as a factory for postComments; create returns a new CommentMode on each call.
     */
    CommentMode convert = new CommentMode();
}
