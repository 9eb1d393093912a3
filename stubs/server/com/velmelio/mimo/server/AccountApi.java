/*
 * The replacement server's account and start endpoints (see MimoServer): the book formats and prices the app loads
 * at start, registration, sign-in (also through a third-party login), the profile, passwords, and binding a
 * third-party login to an account. Nothing is sent to phones or mailboxes: the verification codes are kept in codes
 * and the mails in mails, where a test reads them. Answers without data carry Data "" (the JSON leaves out nulls, and
 * the login screen reads Data before Success).
 */
package com.velmelio.mimo.server;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountApi {

    /**
     * Per book product: code, page width and height (mm), the page counts offered (first, last, step), the base price
     * and the price per page (yuan).
     */
    private static final int[][] PRODUCTS = {
            {1000, 142, 142, 24, 48, 12, 39, 1}, {1001, 200, 142, 24, 96, 8, 49, 1}, {1005, 180, 250, 24, 96, 8, 49, 1},
            {1004, 280, 210, 20, 96, 4, 99, 2}, {1009, 280, 210, 20, 96, 4, 119, 2}, {3100, 300, 300, 20, 48, 2, 159, 3},
            {3101, 210, 280, 20, 96, 4, 99, 2}, {3102, 330, 250, 20, 48, 2, 159, 3}, {3200, 300, 300, 20, 96, 2, 179, 3},
            {3201, 330, 250, 20, 96, 2, 179, 3}, {3202, 210, 280, 20, 96, 4, 119, 2}, {3600, 142, 142, 20, 40, 4, 59, 2},
            {3601, 200, 200, 12, 40, 4, 79, 3}, {3602, 180, 250, 20, 40, 4, 79, 3}};
    /** Papers: 11 touch, 3 German, 4 panorama (lay-flat binding 2), 13 heavy, 21 Japanese; extra yuan per 4 pages. */
    private static final int[][] PAPERS = {{11, 0}, {3, 1}, {4, 2}, {13, 1}, {21, 1}};
    /** ThirdParty's type codes and the names TB / RB send; the mark a third-party account's e-mail carries. */
    private static final String[][] PLATFORMS = {{"5", "qq", "_qq"}, {"2", "weibo", "_wb"}, {"6", "wechat", "_wc"}};

    /** Phone → the last verification code sent to it. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Address → the last mail sent to it. */
    public final Map<String, String> mails = new ConcurrentHashMap<>();
    /** "qq" / "weibo" / "wechat" + ":" + the login's unionid or openid → the account it signs in to. */
    public final Map<String, Store.User> thirdParty = new ConcurrentHashMap<>();
    /** Session cookie SID → user. */
    private final Map<String, Store.User> sessions = new ConcurrentHashMap<>();
    /** User id → QQ and WeChat numbers of the profile. */
    private final Map<Integer, String> qq = new ConcurrentHashMap<>();
    private final Map<Integer, String> wechat = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Store store;

    public AccountApi(MimoServer server) {
        store = server.store;
        server.on("Service/BookFormat", r -> format(r.param("product_type")));
        server.on("Service/VerificationCode", this::sendCode);
        server.on("WebApi/UserInfo/AcquireProductPrice", r -> MimoServer.answer(true, "", prices()));
        server.on("WebApi/UserInfo/Login", r -> {
            Store.User u = account(r.param("email"));
            if (u == null || u.password.isEmpty() || !u.password.equals(r.param("pwd"))) {
                return MimoServer.answer(false, "账号或密码不正确", "");
            }
            return MimoServer.answer(true, "", signIn(r, u));
        });
        server.on("WebApi/UserInfo/ThirdParty", this::thirdPartyLogin);
        server.on("WebApi/UserInfo/Register", r -> {
            String failure = newEmailFailure(r.param("email"), r.param("pwd"), r.param("pwd"));
            Store.User u = failure != null ? null : store.addUser(r.param("email").trim(), r.param("pwd"));
            return withLevel(u == null ? MimoServer.answer(false, failure, "")
                    : MimoServer.answer(true, "", signIn(r, u)), u);
        });
        server.on("WebApi/UserInfo/RegisterByPhone", r -> {
            String failure = newPhoneFailure(r);
            return failure != null ? MimoServer.answer(false, failure, "")
                    : MimoServer.answer(true, "", signIn(r, phoneUser(r)));
        });
        server.on("WebApi/UserInfo/FindPwd", r -> {
            if (store.userByEmail(r.param("email")) == null) {
                return MimoServer.answer(false, "账号不存在", "");
            }
            mails.put(r.param("email"), "请点击邮件中的链接重设您的登录密码");
            return MimoServer.answer(true, "邮件已发送", "");
        });
        server.on("WebApi/UserCenter/AcquireUserInfo", r -> {
            Store.User u = store.user(r);
            return u == null ? MimoServer.answer(false, "请先登录", "") : MimoServer.answer(true, "", MimoServer.map(
                    "balance", String.format(Locale.ROOT, "%.2f", u.balance),
                    "giftBalance", String.format(Locale.ROOT, "%.2f", u.giftBalance),
                    "remain", String.valueOf(u.points), "loginPhone", u.phone, "email", u.email, "level", u.level,
                    "headImgUrl", u.headImgUrl, "nickName", u.nickName, "birthDay", u.birthDay, "gender", u.gender,
                    "qq", qq.getOrDefault(u.id, ""), "wechat", wechat.getOrDefault(u.id, "")));
        });
        server.on("WebApi/UserCenter/EditUserInfo", r -> {
            Store.User u = store.user(r);
            if (u == null) {
                return MimoServer.answer(false, "请先登录", "");
            }
            // The phone is changed only through BindPhone, with a code.
            u.nickName = r.param("nickName");
            u.birthDay = r.param("birthDay");
            u.gender = r.param("gender").matches("[123]") ? r.param("gender") : u.gender;
            qq.put(u.id, r.param("qq"));
            wechat.put(u.id, r.param("wechat"));
            return MimoServer.answer(true, "", "");
        });
        server.on("WebApi/UserCenter/BindPhone", r -> {
            Store.User u = store.user(r);
            Store.User owner = account(r.param("phone"));
            if (u == null) {
                return MimoServer.answer(false, "请先登录", "");
            } else if (owner != null && owner != u) {
                return MimoServer.answer(false, "该手机号已被绑定", "");
            } else if (!takeCode(r.param("phone"), r.param("verifyCode"))) {
                return MimoServer.answer(false, "验证码错误", "");
            }
            u.phone = r.param("phone");
            return MimoServer.answer(true, "绑定成功", "");
        });
        server.on("WebApi/UserCenter/SendEmailByUpdateEmail", r -> {
            Store.User u = store.user(r);
            Store.User owner = store.userByEmail(r.param("update"));
            if (u == null) {
                return MimoServer.answer(false, "请先登录", "");
            } else if (!u.email.equalsIgnoreCase(r.param("email"))) {
                return MimoServer.answer(false, "原邮箱不正确", "");
            } else if (owner != null) {
                return MimoServer.answer(false, "该邮箱已被使用", "");
            }
            mails.put(r.param("update"), "请点击邮件中的链接确认新邮箱 " + r.param("update"));
            return MimoServer.answer(true, "验证邮件已发送", "");
        });
        server.on("WebApi/UserCenter/UpdatePassword", r -> {
            Store.User u = store.user(r);
            if (u == null) {
                return MimoServer.answer(false, "请先登录", "");
            } else if (!u.password.equals(r.param("current_pwd"))) {
                return MimoServer.answer(false, "原密码不正确", "");
            } else if (r.param("new_password").isEmpty()) {
                return MimoServer.answer(false, "新密码不能为空", "");
            }
            u.password = r.param("new_password");
            return MimoServer.answer(true, "密码修改成功", "");
        });
        server.on("WebApi/UserInfo/Logout", r -> {
            Store.User u = store.user(r);
            if (u == null) {
                return MimoServer.answer(false, "请先登录", "");
            }
            synchronized (store) {
                store.tokens.remove(r.param("oauth_token"));
            }
            sessions.values().removeIf(s -> s == u);
            return MimoServer.answer(true, "", "");
        });
        server.on("WebApi/UserInfo/BindMimoAccount", r -> bind(r, () -> {
            Store.User u = account(r.param("account"));
            return u == null || u.password.isEmpty() || !u.password.equals(r.param("pass")) ? "账号或密码不正确" : u;
        }));
        server.on("WebApi/UserInfo/BindMimoRegisterByPhone", r -> bind(r, () -> {
            String failure = newPhoneFailure(r);
            return failure != null ? failure : phoneUser(r);
        }));
        server.on("WebApi/UserInfo/BindMimoRegisterByEmail", r -> bind(r, () -> {
            String failure = newEmailFailure(r.param("email"), r.param("pass"), r.param("repeatPass"));
            return failure != null ? failure : store.addUser(r.param("email").trim(), r.param("pass"));
        }));
    }

    /** The account an e-mail address or a phone number names, or null. */
    public Store.User account(String emailOrPhone) {
        Store.User u = store.userByEmail(emailOrPhone.trim());
        synchronized (store) {
            for (Store.User p : store.users) {
                if (u == null && !p.phone.isEmpty() && p.phone.equals(emailOrPhone.trim())) {
                    u = p;
                }
            }
        }
        return u;
    }

    /** A new token and session (cookie SID) for u: the Data of the sign-in answers. */
    private Map<String, Object> signIn(MimoServer.Request r, Store.User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        r.responseHeaders.put("Set-Cookie", "SID=" + sid + "; Path=/");
        String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 30L * 86400000));
        return MimoServer.map("token_expire_time", expires, "user_id", String.valueOf(u.id),
                "oauth_token", store.signIn(u), "remain", String.valueOf(u.points));
    }

    private Object thirdPartyLogin(MimoServer.Request r) {
        String[] platform = platform(r.param("type"));
        String id = r.param("unionid").isEmpty() ? r.param("openId") : r.param("unionid");
        String key = platform == null ? null : platform[1] + ":" + id;
        if (key == null || r.param("openId").isEmpty()) {
            return withLevel(MimoServer.answer(false, "参数错误", ""), null);
        }
        Store.User u = thirdParty.computeIfAbsent(key, k -> {
            Store.User n = store.addUser(r.param("openId") + platform[2] + "@photoprint.example", "");
            n.nickName = r.param("nickName");
            n.headImgUrl = r.param("picturePath");
            return n;
        });
        return withLevel(MimoServer.answer(true, "", signIn(r, u)), u);
    }

    /** ThirdParty and Register also answer the member level (read before Success, so "" on failure). */
    private static Map<String, Object> withLevel(Map<String, Object> answer, Store.User u) {
        answer.put("Level", u == null ? "" : u.level);
        return answer;
    }

    private static String[] platform(String typeOrName) {
        for (String[] p : PLATFORMS) {
            if (p[0].equals(typeOrName) || p[1].equals(typeOrName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Binds the third-party login that the signed-in (third-party) account stands for, "type" and "unionid", to the
     * account target gives (or a String: why not), and signs that account in.
     */
    private Object bind(MimoServer.Request r, java.util.function.Supplier<Object> target) {
        Store.User me = store.user(r);
        String[] platform = platform(r.param("type"));
        String key = platform == null ? "" : platform[1] + ":" + r.param("unionid");
        if (me == null) {
            return MimoServer.answer(false, "请先登录", "");
        } else if (thirdParty.get(key) != me) {
            return MimoServer.answer(false, "参数错误", "");
        }
        Object found = target.get();
        if (!(found instanceof Store.User)) {
            return MimoServer.answer(false, (String) found, "");
        }
        Store.User u = (Store.User) found;
        thirdParty.put(key, u);
        if (u.nickName.isEmpty()) {
            u.nickName = me.nickName;
            u.headImgUrl = me.headImgUrl;
        }
        return MimoServer.answer(true, "绑定成功",
                MimoServer.map("user_id", String.valueOf(u.id), "oauth_token", store.signIn(u)));
    }

    /** Why e-mail and password can't make a new account, or null. */
    private String newEmailFailure(String email, String pwd, String repeat) {
        if (email.trim().isEmpty() || pwd.isEmpty()) {
            return "邮箱或密码不能为空";
        } else if (!pwd.equals(repeat)) {
            return "两次输入的密码不一致";
        }
        return account(email) != null ? "该邮箱已被注册" : null;
    }

    /** Why phone, pass, repeatPass and verifyCode can't make a new account, or null (the code is then used up). */
    private String newPhoneFailure(MimoServer.Request r) {
        if (r.param("pass").length() < 6 || !r.param("pass").equals(r.param("repeatPass"))) {
            return "密码不一致或少于6位";
        } else if (account(r.param("phone")) != null) {
            return "该手机号已注册";
        }
        return takeCode(r.param("phone"), r.param("verifyCode")) ? null : "验证码错误";
    }

    private Store.User phoneUser(MimoServer.Request r) {
        Store.User u = store.addUser("", r.param("pass"));
        u.phone = r.param("phone");
        return u;
    }

    /** Sends (keeps) a new six-digit code for an 11-digit phone: ret 0 sent, 1 bad number. */
    private Object sendCode(MimoServer.Request r) {
        if (!r.param("phone").matches("\\d{11}")) {
            return MimoServer.map("ret", 1, "msg", "手机号码不正确");
        }
        codes.put(r.param("phone"), String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return MimoServer.map("ret", 0, "msg", "");
    }

    private boolean takeCode(String phone, String code) {
        return !code.isEmpty() && codes.remove(phone, code);
    }

    /** Prices of every option the book screens offer: binding_paper_pages_color → yuan. */
    private static List<Map<String, Object>> prices() {
        List<Map<String, Object>> data = new ArrayList<>();
        for (int[] p : PRODUCTS) {
            Map<String, String> price = new LinkedHashMap<>();
            for (int[] paper : PAPERS) {
                for (int pages = p[3]; pages <= p[4]; pages += p[5]) {
                    for (int color : new int[]{4, 6}) {
                        int yuan = p[6] + pages * p[7] + pages / 4 * paper[1] + (color == 6 ? pages / 2 : 0);
                        String key = paper[0] + "_" + pages + "_" + color;
                        price.put((paper[0] == 4 ? 2 : 1) + "_" + key, String.valueOf(yuan));
                        if (p[0] / 100 == 36 && paper[0] != 4) {
                            price.put("4_" + key, String.valueOf(yuan + 10));
                        }
                    }
                }
            }
            data.add(MimoServer.map("ProductId", String.valueOf(p[0]), "Price", price));
        }
        return data;
    }

    /**
     * The format of a book product in the shape util.Utils.getFormat cuts out of the answer (commom.ImagePage): a
     * 26-character prefix, the format as an escaped JSON string, 2 characters. Every kind of page has a "default"
     * template (a photo and a caption), one with two photos and one full-bleed photo; sizes in mm.
     */
    private static String format(String productType) {
        for (int[] p : PRODUCTS) {
            if (String.valueOf(p[0]).equals(productType)) {
                Map<String, Object> format = new LinkedHashMap<>();
                for (String kind : new String[]{"cover", "copyright", "left", "right"}) {
                    format.put(kind, templates(p[1], p[2]));
                }
                return "{\"ret\":0,\"msg\":\"\",\"data\":\"" + new Gson().toJson(format).replace("\"", "\\\"") + "\"}";
            }
        }
        return "{\"ret\":1,\"msg\":\"unknown product_type\",\"data\":\"\"}";
    }

    private static List<Map<String, Object>> templates(int w, int h) {
        int m = Math.min(w, h) / 12;
        int text = h / 12;
        boolean wide = w >= h;
        int twoW = wide ? (w - 3 * m) / 2 : w - 2 * m;
        int twoH = wide ? h - 2 * m : (h - 3 * m) / 2;
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(template("default", w, h, textBox(m, h - m - text, w - 2 * m, text),
                box(1, m, m, w - 2 * m, h - 3 * m - text)));
        list.add(template("two", w, h, null, box(1, m, m, twoW, twoH),
                box(2, wide ? 2 * m + twoW : m, wide ? m : 2 * m + twoH, twoW, twoH)));
        list.add(template("full", w, h, null, box(1, 0, 0, w, h)));
        return list;
    }

    private static Map<String, Object> template(String name, int w, int h, Map<String, Object> text,
                                                Map<?, ?>... boxes) {
        List<Map<String, Object>> texts = new ArrayList<>();
        if (text != null) {
            texts.add(text);
        }
        return MimoServer.map("name", name, "type", 1, "width", w, "height", h, "imagebox_list", boxes,
                "textbox_list", texts);
    }

    private static Map<String, Object> box(int index, int x, int y, int w, int h) {
        return MimoServer.map("name", "img" + index, "index", index, "x", x, "y", y, "width", w, "height", h);
    }

    private static Map<String, Object> textBox(int x, int y, int w, int h) {
        return MimoServer.map("name", "txt1", "x", x, "y", y, "width", w, "height", h, "pt", 12, "color", "#000000",
                "align", "center");
    }
}
