/*
 * Part of the stand-in replacement for the app's backend server (see Backend): its in-memory state
 * and the answer to each callMethod that the app's Domain sends.
 */
package com.belvatro.iot.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The backend's in-memory state and the answer to every callMethod. Each public method is
 * synchronized: one request at a time changes or reads the state.
 *
 * Answers are maps that Gson writes as JSON in the shapes of the app's IOT* response classes.
 * All ids of news, news comments, shares and share replies come from one counter, so an id names
 * one thing only (the app keys likes of a share and of its replies in one table).
 */
final class Store {

    static final String DATE = "yyyy-MM-dd HH:mm:ss";
    static final String NEED_LOGIN = "请先登录";
    static final int COL_SHARE = 101;
    static final int COL_HELP = 102;

    /** Message kinds, named after the callMethod that lists them. */
    static final String MSG_SYS = "MsgSys", MSG_HD = "MsgHD", MSG_COMMENT = "MsgComment", MSG_REPLY = "MsgReply";

    private static final Pattern PHONE = Pattern.compile("\\+?\\d{5,20}");
    private static final Pattern NUMBER = Pattern.compile("\\d{1,9}");
    private static final Pattern EXT = Pattern.compile("[a-z0-9]{1,5}");

    // ---------------------------------------------------------------- model

    static final class User {
        String uid, nick, mobile, pwd, ukey;
        String img = "", sign = "", sex = "", province = "", city = "", industry = "", email = "";
        Date added;
    }

    /** Something that can be liked: news, a news comment, a share or a share reply. */
    static class Item {
        long id;
        String uid;          // author ("" for seeded news)
        Date added;
        /** The users who like it. */
        final Set<String> votes = new LinkedHashSet<String>();
    }

    static final class News extends Item {
        String title, intro, author, source, artType, picPath, body;
        int hits;
    }

    static final class Comment extends Item {
        long newsId, pid;
        String msg, reUser;
    }

    static final class Share extends Item {
        int colId;
        String title, msg, sMsg, sPicPath, url, picPath, chanel, fid;
        boolean resolved;
    }

    static final class Reply extends Item {
        long shareId, pid;
        String msg, reUser, reUid, picPath;
        boolean accepted;
    }

    static final class Msg {
        long id;
        String kind, toUid, fromUid, title, text, chanel, fid;
        boolean read;
        Date added;
        /** A page the message opens (IsUrl 1), or "". */
        String url = "";
    }

    static final class Code {
        final String code;
        final long time;

        Code(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    // ---------------------------------------------------------------- state

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Code> codes = new HashMap<String, Code>();      // chanel|phone
    private final Map<String, String> lastSms = new HashMap<String, String>(); // phone -> code
    private final Map<Long, News> news = new LinkedHashMap<Long, News>();
    private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    private final Map<Long, Share> shares = new LinkedHashMap<Long, Share>();
    private final Map<Long, Reply> replies = new LinkedHashMap<Long, Reply>();
    private final List<Msg> msgs = new ArrayList<Msg>();
    /** uid -> day -> time of the check-in. */
    private final Map<String, TreeMap<LocalDate, Date>> checkIns = new HashMap<String, TreeMap<LocalDate, Date>>();
    /** uid -> day -> [tel, email, qq/weixin, visit, deal]. */
    private final Map<String, TreeMap<LocalDate, int[]>> counters = new HashMap<String, TreeMap<LocalDate, int[]>>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final List<Map<String, String>> installs = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    private final SecureRandom random = new SecureRandom();
    private final Gson gson;
    private long nextId = 1000;
    private long nextMsg = 1;
    private int nextUid = 10001;
    private int nextUpload = 1;
    private String baseUrl = "http://127.0.0.1/";

    Store(Gson gson) {
        this.gson = gson;
    }

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg) {
        return obj("status", "ok", "msg", msg, "totalRec", 0);
    }

    static Map<String, Object> fail(String msg) {
        return obj("status", "fail", "msg", msg, "totalRec", 0);
    }

    static Map<String, Object> many(String msg, int total, List<?> data) {
        Map<String, Object> m = ok(msg);
        m.put("totalRec", total);
        m.put("data", data);
        return m;
    }

    static String fmt(Date d) {
        return d == null ? null : new SimpleDateFormat(DATE, Locale.US).format(d);
    }

