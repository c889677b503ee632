/*
 * Logs a user in through QQ by way of a stored binding to a native account, or binds one when none
 * exists. requestAuthor starts QQ authorization in ShareSDK, and on success getAuthorUserData
 * reads the QQ user id and name into an Author. Login then queries the Bmob "author" table for
 * that platform and platform ID. A match is turned into a BelvatroAccount and passed to the domain
 * login. With no match, the caller gets a NeedBinding error carrying the QQ data. bind registers
 * the native account first and, on success, saveUserToDb writes the new Author row that later
 * logins look up.
 */
package com.belvatro.iot.domain.account;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.repository.network.IOTLogin;
import com.belvatro.iot.repository.network.IOTRespone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import rx.Subscriber;

public class ThreePartyAccount {
    /**
     * Creates the instance lazily on the first call and reuses it afterward.
     */
    public static ThreePartyAccount getInstance() {
        if (!Check.notNull(instance)) {
            instance = new ThreePartyAccount();
        }
        return instance;
    }

    private ThreePartyAccount() {
    }

    /**
     * A row of the Bmob "author" table linking a platform identity to a native account's ID,
     * phone, password and user name. It is also Parcelable so it can travel inside NeedBinding
     * between screens.
     */
    public static class Author extends BmobObject implements Parcelable {
        public String platform;
        public String platformID;
        public String iotID;
        public String phone;
        public String psw;
        public String username;
        public boolean binding;

        @Override
        public String toString() {
            return "Author{" +
                    "platform='" + platform + '\'' +
                    ", platformID='" + platformID + '\'' +
                    ", iotID='" + iotID + '\'' +
                    ", phone='" + phone + '\'' +
                    ", psw='" + psw + '\'' +
                    ", username='" + username + '\'' +
                    ", binding=" + binding +
                    '}';
        }

        @Override

        public int describeContents() {
            return 0;
        }

        /**
         * Writes the fields in an order the Parcel constructor reads back exactly, and stores
         * binding as byte 1 or 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.platform);
            dest.writeString(this.platformID);
            dest.writeString(this.iotID);
            dest.writeString(this.phone);
            dest.writeString(this.psw);
            dest.writeString(this.username);
            dest.writeByte(this.binding ? (byte) 1 : (byte) 0);
        }

        public Author() {
        }

        /**
         * Reads in the order writeToParcel wrote; any non-zero byte restores binding as true.
         */
        protected Author(Parcel in) {
            this.platform = in.readString();
            this.platformID = in.readString();
            this.iotID = in.readString();
            this.phone = in.readString();
            this.psw = in.readString();
            this.username = in.readString();
            this.binding = in.readByte() != 0;
        }

        /**
         * Lets Android rebuild Authors and Author arrays from a Parcel.
         */
        public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
            @Override

            public Author createFromParcel(Parcel source) {
                return new Author(source);
            }

