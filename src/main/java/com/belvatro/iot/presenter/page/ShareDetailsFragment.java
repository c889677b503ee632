/*
 * Shows one shared post followed by its replies in a refreshing list, where each reply can carry
 * nested sub-comments. onCreate reads the post from the fragment arguments and turns it into a
 * root entity. It also wires the refresher and adapter together and attaches a ShareMessageManager
 * for this post. SharemsgRefresh loads pages of replies and inserts the root entity at index 0 of
 * page 1, so adapter position 0 is always the post itself. The manager holds the counts, like
 * state and resolved state that the adapter reads when binding rows and updates after network
 * calls.
 */
package com.belvatro.iot.presenter.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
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
import com.belvatro.iot.domain.community.ShareMessageManager;
import com.belvatro.iot.presenter.modle.widget.NighImageView;
import com.belvatro.iot.presenter.modle.widget.SubCommentView;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.IOTShareReply;
import com.belvatro.iot.repository.network.IOTSharemsg;
import com.belvatro.iot.repository.network.IOTShareup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.functions.Action1;

public class ShareDetailsFragment extends RefreshFragment<ShareDetailsFragment.ShareViewHolder> {
    /**
     * Refresher that loads reply pages; it reads sharemsg, ShareOwnerID and root from this
     * fragment, so those must be set before startQuery runs.
     */
    SharemsgRefresh refresh = new SharemsgRefresh();
    /**
     * Argument key under which the caller must put the Parcelable post; onCreate dereferences the
     * result without a fallback.
     */
    public static final String SHARE_DETAIL_ENTITY = "iot_share_entity";
    IOTSharemsg.Sharemsg sharemsg;
    /**
     * Id of the shared post, copied from sharemsg; it keys both the manager lookup and the reply
     * requests.
     */
    long ShareOwnerID;
    ShareDetailAdapter shareadapter = new ShareDetailAdapter();
    /**
     * Entity for the post itself, built once in onCreate and prepended to the first page of
     * replies.
     */
    SharemsgEntity root = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The refresher and the fragment both get the same adapter instance, so loaded pages land
        // in the list that is displayed.
        super.onCreate(savedInstanceState);
        if (Check.notNull(getArguments()))
            sharemsg = getArguments().getParcelable(SHARE_DETAIL_ENTITY);
        ShareOwnerID = sharemsg.getID();
        root = getRoot(sharemsg);
        refresh.setAdapter(shareadapter);
        setListener(refresh);
        setAdapter(shareadapter);

