// Part of the server stand-in (see StubServer): the paths of the other version's fragments
// (util/DataSourceUtil, MainFragment): notify.tokenhost.example, web.tokenhost.example,
// api.app.tokenhost.example and api.example/api/getTime, on the same accounts, SMS codes and tokens.
package stubserver;

import static stubserver.AccountRoutes.md5;
import static stubserver.StubServer.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class OtherVersionRoutes {

    static void register(StubServer s) {
        // DataSourceUtil encrypts with the key MainActivity's sjApi calls use
        StubServer.KEYS.put("web.tokenhost.example", "YOUR_AES_KEY_16B");
        s.route("notify.tokenhost.example/v1/user/login", c -> {
            StringBuilder signed = new StringBuilder();
            for (String name : new String[] {"ime", "password", "username", "pici", "appkey"}) {
                signed.append(signed.length() > 0 ? "&" : "").append(name).append('=')
                        .append(URLEncoder.encode(String.valueOf(c.param(name)), StandardCharsets.UTF_8));
            }
            if (!"test".equals(c.param("appkey")) || !md5(signed + "YOUR_API_KEY").equals(c.param("accessToken"))) {
                return json("uid", "", "msg", "签名错误");
            }
            Account account = s.accountByName(c.param("username"));
            if (account == null) {
                return json("uid", "", "msg", "用户不存在");
            }
            if (!account.password.equals(c.param("password"))) {
                return json("uid", "", "msg", "密码错误");
            }
            return json("uid", account.uid);
        });
        s.route("web.tokenhost.example/userApi/userInfo", c -> {
            Account account = s.account(c.param("uid"));
            if (account == null || !md5(md5(account.uid + "YOUR_API_KEY")).equals(c.param("key"))) {
                return json("msg", "校验失败");
            }
            return json("mobile", account.mobile, "bind", account.mobile.isEmpty() ? 0 : 2);
        });
        s.route("web.tokenhost.example/sjApi/getBindCaptcha", c -> {
            String mobile = c.dec("mobile");
            if (s.account(c.dec("uid")) == null || mobile == null || !mobile.matches("1\\d{10}")) {
                return json("success", "false", "msg", "手机号码有误");
            }
            s.sendSms(mobile);
            return json("success", "true", "msg", "验证码已发送");
        });
        s.route("web.tokenhost.example/sjApi/bindMobile", c -> {
            Account account = s.account(c.dec("uid"));
            String mobile = c.dec("mobile");
            if (account == null || !s.checkSms(mobile, c.dec("captcha"))) {
                return json("success", "false", "msg", "验证码错误");
            }
            account.mobile = mobile;
            return json("success", "true", "msg", "绑定成功", "token", s.issueToken(account));
        });
        s.route("web.tokenhost.example/sjApi/getValidateCaptcha", c -> {
            Account account = s.account(c.dec("uid"));
            if (account == null || account.mobile.isEmpty()) {
                return json("success", "false", "msg", "未绑定手机");
            }
            s.sendSms(account.mobile);
            return json("success", "true", "msg", "验证码已发送");
        });
        s.route("web.tokenhost.example/sjApi/validateMobile", c -> {
            Account account = s.account(c.dec("uid"));
            if (account == null || account.mobile.isEmpty() || !s.checkSms(account.mobile, c.dec("captcha"))) {
                return json("success", "false", "msg", "验证码错误");
            }
            return json("success", "true", "msg", "验证成功", "token", s.issueToken(account));
        });
        s.route("web.tokenhost.example/sjApi/unbindApp", c -> {
            Account account = s.tokenOwner(c);
            if (account == null) {
                return json("success", "false", "msg", "令牌无效，解绑失败");
            }
            account.token = "";
            return json("success", "true", "msg", "解绑成功");
        });
        s.route("web.tokenhost.example/sjApi/codeStat", c -> {
            Map<String, Object> data = new Gson().fromJson(c.param("data"), new TypeToken<Map<String, Object>>() { }.getType());
            Account account = data == null ? null : s.account((String) data.get("uid"));
            if (account == null || account.token.isEmpty() || !account.token.equals(data.get("token"))) {
                return json("success", "false", "msg", "令牌无效");
            }
            s.codeStats.put(account.uid, data.get("data"));
            return json("success", "true", "msg", "上传成功");
        });
        s.route("web.tokenhost.example/sjApi/isTokenValid", c -> s.tokenOwner(c) != null
                ? json("success", "true", "msg", "令牌有效")
                : json("success", "false", "msg", "令牌已失效，请重新登录"));
        s.route("web.tokenhost.example/sjApi/feedback", c -> {
            String uid = c.param("uid");
            if (uid == null || !md5(uid + "YOUR_FEEDBACK_KEY").equals(c.param("sign"))) {
                return json("success", "false", "msg", "签名错误");
            }
            s.feedback.add(Map.of("uid", uid, "name", String.valueOf(c.param("name")),
                    "contact", String.valueOf(c.param("contact")), "content", String.valueOf(c.param("content"))));
            return json("success", "true", "msg", "反馈成功");
        });
        StubServer.Route time = c -> json("timezone", "Asia/Shanghai", "time", String.valueOf(s.now()));
        s.route("web.tokenhost.example/api/getTime", time);
        s.route("api.example/api/getTime", time);
        s.route("api.app.tokenhost.example/version/", c -> {
            Map<String, Object> info = s.versionInfo();
            info.put("success", "true");
            return info;
        });
    }
}
