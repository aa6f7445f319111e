/*
 * Fills in per-platform share content for PhoneTokenActivity. The share library calls onShare with
 * the chosen platform and its ShareParams. Each block compares platform.getName() to a fixed name
 * and sets that platform's text, and where given its title, link and image. The checks are
 * separate ifs rather than else-if, but a name matches at most one constant, so only one block
 * runs. A platform with no matching name keeps whatever params it already had.
 */
package com.jalvero.phonetoken;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

class SharePlatformCustomizer implements ShareContentCustomizeCallback {
    final PhoneTokenActivity activity;

    SharePlatformCustomizer(PhoneTokenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShare(Platform platform, ShareParams paramsToShare) {
        // The first two blocks set identical title, text, link and image, so editing the share
        // wording means editing both.
        if ("QZone".equals(platform.getName())) {
            paramsToShare.setTitle("Example\u624b\u673a\u4ee4\u724c\uff0c\u5e10\u53f7\u5b89\u5168\u4e00\u624b\u638c\u63e1");
            paramsToShare.setText("\u5f00\u542f\u540e\u5e10\u53f7\u9632\u76d7\u80fd\u529b\u63d0\u534710\u500d\uff0c\u8ba9\u60a8\u7684\u5e10\u53f7\u4ece\u6b64\u5b89\u6795\u65e0\u5fe7");
            paramsToShare.setUrl("http://www.example/safe/download");
            paramsToShare.setImageUrl("http://static.example/uploads/share.png");
        }
        if ("QQ".equals(platform.getName())) {
            paramsToShare.setTitle("Example\u624b\u673a\u4ee4\u724c\uff0c\u5e10\u53f7\u5b89\u5168\u4e00\u624b\u638c\u63e1");
            paramsToShare.setText("\u5f00\u542f\u540e\u5e10\u53f7\u9632\u76d7\u80fd\u529b\u63d0\u534710\u500d\uff0c\u8ba9\u60a8\u7684\u5e10\u53f7\u4ece\u6b64\u5b89\u6795\u65e0\u5fe7");
            paramsToShare.setUrl("http://www.example/safe/download");
            paramsToShare.setImageUrl("http://static.example/uploads/share.png");
        }
        // This block puts the download link inside the text as well as in the link field, and sets
        // no title.
        if ("SinaWeibo".equals(platform.getName())) {
            paramsToShare.setUrl("http://www.example/safe/download");
            paramsToShare.setText("Example\u624b\u673a\u4ee4\u724c\uff0c\u5f00\u542f\u540e\u5e10\u53f7\u9632\u76d7\u80fd\u529b\u63d0\u534710\u500d\uff0c\u8ba9\u60a8\u7684\u5e10\u53f7\u4ece\u6b64\u5b89\u6795\u65e0\u5fe7\u3002\u6233\u6211\u4e0b\u8f7d\u300bhttp://www.example/safe/download");
            paramsToShare.setImageUrl("http://static.example/uploads/share.png");
        }
        if ("Wechat".equals(platform.getName())) {
            paramsToShare.setUrl("http://www.example/safe/download");
            paramsToShare.setTitle("Example\u624b\u673a\u4ee4\u724c\uff0c\u5e10\u53f7\u5b89\u5168\u4e00\u624b\u638c\u63e1");
            paramsToShare.setText("\u5f00\u542f\u540e\u5e10\u53f7\u9632\u76d7\u80fd\u529b\u63d0\u534710\u500d\uff0c\u8ba9\u60a8\u7684\u5e10\u53f7\u4ece\u6b64\u5b89\u6795\u65e0\u5fe7");
            paramsToShare.setImageUrl("http://static.example/uploads/share.png");
        }
        // Only a link and a one-line text are set here; no title or image is given.
        if ("WechatMoments".equals(platform.getName())) {
            paramsToShare.setUrl("http://www.example/safe/download");
            paramsToShare.setText("Example\u624b\u673a\u4ee4\u724c\uff0c\u5e10\u53f7\u5b89\u5168\u4e00\u624b\u638c\u63e1");
        }
        // The text carries the download link itself, since this block sets no separate link.
        if ("ShortMessage".equals(platform.getName())) {
            paramsToShare.setText("Example\u624b\u673a\u4ee4\u724c\uff0c\u5f00\u542f\u540e\u5e10\u53f7\u9632\u76d7\u80fd\u529b\u63d0\u534710\u500d\uff0c\u8ba9\u60a8\u7684\u5e10\u53f7\u4ece\u6b64\u5b89\u6795\u65e0\u5fe7\u3002\u6233\u6211\u4e0b\u8f7d\u300bhttp://www.example/safe/download");
            paramsToShare.setImageUrl("");
        }
    }
}