            @Override
            public Author[] newArray(int size) {
                return new Author[size];
            }
        };
    }

    public static ThreePartyAccount instance;

    /**
     * One Gson instance shared across calls, used to turn each Bmob result row back into an
     * Author.
     */
    static Gson gson = new GsonBuilder().create();

    /**
     * Each outcome reaches o exactly once from this listener: success moves on to the user lookup,
     * while an error or cancel ends in RetryAuthor, with the error's text when one exists.
     */
    public void requestAuthor(final Activity context, final Subscriber<IOTLogin> o) {
        Platform qq = ShareSDK.getPlatform(context, "QQ");
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                getAuthorUserData(context, o);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                o.onError(new RetryAuthor(String.valueOf(t)));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                o.onError(new RetryAuthor());
            }
        });
        qq.authorize();
    }

    /**
     * Reads the id and name ShareSDK stored for the just-authorized QQ account; this relies on
     * onComplete having run first.
     */
    private void getAuthorUserData(Activity context, Subscriber<IOTLogin> o) {
        Platform qq = ShareSDK.getPlatform(context, "QQ");
        Author author = new Author();
        author.platform = qq.getName();
        author.platformID = qq.getDb().getUserId();
        author.username = qq.getDb().getUserName();
        Login(context, author, o);
    }

    public void shareContentSina(Activity context, String content, String picUrl, String linkUrl) {
    }

    public void share(Activity context) {
    }

    public void initShareAccount(Activity context) {
    }

    /**
     * Carries the platform Author that found no stored binding, so a binding screen can call bind
     * with its platform and platformID.
     */
    public static class NeedBinding extends Throwable {
        public ThreePartyAccount.Author metaData;

        public NeedBinding(Author parent) {
            this.metaData = parent;
        }
    }

    /**
     * Signals that the platform step failed or was cancelled and the user can try again.
     */
    public static class RetryAuthor extends Throwable {
        public RetryAuthor() {
        }

        public RetryAuthor(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Fetched when ThreePartyAccount is constructed, so every call goes through the same domain
     * instance.
     */
    IDomain iDomain = Domain.getInstance();

    /**
     * Matches on both platform and platformID, so one QQ user maps to its own binding row.
     */
    void Login(Context context, ThreePartyAccount.Author parent, Subscriber<IOTLogin> subscriber) {
        BmobQuery<ThreePartyAccount.Author> query = new BmobQuery<>("author");

        query.addWhereEqualTo("platform", parent.platform)
                .addWhereEqualTo("platformID", parent.platformID)
                .findObjects(context, new FindCallback() {
                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        List<Author> list = new ArrayList<>();
                        // Logs in with the first row that parses, then returns, so the subscriber
                        // is not also sent NeedBinding; an empty result array falls through to
                        // NeedBinding.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Object newValue = jsonArray.opt(i);
                            Author author = gson.fromJson(String.valueOf(newValue),
                                    Author.class);
                            if (Check.notNull(author)) {
                                LoginToIot(author, subscriber);
                                return;
                            }
                        }
                        // no stored binding for this platform account
                        subscriber.onError(new NeedBinding(parent));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Shows Bmob's message to the user and still fails the subscriber, so the
                        // caller's flow does not hang.
                        Show.msg(context, msg);
                        subscriber.onError(new RetryAuthor());
                    }
                });
    }

    /**
     * Copies the stored credentials into a fresh account, using the platform user name as both
     * name and nickname, and leaves the IOTLogin result to the domain login.
     */
    void LoginToIot(Author parent, Subscriber<IOTLogin> subscriber) {
        if (Check.notNull(parent)) {
            IBelvatroAccount account = new BelvatroAccount();
            account.setPSW(parent.psw);
            account.setAccountID(parent.iotID);
            account.setUserPhone(parent.phone);
            account.setUserName(parent.username);
            account.setUserNickName(parent.username);
            account.setPlatformID(parent.platformID);

            iDomain.login(account, subscriber);
        }
    }

    /**
     * Registration has to succeed before the binding row is saved; otherwise no Author row exists
     * and the next QQ login would report NeedBinding again.
     */
    public void bind(Context context,
                     IBelvatroAccount account,
                     String verifycode,
                     String platform,
                     String usid, Subscriber<ThreePartyAccount.Author> subscriber) {
        iDomain.register(account, verifycode, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any registration error is replaced by a fixed retry message, so the underlying
                // cause is not passed on.
                subscriber.onError(new Throwable("绑定失败 请重试"));

            }

            @Override
            public void onNext(IOTRespone iotRespone) {
                if (Check.notNull(iotRespone) && iotRespone.isSuccess()) {
                    saveUserToDb(context, account, platform, usid, subscriber);
                } else {
                    subscriber.onError(new Throwable("绑定失败 请重试"));
                }
            }
        });
    }

    /**
     * Builds the row from the registered account plus the platform and usid, leaving binding
     * false. It emits the saved Author with onNext, or Bmob's message through onError.
     */
    public void saveUserToDb(Context context,
                             IBelvatroAccount account, String platform,
                             String usid, Subscriber<ThreePartyAccount.Author> subscriber) {
        final ThreePartyAccount.Author author = new ThreePartyAccount.Author();
        // Sets the same table name that Login queries, so this row is found on the next platform
        // login.
        author.setTableName("author");
        author.iotID = account.getAccountID();
        author.phone = account.getUserPhone();
        author.platform = platform;
        author.platformID = usid;
        author.psw = account.getPSW();
        author.username = account.getUserName();

        List<BmobObject> authors = new ArrayList<>();
        authors.add(author);

        // A one-element batch insert, so its single success or failure covers just this Author.
        author.insertBatch(context, authors, new SaveListener() {
            @Override
            public void onSuccess() {
                subscriber.onNext(author);

            }

            @Override
            public void onFailure(int code, String msg) {
                subscriber.onError(new Throwable(msg));
            }
        });
    }
}