        //init adapter
        shareadapter.setFragment(getChildFragmentManager());
        // The manager comes from the Domain singleton keyed by the post id, narrowed to int.
        // Setting it also reads its isHelp flag, so this must happen before any view holder is
        // created.
        shareadapter.setShareMangager(Domain.getInstance().requestShareManager((int) ShareOwnerID));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreate, and only when the base class's
        // isAutoLoading flag is set.
        if(isAutoLoading)refresh.startQuery();
    }

    /**
     * Maps the argument post into the same entity shape the replies use, so the adapter binds it
     * like any row. It leaves subcomments null, so the post row never shows a sub-comment list.
     */
    private SharemsgEntity getRoot(IOTSharemsg.Sharemsg share) {
        SharemsgEntity entity = new SharemsgEntity();
        entity.uimage = ValueFormat.getHeaderImage(share.getUImg());
        entity.username = share.getUNickName();
        entity.helpnumer = share.getHelpNum();
        entity.addtime = DateFormat.getShareTime(share.getAddTime());
        entity.pics = ValueFormat.getPics(share.getPicPath());
        entity.UID = share.getUID();
        entity.ID = (int) share.getID();
        entity.msg = share.getShareMsg();
        return entity;
    }

    /**
     * Binds the post and its replies. Position 0 gets the post's status label and a reply button
     * that opens the editor activity. Other positions get best-answer handling and an inline
     * sub-comment dialog.
     */
    public static class ShareDetailAdapter extends RefreshAdapter<ShareViewHolder,SharemsgEntity>{
        FragmentManager fm;
        /**
         * A single comment dialog is shared by every row. Each click re-prepares it and replaces
         * its send callback before showing it.
         */
        CommentEditFragment_ editFragment = new CommentEditFragment_();
        ShareMessageManager mangager = null;
        public void setFragment(FragmentManager fm){
            this.fm = fm;
        }
        /**
         * Caches isHelp once and registers postMainAction, so main comments posted through the
         * manager are appended to this adapter.
         */
        public void setShareMangager(ShareMessageManager mangager){
            this.mangager = mangager;
            isHelp = mangager.isHelp();
            mangager.setPostMainCommentAction(postMainAction);
        }
        Action1<SharemsgEntity> postMainAction = new Action1<SharemsgEntity>() {
            @Override
            public void call(SharemsgEntity sharemsgEntity) {
                add(sharemsgEntity);
            }
        };

        boolean isHelp = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subitem_share_details,parent,false);
            ShareViewHolder holder = new ShareViewHolder(itemView);
            // Holders only read isHelp when they are created, so a later change to the manager's
            // flag does not reach existing holders.
            holder.setHelp(isHelp());
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(Check.notNull(holder,(ShareViewHolder)holder)){
                final ShareViewHolder item = (ShareViewHolder)holder;
                final SharemsgEntity entity = getDataItem(position);
                // Reply count and like state come from the manager, keyed by the entity's int ID;
                // without a manager, these labels keep whatever the recycled view last showed.
                if(Check.notNull(mangager))
                {
                    item.comments.setText("回复 (" + mangager.getCommentsNumber(entity.ID) + ")");
                    notifyShareChange(item.ups,entity.ID);
                }
                // Tapping either the avatar or the name opens the same user view, built from the
                // author's UID.
                View.OnClickListener listener = ResOpt.createSeeUser(String.valueOf(entity.UID));
                item.image.setOnClickListener(listener);
                item.username.setOnClickListener(listener);
                item.time.setText(entity.addtime);
                item.description.setText(entity.msg);
                item.username.setText(entity.username);
                item.setImages(entity.pics);
                item.image.setImageURI(entity.uimage);

                item.level.setText(entity.helpnumer);
                item.setImages(entity.pics);
                // Rows without sub-comments hide the nested view, which keeps a recycled holder
                // from showing another row's comments.
                if(Check.isEmpty(entity.subcomments))item.scvcomments.setVisibility(View.GONE);
                else{
                    item.scvcomments.setSubComments(entity.subcomments);
                    item.scvcomments.setVisibility(View.VISIBLE);
                    item.scvcomments.setClickListener(new Action1<SharemsgEntity.SubComment>() {
                        @Override
                        public void call(final SharemsgEntity.SubComment subComment) {
                            // Returns early when Check.needLogin() reports true, so no dialog
                            // opens.
                            if(Check.needLogin())return;
                            // Replying to a sub-comment passes that sub-comment's ID as PID and
                            // its author as the reply target. The result is still appended to the
                            // enclosing main comment's list.
                            editFragment.prepareCommentLayout(subComment.username,"");
                            editFragment.show(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    postSubComment(position,entity,String.valueOf(subComment.ID),subComment.username,String.valueOf(subComment.userid),s);
                                }
                            });
                            editFragment.show(fm,"comment");
                        }
                    });
                }


                // Position 0 is always the post that SharemsgRefresh prepended; every other
                // position is a reply.
                if (position!=0)
                {
                    item.comments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(Check.needLogin())return;
                            editFragment.prepareCommentLayout(entity.username,"");
                            editFragment.show(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    postSubComment(position,entity,String.valueOf(entity.ID),entity.username,String.valueOf(entity.UID),s);
                                }
                            });
                            editFragment.show(fm,"comment");
                        }
                    });

                    // In help mode, a reply's label depends on the manager. Once resolved, only
                    // the reply whose ID matches the resolve answer shows the best-answer text and
                    // the others go blank. Before that, users the manager allows get a clickable
                    // adopt label.
                    if(isHelp()){
                        if(mangager.isResolve()){
                            if(mangager.isResolveAnswer(entity.ID)){
                                item.tvsharestate.setText("最佳答案");
                                item.tvsharestate.setOnClickListener(null);
                            }
                            else
                            {
                                item.tvsharestate.setText("");
                                item.tvsharestate.setOnClickListener(null);
                            }
                        }
                        else if(mangager.canOperation()){
                            item.tvsharestate.setText("采纳此条");
                             item.tvsharestate.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     if(Check.needLogin())return;
                                     // On a successful resolve, the whole list is redrawn rather
                                     // than one row, because the label on every reply depends on
                                     // which ID won.
                                     mangager.executeResolve(entity.ID, new Subscriber<IOTRespone>() {
                                         @Override
                                         public void onCompleted() {

                                         }
                                         @Override
                                         public void onError(Throwable throwable) {
                                             Show.msg(Application.getApplication(),"异常错误");
                                         }
                                         @Override
                                         public void onNext(IOTRespone iotRespone) {
                                             if(Check.notNull(iotRespone)&&iotRespone.isSuccess())
                                             {
                                                 notifyDataSetChanged();
                                                 Show.msg( iotRespone.getMsg());
                                             }
                                             else if(Check.notNull(iotRespone)) Show.msg( iotRespone.getMsg());
                                         }
                                     });
                                 }
                             });
                        }
                        else
                        {
                            // Clearing both the text and the listener matters because holders are
                            // recycled from rows that may have had the adopt action.
                            item.tvsharestate.setText("");
                            item.tvsharestate.setOnClickListener(null);
                        }
                    }
                }
                else
                {
                    // The post row shows resolved or help-request text from the manager; its label
                    // is never clickable.
                    if(isHelp()){
                        if(mangager.isResolve()){

                            item.tvsharestate.setText("已经解决");
                            item.tvsharestate.setOnClickListener(null);
                        }
                        else{
                            item.tvsharestate.setText("求助");
                            item.tvsharestate.setOnClickListener(null);
                        }

                    }
                    // Replying to the post itself goes through ShareEditorActivity instead of the
                    // inline dialog. The post's ID is passed as both fid and id, with pid "0".
                    item.comments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(v.getContext(),ShareEditorActivity.class);
                            i.putExtra("iot_edit_share_comment",true);
                            i.putExtra("iot_edit_share_comment_fid",String.valueOf(entity.ID));
                            i.putExtra("iot_edit_share_comment_channel","share");
                            i.putExtra("iot_edit_share_comment_id",String.valueOf(entity.ID));
                            i.putExtra("iot_edit_share_comment_pid","0");
                            v.getContext().startActivity(i);
                        }
                    });
                }

                // Toggling the like goes through the manager. On a non-null response, the count
                // and checked state are re-read from the manager rather than taken from the
                // response.
                item.ups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Check.needLogin())return;
                        mangager.reserseUp(entity.ID, new Subscriber<IOTShareup>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Show.msg(Application.getApplication(),"异常错误");
                            }

                            @Override
                            public void onNext(IOTShareup iotShareup) {
                                if(Check.notNull(iotShareup))
                                    notifyShareChange(item.ups,entity.ID);
                            }
                        });
                    }

                });
            }
        }
        /**
         * Shows the like count as text and whether the current user liked, both read from the
         * manager for the given ID.
         */
        private void notifyShareChange(CheckedTextView ups,int id) {
            ups.setText("赞 (" + mangager.getUpsNumber(id) + ")");
            ups.setChecked(mangager.isUp(id));
        }
        /**
         * Posts a sub-comment under the manager's fid. On success it appends the returned comment
         * to the entity's list, creating the list on first use, and rebinds that row. It also
         * bumps the manager's reply count and closes the dialog. On error or a null result, the
         * dialog stays open so the text is not lost.
         */
        private void postSubComment(final int position, final SharemsgEntity entity,String PID,String Reuser,String ReUID,String content) {
            Domain.getInstance().addShareReplySub(String.valueOf(mangager.getFid()), PID, content, Reuser, ReUID, new Subscriber<SharemsgEntity.SubComment>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    Show.msg(Application.getApplication(),"异常错误");
                }

                @Override
                public void onNext(SharemsgEntity.SubComment subComment) {
                    if(Check.notNull(subComment)){
                        Show.msg(Application.getApplication(),"评论成功");
                        if(entity.subcomments == null)entity.subcomments = new ArrayList<SharemsgEntity.SubComment>();
                        entity.subcomments.add(subComment);
                        notifyItemChanged(position);
                        mangager.increseComment(entity.ID);
                        editFragment.dismiss();
                    }else{
                        Show.msg(Application.getApplication(),"无法连接至服务器");
                    }
                }
            });
        }

        /**
         * Returns the flag cached in setShareMangager, not a live read from the manager.
         */
        public boolean isHelp() {
            return isHelp;
        }
    }

    /**
     * Row model plus converter. An instance with a manager set is used as a factory, and each
     * entity it creates inherits that manager and reports counts into it.
     */
    public static class SharemsgEntity implements RefreshFragment.TypeConvert<SharemsgEntity,IOTShareReply.ShareMainComment>{
        public Uri uimage;
        public String username;
        public String helpnumer;
        public String addtime;
        public String[] pics;
        public String msg;
        public int ID;
        public long UID;

        /**
         * Null when the reply has no nested data; onBindViewHolder treats null and empty alike.
         */
        public List<SubComment> subcomments;
        public static class SubComment implements RefreshFragment.TypeConvert<SubComment,IOTShareReply.ShareSubComment>{
            public long ID;
            public long userid;
            public String username;
            public long reuserid;
            public long PID;
            public String reuser;
            public String message;

            @Override
            public SubComment create(IOTShareReply.ShareSubComment shareSubComment) {
                if(Check.notNull(shareSubComment)){
                    SubComment comment = new SubComment();
                    comment.message = shareSubComment.getMsg();
                    comment.username = shareSubComment.getUNickName();
                    comment.reuser = shareSubComment.getReUser();
                    comment.userid = shareSubComment.getUID();
                    comment.reuserid = shareSubComment.getReUID();
                    comment.ID = shareSubComment.getID();
                    comment.PID = shareSubComment.getPID();
                    return comment;
                }
                return null;

            }
        }

        /**
         * Shared manager that create() passes on and fills with per-reply state; when null,
         * create() still builds entities but records no counts or resolve state.
         */
        ShareMessageManager manager = null;

        public void setShareMsgManager(ShareMessageManager manager){
            this.manager = manager;
        }

        @Override
        public SharemsgEntity create(IOTShareReply.ShareMainComment share) {
            // Returns null for a missing reply, so callers must handle null items.
            if(!Check.notNull(share))return null;
            SharemsgEntity entity = new SharemsgEntity();
            entity.setShareMsgManager(manager);
            entity.uimage = ValueFormat.getHeaderImage(share.getUImg());
            entity.username = share.getUNickName();
            entity.helpnumer = share.getHelpNum();
            entity.addtime = DateFormat.getShareTime(share.getAddTime());
            entity.pics = ValueFormat.getPics(share.getRePicPath());
            entity.UID = share.getUID();
            entity.ID = (int) share.getID();
            entity.msg = share.getMsg();
            //求助成功回复可以更改模式为已经解决
            if(share.getDisRumour()!=0 && Check.notNull(manager)){
                manager.setResolve((int)share.getID());
            }

            //解析二级求助内容
            SubComment subconvert = new SubComment();
            if(!Check.isEmpty(share.getData())) {
                entity.subcomments = new ArrayList<>();
                for (IOTShareReply.ShareSubComment sub : share.getData()) {
                    SubComment subComment = subconvert.create(sub);
                    if (Check.notNull(subComment))
                        entity.subcomments.add(subComment);
                }
            }
            //检测分享点赞数量
            if(Check.notNull(manager)) {
                // Seeds the manager so bind-time labels work. The like count comes from the
                // server, and the reply count is the number of parsed sub-comments, which counts
                // nulls skipped.
                manager.setUp((int)share.getID(),share.getZanNum());
                manager.setCommentsNumber((int)share.getID(), ValueFormat.getCount(entity.subcomments));
            }



            return entity;
        }

    }


    /**
     * Holds a reply row's views. The picture grid sits behind a ViewStub and is created only when
     * a row first has pictures.
     */
    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bottom;
        TextView comments;
        CheckedTextView ups;
        TextView time;
        View viewspilit;
        ViewStub vsnighimage;
        NighImageView nighImageView;
        TextView description;
        TextView username;
        SimpleDraweeView image;
        CheckedTextView tvsharestate;
        TextView level;
        SubCommentView scvcomments;
        public ShareViewHolder(View itemView) {
            super(itemView);
            bottom = (LinearLayout) itemView.findViewById(R.id.bottom);
            comments = (TextView) itemView.findViewById(R.id.comments);
            ups = (CheckedTextView) itemView.findViewById(R.id.ups);
            time = (TextView) itemView.findViewById(R.id.time);
            viewspilit = itemView.findViewById(R.id.viewspilit);
            vsnighimage = (ViewStub) itemView.findViewById(R.id.vsnighimage);
            description = (TextView) itemView.findViewById(R.id.description);
            tvsharestate = (CheckedTextView) itemView.findViewById(R.id.tvsharestate);
            username = (TextView) itemView.findViewById(R.id.username);
            level = (TextView) itemView.findViewById(R.id.level);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            scvcomments = (SubCommentView) itemView.findViewById(R.id.scvcomments);
        }

        /**
         * Hides the status label entirely outside help mode, so the resolve texts set during
         * binding are invisible there.
         */
        public void setHelp(boolean isHelp){
            tvsharestate.setVisibility(isHelp?View.VISIBLE:View.GONE);
        }
        /**
         * A ViewStub can be inflated only once, so the grid is kept in nighImageView after the
         * first inflate and reused. Rows without pictures just hide it.
         */
        public void setImages(String[] pics) {
            boolean haspic = pics != null&&pics.length>0;
            if(haspic){
                if(!Check.notNull(nighImageView)){
                    nighImageView = (NighImageView)vsnighimage.inflate().findViewById(R.id.nivpics);
                    nighImageView.setEditMode(false);
                }

                nighImageView.setVisibility(View.VISIBLE);
                nighImageView.setTotalImages(pics);
            }
            else if(Check.notNull(nighImageView)){
                nighImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-static so it can read the fragment's post and root entity. It passes ShareOwnerID and
     * sharemsg's ID as separate arguments, though both hold the same value.
     */
    public class SharemsgRefresh extends BaseRefresher<IOTShareReply.ShareMainComment,SharemsgEntity, ShareViewHolder,RefreshFragment.ItemWrapper<SharemsgEntity>,ShareDetailAdapter>{

        @Override
        public void request(IDomain iDomain, int page, int size, Map mapper, final Subscriber<RefreshFragment.ItemWrapper<SharemsgEntity>> handle) {
            // Only page 1 gets the wrapping subscriber that prepends the root. For example, a
            // first page of 10 replies becomes 11 items with the post at index 0, and page 2 is
            // passed through untouched.
            if(page == 1)
            {
                Domain.getInstance().getShareReply(ShareOwnerID,String.valueOf(sharemsg.getID()), page, size, new Subscriber<RefreshFragment.ItemWrapper<SharemsgEntity>>() {
                    @Override
                    public void onCompleted() {
                        handle.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handle.onError(throwable);
                    }

                    @Override
                    public void onNext(ItemWrapper<SharemsgEntity> sharemsgEntityItemWrapper) {
                        // The root is inserted only when both the wrapper and its list are
                        // non-null; the wrapper is forwarded either way.
                        if(Check.notNull(sharemsgEntityItemWrapper,sharemsgEntityItemWrapper.datas))
                            sharemsgEntityItemWrapper.datas .add(0,root);
                        handle.onNext(sharemsgEntityItemWrapper);
                    }
                });
            }else{
                Domain.getInstance().getShareReply(ShareOwnerID,String.valueOf(sharemsg.getID()), page, size, handle);
            }
        }

    }
}
