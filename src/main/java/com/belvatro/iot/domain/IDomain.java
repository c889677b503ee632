/*
 * Declares the domain-layer contract the app's screens use for login state, profile edits,
 * comments, shares, news, messages, statistics and search history. Most operations are
 * asynchronous: they take an RxJava Subscriber, or for getArea an Action1, and hand back a network
 * result type or a page wrapper. Paged list queries take page and size and emit
 * RefreshFragment.ItemWrapper values of the matching fragment model. Manager lookups, statistics
 * URLs and search history return their values directly.
 */
package com.belvatro.iot.domain;

import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.domain.community.NewsCommentManager;
import com.belvatro.iot.domain.community.ShareMessageManager;
import com.belvatro.iot.presenter.page.CommentsFragment;
import com.belvatro.iot.presenter.page.CommunityFragment;
import com.belvatro.iot.presenter.page.NewsCommentsFragment;
import com.belvatro.iot.presenter.page.NewsListFragment;
import com.belvatro.iot.presenter.page.RefreshFragment;
import com.belvatro.iot.presenter.page.ShareDetailsFragment;
import com.belvatro.iot.presenter.page.setting.SystemDetailsFragment;
import com.belvatro.iot.repository.network.IOTArea;
import com.belvatro.iot.repository.network.IOTCheckStateValid;
import com.belvatro.iot.repository.network.IOTCommentList;
import com.belvatro.iot.repository.network.IOTCompress;
import com.belvatro.iot.repository.network.IOTLogin;
import com.belvatro.iot.repository.network.IOTNewsDetails;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.IOTSharemsg;
import com.belvatro.iot.repository.network.IOTShareup;
import com.belvatro.iot.repository.network.IOTSysmsg;
import com.belvatro.iot.repository.network.IOTUploadImage;
import com.belvatro.iot.repository.network.IOTUserInfo;
import com.belvatro.iot.repository.network.IOTUserhome;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Results and failures reach the caller through the Subscriber argument's onNext and onError, not
 * through return values.
 */
public interface IDomain {
    /**
     * 登录模块
     */

    /**
     * 是否已登录
     */
    boolean cheLogin();

    /**
     * 获得登录账号
     */
    IBelvatroAccount cloneAccount();

    /**
     * 同步用户个人信息
     */
    void getMyData(Subscriber<IOTUserInfo> o);

    /**
     * 修改用户信息(名字)
     */

    void updateUserName(String name, Subscriber<IOTRespone> o);

    /**
     * 提交用户信息（性别）
     */

    void updateUserGender(String gender, Subscriber<IOTRespone> o);

    /**
     * 提交用户信息（地区 省、市）
     */
    void updateUserArea(String province, String city, Subscriber<IOTRespone> o);

    /**
     * 提交用户信息（行业）
     */
    void updateUserIndustry(String industry, Subscriber<IOTRespone> o);

    /**
     * 提交用户信息 个人签名
     */
    void updateUserSignature(String signature, Subscriber<IOTRespone> o);

    /**
     * 提交用户头像
     */
    void updateUserAvator(String avator, Subscriber<IOTRespone> o);
    /**
     * 修改个人信息
     */

    void makeUserData(String dealNum,
                      String visitNum,
                      String qqWeiXinNum,
                      String emailNum,
                      String telNum,
                      Subscriber<IOTRespone> o);


    /**
     * 修改用户的一项个人信息
     */
    void makeUserOneData(int field, String data, Subscriber<IOTRespone> o);

    /**
     * 验证昵称唯一性
     */
    void ChkUNickName(IBelvatroAccount account, Subscriber<IOTCheckStateValid> subscriber);

    /**
     * 验证手机号码
     */
    void ChkMobileNo(IBelvatroAccount account, Subscriber<IOTCheckStateValid> subscriber);
    /**
     * 上传图片
     */
    void  uploadImageToServer(String image, Subscriber<IOTUploadImage> subscriber) ;

    /**
     * 压缩图片
     */
    void requestCompressImage(String image, Subscriber<IOTCompress> subscriber);
    /**
     * 得到当前账号的事件
     */
    PublishSubject<IBelvatroAccount> getCurrentAccount();
    /**
     * 评论
     */
    void
    addComment(String pid,
               String channel,
               String fid,
               String msg,
               String reUser,
               Subscriber<IOTCommentList.Comment> o);


    /**
     * Takes the share fid, reply text, reUser and rePicPath, and delivers the result as a
     * ShareDetailsFragment.SharemsgEntity, the same type getShareReply pages through.
     */
    void
    addShareReplyMain(String fid,
                      String replyMsg,
                      String reUser,
                      String rePicPath,
                      Subscriber<ShareDetailsFragment.SharemsgEntity> o);

    /**
     * Adds pid and reUID to the main-reply arguments and delivers the nested
     * SharemsgEntity.SubComment type instead of the entity itself.
     */
    void
    addShareReplySub(String fid,
                     String pid,
                     String replyMsg,
                     String reUser,
                     String reUID,
                     Subscriber<ShareDetailsFragment.SharemsgEntity.SubComment> o);

    /**
     * Reports an IOTLogin to o; ThreePartyAccount builds the account from a stored binding and
     * passes its own caller's subscriber straight through here.
     */
    void login(IBelvatroAccount account, Subscriber<IOTLogin> o);

