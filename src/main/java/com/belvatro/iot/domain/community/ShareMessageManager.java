/*
 * Holds per-id like, comment and resolved-answer state for one shared post, whose id is set
 * through setFid, and forwards like and resolve requests to Domain. Local state sits in sparse
 * arrays keyed by comment id and changes only through the setters, never through executeUp or
 * executeResolve, so callers update it after the server answers. colid decides whether the post
 * counts as a help request, and enable is what canOperation reports.
 */
package com.belvatro.iot.domain.community;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.presenter.page.ShareDetailsFragment;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.IOTShareup;

import rx.Subscriber;
import rx.functions.Action1;

public class ShareMessageManager {
    Action1<ShareDetailsFragment.SharemsgEntity> postMainAction;
    SparseBooleanArray upqueue=new SparseBooleanArray(4);
    SparseIntArray upnumber=new SparseIntArray(4);
    SparseIntArray comments =new SparseIntArray(4);
    SparseBooleanArray resolves=new SparseBooleanArray(2);
    boolean resolve=false;
    /**
     * Column id; setIsHelp(int) treats 102 as a help post, and the default 101 as not.
     */
    int colid=101;
    boolean isHelp=false;
    int fid=0;
    boolean enable=false;

    public void executeUp(int id, boolean isUp, Subscriber<IOTShareup> handle) {
        Domain.getInstance().setShareUp(fid,id, isUp,handle);
        return;
    }

    public void executeResolve(int shareMainCommentID, Subscriber<IOTRespone> handle) {
        Domain.getInstance().setAnswerAsResolved(fid,shareMainCommentID,handle);
    }

    public void setPostMainCommentAction(Action1<ShareDetailsFragment.SharemsgEntity> action){
        this.postMainAction=action;
    }

    public Action1<ShareDetailsFragment.SharemsgEntity> getPostMainAction() {
        return postMainAction;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void increseComment(int id){
        setCommentsNumber(id,getCommentsNumber(id)+1);
    }

    public int getUpsNumber(int id){
        return upnumber.get(id,0);
    }

    public boolean isUp(int id){
        return upqueue.get(id,false);
    }

    public void setUp(int id,boolean isUp){
        // Counts move only on a change. Id 5 with 3 likes becomes 4 when liked, and liking it
        // again leaves 4.
        if(isUp!=isUp(id)){
            upqueue.put(id,isUp);
            upnumber.put(id,upnumber.get(id,0)+(isUp?1:-1));
        }
    }

    public void initUpsState(int id,boolean isUp){
        upqueue.put(id,isUp);
    }

    /**
     * Requests the opposite of the local flag; the flag itself is not flipped here.
     */
    public void reserseUp(int id,Subscriber<IOTShareup> handle){executeUp(id,!isUp(id),handle);}

    public void cleanUps(){
        // Clears the liked flags only; the counts in upnumber remain.
        upqueue.clear();
        return;
    }

    public void setUp(int id,int upsNumber){
        upnumber.put(id,upsNumber);
        return;
    }

    public void setCommentsNumber(int id,int number){
        comments.put(id,number);
    }

    public int getCommentsNumber(int id){
        return comments.get(id,0);
    }

    public void addOneComment(int id){
        comments.put(id,comments.get(id,0)+1);
        return;
    }

    public void setResolve(boolean resolve){
        this.resolve=resolve;
    }

    public boolean isResolve(){
        return resolve;
    }
    public boolean isResolveAnswer(int id){
        return resolves.get(id,false);
    }
    public void setResolve(int id){
        // Marking any answer resolved also marks the whole post resolved. setResolve(boolean) can
        // clear the post flag, but it leaves the per-answer marks in place.
        resolves.put(id,true);
        resolve=true;
    }
    public void setIsHelp(int colid){
        this.colid =colid;
        setIsHelp(this.colid==102);
    }
    public void setIsHelp(boolean isHelp){
        this.isHelp=isHelp;
    }
    public boolean isHelp(){
        return isHelp;
    }
    public boolean canOperation(){
        return enable;
    }
    public void setOperationAble(boolean enable){
        this.enable=enable;
    }
}
