/*
 * Lets the user write a share post or, when launched with SHARE_EDITOR_COMMENT set, a reply, using
 * text, emoji and pictures. Each picture from the context menu or a camera result goes through
 * addImage, which starts an upload and shows the picture. Upload results are kept in the static
 * path-to-URL map, failedtryset and workset, and refreshProcessState turns those three into the
 * in-process flag. The commit button runs releaseData, which posts through Domain only when no
 * upload is pending or failed, and otherwise re-sends unsent pictures. A successful share opens
 * ShareDetailsActivity, a successful reply feeds the share manager's post-main action, and both
 * then finish.
 */
package com.belvatro.iot.presenter.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.ResultHelper;
import com.belvatro.iot.Utils.SelectImageHelper;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.presenter.modle.widget.EmojiEdiTextView;
import com.belvatro.iot.presenter.modle.widget.NighImageView;
import com.belvatro.iot.repository.network.IOTSharemsg;
import com.belvatro.iot.repository.network.IOTUploadImage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * 跳转至分享详情页
 * 分享编辑 包括 文本编辑   图片编辑  表情编辑
 */
public class ShareEditorActivity extends BaseDetailsActivity implements EmojiconsFragment.OnEmojiconBackspaceClickedListener,EmojiconGridFragment.OnEmojiconClickedListener,EmojiEdiTextView.EditTextBackEventListener{

    /**
     * Boolean intent extra; when true the screen edits a reply instead of a share.
     */
    public static final String SHARE_EDITOR_COMMENT = "iot_edit_share_comment";
    /**
     * Share metadata passed unchanged to postShare alongside the typed text.
     */
    String ShareUrl;
    String ShareChannel;
    String ShareFID;
    String  shareContent;
    String  shareContentImage;
    /**
     * 跳转到回复的时候添加如下argument
     */
    public static  final  String SHARE_EDITOR_COMMENT_ID  = "iot_edit_share_comment_id";
    public static  final  String SHARE_EDITOR_COMMENT_PID = "iot_edit_share_comment_pid";
    public static  final  String SHARE_EDITOR_COMMENT_FID = "iot_edit_share_comment_fid";
    public static  final  String SHARE_EDITOR_COMMENT_CHANNEL = "iot_edit_share_comment_channel";

    /**
     * Read once in onCreate before initViews and setupViews, which both branch on it to hide
     * share-only views and pick hint texts.
     */
    boolean isComment = false;
    String commentID;
    String commentPID;
    /**
     * commitComment passes this to addShareReplyMain and uses it as the key for the share manager
     * lookup.
     */
    String comentFID;
    String commenChannel;
    private CheckedTextView tvselectimage;
    private CheckedTextView umeng_comm_emoji;
    private TextView tvcommit;
    private TextView tvpreview;

    /**
     * Shown only for shares; its checked state picks the column ID "102" rather than "101" in
     * commit.
     */
    private CheckBox ctvishelp;

    private LinearLayout llsharegroup;
    private TextView tvsharetitle;
    private ImageView ivimage;

    private NighImageView nivpics;
    private View llcontainer;
    private EmojiEdiTextView etcontent;
    private EmojiconsFragment emoji;
    private TextView tvhint;
    private View flparent;
    ResultHelper resultHelper;
    SelectImageHelper selectImageHelper;
    /**
     * Paths whose last upload failed or was answered unsuccessfully. refreshProcessState keeps
     * the in-process state on while any shown image is in this set.
     */
    Set<String> failedtryset = new HashSet<String>();
    /**
     * Paths whose upload has started but has not yet completed or errored; they keep the
     * in-process state on and are excluded from retries.
     */
    Set<String> workset = new HashSet<>();
    /**
     * Local image path to uploaded URL. Being static, it outlives this activity, so a path
     * uploaded in an earlier editor session is not uploaded again; commit and commitComment hand
     * it to nivpics to build the picture list.
     */
    static Map<String ,String>   map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base activity is
        // created.
        setSupportMenu(false);
        super.onCreate(savedInstanceState);
        // resultHelper is built first because selectImageHelper is given it; onActivityResult
        // later asks resultHelper to decode picker and camera results.
        resultHelper = new ResultHelper(this);
        selectImageHelper =new SelectImageHelper(this, resultHelper);
        isComment = getIntent().getBooleanExtra(SHARE_EDITOR_COMMENT, false);
        if (isComment){
            commentID = getIntent().getStringExtra(SHARE_EDITOR_COMMENT_ID);
            commentPID = getIntent().getStringExtra(SHARE_EDITOR_COMMENT_PID);
            comentFID = getIntent().getStringExtra(SHARE_EDITOR_COMMENT_FID);
            commenChannel = getIntent().getStringExtra(SHARE_EDITOR_COMMENT_CHANNEL);
        }

