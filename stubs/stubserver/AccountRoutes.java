// Part of the server stand-in (see StubServer): the paths of the program's own screens.
package stubserver;

import static stubserver.StubServer.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

final class AccountRoutes {

    static void register(StubServer s) {
        s.route("api.example/account/login", c -> {
            Account account = s.accountByName(c.dec("username"));
            if (account == null) {
                return json("success", "false", "errors", json("username", "用户名不存在", "password", ""));
            }
            if (!account.password.equals(c.dec("password"))) {
                return json("success", "false", "errors", json("username", "", "password", "密码错误"));
            }
            return json("success", "true", "uid", account.uid);
        });
        s.route("api.example/account/info", c -> {
            Account account = s.account(c.dec("uid"));
            if (account == null) {
                return json("success", "false", "msg", "用户不存在");
            }
            String bound = account.mobile.isEmpty() ? "0" : "1";
            return json("success", "true", "data", json("username", account.username, "nickname", account.nickname,
                    "avatar", account.avatar, "mobile_bind", bound, "mobile_validate", bound,
                    "app_validate", account.token.isEmpty() ? "0" : "1", "mobile", account.mobile));
        });
        s.route("api.example/account/getValidateCaptcha", c -> {
            Account account = s.account(c.dec("uid"));
            if (account == null || account.mobile.isEmpty()) {
                return json("success", "false", "msg", "未绑定手机", "token", "");
            }
            s.sendSms(account.mobile);
            return json("success", "true", "msg", "验证码已发送", "token", account.token);
        });
        s.route("api.example/account/getBindCaptcha", c -> {
            Account account = s.account(c.dec("uid"));
            String mobile = c.dec("mobile");
            if (account == null || mobile == null || !mobile.matches("1\\d{10}")) {
                return json("success", "false", "msg", "手机号码有误");
            }
            s.sendSms(mobile);
            return json("success", "true", "msg", "验证码已发送");
        });
        s.route("api.example/account/validateMobile", c -> {
            Account account = s.account(c.dec("uid"));
            if (account == null || account.mobile.isEmpty() || !s.checkSms(account.mobile, c.dec("captcha"))) {
                return json("success", "false", "msg", "验证码错误");
            }
            return json("success", "true", "msg", "验证成功", "token", s.issueToken(account));
        });
        s.route("api.example/account/bindMobile", c -> {
            Account account = s.account(c.dec("uid"));
            String mobile = c.dec("mobile");
            if (account == null || !s.checkSms(mobile, c.dec("captcha"))) {
                return json("success", "false", "msg", "验证码错误");
            }
            account.mobile = mobile;
            return json("success", "true", "msg", "绑定成功", "token", s.issueToken(account));
        });
        s.route("api.example/account/unbindApp", c -> {
            Account account = s.tokenOwner(c);
            if (account == null) {
                return json("success", "false", "msg", "令牌无效，解绑失败");
            }
            account.token = "";
            return json("success", "true", "msg", "解绑成功");
        });
        s.route("token.example/account/passwd", c -> {
            Account account = s.account(c.dec("uid"));
            if (account == null || !account.password.equals(c.dec("old_pw"))) {
                return json("success", "false", "msg", "原密码错误");
            }
            account.password = c.dec("new_pw");
            return json("success", "true", "msg", "密码修改成功");
        });
        StubServer.Route time = c -> json("timezone", "Asia/Shanghai", "time", String.valueOf(s.now()));
        s.route("token.example/info/getTime", time);
        s.route("service.example/api/getTime", time);
        StubServer.Route codeStat = c -> {
            Map<String, Object> data = new Gson().fromJson(c.param("data"), new TypeToken<Map<String, Object>>() { }.getType());
            Account account = data == null ? null : s.account((String) data.get("uid"));
            if (account == null || account.token.isEmpty() || !account.token.equals(data.get("token"))) {
                return json("success", "false", "msg", "令牌无效");
            }
            s.codeStats.put(account.uid, data.get("data"));
            return json("success", "true", "msg", "上传成功");
        };
        s.route("token.example/data/codeStat", codeStat);
        s.route("service.example/sjApi/codeStat", codeStat);
        s.route("service.example/sjApi/isTokenValid", c -> s.tokenOwner(c) != null
                ? json("success", "true", "msg", "令牌有效")
                : json("success", "false", "msg", "令牌已失效，请重新登录"));
        s.route("*/qrcodeLogin", c -> {
            Account account = s.tokenOwner(c);
            if (account == null) {
                return json("success", "false", "msg", "令牌无效，登录失败");
            }
            if (!s.confirmQrLogin(c.param("id"), account.uid)) {
                return json("success", "false", "msg", "二维码已失效");
            }
            account.logins.add(String.valueOf(s.now()));
            return json("success", "true", "msg", "登录成功");
        });
        s.route("api.token-service.example/games", c -> json("status", "1", "data", s.games));
        s.route("api.token-service.example/api/appealSwitch", c -> json("errno", 0, "value", s.appealSwitch));
        s.route("api.example/data/feedback", feedback(s, "YOUR_SIGN_SALT"));
        s.route("api.example/my/footprint", c -> {
            Account account = s.account(c.dec("uid"));
            return account == null ? page("足迹", "用户不存在")
                    : page(account.username + " 的足迹", "登录记录: " + (account.logins.isEmpty() ? "无" : String.join(", ", account.logins)));
        });
        s.route("token.example/my/ticket", c -> {
            Account account = s.tokenOwner(c);
            return page("申诉", account == null ? "令牌无效" : account.username + " 的申诉, 类型 " + c.param("type"));
        });
        s.route("token.example/appeal/list", c -> {
            Account account = s.account(c.dec("uid"));
            return page("申诉记录", account == null ? "用户不存在" : account.username + " 的申诉记录");
        });
        s.route("portal.example/safe/appeal", c -> {
            Account account = s.account(c.dec("uid"));
            return page("账号申诉", account == null ? "用户不存在" : account.username + " 的账号申诉");
        });
        s.route("api.example/app/help", c -> page("使用帮助", "动态密码每30秒更新一次。"));
        s.route("api.example/app/agreement", c -> page("用户协议", "注册即表示同意本协议。"));
        s.route("web.agreement.example/safe/appAgreement", c -> page("服务协议", "手机令牌服务协议。"));
        s.route("www.example/game/*", c -> {
            for (Map<String, Object> game : s.games) {
                if (("http://www.example" + c.path).equals(game.get("url"))) {
                    return page(String.valueOf(game.get("name")), String.valueOf(game.get("message")));
                }
            }
            return null;
        });
        s.route("static.example/download/*", c -> c.path.equals(s.downloadPath()) ? s.packageBytes() : null);
        s.route("static.example/*", c -> c.path.endsWith(".png") ? png(c.path) : null);
    }

    /** Stores a feedback whose sign is md5(uid + salt). */
    static StubServer.Route feedback(StubServer s, String salt) {
        return c -> {
            String uid = c.param("uid");
            if (uid == null || !md5(uid + salt).equals(c.param("sign"))) {
                return json("success", "false", "msg", "签名错误");
            }
            s.feedback.add(Map.of("uid", uid, "name", String.valueOf(c.param("name")),
                    "contact", String.valueOf(c.param("contact")), "content", String.valueOf(c.param("content"))));
            return json("success", "true", "msg", "反馈成功");
        };
    }

    static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** A small solid placeholder image, its colour taken from the path. */
    static byte[] png(String path) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }
}
