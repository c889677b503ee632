/*
 * Routes the app's page requests through one lazily built singleton. Most methods take a call from
 * the network interface that Repository holds, run it through schedule and subscribe the page's
 * subscriber, sometimes reshaping the answer into page rows or checking it on the way. The
 * signed-in account lives in the volatile current field. Login, register, profile edits and logout
 * replace it with a new object, store it through Application_ and emit it on a PublishSubject that
 * Repository listens to. Like, reply and resolved state per item is kept in ShareMessageManager
 * and NewsCommentManager objects, cached by id and filled from list, detail, like, reply and
 * accept answers. Search history is kept locally in its own preferences file.
 */
package com.belvatro.iot.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.belvatro.iot.Application_;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.DateFormat;
import com.belvatro.iot.Utils.ResOpt;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.account.AccountLoginState;
import com.belvatro.iot.domain.account.BelvatroAccount;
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
import com.belvatro.iot.repository.network.INetwork;
import com.belvatro.iot.repository.network.IOTArea;
import com.belvatro.iot.repository.network.IOTCheckStateValid;
import com.belvatro.iot.repository.network.IOTCommentIdentify;
import com.belvatro.iot.repository.network.IOTCommentList;
import com.belvatro.iot.repository.network.IOTCompress;
import com.belvatro.iot.repository.network.IOTLogin;
import com.belvatro.iot.repository.network.IOTMany;
import com.belvatro.iot.repository.network.IOTNewsDetails;
import com.belvatro.iot.repository.network.IOTRegister;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.IOTShareIdentify;
import com.belvatro.iot.repository.network.IOTSharemsg;
import com.belvatro.iot.repository.network.IOTShareup;
import com.belvatro.iot.repository.network.IOTSysmsg;
import com.belvatro.iot.repository.network.IOTUploadImage;
import com.belvatro.iot.repository.network.IOTUserInfo;
import com.belvatro.iot.repository.network.IOTUserhome;
import com.belvatro.iot.repository.network.Repository;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * 业务层: every page goes through here. Network work runs on Schedulers.io(), and every result
 * reaches its subscriber on the main thread as onNext then onCompleted, or onError. Account
 * changes are stored and emitted (on the main thread) before the result is forwarded, so the next
 * request already carries the new UID/UKEY/PWD.
 */
public class Domain implements IDomain {
    /**
     * Log tag used by the ignore subscriber, the no-argument logout, getArea and the search
     * history reader.
     */
    private static final String TAG = "Domain";
    /**
     * Name of a preferences file that holds nothing but the search history, apart from the app's
     * other preferences; SEARCH_HISTORY_KEY below is the single key used inside it.
     */
    private static final String SEARCH_HISTORY = "search_history";
    private static final String SEARCH_HISTORY_KEY = "history";
    /**
     * Set once by getInstance. It is read and written only under that synchronized method's class
     * lock, so threads racing on the first call still share one instance.
     */
    private static Domain ourInstance;

    /**
     * A PublishSubject replays nothing: a listener that subscribes late sees only later changes
     * and must read the present account through cloneAccount. The getter returns this subject
     * itself, not a wrapper, and the later emissions in this class all come from callbacks that
     * run on the main thread.
     */
    private final PublishSubject<IBelvatroAccount> accountSubject = PublishSubject.create();
    /**
     * Volatile so a reference replaced on the main thread is seen by work reading it on other
     * threads. The shown code never edits this object in place: each change clones it or builds a
     * new one, then swaps the reference.
     */
    private volatile IBelvatroAccount current;
    /**
     * Loaded lazily by getArea on an io thread and kept for later calls. If the load answers null
     * the field stays null, so the next call tries again.
     */
    private volatile IOTArea area;
    /**
     * One manager per share id, made on demand by requestShareManager and kept until
     * clearShareManager removes it. Android's SparseArray is not thread-safe; the shown writes
     * happen in callbacks placed after observeOn(mainThread).
     */
    private final SparseArray<ShareMessageManager> shareManagers = new SparseArray<>();
    /**
     * One manager per news id. setCurrent empties it whenever the account ID changes.
     */
    private final SparseArray<NewsCommentManager> newsCommentManagers = new SparseArray<>();

    /**
     * First called from Application.onCreate, after Application_ has set its instance and injected
     * the preferences.
     */
    public static synchronized Domain getInstance() {
        // Lazy creation on the first call; every later call returns the same object.
        if (ourInstance == null) {
            ourInstance = new Domain();
        }
        return ourInstance;
    }

    private Domain() {
        // The last stored account becomes the starting one before any request can read current.
        current = Application_.getInstance().restoreLastAccount();
        // Repository listens to the subject, so it must subscribe before the first emission.
        Repository.getInstance().init(this);
        // The first emission, so Repository starts out with the restored account.
        accountSubject.onNext(current);
    }

    private INetwork network() {
        // Looked up on every call rather than cached, so each request uses whatever network
        // Repository holds at that moment.
        return Repository.getInstance().getNetwork();
    }