    static String orEmpty(String v) {
        return v == null ? "" : v;
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static String param(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v.trim();
    }

    static int intParam(Map<String, String> q, String name, int def) {
        try {
            return Integer.parseInt(param(q, name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long id(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** One page of a list: currPage counts from 1, PageSize defaults to 20. */
    static <T> List<T> page(List<T> all, Map<String, String> q) {
        int cur = Math.max(1, intParam(q, "currPage", 1));
        int size = intParam(q, "PageSize", 20);
        if (size <= 0) size = 20;
        long from = (long) (cur - 1) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static boolean contains(String text, String k) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(k.toLowerCase(Locale.ROOT));
    }

    static String stripHtml(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "");
    }

    static String md5Upper(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static LocalDate day(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private String abs(String path) {
        if (empty(path)) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Picture list as sent: ";"-separated, without the editor's "empty"/"null" placeholders. */
    static String cleanPics(String pics) {
        StringBuilder sb = new StringBuilder();
        if (pics != null) {
            for (String one : pics.split(";")) {
                String t = one.trim();
                if (t.isEmpty() || "empty".equalsIgnoreCase(t) || "null".equalsIgnoreCase(t)) continue;
                if (sb.length() > 0) sb.append(';');
                sb.append(t);
            }
        }
        return sb.toString();
    }

    private String absPics(String pics) {
        StringBuilder sb = new StringBuilder();
        for (String one : cleanPics(pics).split(";")) {
            if (one.isEmpty()) continue;
            if (sb.length() > 0) sb.append(';');
            sb.append(abs(one));
        }
        return sb.toString();
    }

    private User auth(Map<String, String> q) {
        User u = users.get(param(q, "UID"));
        if (u == null) return null;
        String pwd = param(q, "PWD");
        return !pwd.isEmpty() && pwd.equalsIgnoreCase(u.pwd) ? u : null;
    }

    private User byNick(String nick) {
        for (User u : users.values()) if (u.nick.equals(nick)) return u;
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private String nickOf(String uid) {
        User u = users.get(uid);
        return u == null ? "" : u.nick;
    }

    private String imgOf(String uid) {
        User u = users.get(uid);
        return u == null ? "" : u.img;
    }

    private Item item(long id) {
        if (news.containsKey(id)) return news.get(id);
        if (comments.containsKey(id)) return comments.get(id);
        if (shares.containsKey(id)) return shares.get(id);
        return replies.get(id);
    }

    private static final Comparator<Item> NEWEST_FIRST = new Comparator<Item>() {
        @Override
        public int compare(Item a, Item b) {
            int c = b.added.compareTo(a.added);
            return c != 0 ? c : Long.compare(b.id, a.id);
        }
    };

    private static final Comparator<Item> OLDEST_FIRST = new Comparator<Item>() {
        @Override
        public int compare(Item a, Item b) {
            return -NEWEST_FIRST.compare(a, b);
        }
    };

    /** The isup list: one {FID, isup:true} per item the user has liked. */
    private List<Object> ups(User me, List<? extends Item> items) {
        List<Object> out = new ArrayList<Object>();
        if (me == null) return out;
        for (Item it : items) {
            if (it.votes.contains(me.uid)) out.add(obj("FID", it.id, "isup", true));
        }
        return out;
    }

    private void message(String kind, String toUid, String fromUid, String title, String text, String chanel, String fid) {
        if (toUid == null || !users.containsKey(toUid) || toUid.equals(fromUid)) return;
        Msg m = new Msg();
        m.id = nextMsg++;
        m.kind = kind;
        m.toUid = toUid;
        m.fromUid = fromUid == null ? "" : fromUid;
        m.title = title;
        m.text = text;
        m.chanel = chanel;
        m.fid = fid == null ? "" : fid;
        m.added = new Date();
        msgs.add(m);
    }

    private int unread(String uid) {
        int n = 0;
        for (Msg m : msgs) if (m.toUid.equals(uid) && !m.read) n++;
        return n;
    }

    private static String shorten(String text) {
        String t = stripHtml(text);
        return t.length() > 30 ? t.substring(0, 30) + "…" : t;
    }

    // ---------------------------------------------------------------- seed

    /** Reads the news data file (a JSON array of news objects). */
    synchronized void loadNews(Reader reader) throws ParseException {
        JsonArray arr = gson.fromJson(reader, JsonArray.class);
        SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.US);
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            News n = new News();
            n.id = o.has("ID") ? o.get("ID").getAsLong() : nextId++;
            n.uid = "";
            n.title = str(o, "Title");
            n.intro = str(o, "Intro");
            n.author = str(o, "Author");
            n.source = str(o, "Source");
            n.artType = str(o, "ArtType");
            n.picPath = str(o, "PicPath");
            n.body = str(o, "Body");
            n.added = o.has("AddTime") ? f.parse(o.get("AddTime").getAsString()) : new Date();
            news.put(n.id, n);
            nextId = Math.max(nextId, n.id + 1);
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    // ---------------------------------------------------------------- entry

    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** Answers one API call; q holds the query and form parameters (case-insensitive names). */
    synchronized Object call(String method, Map<String, String> q) {
        switch (method.toLowerCase(Locale.ROOT)) {
            case "sendmobilechkno": return sendCode(q);
            case "regpassport": return register(q);
            case "login": return login(q);
            case "loginout": return ok("已退出登录");
            case "resetpwd": return resetPwd(q);
            case "resetmypwd": return resetMyPwd(q);
            case "chkmobileno": return checkMobile(q);
            case "chkunickname": return checkNick(q);
            case "updateuname": return updateName(q);
            case "updateusex": return updateProfile(q, "sex");
            case "updateuarea": return updateProfile(q, "area");
            case "updateuhy": return updateProfile(q, "industry");
            case "updateusign": return updateProfile(q, "sign");
            case "updateuimg": return updateProfile(q, "img");
            case "uploadimagebase64": return uploadImage(q);
            case "uhome": return userHome(q);
            case "listnews": return newsList(q);
            case "newsget": return newsGet(q);
            case "commentlist": return commentList(q);
            case "commentadd": return commentAdd(q);
            case "sharelist": return shareList(q);
            case "shareget": return shareGet(q);
            case "shareaddv2": return shareAdd(q);
            case "sharereplylist": return replyList(q);
            case "sharereplyadd": return replyAdd(q);
            case "caina": return accept(q);
            case "submitmybehavior": return behavior(q);
            case "msghome": return msgHome(q);
            case "msgsys": return msgList(q, MSG_SYS);
            case "msghd": return msgList(q, MSG_HD);
            case "msgcomment": return msgList(q, MSG_COMMENT);
            case "msgreply": return msgList(q, MSG_REPLY);
            case "udaka": return checkIn(q);
            case "bjhtel": return counter(q, 0);
            case "bjhemail": return counter(q, 1);
            case "bjhqqweixin": return counter(q, 2);
            case "bjhvisit": return counter(q, 3);
            case "bjhdeal": return counter(q, 4);
            case "bjhrec": return counters(q);
            case "appinstallstatic": return install(q);
            case "addreport": return report(q);
            default: return fail("未知的接口");
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object sendCode(Map<String, String> q) {
        String phone = param(q, "mobileNo");
        String chanel = param(q, "chanel").toLowerCase(Locale.ROOT);
        if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号");
        if ("regpassport".equals(chanel)) {
            if (byMobile(phone) != null) return fail("该手机号已注册");
        } else if ("resetpwd".equals(chanel)) {
            if (byMobile(phone) == null) return fail("该手机号未注册");
        } else {
            return fail("未知的验证码类型");
        }
        int len = intParam(q, "numLen", 5);
        if (len < 4 || len > 8) len = 5;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < len; i++) code.append(random.nextInt(10));
        codes.put(chanel + "|" + phone, new Code(code.toString(), System.currentTimeMillis()));
        lastSms.put(phone, code.toString());
        Backend.log("SMS to " + phone + ": " + code);
        return ok("验证码已发送");
    }

    /** Checks and uses up a code; null when it is right, otherwise the failure. */
    private Map<String, Object> useCode(String chanel, String phone, String code) {
        Code c = codes.get(chanel + "|" + phone);
        if (c == null || empty(code)) return fail("请先获取验证码");
        if (System.currentTimeMillis() - c.time > 30L * 60 * 1000) {
            codes.remove(chanel + "|" + phone);
            return fail("验证码已过期，请重新获取");
        }
        if (!c.code.equals(code.trim())) return fail("验证码错误");
        codes.remove(chanel + "|" + phone);
        return null;
    }

    private Object register(Map<String, String> q) {
        String nick = param(q, "uNickName");
        String phone = param(q, "mobileNo");
        if (nick.isEmpty()) return fail("请输入昵称");
        if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号");
        if (byMobile(phone) != null) return fail("该手机号已注册");
        if (byNick(nick) != null) return fail("该昵称已被使用");
        Map<String, Object> bad = useCode("regpassport", phone, param(q, "verifyNo"));
        if (bad != null) return bad;
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.nick = nick;
        u.mobile = phone;
        u.pwd = md5Upper("pwd-" + random.nextLong() + "-" + u.uid);
        u.ukey = md5Upper("key-" + random.nextLong() + "-" + u.uid).toLowerCase(Locale.ROOT);
        u.added = new Date();
        users.put(u.uid, u);
        message(MSG_SYS, u.uid, "", "系统消息", "欢迎注册，祝你使用愉快！完善个人资料，让大家更好地认识你。", "sys", "");
        message(MSG_HD, u.uid, "", "活动通知", "每日打卡活动进行中：坚持打卡，记录每一天的进步。", "hd", "");
        msgs.get(msgs.size() - 1).url = baseUrl + "UStatic.aspx?chart=daka&UID=" + u.uid + "&UKEY=" + u.ukey;
        Map<String, Object> r = ok("注册成功");
        r.put("data", Collections.singletonList(obj("UID", u.uid, "UPwd", u.pwd, "UKey", u.ukey, "UImg", u.img)));
        return r;
    }

    private Object login(Map<String, String> q) {
        String name = param(q, "u");
        String pwd = param(q, "p");
        User u = users.get(name);
        if (u == null) u = byMobile(name);
        if (u == null) u = byNick(name);
        if (u == null || pwd.isEmpty() || !pwd.equalsIgnoreCase(u.pwd)) return fail("用户名或密码错误");
        int unread = unread(u.uid);
        Map<String, Object> info = obj(
                "ID", u.uid, "UID", u.uid, "UKey", u.ukey, "UName", u.nick, "UNickName", u.nick,
                "UPwd", u.pwd, "UMobileNo", u.mobile, "UEmail", u.email,
                "UProvince", u.province, "UCity", u.city, "USex", u.sex,
                "UImg", u.img, "USign", u.sign, "UHangYe", u.industry,
                "ULevel", "1", "IsCertify", "0", "Status", "1", "IsClose", "0",
                "UnReadMsgNum", String.valueOf(unread), "unReadMsgNum", unread,
                "AddTime", fmt(u.added));
        Map<String, Object> r = ok("登录成功");
        r.put("data", Collections.singletonList(info));
        return r;
    }

    private Object resetPwd(Map<String, String> q) {
        String phone = param(q, "mobileNo");
        String pwd = param(q, "newPwd");
        User u = byMobile(phone);
        if (u == null) return fail("该手机号未注册");
        if (pwd.isEmpty()) return fail("请输入新密码");
        Map<String, Object> bad = useCode("resetpwd", phone, param(q, "verifyNo"));
        if (bad != null) return bad;
        u.pwd = pwd;
        return ok("密码重置成功");
    }

    private Object resetMyPwd(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        String pwd = param(q, "newPwd");
        if (pwd.isEmpty()) return fail("请输入新密码");
        u.pwd = pwd;
        return ok("密码修改成功");
    }

    /** IOTCheckStateValid: status "true" = the value is free to use. */
    private Object checkMobile(Map<String, String> q) {
        String phone = param(q, "mobileNo");
        if (!PHONE.matcher(phone).matches()) return obj("status", "false", "msg", "请输入正确的手机号", "totalRec", 0);
        if (byMobile(phone) != null) return obj("status", "false", "msg", "该手机号已注册", "totalRec", 0);
        return obj("status", "true", "msg", "该手机号可以使用", "totalRec", 0);
    }

    private Object checkNick(Map<String, String> q) {
        String nick = param(q, "uNickName");
        if (nick.isEmpty()) return obj("status", "false", "msg", "请输入昵称", "totalRec", 0);
        if (byNick(nick) != null) return obj("status", "false", "msg", "该昵称已被使用", "totalRec", 0);
        return obj("status", "true", "msg", "该昵称可以使用", "totalRec", 0);
    }

    private Object updateName(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        String nick = param(q, "uName");
        if (nick.isEmpty()) return fail("昵称不能为空");
        User other = byNick(nick);
        if (other != null && other != u) return fail("该昵称已被使用");
        u.nick = nick;
        return ok("修改成功");
    }

    private Object updateProfile(Map<String, String> q, String what) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        if ("sex".equals(what)) {
            String sex = param(q, "uSex");
            if (sex.isEmpty()) return fail("请选择性别");
            u.sex = sex;
        } else if ("area".equals(what)) {
            String province = param(q, "province");
            if (province.isEmpty()) return fail("请选择地区");
            u.province = province;
            u.city = param(q, "city");
        } else if ("industry".equals(what)) {
            String hy = param(q, "HY");
            if (hy.isEmpty()) return fail("请选择行业");
            u.industry = hy;
        } else if ("sign".equals(what)) {
            u.sign = param(q, "sign");
        } else {
            String img = param(q, "uImg");
            if (img.isEmpty()) return fail("请先上传头像");
            u.img = img;
        }
        return ok("修改成功");
    }

    private Object uploadImage(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return obj("status", "fail", "msg", NEED_LOGIN, "totalRec", 0, "url", "");
        String fs = q.get("fs");
        if (fs == null) fs = "";
        int marker = fs.indexOf("base64,");
        if (marker >= 0) fs = fs.substring(marker + 7);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(fs.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return obj("status", "fail", "msg", "图片数据无效", "totalRec", 0, "url", "");
        String ext = param(q, "ext").toLowerCase(Locale.ROOT);
        if (ext.startsWith(".")) ext = ext.substring(1);
        if (!EXT.matcher(ext).matches()) ext = "jpg";
        String name = (nextUpload++) + "." + ext;
        uploads.put(name, bytes);
        return obj("status", "ok", "msg", "上传成功", "totalRec", 0, "url", baseUrl + "upload/" + name);
    }

    // ---------------------------------------------------------------- user pages

    /** How often a user has helped: replies on other people's help requests. */
    private int helpCount(String uid) {
        int n = 0;
        for (Reply r : replies.values()) {
            Share s = shares.get(r.shareId);
            if (r.uid.equals(uid) && s != null && s.colId == COL_HELP && !s.uid.equals(uid)) n++;
        }
        return n;
    }

    private Object userHome(Map<String, String> q) {
        String chanel = param(q, "chanel").toLowerCase(Locale.ROOT);
        if ("myhome".equals(chanel)) {
            User me = auth(q);
            if (me == null) return fail(NEED_LOGIN);
            return workData(me);
        }
        if (!"uindex".equals(chanel)) return fail("未知的接口");
        String quid = param(q, "qUID");
        User who = users.get(quid);
        if (who == null && quid.isEmpty()) who = auth(q);
        if (who == null) return fail("用户不存在");
        List<Share> mine = new ArrayList<Share>();
        for (Share s : shares.values()) if (s.uid.equals(who.uid)) mine.add(s);
        Collections.sort(mine, NEWEST_FIRST);
        List<Object> data = new ArrayList<Object>();
        for (Share s : mine.subList(0, Math.min(5, mine.size()))) data.add(shareJson(s));
        long days = java.time.temporal.ChronoUnit.DAYS.between(day(who.added), LocalDate.now()) + 1;
        Map<String, Object> r = many("ok", mine.size(), data);
        r.put("uInfo", Collections.singletonList(obj("ID", Long.parseLong(who.uid), "UNickName", who.nick,
                "UImg", who.img, "USign", who.sign, "PartDays", String.valueOf(days),
                "HuZhuNums", String.valueOf(helpCount(who.uid)))));
        return r;
    }

    private int streak(String uid) {
        TreeMap<LocalDate, Date> days = checkIns.get(uid);
        if (days == null || days.isEmpty()) return 0;
        LocalDate d = LocalDate.now();
        if (!days.containsKey(d)) d = d.minusDays(1);
        int n = 0;
        while (days.containsKey(d)) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    private int[] today(String uid, boolean create) {
        TreeMap<LocalDate, int[]> m = counters.get(uid);
        if (m == null) {
            if (!create) return new int[5];
            m = new TreeMap<LocalDate, int[]>();
            counters.put(uid, m);
        }
        int[] c = m.get(LocalDate.now());
        if (c == null) {
            c = new int[5];
            if (create) m.put(LocalDate.now(), c);
        }
        return c;
    }

    /** IOTUserInfo: uInfo [UserInfo] and data [the check-ins of this month]. */
    private Object workData(User u) {
        LocalDate now = LocalDate.now();
        List<Object> days = new ArrayList<Object>();
        TreeMap<LocalDate, Date> ins = checkIns.get(u.uid);
        int monthDays = 0;
        if (ins != null) {
            String[] week = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
            for (Map.Entry<LocalDate, Date> e : ins.entrySet()) {
                if (e.getKey().getYear() != now.getYear() || e.getKey().getMonth() != now.getMonth()) continue;
                monthDays++;
                days.add(obj("AddTime", fmt(e.getValue()),
                        "dakaHour", new SimpleDateFormat("HH", Locale.US).format(e.getValue()),
                        "weekDay", week[e.getKey().getDayOfWeek().getValue() - 1]));
            }
        }
        int[] c = today(u.uid, false);
        Map<String, Object> info = obj("ID", u.uid, "UNickName", u.nick, "UImg", u.img, "USign", u.sign,
                "UHangYe", u.industry,
                "TelNum", String.valueOf(c[0]), "EmailNum", String.valueOf(c[1]),
                "QQWeiXinNum", String.valueOf(c[2]), "VisitNum", String.valueOf(c[3]),
                "DealNum", String.valueOf(c[4]),
                "totalDays", now.lengthOfMonth(), "monthDkDays", monthDays, "lxDkDays", streak(u.uid),
                "unReadMsgNum", unread(u.uid));
        Map<String, Object> r = many("ok", days.size(), days);
        r.put("uInfo", Collections.singletonList(info));
        return r;
    }

    private Object checkIn(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        TreeMap<LocalDate, Date> days = checkIns.get(u.uid);
        if (days == null) {
            days = new TreeMap<LocalDate, Date>();
            checkIns.put(u.uid, days);
        }
        LocalDate d = LocalDate.now();
        if (days.containsKey(d)) return fail("今天已经打过卡了，明天再来吧");
        days.put(d, new Date());
        int rank = 0;
        for (TreeMap<LocalDate, Date> other : checkIns.values()) {
            if (other.containsKey(d)) rank++;
        }
        int all = users.size();
        int beat = all <= 1 ? 100 : (all - rank) * 100 / (all - 1);
        return ok("今日打卡排名第" + rank + ", 超过" + beat + "%的人, 已连续打卡" + streak(u.uid) + "天, 请继续");
    }

    private Object counter(Map<String, String> q, int index) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        String v = param(q, "recNum");
        if (!NUMBER.matcher(v).matches()) return fail("请输入正确的数字");
        today(u.uid, true)[index] = Integer.parseInt(v);
        return ok("记录成功");
    }

    private Object counters(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        String[] names = {"telNum", "emailNum", "qqWeiXinNum", "VisitNum", "DealNum"};
        int[] next = today(u.uid, false).clone();
        boolean any = false;
        for (int i = 0; i < names.length; i++) {
            String v = param(q, names[i]);
            if (v.isEmpty()) continue;
            if (!NUMBER.matcher(v).matches()) return fail("请输入正确的数字");
            next[i] = Integer.parseInt(v);
            any = true;
        }
        if (!any) return fail("请至少填写一项");
        System.arraycopy(next, 0, today(u.uid, true), 0, 5);
        return ok("记录成功");
    }

    /** The statistics page (UStatic.aspx?chart=daka|result), authenticated by UID + PWD or UKEY. */
    synchronized String statisticsPage(Map<String, String> q) {
        User u = users.get(param(q, "UID"));
        String pwd = param(q, "PWD"), key = param(q, "UKEY");
        boolean in = u != null && ((!pwd.isEmpty() && pwd.equalsIgnoreCase(u.pwd)) || (!key.isEmpty() && key.equalsIgnoreCase(u.ukey)));
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>统计</title></head><body>");
        if (!in) {
            b.append("<p>").append(NEED_LOGIN).append("</p>");
        } else if ("daka".equalsIgnoreCase(param(q, "chart"))) {
            LocalDate now = LocalDate.now();
            TreeMap<LocalDate, Date> ins = checkIns.get(u.uid);
            int monthDays = 0;
            StringBuilder list = new StringBuilder();
            if (ins != null) {
                for (Map.Entry<LocalDate, Date> e : ins.entrySet()) {
                    if (e.getKey().getYear() == now.getYear() && e.getKey().getMonth() == now.getMonth()) monthDays++;
                    list.append("<li>").append(fmt(e.getValue())).append("</li>");
                }
            }
            b.append("<h3>打卡统计</h3><p id=\"month\">本月已打卡").append(monthDays).append('/').append(now.lengthOfMonth())
                    .append("天</p><p id=\"streak\">已经连续打卡").append(streak(u.uid)).append("天</p><ul>")
                    .append(list).append("</ul>");
        } else {
            int[] c = today(u.uid, false);
            int[] total = new int[5];
            TreeMap<LocalDate, int[]> m = counters.get(u.uid);
            if (m != null) for (int[] one : m.values()) for (int i = 0; i < 5; i++) total[i] += one[i];
            String[] names = {"电话联系客户", "邮件联系客户", "QQ/微信联系客户", "上门拜访客户", "订单成交"};
            b.append("<h3>成果统计</h3><table><tr><th></th><th>今日</th><th>累计</th></tr>");
            for (int i = 0; i < 5; i++) {
                b.append("<tr><td>").append(names[i]).append("</td><td>").append(c[i]).append("</td><td>")
                        .append(total[i]).append("</td></tr>");
            }
            b.append("</table>");
        }
        return b.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- news

    private Map<String, Object> newsJson(News n) {
        return obj("ID", n.id, "Title", n.title, "PicPath", abs(n.picPath), "Intro", n.intro,
                "Author", n.author, "Source", n.source, "ArtType", n.artType, "AddTime", fmt(n.added),
                "ShareNum", 0, "PingLunNum", commentsOf(n.id).size(),
                "ZanNum", n.votes.size(), "CaiNum", 0);
    }

    private List<Comment> commentsOf(long newsId) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments.values()) if (c.newsId == newsId) out.add(c);
        return out;
    }

    private Object newsList(Map<String, String> q) {
        String k = param(q, "k");
        List<News> all = new ArrayList<News>();
        for (News n : news.values()) {
            if (k.isEmpty() || contains(n.title, k) || contains(n.intro, k) || contains(stripHtml(n.body), k)) all.add(n);
        }
        Collections.sort(all, NEWEST_FIRST);
        List<Object> data = new ArrayList<Object>();
        for (News n : page(all, q)) data.add(newsJson(n));
        return many("ok", all.size(), data);
    }

    private Object newsGet(Map<String, String> q) {
        News n = news.get(id(param(q, "ID")));
        if (n == null) return fail("资讯不存在");
        n.hits++;
        User me = auth(q);
        Map<String, Object> d = newsJson(n);
        d.put("Body", n.body);
        d.put("SourceUrl", "");
        d.put("url", baseUrl + "NewsView.aspx?id=" + n.id);
        d.put("colID", "art");
        d.put("IsChk", "1");
        d.put("IsShow", "1");
        d.put("IsTop", "0");
        d.put("IsLock", "0");
        d.put("UID", "0");
        d.put("UseFullNum", "0");
        d.put("Hits", String.valueOf(n.hits));
        d.put("PID", "0");
        d.put("cmdNum", String.valueOf(commentsOf(n.id).size()));
        d.put("UNickName", n.author);
        List<Item> mine = new ArrayList<Item>();
        mine.add(n);
        mine.addAll(commentsOf(n.id));
        List<Object> zan = new ArrayList<Object>();
        for (String uid : n.votes) zan.add(obj("UID", uid, "UNickName", nickOf(uid), "UImg", imgOf(uid)));
        Map<String, Object> r = ok("ok");
        r.put("totalRec", 1);
        r.put("data", Collections.singletonList(d));
        r.put("actData", ups(me, mine));
        r.put("zanData", zan);
        return r;
    }

    private Map<String, Object> commentJson(Comment c) {
        return obj("ID", String.valueOf(c.id), "id", String.valueOf(c.id), "UID", c.uid, "Msg", c.msg,
                "AddTime", fmt(c.added), "AtUNames", "", "ZanNum", String.valueOf(c.votes.size()),
                "CaiNum", "0", "UseFullNum", "0", "ShareNum", "0",
                "UNickName", nickOf(c.uid), "UImg", imgOf(c.uid), "ReUser", orEmpty(c.reUser), "PID", String.valueOf(c.pid));
    }

    private long rootOf(Comment c) {
        while (c.pid != 0 && comments.containsKey(c.pid)) c = comments.get(c.pid);
        return c.id;
    }

    /** Top-level comments (PID 0), newest first, each with its whole thread (PID = direct parent) in data. */
    private Object commentList(Map<String, String> q) {
        long fid = id(param(q, "fid"));
        if (!news.containsKey(fid)) return fail("资讯不存在");
        List<Comment> all = commentsOf(fid);
        List<Comment> top = new ArrayList<Comment>();
        for (Comment c : all) if (c.pid == 0) top.add(c);
        Collections.sort(top, NEWEST_FIRST);
        Collections.sort(all, OLDEST_FIRST);
        List<Object> data = new ArrayList<Object>();
        List<Item> shown = new ArrayList<Item>();
        for (Comment c : page(top, q)) {
            Map<String, Object> m = commentJson(c);
            List<Object> thread = new ArrayList<Object>();
            shown.add(c);
            for (Comment r : all) {
                if (r.pid != 0 && rootOf(r) == c.id) {
                    thread.add(commentJson(r));
                    shown.add(r);
                }
            }
            m.put("data", thread);
            data.add(m);
        }
        Map<String, Object> r = many("ok", top.size(), data);
        r.put("actData", ups(auth(q), shown));
        return r;
    }

    private Object commentAdd(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        News n = news.get(id(param(q, "fid")));
        if (n == null) return fail("资讯不存在");
        String msg = param(q, "msg");
        if (msg.isEmpty()) return fail("请输入评论内容");
        long pid = param(q, "PID").isEmpty() ? 0 : id(param(q, "PID"));
        Comment parent = null;
        if (pid != 0) {
            parent = comments.get(pid);
            if (parent == null || parent.newsId != n.id) return fail("评论不存在");
        }
        Comment c = new Comment();
        c.id = nextId++;
        c.uid = u.uid;
        c.newsId = n.id;
        c.pid = pid;
        c.msg = msg;
        c.reUser = param(q, "reUser");
        c.added = new Date();
        comments.put(c.id, c);
        if (parent != null) {
            message(MSG_REPLY, parent.uid, u.uid, "回复通知", u.nick + " 回复了你的评论：" + shorten(msg), "art", String.valueOf(n.id));
        }
        Map<String, Object> r = ok("评论成功");
        r.put("data", Collections.singletonList(obj("ID", String.valueOf(c.id), "id", String.valueOf(c.id))));
        return r;
    }

    // ---------------------------------------------------------------- shares

    private List<Reply> repliesOf(long shareId) {
        List<Reply> out = new ArrayList<Reply>();
        for (Reply r : replies.values()) if (r.shareId == shareId) out.add(r);
        return out;
    }

    private Map<String, Object> shareJson(Share s) {
        User a = users.get(s.uid);
        List<Object> zan = new ArrayList<Object>();
        for (String uid : s.votes) zan.add(obj("UNickName", nickOf(uid), "UID", uid));
        return obj("ID", s.id, "UID", Long.parseLong(s.uid), "ShareTitle", s.title, "ShareMsg", s.msg,
                "ShareSMsg", s.sMsg, "ShareSPicPath", s.sPicPath, "ShareUrl", s.url,
                "ColID", String.valueOf(s.colId), "colID", String.valueOf(s.colId),
                "PicPath", absPics(s.picPath), "USign", a == null ? "" : a.sign,
                "UNickName", a == null ? "" : a.nick, "UImg", a == null ? "" : a.img,
                "uGoodAt", a == null ? "" : a.industry, "Tag", "", "AtUNames", "", "CName", "", "UTitle", "",
                "UAliasName", "", "ShareChanel", s.chanel, "ShareFID", s.fid,
                "HelpNum", String.valueOf(helpCount(s.uid)), "ULevel", "1", "AddTime", fmt(s.added),
                // the app reads "resolved" from IsAnonymous (CommunityFragment): 1 = the help request is solved
                "IsAnonymous", s.resolved ? 1 : 0, "OpenState", 1,
                "PingLunNum", repliesOf(s.id).size(), "ShareNum", 0,
                "ZanNum", s.votes.size(), "CaiNum", 0, "IsCertify", 0, "ShareIsAnonymous", 0,
                "zanUsersData", zan);
    }

    private Object shareList(Map<String, String> q) {
        String k = param(q, "k");
        String col = param(q, "colid");
        List<Share> all = new ArrayList<Share>();
        for (Share s : shares.values()) {
            if (!col.isEmpty() && !col.equals(String.valueOf(s.colId))) continue;
            if (!k.isEmpty() && !contains(s.title, k) && !contains(s.msg, k)) continue;
            all.add(s);
        }
        Collections.sort(all, NEWEST_FIRST);
        List<Object> data = new ArrayList<Object>();
        for (Share s : page(all, q)) data.add(shareJson(s));
        return many("ok", all.size(), data);
    }

    private Object shareGet(Map<String, String> q) {
        Share s = shares.get(id(param(q, "ID")));
        if (s == null) return fail("分享不存在");
        List<Item> mine = new ArrayList<Item>();
        mine.add(s);
        mine.addAll(repliesOf(s.id));
        Map<String, Object> r = many("ok", 1, Collections.singletonList(shareJson(s)));
        r.put("actData", ups(auth(q), mine));
        return r;
    }

    private Object shareAdd(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        String colText = param(q, "colID");
        int col = colText.isEmpty() ? COL_SHARE : (int) id(colText);
        if (col != COL_SHARE && col != COL_HELP) return fail("栏目不存在");
        String msg = param(q, "shareMsg");
        String pics = cleanPics(q.get("picPath"));
        if (msg.isEmpty() && pics.isEmpty()) return fail("请输入分享内容");
        Share s = new Share();
        s.id = nextId++;
        s.uid = u.uid;
        s.colId = col;
        s.msg = msg;
        s.title = param(q, "shareTitle");
        s.sMsg = param(q, "shareSMsg");
        s.sPicPath = param(q, "shareSPicPath");
        s.url = param(q, "shareUrl");
        s.chanel = param(q, "ShareChanel");
        s.fid = param(q, "ShareFID");
        s.picPath = pics;
        s.added = new Date();
        shares.put(s.id, s);
        Map<String, Object> r = ok(col == COL_HELP ? "求助发布成功" : "分享成功");
        r.put("id", String.valueOf(s.id));
        return r;
    }

    private Map<String, Object> replyJson(Reply r, boolean main) {
        User a = users.get(r.uid);
        if (!main) {
            return obj("ID", r.id, "UID", Long.parseLong(r.uid), "PID", r.pid, "ReUID", Math.max(0, id(orEmpty(r.reUid))),
                    "Msg", r.msg, "UNickName", a == null ? "" : a.nick, "UImg", a == null ? "" : a.img,
                    "ReUser", orEmpty(r.reUser), "UAliasName", "", "AtUNames", "", "AddTime", fmt(r.added), "ZanNum", r.votes.size());
        }
        return obj("ID", r.id, "UID", Long.parseLong(r.uid), "Msg", r.msg, "RePicPath", absPics(r.picPath),
                "USign", a == null ? "" : a.sign, "UNickName", a == null ? "" : a.nick, "UImg", a == null ? "" : a.img,
                "uGoodAt", a == null ? "" : a.industry, "Tag", "", "AtUNames", "", "CName", "", "UTitle", "", "UAliasName", "",
                "HelpNum", String.valueOf(helpCount(r.uid)), "ULevel", "1", "ReUser", orEmpty(r.reUser), "AddTime", fmt(r.added),
                "IsAnonymous", 0, "OpenState", 1, "PingLunNum", 0, "ShareNum", 0,
                "ZanNum", r.votes.size(), "CaiNum", 0, "IsCertify", 0, "ShareIsAnonymous", 0,
                "DisRumour", r.accepted ? 1 : 0);
    }

    private long rootOf(Reply r) {
        while (r.pid != 0 && replies.containsKey(r.pid)) r = replies.get(r.pid);
        return r.id;
    }

    /** Main replies (pid 0) oldest first, each with its sub-replies in data. */
    private Object replyList(Map<String, String> q) {
        Share s = shares.get(id(param(q, "shareID")));
        if (s == null) return fail("分享不存在");
        List<Reply> all = repliesOf(s.id);
        Collections.sort(all, OLDEST_FIRST);
        List<Reply> main = new ArrayList<Reply>();
        for (Reply r : all) if (r.pid == 0) main.add(r);
        List<Object> data = new ArrayList<Object>();
        for (Reply m : page(main, q)) {
            Map<String, Object> j = replyJson(m, true);
            List<Object> subs = new ArrayList<Object>();
            for (Reply r : all) if (r.pid != 0 && rootOf(r) == m.id) subs.add(replyJson(r, false));
            j.put("PingLunNum", subs.size());
            j.put("data", subs);
            data.add(j);
        }
        return many("ok", main.size(), data);
    }

    private Object replyAdd(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        Share s = shares.get(id(param(q, "fid")));
        if (s == null) return fail("分享不存在");
        String msg = param(q, "replyMsg");
        String pics = cleanPics(q.get("RePicPath"));
        if (msg.isEmpty() && pics.isEmpty()) return fail("请输入回复内容");
        long pid = param(q, "pid").isEmpty() ? 0 : id(param(q, "pid"));
        Reply parent = null;
        if (pid != 0) {
            parent = replies.get(pid);
            if (parent == null || parent.shareId != s.id) return fail("回复不存在");
        }
        Reply r = new Reply();
        r.id = nextId++;
        r.uid = u.uid;
        r.shareId = s.id;
        r.pid = pid;
        r.msg = msg;
        r.picPath = pics;
        r.reUser = param(q, "reUser");
        r.added = new Date();
        if (parent != null) {
            User to = byNick(r.reUser);
            r.reUid = to != null ? to.uid : parent.uid;
            if (empty(r.reUser)) r.reUser = nickOf(parent.uid);
            message(MSG_REPLY, r.reUid, u.uid, "回复通知", u.nick + " 回复了你：" + shorten(msg), "share", String.valueOf(s.id));
        } else {
            String kind = s.colId == COL_HELP ? "回答了你的求助：" : "评论了你的分享：";
            message(MSG_COMMENT, s.uid, u.uid, "评论通知", u.nick + " " + kind + shorten(msg.isEmpty() ? "[图片]" : msg), "share", String.valueOf(s.id));
        }
        replies.put(r.id, r);
        Map<String, Object> out = ok("回复成功");
        out.put("id", String.valueOf(r.id));
        return out;
    }

    private Object accept(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        Reply r = replies.get(id(param(q, "replyID")));
        if (r == null) return fail("回复不存在");
        Share s = shares.get(r.shareId);
        if (s == null) return fail("分享不存在");
        if (!s.uid.equals(u.uid)) return fail("只有求助的发布者才能采纳答案");
        if (s.colId != COL_HELP) return fail("只有求助才能采纳答案");
        if (r.uid.equals(u.uid)) return fail("不能采纳自己的回复");
        if (s.resolved) return fail("该求助已经采纳过答案");
        r.accepted = true;
        s.resolved = true;
        message(MSG_SYS, r.uid, u.uid, "采纳通知", u.nick + " 采纳了你的回答：" + shorten(r.msg), "share", String.valueOf(s.id));
        return ok("采纳成功");
    }

    // ---------------------------------------------------------------- likes

    /**
     * SubmitMyBehavior: fid = the id of a news item, news comment, share or share reply; chanel
     * "art"/"comment" for news and their comments, "share"/"reply" for shares and their replies;
     * op "1" = up, "0" = cancel. totalRec answers the new up count.
     */
    private Object behavior(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        String chanel = param(q, "chanel").toLowerCase(Locale.ROOT);
        Item it = item(id(param(q, "fid")));
        boolean art = "art".equals(chanel) || "comment".equals(chanel);
        boolean share = "share".equals(chanel) || "reply".equals(chanel);
        if (!art && !share) return fail("未知的频道");
        if (it == null || (art && !(it instanceof News || it instanceof Comment))
                || (share && !(it instanceof Share || it instanceof Reply))) return fail("内容不存在");
        String op = param(q, "op");
        String msg;
        if ("1".equals(op)) {
            it.votes.add(u.uid);
            msg = "点赞成功";
        } else if ("0".equals(op)) {
            it.votes.remove(u.uid);
            msg = "已取消点赞";
        } else {
            return fail("未知的操作");
        }
        Map<String, Object> r = ok(msg);
        r.put("totalRec", it.votes.size());
        return r;
    }

    private Object install(Map<String, String> q) {
        installs.add(new LinkedHashMap<String, String>(q));
        return ok("ok");
    }

    private Object report(Map<String, String> q) {
        if (param(q, "msg").isEmpty()) return fail("请填写问题描述");
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("chanel", param(q, "chanel"));
        r.put("mobileNo", param(q, "mobileNo"));
        r.put("msg", param(q, "msg"));
        reports.add(r);
        return ok("提交成功，我们会尽快处理");
    }

    // ---------------------------------------------------------------- messages

    private List<Msg> msgsOf(String uid, String kind) {
        List<Msg> out = new ArrayList<Msg>();
        for (Msg m : msgs) if (m.toUid.equals(uid) && m.kind.equals(kind)) out.add(m);
        Collections.sort(out, new Comparator<Msg>() {
            @Override
            public int compare(Msg a, Msg b) {
                return Long.compare(b.id, a.id);
            }
        });
        return out;
    }

    private List<Object> latest(String uid, String kind) {
        List<Object> out = new ArrayList<Object>();
        List<Msg> all = msgsOf(uid, kind);
        if (!all.isEmpty()) out.add(obj("msg", all.get(0).text, "AddTime", fmt(all.get(0).added)));
        return out;
    }

    /** MsgHome: the latest message of each kind; totalRec = unread messages. */
    private Object msgHome(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        Map<String, Object> r = ok("ok");
        r.put("totalRec", unread(u.uid));
        r.put("commentData", latest(u.uid, MSG_COMMENT));
        r.put("replyData", latest(u.uid, MSG_REPLY));
        r.put("sysData", latest(u.uid, MSG_SYS));
        r.put("hdData", latest(u.uid, MSG_HD));
        return r;
    }

    /** One kind of message, newest first; the page handed out is marked read afterwards. */
    private Object msgList(Map<String, String> q, String kind) {
        User u = auth(q);
        if (u == null) return fail(NEED_LOGIN);
        List<Msg> all = msgsOf(u.uid, kind);
        List<Object> data = new ArrayList<Object>();
        for (Msg m : page(all, q)) {
            User from = users.get(m.fromUid);
            data.add(obj("ID", String.valueOf(m.id), "fromUID", m.fromUid, "sender", from == null ? "系统" : from.nick,
                    "msg", m.text, "IsRead", m.read ? "1" : "0", "toUID", m.toUid, "AddTime", fmt(m.added),
                    "IsDel", "0", "fUImg", from == null ? "" : from.img, "tUImg", u.img, "FID", m.fid,
                    "IsUrl", m.url.isEmpty() ? "0" : "1", "chanel", m.chanel, "msgTitle", m.title, "url", m.url, "rver", ""));
            m.read = true;
        }
        return many("ok", all.size(), data);
    }

    // ---------------------------------------------------------------- news data file

    static Reader open(InputStream in) {
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    synchronized int installCount() {
        return installs.size();
    }
}
