// Part of the server stand-in (see StubServer): the paths PhoneTokenActivity calls at start-up
// (version check, token check, install-info and burying-point uploads).
package stubserver;

import static stubserver.StubServer.json;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MainScreenRoutes {

    static void register(StubServer s) {
        s.route("api.example/app/version", c -> {
            Map<String, Object> info = s.versionInfo();
            info.put("success", "true");
            return info;
        });
        s.route("api.example/account/isTokenValid", c -> {
            s.tokenChecks.add(String.valueOf(c.dec("uid")));
            return s.routeOf("service.example/sjApi/isTokenValid").answer(c);
        });
        s.route("token.example/data/install", c -> {
            String device = c.param("deviceid");
            String version = c.param("version");
            if (device == null || device.isEmpty() || version == null || version.isEmpty()) {
                return json("errno", "-1", "status", 0, "message", "缺少设备或版本");
            }
            s.installs.add(Map.of("deviceid", device, "version", version, "type", String.valueOf(c.param("type"))));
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
                s.buryingPoints.add(new ArrayList<>((List<?>) event));
            }
            return json("errno", "0", "status", "1", "message", "上传了" + events.size() + "条");
        });
    }
}