    /**
     * 退出登录
     */
    void logout(Subscriber<IOTRespone> subscriber);

    /**
     * 登出
     */
    void logout();

    /**
     * 注册
     */
    void register(IBelvatroAccount account, String verifyCode, Subscriber<IOTRespone> o);

    /**
     * 获得注册验证码
     */
    void requestRegisterSms(IBelvatroAccount account, Subscriber<IOTRespone> o);

    /**
     * Takes an Action1 instead of a Subscriber, so only a value callback exists and no error or
     * completion can reach the caller through this argument.
     */
    void getArea(Action1<IOTArea> o);

    /**
     * 获得新闻评论列表
     */
    void getNewsCommentList(String fid,
                            String channel, int page, int size,
                            Subscriber<RefreshFragment.ItemWrapper<NewsCommentsFragment.NewsMainComment>> o);


    /**
     * 获得评论
     */
    void getCommentList(String fid,
                        String channel, int page, int size,
                        Subscriber<RefreshFragment.ItemWrapper<CommentsFragment.CommentMode>> o);

    /**
     * 获得分享的回复
     */
    void getShareReply(long shareOwnerID,
                       String sharemsgID, int page, int size,
                       Subscriber<RefreshFragment.ItemWrapper<ShareDetailsFragment.SharemsgEntity>> o);


    /**
     * 社区列表管理
     */
    ShareMessageManager requestShareManager(int fid);

    /**
     * Uses the same int fid key as requestShareManager and featchShareManager.
     */
    void clearShareManager(int fid);

    /**
     * Shares the fid key and ShareMessageManager return type with requestShareManager.
     */
    ShareMessageManager featchShareManager(int fid);

    /**
     * 新闻评论相关
     */
    NewsCommentManager requestNewsCommentManager(int fid);

    /**
     * 将回答设为已解决
     */

    void setAnswerAsResolved(int fid, int replyID, Subscriber<IOTRespone> o);

    /**
     * 获得用户社区的信息
     */
    void getUserHome(String id, Subscriber<IOTUserhome> o);

    /**
     * 新闻点赞
     */
    void setNewsUp(int fid, int id, boolean isUp, Subscriber<IOTShareup> o);

    /**
     * 分享点赞
     */
    void setShareUp(int fid, int id, boolean isUp, Subscriber<IOTShareup> o);

    /**
     * 获得新闻列表
     */
    void getNewsList(String keyword,
                     int page, int size, Subscriber<NewsListFragment.NewsArray> o);


    /**
     * 发布分享
     */
    void postShare(String colID,
                   String picPath,
                   String shareMsg,
                   String shareSMsg,
                   String shareSPicPath,
                   String shareTitle,
                   String shareUrl,
                   String shareChannel,
                   String shareFID,
                   Subscriber<IOTSharemsg> o);


    /**
     * 获得见闻列表
     */
    void getSharemsgList(String keyword,
                         String colID,
                         int page,
                         int size,
                         Subscriber<RefreshFragment.ItemWrapper<CommunityFragment.CommunityMode>> o);


    /**
     * 上报注册问题
     */
    void reportRegisterIssue(IBelvatroAccount account, String issue, Subscriber<IOTRespone> o) ;

    /**
     * 获得见闻的详情
     */
    void getSharemsgDetail(String shareID, String colID, Subscriber<IOTSharemsg> o);


    /**
     * 获得频道消息
     */
    void getChannelMessages(String callMethod, int page, int size,
                            Subscriber<RefreshFragment.ItemWrapper<SystemDetailsFragment.ChannelMsgMode>> o);

    /**
     * 得到新闻的详情
     */

    void getNewsDetails(String newsID, Subscriber<IOTNewsDetails> o);

    /**
     * 得到系统消息
     */
    void getSystemMessages(Subscriber<IOTSysmsg> o);

    /**
     * Takes two whole accounts, one holding the old password and one the new, rather than two
     * password strings.
     */
    void updateMyPSW(IBelvatroAccount oldPswAccount, IBelvatroAccount newPswAccount, Subscriber<IOTRespone> o);

    /**
     * Like requestRegisterSms it takes only the account, while resetPassword takes the account
     * plus a code string, as register takes verifyCode.
     */
    void requestResetPSWSms(IBelvatroAccount account, Subscriber<IOTRespone> o);

    /**
     * Pairs the account with the code string and reports only a generic IOTRespone.
     */
    void resetPassword(IBelvatroAccount account, String code, Subscriber<IOTRespone> o);

    /**
     * 统计
     */



    void installStatistics(String version, HashMap<String, String> map);


    /**
     * Returns the URL synchronously, with no subscriber involved.
     */
    String getResultStatisticsUrl();

    /**
     * Returns the URL synchronously, like getResultStatisticsUrl.
     */
    String getRecordStatisticsUrl();
    /**
     * Takes no data beyond the subscriber that receives the IOTRespone.
     */
    void recordToay(Subscriber<IOTRespone> o);

    /**
     * 搜索历史
     */
    void addSearchHistory(String query);

    /**
     * Works synchronously, like addSearchHistory and getSearchHistory.
     */
    void clearSearchHistory();

    /**
     * Returns the stored queries directly as plain strings.
     */
    List<String> getSearchHistory();

}