        // initViews finds the views and must run before setupViews, which attaches listeners to
        // them.
        initViews();
        setupViews();
    }

    void initViews() {
        // The editor layout sits in a ViewStub, and a ViewStub can be inflated only once, so
        // initViews must run only once per activity.
        ViewStub vsshareedit = (ViewStub) findViewById(R.id.vsshareedit);
        View v = vsshareedit.inflate();
        tvcommit = (TextView) v.findViewById(R.id.tvcommit);
        tvpreview= (TextView) v.findViewById(R.id.tvpreview);
        ctvishelp = (CheckBox) v.findViewById(R.id.ctvishelp);
        llsharegroup = (LinearLayout) v.findViewById(R.id.llsharegroup);
        tvsharetitle = (TextView) v.findViewById(R.id.tvsharetitle);
        ivimage = ( ImageView ) v.findViewById(R.id.ivimage);
        nivpics = (NighImageView) v.findViewById(R.id.nivpics);
        tvselectimage= (CheckedTextView) v.findViewById(R.id.tvselectimage);
        llcontainer= v.findViewById(R.id.llcontainer);
        etcontent = (EmojiEdiTextView) v.findViewById(R.id.etcontent);
        flparent = v.findViewById(R.id.flparent);
        tvhint = (TextView) v.findViewById(R.id.tvhint);
        umeng_comm_emoji = (CheckedTextView) v.findViewById(R.id.umeng_comm_emoji);


        // The menu for the picture button is built and handled by selectImageHelper through
        // onCreateContextMenu and onContextItemSelected.
        selectImageHelper.registerForContextMenu(tvselectimage);
        if (isComment){
            llsharegroup.setVisibility(View.GONE);
            ctvishelp.setVisibility(View.GONE);
            tvhint.setText("请输入回复内容:");
            toolbar.setTitle("回复");
            getSupportActionBar().setTitle("回复");
        }else{
            tvhint.setText("请输入分享内容:");
            getSupportActionBar().setTitle("分享编辑");
        }
        // The emoji panel starts hidden before any fragment exists, so this call only hides the
        // container.
        showEmoji(false);
    }

    @Override
    public boolean onClickBack() {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        selectImageHelper.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // selectImageHelper handles its own items first; anything it returns false for falls
        // through to the default handling.
        return selectImageHelper.onContextItemSelected(item)?true:super.onContextItemSelected(item );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null, successful result is handled here: a capture yields one path and a
        // selection yields a list. A successful result of any other type is dropped, while
        // failures and unknown request codes go to super.
        ResultHelper.IResultListener listener = resultHelper.onActivityResult(requestCode, resultCode, data);
        if (Check.notNull(listener) && listener.isSuccess()){
            if (listener instanceof ResultHelper.CaptureImageHandle){
                addImage(((ResultHelper.CaptureImageHandle) listener).getCaptureImagePath());
            }else if (listener instanceof  ResultHelper.SelectImageHandle) {
                addImage(((ResultHelper.SelectImageHandle) listener).getImages());
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private  void addImage(List<String>  paths){
        // An empty or null selection adds nothing.
        if (!Check.isEmpty(paths)){
            for (String path:paths){
                addImage(path);
            }
        }
    }
    /**
     * 异步压缩和上传图片  并记录上传的结果和状态
     * @param path
     */
    private void compressAndUploadImage(final String path){
        // Skips paths that already hold a URL in the static map, so re-adding or retrying an
        // uploaded picture sends no request. Otherwise the path enters workset and the in-process
        // flag goes on before the async upload starts.
        if (Check.isEmpty(map.get(path))){
            workset.add(path);
            showinProcess(true);
            Domain.getInstance().uploadImageToServer(path, new Subscriber<IOTUploadImage>() {
                @Override
                public void onCompleted() {
                    // Completion and error both remove the path from workset and recompute the
                    // flag, after onNext has recorded success or failure. For example, a.jpg gets
                    // a URL in onNext, onCompleted removes it, and if no other shown picture is
                    // pending or failed the flag clears.
                    workset.remove(path);
                    refreshProcessState();
                }

                @Override
                public void onError(Throwable e) {
                    Show.msg(getApplicationContext(),"异常错误");
                    // A thrown upload error counts as a failure, so refreshProcessState keeps the
                    // flag on and the next commit retries this path.
                    failedtryset.add(path);
                    workset.remove(path);
                    refreshProcessState();

                }

                @Override
                public void onNext(IOTUploadImage iotUploadImage) {
                // A null or unsuccessful response is also a failure; only a success stores the URL
                // and clears any earlier failure of this path.
                if (Check.notNull( iotUploadImage) && iotUploadImage.isSuccess() ){
                    map.put(path, iotUploadImage.getUrl());
                    failedtryset.remove(path);
                    Log.d("IotDebug","get url = "+iotUploadImage.getUrl() );
                }else{
                    Show.msg(getApplicationContext(), "网络异常");
                    failedtryset.add(path);
                }
                }
            });
        }
    }

    /**
     * 异步上传图片(成功后记录云端的图片路径), 并将图片添加到NighImageView中
     * @param path
     */
    private    void addImage(String  path){
    // The upload starts before the picture is shown; nivpics holds the local path, and the URL is
    // joined through the map at commit time.
    compressAndUploadImage(path);
    nivpics.addOneImage( path);
    }

    private  void showEmoji( boolean  show){
        if (show){
            llcontainer.setVisibility(View.VISIBLE);
            // The emoji fragment is created once and placed in flcontainer; later calls only show
            // or hide it.
            if (!Check.notNull(emoji)){
                emoji = EmojiconsFragment.newInstance(false);
                getSupportFragmentManager().beginTransaction().replace(R.id.flcontainer, emoji).commit();
            }
            getSupportFragmentManager().beginTransaction().show(emoji).commit();
        }else{
            llcontainer.setVisibility(View.GONE);
            // Before the first show there is no fragment to hide, so only the container visibility
            // changes.
            if (Check.notNull(emoji)){
                getSupportFragmentManager().beginTransaction().hide(emoji).commit();
            }
        }
    }


    public void setupViews() {
        umeng_comm_emoji.setChecked(false);
        umeng_comm_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check state is flipped first and then drives the panel, so button and panel
                // stay in step.
                umeng_comm_emoji.setChecked( !umeng_comm_emoji.isChecked() );
                showEmoji(umeng_comm_emoji.isChecked());
            }
        });
        if (isComment) {
            etcontent.setHint("请输入评论,字数不少于2个");
        }else{
            etcontent.setHint("请输入分享");
        }
        tvselectimage.setChecked(false);
        tvselectimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvselectimage.setChecked(true);
                // getImagesLimit gives how many more pictures nivpics accepts. With room left,
                // that count caps the picker and a simulated long press reaches the context menu;
                // otherwise the user is told the maximum.
                int count = nivpics.getImagesLimit();
                if (count>0){
                    selectImageHelper.setLimit(count);
                    v.performLongClick();
                }else{
                    Show.msg("最多上传9张图片");
                }

            }
        });

        tvcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseData();
            }
        });
    }


    private  void releaseData(){
        // Nothing is posted while Check.needLogin() returns true.
        if (!Check.needLogin()) {
            // Pictures taken out since the last upload answer no longer hold the post back.
            refreshProcessState();
            if (isComment) {
                commitComment();
            } else {
                commit();
            }
        }
    }




    /**
     * Walks every shown image. A path that already has a URL is first dropped from failedtryset,
     * so only failed paths still lacking a URL, and paths still uploading, keep the in-process
     * state. It stops at the first one.
     */
    private  void refreshProcessState(){
        List<String> waitting = nivpics.getTotalImagesArray();
        for(String filepath:waitting){
            if (!Check.isEmpty(map.get(filepath))){
                if (failedtryset.contains(filepath)){
                    failedtryset.remove(filepath);
                }
            }
            // For example, with pictures a and b, where a has a URL and b is in failedtryset
            // without one, a passes and b turns the flag on. With no shown picture pending, the
            // flag goes off even if failedtryset still holds paths of removed pictures.
            if (failedtryset.contains(filepath) || workset.contains(filepath)){
                showinProcess(true);
                return;
            }
        }
        showinProcess(false);
    }

    /**
     * 重试上传失败的图片
     */
    private void retryUploadImage(){
        // Retries every shown picture not currently uploading; compressAndUploadImage skips those
        // already holding a URL, so only failed or unfinished uploads are sent again.
        List<String> waitting = nivpics.getTotalImagesArray();
            waitting.removeAll(workset);
            for(String filepath:waitting){
            // Empty paths and the literal "empty" entry are not uploaded.
            if (!Check.isEmpty(filepath) && !"empty".equals(filepath)){
             compressAndUploadImage(filepath);
            }
            }
    }

    /**
     *提交回复   注意回复字数必须大于2个
     */

    private void commitComment(){
        String  content =  etcontent.getText().toString();
        int inmagecount = nivpics.getImagesCount();
        // A reply needs at least two characters of text; unlike commit, pictures alone are not
        // enough.
        if (content.length()<2){
            Show.msg(this, "至少包含图片或者文字数量大于2个");
        }else{
            // While an upload is pending or failed nothing is posted: unsent pictures are retried
            // and the user has to press commit again.
            if ( isinProcess() ){
                Show.msg(this, "正在提交图片...请稍候");
                retryUploadImage();
            }else {
                // Built from the shown pictures joined with the uploaded URLs in map.
                String pics =  nivpics.getTotlaImages(map);
                Domain.getInstance().addShareReplyMain(comentFID, content, "", pics, new Subscriber<ShareDetailsFragment.SharemsgEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors show the exception message and keep the editor open, so the reply
                        // can be sent again.
                        Show.msg( getApplicationContext(),e.getMessage());
                    }

                    @Override
                    public void onNext(ShareDetailsFragment.SharemsgEntity sharemsgEntity) {
                        if (Check.notNull(sharemsgEntity)){
                            // The share manager is looked up through ValueFormat.get(comentFID,
                            // 0). Its post-main action, when set, receives the new reply before
                            // the editor closes, and the activity finishes only on a non-null
                            // reply.
                            Action1<ShareDetailsFragment.SharemsgEntity> action =
                                    Domain.getInstance().requestShareManager(
                                            ValueFormat.get(comentFID, 0)).
                                            getPostMainAction();
                            if (Check.notNull(action)){
                                action.call(sharemsgEntity);
                            }
                            /**
                             * 提交完成后   关闭窗体
                             */
                            finish();
                        }
                    }
                });
            }
        }
    }



    private void commit() {
        String  content =  etcontent.getText().toString();
        int inmagecount = nivpics.getImagesCount();
        // A share may be text only (two or more characters) or pictures only. For example, one
        // picture with empty text passes, while no picture with one character does not.
        if (inmagecount==0 && content.length()<2){
            Show.msg(this, "至少包含图片或者文字数量大于2个");
        }else{
            if ( isinProcess() ){
                Show.msg(this, "正在提交图片...请稍候");
                retryUploadImage();
            }else {
                String colID = ctvishelp.isChecked() ? "102" : "101";
                IDomain iDomain = Domain.getInstance();
                String pics =  nivpics.getTotlaImages(map);
                // The typed text is passed twice, in the third and the eighth argument.
                iDomain.postShare(colID, pics, content, shareContent, shareContentImage, content, ShareUrl, ShareChannel, ShareFID, new Subscriber<IOTSharemsg>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Show.msg( getApplicationContext(),  e.getMessage());
                    }

                    @Override
                    public void onNext(IOTSharemsg iotSharemsg) {
                        // Success needs a non-null response with data and a success flag; anything
                        // else shows a connection message and leaves the editor open.
                        if (Check.notNull(iotSharemsg, iotSharemsg.getData()) &&iotSharemsg.isSuccess() ){
                            commitFinish(iotSharemsg);
                        }else{
                            Show.msg(getApplicationContext(), "无法连接至服务器");
                        }

                    }
                });
            }
        }
    }

    private void commitFinish(IOTSharemsg iotSharemsg) {
        Intent  intent = new Intent();
        intent.setClass(this, ShareDetailsActivity.class);
        // ShareDetailsActivity receives both the new message ID as a string and the message
        // entity, and this editor then finishes.
        intent.putExtra("iot_share_msg_id", String.valueOf(iotSharemsg.getData().getID()));
        intent.putExtra("iot_share_msg_entity", iotSharemsg.getData());
        startActivity(intent);
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji backspace and emoji taps edit etcontent directly through the library helpers.
        EmojiconsFragment.backspace(etcontent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(etcontent, emojicon);
    }
}
