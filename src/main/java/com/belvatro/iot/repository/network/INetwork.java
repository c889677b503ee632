/*
 * Declares the app's HTTP API as a Retrofit interface in which each method maps to one request on
 * the AppAPI.aspx handler. The server operation is chosen by a callMethod value that is fixed in
 * the path for every call except getChannelMessages, which takes it as an argument. Arguments
 * become query parameters, form-body fields or, through @QueryMap, extra parameters. Each call
 * returns an RxJava Observable of a typed response object, which callers subscribe to in order to
 * receive the parsed result. Three string constants sit beside the methods.
 */
package com.belvatro.iot.repository.network;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

public interface INetwork {
    /**
     * Interface fields are implicitly public, static and final, so these three are plain string
     * constants, and no method declared here refers to them.
     */
    public static final String URL = "http://app.example/";
    public static final String RESULT_URL = "http://app.example/UStatic.aspx?chart=result";
    public static final String RECORD_URL = "http://app.example/UStatic.aspx?chart=daka";

    /**
     * This is the only call whose callMethod comes from the caller: getChannelMessages("X", 2, 20)
     * posts to the path carrying usb=y and adds callMethod=X, currPage=2 and PageSize=20.
     */
    @POST("/APPAPI/AppAPI.aspx?usb=y")
    Observable<IOTChannelMsg> getChannelMessages(@Query("callMethod") String method, @Query("currPage") int currPage, @Query("PageSize") int size);

    /**
     * 获取系统消息
     *
     * @param qUid
     * @return
     */
    @POST("/APPAPI/AppAPI.aspx?callMethod=MsgHome")
    Observable<IOTSysmsg> getSystemMessages(@Query("qUID") String qUid);

    /**
     * login is a GET. Because u is marked encoded, Retrofit sends it as given, so any characters
     * in it that need escaping must already be percent-encoded by the caller; p is escaped
     * normally.
     */
    @GET("APPAPI/AppAPI.aspx?callMethod=Login")
    Observable<IOTLogin> login(@Query(value = "u", encoded = true) String u, @Query("p") String p);

    @POST("APPAPI/AppAPI.aspx?callMethod=UpdateUName")
    Observable<IOTRespone> updateUserName(@Query("uName") String uName);

    @POST("APPAPI/AppAPI.aspx?callMethod=UpdateUSex")
    Observable<IOTRespone> updateUserGender(@Query("uSex") String uSex);

    @POST("APPAPI/AppAPI.aspx?callMethod=UpdateUArea")
    Observable<IOTRespone> updateUserArea(@Query("province") String province, @Query("city") String city);

    @POST("APPAPI/AppAPI.aspx?callMethod=UpdateUHY")
    Observable<IOTRespone> updateUserIndustry(@Query("HY") String industry);

    @POST("APPAPI/AppAPI.aspx?callMethod=updateusign")
    Observable<IOTRespone> updateUserSignature(@Query("sign") String sign);

    @POST("APPAPI/AppAPI.aspx?callMethod=UploadImageBase64")
    @FormUrlEncoded
    Observable<IOTUploadImage> uploadImageToServer(@Field("fs") String fs, @Field("ext") String ext);

    @POST("APPAPI/AppAPI.aspx?callMethod=UpdateUImg")
    Observable<IOTRespone> updateUserAvator(@Query("uImg") String uImg);

