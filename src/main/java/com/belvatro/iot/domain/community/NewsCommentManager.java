/*
 * Tracks comment and like state for one news item, whose id is set through setFid, and sends new
 * comments to the server through Domain. Adding a comment takes two steps: a request method sets
 * the @-username on the registered EditCommentParam and hands it a callback, and when that
 * callback receives the typed text, the matching handle method posts it. On success it converts
 * the returned comment for the fragment and raises a per-id count in commentsnumber. Like state
 * lives in upqueue (liked or not) and ups (counts), both keyed by id. Until setFid is called,
 * posts use fid 0, and without setCommentEditResult the request methods do nothing.
 */
package com.belvatro.iot.domain.community;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.presenter.page.NewsCommentsFragment;
import com.belvatro.iot.repository.network.IOTCommentList;
import com.belvatro.iot.repository.network.IOTShareup;

import rx.Subscriber;
import rx.functions.Action1;

public class NewsCommentManager {
    /**
     * Total comment count for the item; only increaseNumber reports a change to commentsAction,
     * while setNumber stays silent.
     */
    int number=0;
    Action1<String> commentsAction=null;
    EditCommentParam commentEditResult=null;
    int fid;
    NewsCommentsFragment.NewsMainComment maincomvert
            =new NewsCommentsFragment.NewsMainComment();
    NewsCommentsFragment.NewsSubComment subconvert
            =new NewsCommentsFragment.NewsSubComment();
    /**
     * Comment counts per id. Main comments are counted under fid, and replies under the id of
     * their main comment.
     */
    SparseIntArray commentsnumber=new SparseIntArray(4);
    /**
     * Whether the current user has liked each id; ups holds the matching like counts.
     */
    SparseBooleanArray upqueue=new SparseBooleanArray(4);
    SparseIntArray ups=new SparseIntArray(4);
    //评论更新
    public void setCommentsAction(Action1<String> commentsAction){
        this.commentsAction=commentsAction;
    }
    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
        return;
    }
    public void increaseNumber() {
        number++;
        if(Check.notNull(commentsAction)){
            // The listener receives the new total as text, so going from 4 to 5 sends "5".
            commentsAction.call(String.valueOf(number));
        }
        return;
    }
    private void cloaseEdit(){
        if(Check.notNull(commentEditResult)){
            // Tells the editor the server call has completed; skipped when no editor is
            // registered.
            commentEditResult.oncomplete();
        }
        return;
    }
    //添加评论
    public static abstract class EditCommentParam implements Action1<Action1<String>>{
        String atUsername;

        public String getAtUsername() {
            return atUsername;
        }

        public void setAtUsername(String atUsername) {
            this.atUsername = atUsername;
        }
        public void setParams(String username){
            atUsername=username;
            return;
        }
        public void oncomplete(){}
    }

    public void setCommentEditResult(EditCommentParam param){
        commentEditResult=param;
    }

    public void requestAddMainComment(Action1<NewsCommentsFragment.NewsMainComment> handle){
        // With no editor registered nothing happens, and handle is never called.
        if(Check.notNull(commentEditResult)){
            // Cleared so that a previous reply target does not carry over into a main comment.
            commentEditResult.setAtUsername("");
            commentEditResult.call(new Action1<String>() {
                    @Override
                    public void call(String msg) {
                        handleAddMainComment(msg,handle);
                    }
                });
        }
        return;
    }
    public void handleAddMainComment(String msg,
                               final Action1<NewsCommentsFragment.NewsMainComment> handle){
           String FID=String.valueOf(fid);
        // Parent id "0" posts a top-level comment. An error or a null result hands null to handle,
        // and only onCompleted closes the editor, so an error leaves it open.
        Domain.getInstance().addComment("0","art",FID,msg,"", new Subscriber<IOTCommentList.Comment>() {
               @Override
               public void onCompleted() {
                   cloaseEdit();
                   return;
               }

               @Override
               public void onError(Throwable e) {
                   handle.call(null);
                   return;
               }

               @Override
               public void onNext(IOTCommentList.Comment data) {
                   if(Check.notNull(data)){
                       handle.call(maincomvert.create(data));
                       // Counted under fid, the item id, because this comment has no parent
                       // comment.
                       increaseCommentsNumber(fid);
                   }else{
                       handle.call(null);
                   }
                   return;
               }
           });
        return;
    }


    public void requestAddSubComment(final NewsCommentsFragment.NewsMainComment mainComment,
                                     final Action1<NewsCommentsFragment.NewsSubComment> handle){
        if(Check.notNull(commentEditResult)){
            // Addresses the reply to the author of the main comment.
            commentEditResult.setAtUsername(mainComment.username);
            commentEditResult.call(new Action1<String>() {
                @Override
                public void call(String msg) {
                        handAddSubComment(mainComment,msg,handle);
                }

            });
        }
        return;
    }

    public void handAddSubComment(final NewsCommentsFragment.NewsMainComment target, String msg,
            final Action1<NewsCommentsFragment.NewsSubComment> handle) {
        String FID=String.valueOf(fid);
        final int id=target.id;
        // The parent sent to the server is the main comment's id, and on success its reply count
        // in commentsnumber rises by one.
        Domain.getInstance().addComment(String.valueOf(target.id),"art",FID,msg,"",
                new Subscriber<IOTCommentList.Comment>() {
                    @Override
                    public void onCompleted() {
                        cloaseEdit();
                        return;
                    }

                    @Override
                    public void onError(Throwable e) {
                        handle.call(null);
                        return;
                    }

                    @Override
                    public void onNext(IOTCommentList.Comment data) {
                        if(Check.notNull(data)){
                            handle.call(subconvert.create(data));
                            increaseCommentsNumber(id);
                        }else{
                            handle.call(null);
                        }
                        return;
                    }
                });
        return;
    }


    /**
     * Overload for replying to a reply. The editor addresses the sub comment's author, but the
     * count goes to the enclosing main comment.
     */
    public void requestAddSubComment(final NewsCommentsFragment.NewsMainComment main,
                                     final NewsCommentsFragment.NewsSubComment subComment,
                                     final Action1<NewsCommentsFragment.NewsSubComment> handle){
        if(Check.notNull(commentEditResult)){
            commentEditResult.setAtUsername(subComment.username);
            commentEditResult.call(new Action1<String>() {
                @Override
                public void call(String msg) {
                    handAddSubComment(main,subComment,msg,handle);
                }

            });
        }
        return;
    }

    public void handAddSubComment(final NewsCommentsFragment.NewsMainComment main,
            final NewsCommentsFragment.NewsSubComment target,
            String msg, final Action1<NewsCommentsFragment.NewsSubComment> handle) {
        String FID=String.valueOf(fid);
        final int id=target.id;
        final int group=main.id;
        // The parent sent to the server is the sub comment's id, yet the count rises under group,
        // the main comment's id. For a reply to sub comment 12 under main comment 7, the count for
        // 7 goes up.
        Domain.getInstance().addComment(String.valueOf(target.id),"art",FID,msg,"", new Subscriber<IOTCommentList.Comment>() {
            @Override
            public void onCompleted() {
                cloaseEdit();
                return;
            }

            @Override
            public void onError(Throwable e) {
                handle.call(null);
                return;
            }

            @Override
            public void onNext(IOTCommentList.Comment data) {
                if(Check.notNull(data)){
                    handle.call(subconvert.create(data));
                    increaseCommentsNumber(group);
                }else{
                    handle.call(null);
                }
                return;
            }
        });
        return;
    }

    public void setCommentsNumber(int id,int number){
        commentsnumber.put(id,number);
        return;
    }

    public int getCommentsNumber(int id){
        return commentsnumber.get(id,0);
    }

    public void increaseCommentsNumber(int id){
        // Missing ids start at 0, so the first increase stores 1.
        commentsnumber.put(id,getCommentsNumber(id)+1);
        return;
    }

    public void setFid(int fid){
        this.fid=fid;
    }

    public void setUpNumber(int id,boolean isup){
        // Only a change of state touches the count. Liking id 9 when it has 3 likes stores 4, and
        // a repeated like leaves it at 4.
        if(isup!=upqueue.get(id,false)){
            ups.put(id,getUps(id)+(isup?1:-1));
            upqueue.put(id,isup);
        }
        return;
    }

    public void setUp(int id,boolean isup){
        // Unlike setUpNumber, this sets the flag and leaves ups unchanged.
        upqueue.put(id,isup);
        return;
    }

    public boolean isUp(int id){
        return upqueue.get(id,false);
    }

    public int getUps(int id){
        return ups.get(id,0);
    }

    public void setUp(int id,int number){
        ups.put(id,number);
        return;
    }

    public void reverseUp(int newsID,Subscriber<IOTShareup> handle){
        // Requests the opposite of the local like state. The local flag and count change only if
        // the caller later calls setUpNumber or setUp.
        executeUp(newsID,!isUp(newsID),handle);
    }
    public void executeUp(final int id, final boolean isup,final Subscriber<IOTShareup> handle){
        // fid identifies the news item and id the liked target; both go to Domain.setNewsUp.
        Domain.getInstance().setNewsUp(fid,id,isup,handle);
    }

    public boolean canOperation(){
        return false;
    }
}