    /**
     * Network on io, results on the main thread.
     */
    private <T> Observable<T> schedule(Observable<T> observable) {
        // subscribeOn sets where the source is subscribed, so the HTTP call and any operators
        // chained before this wrapper run on the io pool. Operators chained after it (the map,
        // doOnNext and flatMap bodies in this class) run on the main thread, which is why they may
        // read current, call setCurrent and touch the SparseArrays.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hands a locally made value to the subscriber on the main thread.
     */
    private <T> void deliver(T value, Subscriber<? super T> o) {
        // No subscribeOn: just emits at once on the caller's thread, and observeOn posts onNext
        // and onCompleted to the main looper. The subscriber therefore sees the value after the
        // current call returns, not inside it.
        Observable.just(value).observeOn(AndroidSchedulers.mainThread()).subscribe(o);
    }

    private static boolean isSuccess(IOTRespone respone) {
        // Null-safe: a missing response counts as a failure instead of throwing.
        return Check.notNull(respone) && respone.isSuccess();
    }

    private static <T extends IOTRespone> T failed(T respone, String msg) {
        // Marks the given object failed in place and returns it, so a failure made locally reaches
        // the page through onNext with status "fail", the same way a refused server answer does,
        // rather than through onError.
        respone.setStatus("fail");
        respone.setMsg(msg);
        return respone;
    }

    /**
     * Stores the account and emits it. Called on the main thread only. Another account's likes
     * are not this one's: the news managers start again from the server's answers.
     */
    private void setCurrent(IBelvatroAccount account) {
        // TextUtils.equals treats two nulls as equal, so two accounts that both lack an ID keep
        // the managers. Any other change of ID, including to or from null, clears them.
        if (!TextUtils.equals(account.getAccountID(), current.getAccountID())) {
            newsCommentManagers.clear();
        }
        // The field is set before the emission, so a listener that reads current or cloneAccount
        // inside onNext already sees the new account. Storing it through Application_ lets the
        // constructor restore it after a restart.
        current = account;
        Application_.getInstance().storeLastAccount(account);
        accountSubject.onNext(account);
    }

    private IBelvatroAccount blankAccount() {
        // A fresh account that takes only the UKey from current. Every other field is whatever a
        // new BelvatroAccount starts with.
        IBelvatroAccount account = new BelvatroAccount();
        account.setUKey(current.getUKey());
        return account;
    }

    /**
     * Query-string escaping; a space is written as %20, as OkHttp does.
     */
    private static String encode(String value) {
        if (Check.isEmpty(value)) return "";
        try {
            // URLEncoder uses form encoding, which writes a space as "+". A literal "+" has
            // already become %2B at that point, so only spaces are changed: "a b+c" becomes
            // "a+b%2Bc", then "a%20b%2Bc". Null or empty input gives "".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            // Falls back to the raw, unescaped value.
            return value;
        }
    }

    /**
     * Fire-and-forget subscriber. Values and completion are dropped and errors are only logged, so
     * a failed request never hits RxJava's missing-onError exception.
     */
    private static <T> Subscriber<T> ignore() {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, "ignored error: " + e);
            }

