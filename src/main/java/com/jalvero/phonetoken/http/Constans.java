/*
 * Holds the endpoint addresses and keys used by the app's HTTP calls as string constants. Seven of
 * the addresses end in a question mark, ready for query text to be appended; the feedback, time,
 * login and code-stat addresses carry no query part.
 */
package com.jalvero.phonetoken.http;

public class Constans {

	/**
	 * 钥匙接口
	 **/
	public static final String BASEURI = "http://web.portal.example/sjApi/";

	public static final String ISBANDMOBILE = "http://web.portal.example/userApi/userInfo?";// 验证是否绑定手机

	public static final String GETVALIDATECAPTCHA = "http://web.portal.example/sjApi/getValidateCaptcha?";// 获取验证码

	public static final String VALIDATEMOBILE = "http://web.portal.example/sjApi/validateMobile?";// 验证手机

	public static final String GETBINDCAPTCHA = "http://web.portal.example/sjApi/getBindCaptcha?";// 获取绑定验证码

	public static final String UNBINDAPP = "http://web.portal.example/sjApi/unbindApp?";// 解绑

	public static final String BINDMOBILE = "http://web.portal.example/sjApi/bindMobile?";// 绑定手机

	/**
	 * Already carries a query parameter, so further parameters need an ampersand, not a question
	 * mark.
	 */
	public static final String APPUPDATE = "http://api.app.portal.example/version/?slug=sjlp";// app更新

	public static final String SENDFEEDBACK = "http://web.portal.example/sjApi/feedback";// 意见反馈

	public static final String GETTIME = "http://web.portal.example/api/getTime";// 获取时间戳

	public static final String LOGIN = "http://notify.portal.example/v1/user/login";// 借口登陆

	public static final String SCAN_CODE = "{http://web.portal.example/safe/qrcodeLogin?Key=YOUR_API_KEY}";// 扫描二维码嵌入钥匙Key

	public static final String ISINVALID="http://web.portal.example/sjApi/isTokenValid?";//令牌有效性验证

	public static final String CODESTAT="http://web.portal.example/sjApi/codeStat";//获取验证码信息

	// 钥匙接口
	public  static final String KEY = "YOUR_API_KEY";// 二维码嵌入秘钥

	public static final String KEY_FEEDBACK = "YOUR_FEEDBACK_KEY";// 反馈

}
