// API server replacement for the app's server (which can't be had): accounts (login, SMS codes,
// registration, passwords, user info) and the bug-log paths.
package apiserver;

import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

final class AccountApi {
    private static final Random RANDOM = new Random();
    private static final String[] INFO = {"birthday", "sex", "city", "selfDescription", "icon", "nickName"};

    static void register(ApiServer s) {
        Store st = s.store;
        s.on("/wwb_api/api/v1/user/UserLoginApi", c -> {
            JsonObject u = st.find("user", "telNum", c.str("telNum"));
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            if (!u.get("password").getAsString().equals(c.str("password"))) {
                throw new Fail("密码错误");
            }
            return login(u);
        });
        // Makes a 6-digit code, logs it (the SMS) and keeps it in table "smsCode" {telNum, type, code}.
        s.on("/wwb_api/api/v1/user/SendMsgApi", c -> {
            String tel = c.str("telNum");
            if (!tel.matches("1\\d{10}")) {
                throw new Fail("手机号格式不正确");
            }
            JsonObject row = st.find("smsCode", "telNum", tel);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("telNum", tel);
                st.table("smsCode").add(row);
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            row.addProperty("type", c.str("type"));
            row.addProperty("code", code);
            ApiServer.log("SMS code for " + tel + " (type " + c.str("type") + "): " + code);
            return null;
        });
        s.on("/wwb_api/api/v1/user/UserRegisterApi", c -> {
            String tel = c.str("telNum");
            if (st.find("user", "telNum", tel) != null) {
                throw new Fail("该手机号已注册");
            }
            checkCode(st, tel, c.str("code"));
            JsonObject u = new JsonObject();
            u.addProperty("id", st.nextId());
            u.addProperty("telNum", tel);
            u.addProperty("password", c.str("password"));
            u.addProperty("token", "");
            u.addProperty("nickName", "用户" + tel.substring(Math.max(0, tel.length() - 4)));
            for (String f : new String[]{"sex", "birthday", "city", "selfDescription", "icon", "latitude", "longitude",
                    "memberStartTime", "memberEndTime"}) {
                u.addProperty(f, "");
            }
            u.addProperty("isMember", false);
            st.table("user").add(u);
            return login(u);
        });
        s.on("/wwb_api/api/v1/user/UserForgetPwdApi", c -> {
            JsonObject u = st.find("user", "telNum", c.str("telNum"));
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            checkCode(st, c.str("telNum"), c.str("code"));
            u.addProperty("password", c.str("password"));
            return null;
        });
        s.on("/wwb_api/api/v1/my/UserUpdatePwdApi", c -> {
            JsonObject u = c.user();
            if (!u.get("password").getAsString().equals(c.str("oldpassword"))) {
                throw new Fail("原密码错误");
            }
            u.addProperty("password", c.str("newpassword"));
            return null;
        });
        // Sets each info field the app sends (it leaves the others out as null).
        s.on("/wwb_api/api/v1/my/UpdateUserInfo", c -> {
            JsonObject u = c.user();
            for (String f : INFO) {
                if (c.params.has(f) && !c.params.get(f).isJsonNull()) {
                    u.addProperty(f, c.str(f));
                }
            }
            return body(u);
        });
        ApiServer.Handler bug = c -> {
            JsonObject row = c.params.deepCopy();
            row.addProperty("id", st.nextId());
            st.table("bugLog").add(row);
            return null;
        };
        s.on("/project/AddBugLog", bug);
        s.on("/project/AddBug", bug);
    }

    /** Issues the user's token if it has none; answers the login body. */
    static JsonObject login(JsonObject u) {
        if (!u.has("token") || u.get("token").getAsString().isEmpty()) {
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        }
        return body(u);
    }

    /** The user as the app sees it (no password). */
    static JsonObject body(JsonObject u) {
        JsonObject b = u.deepCopy();
        b.remove("password");
        return b;
    }

    private static void checkCode(Store st, String tel, String code) throws Fail {
        JsonObject row = st.find("smsCode", "telNum", tel);
        if (row == null || code.isEmpty() || !code.equals(row.get("code").getAsString())) {
            throw new Fail("验证码错误");
        }
        row.addProperty("code", "");
    }
}