    /**
     * Both check calls return IOTCheckStateValid, which treats a status of "true" in any letter
     * case as success.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=ChkMobileNo")
    Observable<IOTCheckStateValid> ChkMobileNo(@Query("mobileNo") String mobileNo);

    @POST("APPAPI/AppAPI.aspx?callMethod=ChkUNickName")
    Observable<IOTCheckStateValid> ChkUNickName(@Query("uNickName") String uNickName);

    /**
     * Both SMS requests use the same callMethod with numLen fixed at 5. Only the chanel value in
     * the path differs: RegPassport here and resetpwd in the next call.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=SendMobileChkNo&numLen=5&chanel=RegPassport")
    Observable<IOTRespone> requestRegisterSms(@Query("mobileNo") String mobileNo);

    @POST("APPAPI/AppAPI.aspx?callMethod=SendMobileChkNo&numLen=5&chanel=resetpwd")
    Observable<IOTRespone> requestResetPSWSms(@Query("mobileNo") String mobileNo);

    @POST("APPAPI/AppAPI.aspx?callMethod=RegPassport")
    Observable<IOTRegister> register(@Query("uNickName") String uNickName, @Query("mobileNo") String mobileNo, @Query("verifyNo") String verifyNo);

    /**
     * getNewsList and searchNewsList take the same arguments. They differ only in the letter case
     * of callMethod: listnews versus ListNews.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=listnews")
    Observable<IOTNewsList> getNewsList(@Query("k") String keyword, @Query("currPage") int currPage, @Query("PageSize") int PageSize);

    /**
     * The argument order here is keyword, then column id. searchSharemsgList takes the same two
     * strings in the reverse order, so swapped arguments compile without error but are sent under
     * the wrong parameter names.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=sharelist")
    Observable<IOTSharemsgList> getSharemsgList(@Query("k") String keyword, @Query("colid") String colID, @Query("currPage") int currPage, @Query("PageSize") int PageSize);

    //注册问题反馈
    @POST("APPAPI/AppAPI.aspx?callMethod=AddReport&chanel=regpassport")
    Observable<IOTRespone> reportRegisterIssue(@Query("mobileNo") String mobileNo, @Query("msg") String issue);

    /**
     * Three calls share callMethod UHome and differ only in the fixed chanel. Uindex here yields
     * IOTUserhome, while UserHome and MYHome yield IOTUserInfo.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=UHome&chanel=Uindex")
    Observable<IOTUserhome> getUserHome(@Query("qUID") String qUid);

    /**
     * updateUserPSW sends newPwd, the mobile number and the verification code as query parameters,
     * whereas updateMyPSW puts newPwd alone in a form body.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=ResetPwd")
    Observable<IOTRespone> updateUserPSW(@Query("newPwd") String pwd, @Query("mobileNo") String mobileNo, @Query("verifyNo") String verifyNo);

    @POST("APPAPI/AppAPI.aspx?callMethod=ResetMyPwd")
    @FormUrlEncoded
    Observable<IOTRespone> updateMyPSW(@Field("newPwd") String pwd);

    @POST("APPAPI/AppAPI.aspx?callMethod=UHome&chanel=UserHome")
    Observable<IOTUserInfo> getUserWorkData(@Query("qUID") String qUid);

    @POST("APPAPI/AppAPI.aspx?callMethod=UHome&chanel=MYHome")
    Observable<IOTUserInfo> getMyWorkData(@Query("qUID") String qUid);

    //ShareGet获取文章详细信息
    @POST("APPAPI/AppAPI.aspx?callMethod=ShareGet&pageSize=1")
    Observable<IOTSharemsg> getSharemsgDetail(@Query("ID") String id, @Query("colid") String colid);

    //SubmitMyBehavior三态按钮接口
    @POST("APPAPI/AppAPI.aspx?callMethod=SubmitMyBehavior&action=1")
    Observable<IOTRespone> setUp(@Query("fid") String fid, @Query("chanel") String chanel, @Query("op") String op);

    //ShareReplyAdd添加分享回复
    @POST("APPAPI/AppAPI.aspx?callMethod=ShareReplyAdd")
    Observable<IOTShareIdentify> shareAddReply(@Query("fid") String fid, @Query("pid") String pid, @Query("replyMsg") String replyMsg, @Query("reUser") String reUser, @Query("RePicPath") String RePicPath);

    @POST("APPAPI/AppAPI.aspx?callMethod=FavCancel")
    Observable<IOTRespone> cancelFav(@Query("chanel") String chanel,@Query("fid") String fid);

    @POST("APPAPI/AppAPI.aspx?callMethod=FavAdd")
    Observable<IOTRespone> addFav(@Query("chanel") String chanel, @Query("fid") String fid, @Query("siteUrl") String siteUrl,@Query("title") String title);

    /**
     * Returns IOTCommentIdentify, whose getID falls back to "0" when neither id spelling is
     * filled.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=CommentAdd")
    Observable<IOTCommentIdentify> addComment(@Query("PID") String pid, @Query("chanel") String chanel, @Query("fid") String fid, @Query("msg") String msg, @Query("reUser") String reUser);

    //获得分享评论回复
    @POST("/APPAPI/AppAPI.aspx?callMethod=ShareReplyList")
    Observable<IOTShareReply> getShareReply(@Query("shareID") String shareID, @Query("sortType") String sortType, @Query("currPage") int currPage, @Query("PageSize") int PageSize);

    /**
     * fid and chanel are marked encoded, so they go out unescaped. The int paging values are sent
     * as their decimal text, for example currPage=3.
     */
    @GET("APPAPI/AppAPI.aspx?callMethod=commentlist")
    Observable<IOTCommentList> getCommentList(@Query(value = "fid", encoded = true) String fid, @Query(value = "chanel", encoded = true) String chanel, @Query("currPage") int currPage, @Query("PageSize") int PageSize);

