// Stand-in for ShareSDK's OnekeyShare (the share panel of a sharing service): show() hands each
// platform's parameters (the common ones set here) through the customize callback and reports
// what would be shared, on standard output and in `shared` (platform name -> parameters).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    public static final String[] PLATFORMS = {"QZone", "QQ", "SinaWeibo", "Wechat", "WechatMoments", "ShortMessage"};
    public static final Map<String, Platform.ShareParams> shared = new LinkedHashMap<>();

    private String title;
    private String url;
    private ShareContentCustomizeCallback callback;

    public void setTitle(String title) { this.title = title; }
    public void setUrl(String url) { this.url = url; }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        shared.clear();
        for (String name : PLATFORMS) {
            Platform.ShareParams params = new Platform.ShareParams();
            params.setTitle(title);
            params.setUrl(url);
            if (callback != null) {
                callback.onShare(new Platform(name), params);
            }
            shared.put(name, params);
            System.out.println("ShareSDK would share to " + name + ": " + params);
        }
    }
}