            @Override
            public void onNext(T t) {
            }
        };
    }

    /*
     * 登录模块
     */

    /**
     * True when logged in (Check.needLogin reads it that way).
     */
    @Override
    public boolean cheLogin() {
        // Reads the volatile field once, so all three checks test the same account even if current
        // is replaced meanwhile.
        IBelvatroAccount account = current;
        return Check.notNull(account)
                && account.getAccountLoginState() == AccountLoginState.Logined
                && !Check.isEmpty(account.getAccountID());
    }

    @Override
    public IBelvatroAccount cloneAccount() {
        // Hands out a copy, so a page can edit it without touching the stored account.
        return current.clone();
    }

    @Override
    public void getMyData(Subscriber<IOTUserInfo> o) {
        // Not logged in: answered at once with a failed IOTUserInfo through onNext, and no request
        // is sent.
        if (!cheLogin()) {
            deliver(failed(new IOTUserInfo(), "请先登录"), o);
            return;
        }
        // The account ID is read now, on the caller's thread, not when the request runs.
        schedule(network().getMyWorkData(current.getAccountID())).subscribe(o);
    }

    /**
     * On success the change is made on a copy of the current account, which is then stored and
     * emitted before the response is forwarded.
     */
    private void updateAccount(Observable<IOTRespone> request, final Action1<IBelvatroAccount> change,
                               Subscriber<IOTRespone> o) {
        // doOnNext sits after schedule, so it runs on the main thread just before o.onNext. By the
        // time the page sees success, the stored account and the subject already hold the change,
        // and a failed answer changes nothing.
        schedule(request).doOnNext(new Action1<IOTRespone>() {
            @Override
            public void call(IOTRespone respone) {
                if (isSuccess(respone)) {
                    // Clones current as it is when the answer arrives, not when the request began,
                    // so changes made by other calls that finished meanwhile are kept.
                    IBelvatroAccount account = current.clone();
                    change.call(account);
                    setCurrent(account);
                }
            }
        }).subscribe(o);
    }

    @Override
    public void updateUserName(final String name, Subscriber<IOTRespone> o) {
        // Only the new value is sent. The closure writes the same value into the copied account,
        // so stored data and server agree only after a success.
        updateAccount(network().updateUserName(name), new Action1<IBelvatroAccount>() {
            @Override
            public void call(IBelvatroAccount account) {
                account.setUserNickName(name);
            }
        }, o);
    }

    @Override
    public void updateUserGender(final String gender, Subscriber<IOTRespone> o) {
        updateAccount(network().updateUserGender(gender), new Action1<IBelvatroAccount>() {
            @Override
            public void call(IBelvatroAccount account) {
                account.setUserGender(gender);
            }
        }, o);
    }

    @Override
    public void updateUserArea(final String province, final String city, Subscriber<IOTRespone> o) {
        // Province and city are sent and stored together. A failed answer leaves both old values
        // in place.
        updateAccount(network().updateUserArea(province, city), new Action1<IBelvatroAccount>() {
            @Override
            public void call(IBelvatroAccount account) {
                account.setUserProvince(province);
                account.setUserCity(city);
            }
        }, o);
    }

    @Override
    public void updateUserIndustry(final String industry, Subscriber<IOTRespone> o) {
        updateAccount(network().updateUserIndustry(industry), new Action1<IBelvatroAccount>() {
            @Override
            public void call(IBelvatroAccount account) {
                account.setUserIndustry(industry);
            }
        }, o);
    }

    @Override
    public void updateUserSignature(final String signature, Subscriber<IOTRespone> o) {
        updateAccount(network().updateUserSignature(signature), new Action1<IBelvatroAccount>() {
            @Override
            public void call(IBelvatroAccount account) {
                account.setUserSignature(signature);
            }
        }, o);
    }

    @Override
    public void updateUserAvator(final String avator, Subscriber<IOTRespone> o) {
        updateAccount(network().updateUserAvator(avator), new Action1<IBelvatroAccount>() {
            @Override
            public void call(IBelvatroAccount account) {
                account.setUserAvatar(avator);
            }
        }, o);
    }

    /**
     * The only caller (RecordFragment) passes (deal, visit, qq, email, phone): mapped by position.
     */
    @Override
    public void makeUserData(String dealNum, String visitNum, String qqWeiXinNum, String emailNum, String telNum,
                             Subscriber<IOTRespone> o) {
        // makeTotalData takes the values as email, tel, qqWeiXin, visit, deal, so a change to
        // either argument order must keep this call in step.
        schedule(network().makeTotalData(emailNum, telNum, qqWeiXinNum, visitNum, dealNum)).subscribe(o);
    }

    /**
     * field: 0 电话, 1 邮件, 2 QQ/微信, 3 拜访, 4 成交 (RecordItemFragment's channels).
     */
    @Override
    public void makeUserOneData(int field, String data, Subscriber<IOTRespone> o) {
        Observable<IOTRespone> request;
        // Maps channels to requests. Case 0 and any value outside 1 to 4, for example 7 or -1,
        // falls to the default branch and sends a phone record.
        switch (field) {
            case 1:
                request = network().makeEmail(data);
                break;
            case 2:
                request = network().makeWechat(data);
                break;
            case 3:
                request = network().makeVisit(data);
                break;
            case 4:
                request = network().makeDeal(data);
                break;
            default:
                request = network().makePhone(data);
                break;
        }
        schedule(request).subscribe(o);
    }

    @Override
    public void ChkUNickName(IBelvatroAccount account, Subscriber<IOTCheckStateValid> subscriber) {
        // Only the nickname of the passed account is sent; the validity answer arrives on the main
        // thread.
        schedule(network().ChkUNickName(account.getUserNickName())).subscribe(subscriber);
    }

    @Override
    public void ChkMobileNo(IBelvatroAccount account, Subscriber<IOTCheckStateValid> subscriber) {
        // Only the phone number of the passed account is sent.
        schedule(network().ChkMobileNo(account.getUserPhone())).subscribe(subscriber);
    }

    /**
     * Pages hand over "file://..." URIs.
     */
    private static String localPath(String image) {
        String path = String.valueOf(image);
        while (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return path;
    }

    /**
     * The picture goes up as ResOpt.prepareUploadFile makes it: scaled whole to fit 800 x 800, a
     * JPEG, Base64 encoded.
     */
    @Override
    public void uploadImageToServer(final String image, Subscriber<IOTUploadImage> subscriber) {
        // fromCallable sits inside schedule, so preparing the file also runs on the io thread, and
        // an exception from prepareUploadFile reaches the subscriber's onError.
        schedule(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ResOpt.prepareUploadFile(image);
            }
        }).flatMap(new Func1<String, Observable<IOTUploadImage>>() {
            @Override
            public Observable<IOTUploadImage> call(String fs) {
                // This flatMap is inside schedule, so the upload is started from the io thread as
                // well; the type sent is always "jpg".
                return network().uploadImageToServer(fs, "jpg");
            }
        })).subscribe(subscriber);
    }

    /**
     * Scales the picture down (by powers of two, to at most about 800 px) into a JPEG in the cache
     * folder and answers its path.
     */
    @Override
    public void requestCompressImage(final String image, Subscriber<IOTCompress> subscriber) {
        schedule(Observable.fromCallable(new Callable<IOTCompress>() {
            @Override
            public IOTCompress call() throws Exception {
                String path = localPath(image);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the size without allocating pixels. If decoding
                // fails, BitmapFactory sets outWidth and outHeight to -1, the loop test is 0 >=
                // 800, and sample stays 1.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                // The sample doubles only while halving once more would still leave the longest
                // side at 800 or more. For 3000 x 2000: 3000/2 = 1500 gives 2, then 3000/4 = 750
                // stops, so the decode is about 1500 x 1000. A 1200 px picture gives 600 at the
                // first test and keeps sample 1.
                while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 800) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // An unreadable file turns into a failed IOTCompress through onNext, not an error.
                if (!Check.notNull(bitmap)) {
                    return failed(new IOTCompress(), "图片压缩失败");
                }
                // A time-stamped name, so each call writes a new file in the cache folder; nothing
                // here deletes older ones.
                File file = new File(Application_.getInstance().getCacheDir(),
                        "compress_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // JPEG at quality 80. The finally block closes the stream and frees the
                    // bitmap's pixels even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                    bitmap.recycle();
                }
                // Success answer: status "ok" and the absolute path of the new file.
                IOTCompress compress = new IOTCompress();
                compress.setPath(file.getAbsolutePath());
                compress.setStatus("ok");
                return compress;
            }
        })).subscribe(subscriber);
    }

    @Override
    public PublishSubject<IBelvatroAccount> getCurrentAccount() {
        // The subject itself is returned, so a caller can subscribe to it and can also push values
        // into it.
        return accountSubject;
    }

    /**
     * (PID, channel, fid, msg, reUser). Answers the new comment built here, or null on failure.
     */
    @Override
    public void addComment(final String pid, String channel, String fid, final String msg, final String reUser,
                           Subscriber<IOTCommentList.Comment> o) {
        // The map runs on the main thread. The server supplies only the new ID; author, avatar and
        // UID come from current, the time is the device's, and likes start at "0".
        schedule(network().addComment(pid, channel, fid, msg, reUser)).map(new Func1<IOTCommentIdentify, IOTCommentList.Comment>() {
            @Override
            public IOTCommentList.Comment call(IOTCommentIdentify identify) {
                if (!isSuccess(identify) || !Check.notNull(identify.getData())) {
                    // A refused answer, or one without data, reaches the page as a null value
                    // through onNext.
                    return null;
                }
                IOTCommentList.Comment comment = new IOTCommentList.Comment();
                comment.setID(identify.getData().getID());
                comment.setPID(pid);
                comment.setMsg(msg);
                comment.setReUser(reUser);
                comment.setUNickName(current.getUserNickName());
                comment.setUImg(current.getUserAvatar());
                comment.setUID(current.getAccountID());
                comment.setAddTime(new Date());
                comment.setZanNum("0");
                return comment;
            }
        }).subscribe(o);
    }

    /**
     * (fid, content, reUser, pictures). Answers the new reply row, or null on failure.
     */
    @Override
    public void addShareReplyMain(final String fid, final String replyMsg, String reUser, final String rePicPath,
                                  Subscriber<ShareDetailsFragment.SharemsgEntity> o) {
        // "0" goes in the PID position, marking a top-level reply; addShareReplySub sends the
        // parent's PID there instead.
        schedule(network().shareAddReply(fid, "0", replyMsg, reUser, rePicPath)).map(new Func1<IOTShareIdentify, ShareDetailsFragment.SharemsgEntity>() {
            @Override
            public ShareDetailsFragment.SharemsgEntity call(IOTShareIdentify identify) {
                if (!isSuccess(identify)) {
                    return null;
                }
                // The manager is keyed by fid converted through ValueFormat.get with 0 as the
                // fallback argument, the same key the share lists use.
                ShareMessageManager manager = requestShareManager(ValueFormat.get(fid, 0));
                ShareDetailsFragment.SharemsgEntity entity = new ShareDetailsFragment.SharemsgEntity();
                entity.setShareMsgManager(manager);
                entity.ID = ValueFormat.get(identify.getId(), 0);
                entity.msg = replyMsg;
                entity.pics = ValueFormat.getPics(rePicPath);
                entity.username = current.getUserNickName();
                entity.uimage = ValueFormat.getHeaderImage(current.getUserAvatar());
                entity.UID = ValueFormat.get(current.getAccountID(), 0L);
                entity.addtime = DateFormat.getShareTime(new Date());
                entity.helpnumer = "";
                // A new reply starts in the manager with no sub-comments and no likes, and the
                // share's own reply count goes up by one, so rows that read the manager update
                // without fetching again.
                manager.setCommentsNumber(entity.ID, 0);
                manager.setUp(entity.ID, 0);
                manager.increseComment(manager.getFid());
                return entity;
            }
        }).subscribe(o);
    }

    /**
     * (fid, PID, content, reUserName, reUID). Answers the new sub reply, or null on failure.
     */
    @Override
    public void addShareReplySub(String fid, final String pid, final String replyMsg, final String reUser, final String reUID,
                                 Subscriber<ShareDetailsFragment.SharemsgEntity.SubComment> o) {
        // Sub replies carry no pictures, so an empty string goes in the picture position.
        schedule(network().shareAddReply(fid, pid, replyMsg, reUser, "")).map(new Func1<IOTShareIdentify, ShareDetailsFragment.SharemsgEntity.SubComment>() {
            @Override
            public ShareDetailsFragment.SharemsgEntity.SubComment call(IOTShareIdentify identify) {
                if (!isSuccess(identify)) {
                    return null;
                }
                ShareDetailsFragment.SharemsgEntity.SubComment comment = new ShareDetailsFragment.SharemsgEntity.SubComment();
                // IDs are converted as long here, while main reply rows use int.
                comment.ID = ValueFormat.get(identify.getId(), 0L);
                comment.PID = ValueFormat.get(pid, 0L);
                comment.message = replyMsg;
                comment.reuser = reUser;
                comment.reuserid = ValueFormat.get(reUID, 0L);
                comment.username = current.getUserNickName();
                comment.userid = ValueFormat.get(current.getAccountID(), 0L);
                return comment;
            }
        }).subscribe(o);
    }

    private static String loginName(IBelvatroAccount account) {
        // Preference order: account ID, then user name, then phone, taking the first that isn't
        // empty.
        if (!Check.isEmpty(account.getAccountID())) return account.getAccountID();
        if (!Check.isEmpty(account.getUserName())) return account.getUserName();
        return account.getUserPhone();
    }

    /**
     * u = the login name (account ID, else user name, else phone), p = the password hash. On
     * success the server's user data is copied into the account, which becomes the current one.
     */
    @Override
    public void login(final IBelvatroAccount account, Subscriber<IOTLogin> o) {
        // Missing account, login name or password hash: a failed IOTLogin is delivered with no
        // request sent.
        if (!Check.notNull(account) || Check.isEmpty(loginName(account)) || Check.isEmpty(account.getPSW())) {
            // e.g. the splash with an account that never logged in
            deliver(failed(new IOTLogin(), "请先登录"), o);
            return;
        }
        // Only the login name is URL-escaped; the password hash is sent as held. The doOnNext runs
        // on the main thread before the page sees the answer.
        schedule(network().login(encode(loginName(account)), account.getPSW())).doOnNext(new Action1<IOTLogin>() {
            @Override
            public void call(IOTLogin login) {
                if (!isSuccess(login) || !Check.notNull(login.getData())) {
                    return;
                }
                IOTLogin.UserLoginInfo info = login.getData();
                // An account passed in without a session key takes the one current holds, unless
                // the server supplies a new one.
                if (Check.isEmpty(account.getUKey())) account.setUKey(current.getUKey());
                if (!Check.isEmpty(info.getUID())) account.setAccountID(info.getUID());
                if (!Check.isEmpty(info.getUKey())) account.setUKey(info.getUKey());
                // UName wins over UNickName. With UName "" and UNickName "abc", the nickname
                // becomes "abc".
                String nick = Check.isEmpty(info.getUName()) ? info.getUNickName() : info.getUName();
                // Each profile field is overwritten only when the server's value isn't empty, so
                // blank fields in the answer keep what the passed account already held.
                if (!Check.isEmpty(nick)) account.setUserNickName(nick);
                if (!Check.isEmpty(info.getUMobileNo())) account.setUserPhone(info.getUMobileNo());
                if (!Check.isEmpty(info.getUEmail())) account.setUserEmail(info.getUEmail());
                if (!Check.isEmpty(info.getUProvince())) account.setUserProvince(info.getUProvince());
                if (!Check.isEmpty(info.getUCity())) account.setUserCity(info.getUCity());
                if (!Check.isEmpty(info.getUSex())) account.setUserGender(info.getUSex());
                if (!Check.isEmpty(info.getUImg())) account.setUserAvatar(info.getUImg());
                if (!Check.isEmpty(info.getUSign())) account.setUserSignature(info.getUSign());
                if (!Check.isEmpty(info.getUHangYe())) account.setUserIndustry(info.getUHangYe());
                // The passed account itself is edited, but a clone becomes current, so later edits
                // to the page's object don't reach the stored account.
                account.setAccountLoinSate(AccountLoginState.Logined);
                setCurrent(account.clone());
            }
        }).subscribe(o);
    }

    @Override
    public void logout(Subscriber<IOTRespone> subscriber) {
        // doOnTerminate after schedule runs on the main thread for success and failure alike,
        // before the subscriber gets onCompleted or onError. The blank account is therefore
        // current when the page reacts, while onNext has already arrived under the old one.
        schedule(network().logout()).doOnTerminate(new Action0() {
            @Override
            public void call() {
                setCurrent(blankAccount());
            }
        }).subscribe(subscriber);
    }

    /**
     * Logged out at once (cheLogin is false from here on). The blank account is emitted when the
     * LoginOut request is over, so that request still carries the old UID/PWD.
     */
    @Override
    public void logout() {
        // current and the stored account switch at once, with no emission yet. Code that reads
        // cheLogin sees a logged-out user, while subject listeners keep the old account until the
        // request ends.
        IBelvatroAccount blank = blankAccount();
        current = blank;
        Application_.getInstance().storeLastAccount(blank);
        schedule(network().logout()).subscribe(new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {
                // Emits whatever current holds at that moment. The error branch does the same, so
                // listeners catch up whether the request succeeds or fails.
                accountSubject.onNext(current);
            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, "logout: " + e);
                accountSubject.onNext(current);
            }

            @Override
            public void onNext(IOTRespone respone) {
            }
        });
    }

    /**
     * RegPassport takes no password and answers a server-made one (UPwd). The new account is made
     * current with it, then ResetMyPwd sets the typed password. When that succeeds the new user is
     * logged in before the register response is forwarded; otherwise its failure is forwarded.
     */
    @Override
    public void register(final IBelvatroAccount account, String verifyCode, Subscriber<IOTRespone> o) {
        // Captured now, because the account's password is overwritten with the server-made one
        // before the reset request is built.
        final String typedPsw = account.getPSW();
        schedule(network().register(account.getUserNickName(), account.getUserPhone(), verifyCode))
                .flatMap(new Func1<IOTRegister, Observable<IOTRespone>>() {
                    @Override
                    public Observable<IOTRespone> call(final IOTRegister register) {
                        // A refused register, or one without data, is forwarded unchanged as the
                        // final answer, and no password request follows.
                        if (!isSuccess(register) || !Check.notNull(register.getData())) {
                            return Observable.<IOTRespone>just(register);
                        }
                        IOTRegister.Register data = register.getData();
                        // The account is filled from the register data and made current with the
                        // server-made password, so the following ResetMyPwd request is sent under
                        // the new user with that password.
                        if (Check.isEmpty(account.getUKey())) account.setUKey(current.getUKey());
                        account.setAccountID(data.getUID());
                        if (!Check.isEmpty(data.getUKey())) account.setUKey(data.getUKey());
                        if (!Check.isEmpty(data.getUImg())) account.setUserAvatar(data.getUImg());
                        account.setPSW(data.getUPwd());
                        setCurrent(account.clone());
                        // The inner request gets its own schedule, so its map runs on the main
                        // thread, where setCurrent may be called.
                        return schedule(network().updateMyPSW(typedPsw))
                                .map(new Func1<IOTRespone, IOTRespone>() {
                                    @Override
                                    public IOTRespone call(IOTRespone respone) {
                                        if (!isSuccess(respone)) {
                                            // On failure the reset answer is forwarded instead of
                                            // the register one. The account stays current with the
                                            // server-made password, and no Logined state is set
                                            // here.
                                            return respone;
                                        }
                                        account.setPSW(typedPsw);
                                        account.setAccountLoinSate(AccountLoginState.Logined);
                                        setCurrent(account.clone());
                                        // On success the page receives the register answer, not
                                        // the reset answer.
                                        return register;
                                    }
                                });
                    }
                }).subscribe(o);
    }

    @Override
    public void requestRegisterSms(IBelvatroAccount account, Subscriber<IOTRespone> o) {
        // Only the phone number of the passed account is used.
        schedule(network().requestRegisterSms(account.getUserPhone())).subscribe(o);
    }

    @Override
    public void getArea(Action1<IOTArea> o) {
        // Same threading as schedule, written out because the source is a local file read, not a
        // network call.
        Observable.fromCallable(new Callable<IOTArea>() {
            @Override
            public IOTArea call() throws Exception {
                if (!Check.notNull(area)) {
                    area = ResOpt.getAreas();
                }
                // When the load answers null the page gets an empty IOTArea, while area stays null
                // for a retry.
                return Check.notNull(area) ? area : new IOTArea();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only logged; the caller's action is then never called.
                Log.e(TAG, "area/area.json: " + throwable);
            }
        });
    }

    /*
     * 列表: total from totalRec, a non-null list of converted items (nulls skipped), converted on
     * the main thread (DateFormat is not thread-safe).
     */

    private static <O, T, W extends RefreshFragment.ItemWrapper<T>> W wrap(W wrapper, IOTMany<O> response,
                                                                          RefreshFragment.TypeConvert<T, O> prototype) {
        // A null response is thrown inside map, so it reaches the subscriber's onError with this
        // message.
        if (!Check.notNull(response)) {
            throw new IllegalStateException("无法连接至服务器");
        }
        List<T> list = new ArrayList<>();
        if (Check.notNull(response.getData())) {
            for (O item : response.getData()) {
                // Null items are skipped, and so are items whose conversion answers null. With
                // data [a, null, b] where create(b) is null, the list holds one row.
                T mode = Check.notNull(item) ? prototype.create(item) : null;
                if (Check.notNull(mode)) list.add(mode);
            }
        }
        // The total is the server's totalRec, not the row count, so it can be larger than the
        // number of rows kept.
        wrapper.setTotal(response.getTotalRec());
        wrapper.setDatas(list);
        return wrapper;
    }

    private <O, T, W extends RefreshFragment.ItemWrapper<T>> void requestList(
            Observable<? extends IOTMany<O>> request, final W wrapper,
            final RefreshFragment.TypeConvert<T, O> prototype, Subscriber<W> o) {
        // The conversion runs after observeOn, on the main thread.
        schedule(request).map(new Func1<IOTMany<O>, W>() {
            @Override
            public W call(IOTMany<O> response) {
                return wrap(wrapper, response, prototype);
            }
        }).subscribe(o);
    }

    /**
     * Likes of a news comment list, read by the comment views from the manager.
     */
    private void primeNewsComments(int fid, IOTCommentList list) {
        // Creates the manager if it is missing, so later views find one.
        NewsCommentManager manager = requestNewsCommentManager(fid);
        if (Check.notNull(list.getData())) {
            for (IOTCommentList.Comment comment : list.getData()) {
                if (!Check.notNull(comment)) continue;
                int id = ValueFormat.get(comment.getID(), 0);
                // Like counts come first, for each top comment and each of its replies. The user's
                // own like flags from getShareups are applied after, through the boolean overload.
                manager.setUp(id, ValueFormat.get(comment.getZanNum(), 0));
                if (Check.notNull(comment.getData())) {
                    for (IOTCommentList.BaseComment reply : comment.getData()) {
                        if (Check.notNull(reply)) {
                            manager.setUp(ValueFormat.get(reply.getID(), 0), ValueFormat.get(reply.getZanNum(), 0));
                        }
                    }
                }
            }
        }
        if (Check.notNull(list.getShareups())) {
            for (IOTShareup up : list.getShareups()) {
                if (Check.notNull(up)) manager.setUp(up.getFID(), up.isup);
            }
        }
    }

    @Override
    public void getNewsCommentList(String fid, String channel, int page, int size,
                                   Subscriber<RefreshFragment.ItemWrapper<NewsCommentsFragment.NewsMainComment>> o) {
        // Unlike getCommentList, this path doesn't prime the news comment manager.
        requestList(network().getCommentList(fid, channel, page, size),
                new RefreshFragment.ItemWrapper<NewsCommentsFragment.NewsMainComment>(),
                new NewsCommentsFragment.NewsMainComment(), o);
    }

    /**
     * (fid, channel, page, size). Each comment and its nested replies become rows; group is the
     * top-level comment's ID, so the adapter can count and show the replies of each row.
     */
    @Override
    public void getCommentList(final String fid, String channel, int page, int size,
                               Subscriber<RefreshFragment.ItemWrapper<CommentsFragment.CommentMode>> o) {
        schedule(network().getCommentList(fid, channel, page, size))
                .map(new Func1<IOTCommentList, RefreshFragment.ItemWrapper<CommentsFragment.CommentMode>>() {
                    @Override
                    public RefreshFragment.ItemWrapper<CommentsFragment.CommentMode> call(IOTCommentList response) {
                        if (!Check.notNull(response)) {
                            throw new IllegalStateException("无法连接至服务器");
                        }
                        // Priming runs before the rows are built, so row views that read the
                        // manager already find counts and flags. The fid is converted with 0 as
                        // the fallback argument.
                        primeNewsComments(ValueFormat.get(fid, 0), response);
                        CommentsFragment.CommentMode prototype = new CommentsFragment.CommentMode();
                        List<CommentsFragment.CommentMode> list = new ArrayList<>();
                        if (Check.notNull(response.getData())) {
                            for (IOTCommentList.Comment comment : response.getData()) {
                                if (!Check.notNull(comment)) continue;
                                CommentsFragment.CommentMode top = prototype.create(comment);
                                // Each top comment is followed by its replies, all with the top ID
                                // as group. A comment 5 with replies 8 and 9 gives rows 5, 8, 9,
                                // all in group 5.
                                top.group = top.ID;
                                list.add(top);
                                if (Check.notNull(comment.getData())) {
                                    for (IOTCommentList.BaseComment reply : comment.getData()) {
                                        if (!Check.notNull(reply)) continue;
                                        CommentsFragment.CommentMode mode = prototype.create(reply);
                                        mode.group = top.ID;
                                        list.add(mode);
                                    }
                                }
                            }
                        }
                        // The total is totalRec from the server, while the list also holds reply
                        // rows, so the two counts can differ.
                        RefreshFragment.ItemWrapper<CommentsFragment.CommentMode> wrapper = new RefreshFragment.ItemWrapper<>();
                        wrapper.setTotal(response.getTotalRec());
                        wrapper.setDatas(list);
                        return wrapper;
                    }
                }).subscribe(o);
    }

    /**
     * (share id, share id as text, page, size). The prototype carries the share's manager, so each
     * row records its resolved state, likes and reply count there.
     */
    @Override
    public void getShareReply(long shareOwnerID, String sharemsgID, int page, int size,
                              Subscriber<RefreshFragment.ItemWrapper<ShareDetailsFragment.SharemsgEntity>> o) {
        ShareDetailsFragment.SharemsgEntity prototype = new ShareDetailsFragment.SharemsgEntity();
        // The manager key is the long id cast to int, which matches the int keys used elsewhere
        // only while ids stay within int range.
        prototype.setShareMsgManager(requestShareManager((int) shareOwnerID));
        // An empty text id falls back to the numeric one.
        String shareID = Check.isEmpty(sharemsgID) ? String.valueOf(shareOwnerID) : sharemsgID;
        requestList(network().getShareReply(shareID, "", page, size),
                new RefreshFragment.ItemWrapper<ShareDetailsFragment.SharemsgEntity>(), prototype, o);
    }

    /*
     * 社区列表管理
     */

    @Override
    public ShareMessageManager requestShareManager(int fid) {
        // SparseArray.get answers null for a missing key, which triggers creation.
        ShareMessageManager manager = shareManagers.get(fid);
        if (!Check.notNull(manager)) {
            manager = new ShareMessageManager();
            manager.setFid(fid);
            shareManagers.put(fid, manager);
        }
        return manager;
    }

    @Override
    public void clearShareManager(int fid) {
        // The next requestShareManager for this id makes a fresh, empty manager.
        shareManagers.remove(fid);
    }

    @Override
    public ShareMessageManager featchShareManager(int fid) {
        // Answers null when no manager exists yet; unlike requestShareManager it never creates
        // one.
        return shareManagers.get(fid);
    }

    @Override
    public NewsCommentManager requestNewsCommentManager(int fid) {
        // Same lazy creation as the share managers, in the news map that setCurrent clears.
        NewsCommentManager manager = newsCommentManagers.get(fid);
        if (!Check.notNull(manager)) {
            manager = new NewsCommentManager();
            manager.setFid(fid);
            newsCommentManagers.put(fid, manager);
        }
        return manager;
    }

    /**
     * (share id, reply id). CaiNa; on success the reply and the share are marked resolved.
     */
    @Override
    public void setAnswerAsResolved(final int fid, final int replyID, Subscriber<IOTRespone> o) {
        // Only the reply id is sent. The share id is used locally to find the manager.
        schedule(network().setAnswerAsResolved(String.valueOf(replyID))).doOnNext(new Action1<IOTRespone>() {
            @Override
            public void call(IOTRespone respone) {
                if (isSuccess(respone)) {
                    ShareMessageManager manager = requestShareManager(fid);
                    // Marks the reply resolved and stops further accepting, so rows reading the
                    // manager hide the accept action.
                    manager.setResolve(replyID);
                    manager.setOperationAble(false);
                }
            }
        }).subscribe(o);
    }

    @Override
    public void getUserHome(String id, Subscriber<IOTUserhome> o) {
        // TodayFragment opens the user's own home page without an id.
        String uid = Check.isEmpty(id) ? current.getAccountID() : id;
        // An empty id opens the current account's own home page.
        schedule(network().getUserHome(uid)).subscribe(o);
    }

    /**
     * SubmitMyBehavior: fid = target id, op "1" like / "0" unlike. Answers the new state, or null on
     * failure.
     */
    private Observable<IOTShareup> submitUp(final int target, String chanel, final boolean isup,
                                            final Action1<Integer> onSuccess) {
        // "1" likes and "0" unlikes. The map runs on the main thread.
        return schedule(network().setUp(String.valueOf(target), chanel, isup ? "1" : "0"))
                .map(new Func1<IOTRespone, IOTShareup>() {
                    @Override
                    public IOTShareup call(IOTRespone respone) {
                        if (!isSuccess(respone)) {
                            return null;
                        }
                        // The manager is updated before the page receives the new state.
                        onSuccess.call(target);
                        IOTShareup up = new IOTShareup();
                        up.setFID(target);
                        up.isup = isup;
                        return up;
                    }
                });
    }

    /**
     * (news id, target id, new state): "art" for the article itself, "comment" for a comment.
     */
    @Override
    public void setNewsUp(final int fid, int id, final boolean isUp, Subscriber<IOTShareup> o) {
        // The target equal to the news id means the article: fid 12, id 12 sends "art"; id 40
        // sends "comment". The like count for the target is then changed in news 12's manager.
        submitUp(id, fid == id ? "art" : "comment", isUp, new Action1<Integer>() {
            @Override
            public void call(Integer target) {
                requestNewsCommentManager(fid).setUpNumber(target, isUp);
            }
        }).subscribe(o);
    }

    /**
     * (share id, target id, new state): "share" for the share itself, "reply" for a reply.
     */
    @Override
    public void setShareUp(final int fid, int id, final boolean isUp, Subscriber<IOTShareup> o) {
        // Same rule for shares: the share id itself sends "share", any other id sends "reply".
        submitUp(id, fid == id ? "share" : "reply", isUp, new Action1<Integer>() {
            @Override
            public void call(Integer target) {
                requestShareManager(fid).setUp(target, isUp);
            }
        }).subscribe(o);
    }

    /**
     * (keyword, page, page size).
     */
    @Override
    public void getNewsList(String keyword, int page, int size, Subscriber<NewsListFragment.NewsArray> o) {
        // NewsArray is the list wrapper; NewsMode converts each item.
        requestList(network().getNewsList(keyword, page, size), new NewsListFragment.NewsArray(),
                new NewsListFragment.NewsMode(), o);
    }

    /**
     * ShareAddV2 answers only the new id: the share is fetched with ShareGet (which also primes its
     * manager) and that answer is forwarded.
     */
    @Override
    public void postShare(final String colID, String picPath, String shareMsg, String shareSMsg, String shareSPicPath,
                          String shareTitle, String shareUrl, String shareChannel, String shareFID, Subscriber<IOTSharemsg> o) {
        // The flatMap body runs on the main thread after the add answer arrives.
        schedule(network().postShare(colID, picPath, shareMsg, shareSMsg, shareSPicPath, shareTitle, shareUrl, shareChannel, shareFID))
                .flatMap(new Func1<IOTShareIdentify, Observable<IOTSharemsg>>() {
                    @Override
                    public Observable<IOTSharemsg> call(IOTShareIdentify identify) {
                        // A refused add, or one without an id, becomes a failed IOTSharemsg
                        // carrying the server's message, or a fixed text when there was no answer
                        // at all.
                        if (!isSuccess(identify) || Check.isEmpty(identify.getId())) {
                            return Observable.just(failed(new IOTSharemsg(),
                                    Check.notNull(identify) ? identify.getMsg() : "无法连接至服务器"));
                        }
                        // The detail fetch uses the same column id; primeShare runs on the main
                        // thread before the detail reaches the page.
                        return schedule(network().getSharemsgDetail(identify.getId(), colID)).doOnNext(primeShare);
                    }
                }).subscribe(o);
    }

    /**
     * (keyword, column id, page, page size).
     */
    @Override
    public void getSharemsgList(String keyword, String colID, int page, int size,
                                Subscriber<RefreshFragment.ItemWrapper<CommunityFragment.CommunityMode>> o) {
        // Community rows are converted by CommunityMode through requestList.
        requestList(network().getSharemsgList(keyword, colID, page, size),
                new RefreshFragment.ItemWrapper<CommunityFragment.CommunityMode>(),
                new CommunityFragment.CommunityMode(), o);
    }

    @Override
    public void reportRegisterIssue(IBelvatroAccount account, String issue, Subscriber<IOTRespone> o) {
        // Sends the phone number of the passed account together with the issue text.
        schedule(network().reportRegisterIssue(account.getUserPhone(), issue)).subscribe(o);
    }

    /**
     * Primes the share's manager: help or share (ColID 102), likes, reply count, and whether the
     * user may accept an answer (own share, not resolved yet).
     */
    private final Action1<IOTSharemsg> primeShare = new Action1<IOTSharemsg>() {
        @Override
        public void call(IOTSharemsg respone) {
            if (!isSuccess(respone) || !Check.notNull(respone.getData())) {
                return;
            }
            IOTSharemsg.Sharemsg share = respone.getData();
            // The long id is cast to int to key the manager.
            int id = (int) share.getID();
            ShareMessageManager manager = requestShareManager(id);
            // The column value goes through ValueFormat.get with 101 passed as the fallback value.
            manager.setIsHelp(ValueFormat.get(share.getColID(), 101));
            manager.setUp(id, share.getZanNum());
            manager.setCommentsNumber(id, share.getPingLunNum());
            if (Check.notNull(respone.getShareups())) {
                for (IOTShareup up : respone.getShareups()) {
                    // The user's own like flags go through initUpsState here, not setUp as in the
                    // other primers.
                    if (Check.notNull(up)) manager.initUpsState(up.getFID(), up.isup);
                }
            }
            // Accepting is allowed only when logged in, the share's UID text equals the current
            // account ID, and the manager doesn't already mark it resolved.
            manager.setOperationAble(cheLogin()
                    && String.valueOf(share.getUID()).equals(current.getAccountID())
                    && !manager.isResolve());
        }
    };

    /**
     * (share id, column id).
     */
    @Override
    public void getSharemsgDetail(String shareID, String colID, Subscriber<IOTSharemsg> o) {
        // Same priming as after posting a share.
        schedule(network().getSharemsgDetail(shareID, colID)).doOnNext(primeShare).subscribe(o);
    }

    /**
     * (callMethod, page, page size).
     */
    @Override
    public void getChannelMessages(String callMethod, int page, int size,
                                   Subscriber<RefreshFragment.ItemWrapper<SystemDetailsFragment.ChannelMsgMode>> o) {
        // System messages of one channel, listed through requestList.
        requestList(network().getChannelMessages(callMethod, page, size),
                new RefreshFragment.ItemWrapper<SystemDetailsFragment.ChannelMsgMode>(),
                new SystemDetailsFragment.ChannelMsgMode(), o);
    }

    @Override
    public void getNewsDetails(final String newsID, Subscriber<IOTNewsDetails> o) {
        // The doOnNext runs on the main thread and leaves the manager alone on a refused answer.
        schedule(network().getNewsDetails(newsID)).doOnNext(new Action1<IOTNewsDetails>() {
            @Override
            public void call(IOTNewsDetails respone) {
                if (!isSuccess(respone) || !Check.notNull(respone.getData())) {
                    return;
                }
                IOTNewsDetails.Details details = respone.getData();
                int id = (int) details.getID();
                // Keyed by the news id text, with the details' own id as fallback, so the key
                // matches the fid used by setNewsUp.
                NewsCommentManager manager = requestNewsCommentManager(ValueFormat.get(newsID, id));
                manager.setUp(id, details.getZanNum());
                if (Check.notNull(respone.getUps())) {
                    for (IOTShareup up : respone.getUps()) {
                        if (Check.notNull(up)) manager.setUp(up.getFID(), up.isup);
                    }
                }
            }
        }).subscribe(o);
    }

    @Override
    public void getSystemMessages(Subscriber<IOTSysmsg> o) {
        // Uses the current account ID at call time.
        schedule(network().getSystemMessages(current.getAccountID())).subscribe(o);
    }

    /**
     * (account with the old password, account with the new one). A wrong old password is an
     * error (the page shows 密码错误).
     */
    @Override
    public void updateMyPSW(IBelvatroAccount oldPswAccount, final IBelvatroAccount newPswAccount, Subscriber<IOTRespone> o) {
        // The old password is compared with the stored one on the device; when they differ, no
        // request is sent.
        if (!Check.verifyString(oldPswAccount.getPSW(), current.getPSW())) {
            // The error is posted through observeOn, so onError arrives asynchronously on the main
            // thread.
            Observable.<IOTRespone>error(new IllegalArgumentException("密码错误"))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(o);
            return;
        }
        // On success the stored account takes the new password, so later requests carry it.
        updateAccount(network().updateMyPSW(newPswAccount.getPSW()), new Action1<IBelvatroAccount>() {
            @Override
            public void call(IBelvatroAccount account) {
                account.setPSW(newPswAccount.getPSW());
            }
        }, o);
    }

    @Override
    public void requestResetPSWSms(IBelvatroAccount account, Subscriber<IOTRespone> o) {
        schedule(network().requestResetPSWSms(account.getUserPhone())).subscribe(o);
    }

    @Override
    public void resetPassword(IBelvatroAccount account, String code, Subscriber<IOTRespone> o) {
        // Here the account's password is the new one, sent with the phone number and the SMS code.
        schedule(network().updateUserPSW(account.getPSW(), account.getUserPhone(), code)).subscribe(o);
    }

    /*
     * 统计
     */

    @Override
    public void installStatistics(String version, HashMap<String, String> map) {
        // No observeOn: the ignored result stays on the io thread.
        network().installStatistics(version, map).subscribeOn(Schedulers.io()).subscribe(Domain.<IOTRespone>ignore());
    }

    /**
     * The web page is loaded by a WebView, outside the request interceptor: the user goes in the
     * URL. The page comes from the backend that iot.backend.url names, as the API does.
     */
    private String withUser(String url) {
        // The URL's INetwork.URL prefix is replaced by the iot.backend.url system property, which
        // is a no-op when that property is unset. UID and UKEY are escaped with encode and
        // appended after "&", so the URL must already carry a query string.
        return url.replace(INetwork.URL, System.getProperty(Repository.BACKEND_URL, INetwork.URL)) + "&UID=" + encode(current.getAccountID()) + "&UKEY=" + encode(current.getUKey());
    }

    @Override
    public String getResultStatisticsUrl() {
        // Built on each call, so it reflects the account current at that moment.
        return withUser(INetwork.RESULT_URL);
    }

    @Override
    public String getRecordStatisticsUrl() {
        return withUser(INetwork.RECORD_URL);
    }

    @Override
    public void recordToay(Subscriber<IOTRespone> o) {
        schedule(network().recordToday()).subscribe(o);
    }

    /*
     * 搜索历史: newest first, kept in the app's preferences as a JSON array.
     */

    private SharedPreferences searchPreferences() {
        // Fetched on each call from Application_, in private mode.
        return Application_.getInstance().getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void addSearchHistory(String query) {
        // Null or blank queries are ignored.
        if (!Check.notNull(query) || Check.isEmpty(query.trim())) {
            return;
        }
        List<String> history = getSearchHistory();
        // Trimmed, and an existing copy is moved to the front: ["b", "a"] plus " a " becomes ["a",
        // "b"]. The list has no length cap.
        history.remove(query.trim());
        history.add(0, query.trim());
        // apply writes in the background. The method lock keeps two adds from interleaving their
        // read and write, and the nested getSearchHistory call takes the same lock again, which
        // Java allows.
        searchPreferences().edit().putString(SEARCH_HISTORY_KEY, new Gson().toJson(history)).apply();
    }

    @Override
    public synchronized void clearSearchHistory() {
        // Removes only the key; the empty preferences file remains.
        searchPreferences().edit().remove(SEARCH_HISTORY_KEY).apply();
    }

    @Override
    public synchronized List<String> getSearchHistory() {
        List<String> history = new ArrayList<>();
        // A missing key reads as "", which gives an empty list.
        String json = searchPreferences().getString(SEARCH_HISTORY_KEY, "");
        if (!Check.isEmpty(json)) {
            try {
                // Malformed JSON is logged and an empty list is returned.
                String[] keys = new Gson().fromJson(json, String[].class);
                if (keys != null) {
                    history.addAll(Arrays.asList(keys));
                }
            } catch (Exception e) {
                Log.e(TAG, "search history: " + e);
            }
        }
        // A new mutable list on each call; changes to it are not saved unless addSearchHistory
        // writes them.
        return history;
    }
}