    @GET("APPAPI/AppAPI.aspx?callMethod=NewsGet")
    Observable<IOTNewsDetails> getNewsDetails(@Query(value = "ID", encoded = true) String id);

    @POST("APPAPI/AppAPI.aspx?callMethod=ListNews")
    Observable<IOTNewsList> searchNewsList(@Query("k") String keyword, @Query("currPage") int currPage, @Query("PageSize") int PageSize);

    @POST("APPAPI/AppAPI.aspx?callMethod=sharelist")
    Observable<IOTSharemsgList> searchSharemsgList(@Query("colid") String colID, @Query("k") String keyword, @Query("currPage") int currPage, @Query("PageSize") int PageSize);

    /**
     * Only shareMsg goes in the form body. Every other argument, including ShareChanel and
     * ShareFID, is added to the query string after the fixed parameters already written into the
     * path.
     */
    @FormUrlEncoded
    @POST("APPAPI/AppAPI.aspx?callMethod=ShareAddV2&clsID=&isAnonymous=&notifyUsers&openState=&tag=")
    Observable<IOTShareIdentify> postShare(@Query("colID") String colID, @Query("picPath") String picPath, @Field("shareMsg") String shareMsg, @Query("shareSMsg") String shareSMsg, @Query("shareSPicPath") String shareSPicPath, @Query("shareTitle") String shareTitle, @Query("shareUrl") String shareUrl,@Query("ShareChanel")String shareChanel, @Query("ShareFID")String fid);

    @POST("APPAPI/AppAPI.aspx?callMethod=CaiNa")
    Observable<IOTRespone> setAnswerAsResolved(@Query("replyID") String answerID);

    /**
     * phoneType=android is fixed in the path, v carries the version, and each entry of params is
     * added as one more query parameter. For example, v "2" with params {a=1} adds v=2 and a=1.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=AppInstallStatic&phoneType=android")
    Observable<IOTRespone> installStatistics(@Query("v") String version, @QueryMap Map<String, String> params);

    @POST("APPAPI/AppAPI.aspx?callMethod=UZhuanFaRec")
    Observable<IOTRespone> shareContent(@Query("chanel") String chanel, @Query("fid") String fid, @Query("isRecord")String isRecord);

    /**
     * recordToday and logout take no arguments; only the fixed callMethod goes with the request.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=UDaKa")
    Observable<IOTRespone> recordToday();

    @POST("APPAPI/AppAPI.aspx?callMethod=LoginOut")
    Observable<IOTRespone> logout();

    /**
     * makeTotalData sends five counts at once as strings. Each of the five calls after it sends a
     * single recNum to its own callMethod.
     */
    @POST("APPAPI/AppAPI.aspx?callMethod=BJHRec")
    Observable<IOTRespone> makeTotalData(@Query("emailNum") String emailNum, @Query("telNum") String telNum, @Query("qqWeiXinNum") String qqWeiXinNum,
                                         @Query("VisitNum") String VisitNum, @Query("DealNum") String DealNum);
    @POST("APPAPI/AppAPI.aspx?callMethod=BJHDeal")
    Observable<IOTRespone> makeDeal(@Query("recNum") String recNum);
    @POST("APPAPI/AppAPI.aspx?callMethod=BJHEmail")
    Observable<IOTRespone> makeEmail(@Query("recNum") String recNum);
    @POST("APPAPI/AppAPI.aspx?callMethod=BJHTel")
    Observable<IOTRespone> makePhone(@Query("recNum") String recNum);
    @POST("APPAPI/AppAPI.aspx?callMethod=BJHVisit")
    Observable<IOTRespone> makeVisit(@Query("recNum") String recNum);
    @POST("APPAPI/AppAPI.aspx?callMethod=BJHQQWeixin")
    Observable<IOTRespone> makeWechat(@Query("recNum") String recNum);
}
