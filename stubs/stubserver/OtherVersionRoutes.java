// Part of the server stand-in (see StubServer): the paths of the other version's fragments
// (util/DataSourceUtil, MainFragment): notify.tokenhost.example, web.tokenhost.example,
// api.app.tokenhost.example and api.example/api/getTime, on the same accounts, SMS codes and tokens.
package stubserver;

import static stubserver.AccountRoutes.md5;
import static stubserver.StubServer.json;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
        // the same work as the program's own paths, on the same state
        String[][] same = {
            {"web.tokenhost.example/sjApi/getBindCaptcha", "api.example/account/getBindCaptcha"},
            {"web.tokenhost.example/sjApi/bindMobile", "api.example/account/bindMobile"},
            {"web.tokenhost.example/sjApi/getValidateCaptcha", "api.example/account/getValidateCaptcha"},
            {"web.tokenhost.example/sjApi/validateMobile", "api.example/account/validateMobile"},
            {"web.tokenhost.example/sjApi/unbindApp", "api.example/account/unbindApp"},
            {"web.tokenhost.example/sjApi/codeStat", "service.example/sjApi/codeStat"},
            {"web.tokenhost.example/sjApi/isTokenValid", "service.example/sjApi/isTokenValid"},
            {"web.tokenhost.example/api/getTime", "service.example/api/getTime"},
            {"api.example/api/getTime", "service.example/api/getTime"},
            {"api.app.tokenhost.example/version/", "api.example/app/version"},
        };
        for (String[] pair : same) {
            s.route(pair[0], s.routeOf(pair[1]));
        }
        s.route("web.tokenhost.example/sjApi/feedback", AccountRoutes.feedback(s, "YOUR_FEEDBACK_KEY"));
    }
}
