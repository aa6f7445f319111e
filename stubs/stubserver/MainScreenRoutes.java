// Part of the server stand-in (see StubServer): the paths PhoneTokenActivity calls at start-up
// (version check, token check, install-info and burying-point uploads).
package stubserver;

import static stubserver.StubServer.json;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MainScreenRoutes {
    /** Uploaded install infos (deviceid, version, type), oldest first. */
    public static final List<Map<String, String>> installs = new ArrayList<>();
    /** The uids whose device token was checked, oldest first. */
    public static final List<String> tokenChecks = new ArrayList<>();
    /** Uploaded burying-point events ([event, info...]), oldest first. */
    public static final List<List<Object>> buryingPoints = new ArrayList<>();

    static void register(StubServer s) {
        s.route("api.example/app/version", c -> {
            Map<String, Object> info = s.versionInfo();
            info.put("success", "true");
            return info;
        });
        s.route("api.example/account/isTokenValid", c -> {
            tokenChecks.add(String.valueOf(c.dec("uid")));
            return s.tokenOwner(c) != null
                    ? json("success", "true", "msg", "令牌有效")
                    : json("success", "false", "msg", "令牌已失效，请重新登录");
        });
        s.route("token.example/data/install", c -> {
            String device = c.param("deviceid");
            String version = c.param("version");
            if (device == null || device.isEmpty() || version == null || version.isEmpty()) {
                return json("errno", "-1", "status", 0, "message", "缺少设备或版本");
            }
            installs.add(Map.of("deviceid", device, "version", version, "type", String.valueOf(c.param("type"))));
            return json("errno", "0", "status", 1, "message", "安装信息已记录");
        });
        s.route("token.example/data/buryingPoint", c -> {
            List<?> events;
            try {
                events = new Gson().fromJson(c.param("data"), List.class);
            } catch (RuntimeException e) {
                events = null;
            }
            if (events == null) {
                return json("errno", "-1", "status", "0", "message", "数据格式错误");
            }
            for (Object event : events) {
                buryingPoints.add(new ArrayList<>((List<?>) event));
            }
            return json("errno", "0", "status", "1", "message", "上传了" + events.size() + "条");
        });
    }
}
