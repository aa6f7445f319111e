/*
 * Wraps each server endpoint in a static method that builds a request, sends it through
 * AsyncHttpRunner, and parses the string response in a RequestListener, turning the result into
 * calls on the caller's DataSourceListener. Most endpoints AES-encrypt the uid, phone, token or
 * captcha with AesUtil and URL-encode the result into the query string; the others send
 * RequestParams fields. Responses are read with org.json, except in login and appUpdate, which map
 * the whole body to a bean with the shared Gson. Transport errors always go to onException; parse
 * failures go to onException, onLoginFial or onBackMsg depending on the endpoint.
 */
package com.jalvero.phonetoken.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvero.phonetoken.bean.User;
import com.jalvero.phonetoken.bean.Version;
import com.jalvero.phonetoken.http.AsyncHttpRunner;
import com.jalvero.phonetoken.http.RequestListener;
import com.jalvero.phonetoken.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceUtil {

	/**
	 * One Gson serves both login and appUpdate; it keeps no per-call state, so callbacks can share
	 * it.
	 */
	static Gson gson = new Gson();

	public static void login(String userName, String userPassword,
			final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		params.put("ime", "");
		params.put("password", userPassword);
		params.put("username", userName);
		params.put("pici", "");
		params.put("appkey", "test");
		// The signature is computed over params.toString() after the four other fields are added,
		// so it covers them but not itself; any field put after this line is left out of the
		// signature.
		params.put("accessToken", Util.sign(params.toString()));
		AsyncHttpRunner.doRequest("http://notify.tokenhost.example/v1/user/login", params,
				new RequestListener() {

					@Override
					public void onComplete(String response) {
						super.onComplete(response);

						// A body that is not valid JSON leaves user null and falls through to the
						// message path below.
						User user = null;
						try {
							user = gson.fromJson(response, User.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// Success is judged only by a non-empty uid on the parsed User; a body
						// that parses but has no uid is treated as a rejected login, and its "msg"
						// is forwarded with error code 0.
						if (user != null && !TextUtils.isEmpty(user.getUid())) {
							linstener.onUser(user);
						} else {
							try {
								// If the body is not JSON or lacks "msg", the JSONException goes
								// to onException instead of onLoginFial.
								JSONObject jsonObject = new JSONObject(response);
								String errMessage = jsonObject
										.getString("msg");
								linstener.onLoginFial(0, errMessage);
							} catch (JSONException e) {
								e.printStackTrace();
								linstener.onException(e);
							}
						}

					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
						LogUtil.e("---------response exception is:" + e);
					}
				});
	}

	public static void isBand(String uid, String pkey,
			final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		// Everything travels in the URL, so params stays empty. The key is Md5Util.md5 applied to
		// uid concatenated with pkey, then applied again to that result.
		AsyncHttpRunner.doRequest("http://web.tokenhost.example/userApi/userInfo?uid="
				+ uid + "&key="
				+ Md5Util.md5(Md5Util.md5(uid + pkey)), params,
				new RequestListener() {

					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						LogUtil.e("--------response data is:" + response);
						try {
							// Both "mobile" and "bind" must be present; getString and getInt throw
							// if either is missing, which routes to onException.
							JSONObject jsonObject = new JSONObject(response);
							String mobile = jsonObject.getString("mobile");
							int bind = jsonObject.getInt("bind");
							LogUtil.e("mobile=" + mobile);
							linstener.onIsBand(mobile,bind);
						} catch (JSONException e) {
							e.printStackTrace();
							linstener.onException(e);
						}

					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
						LogUtil.e("---------response exception is:" + e);
					}
				});
	}

	public static void getBindPhoneVerCode(String uid, String phone,
			final DataSourceListener linstener) {
		String aes_uid = AesUtil.encrypt("YOUR_AES_KEY_16B", uid);
		String aes_phone = AesUtil.encrypt("YOUR_AES_KEY_16B", phone);
		String url = null;
		try {
			// The encrypted values are URL-encoded because they are placed inside a query string.
			url = "http://web.tokenhost.example/sjApi/getBindCaptcha?uid="
					+ URLEncoder.encode(aes_uid, "UTF-8") + "&mobile="
					+ URLEncoder.encode(aes_phone, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LogUtil.e(url);
		RequestParams params = new RequestParams();
		AsyncHttpRunner.doRequest(url, params, new RequestListener() {
			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				LogUtil.e("--------response data is:" + response);
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				linstener.onException(e);
				LogUtil.e("---------response exception is:" + e);
			}
		});
	}

	public static void bindPhoneVerCode(String uid, String phone,
			String captcha, final DataSourceListener linstener) {
		String aes_uid = AesUtil.encrypt("YOUR_AES_KEY_16B", uid);
		String aes_phone = AesUtil.encrypt("YOUR_AES_KEY_16B", phone);
		String aes_captcha = AesUtil.encrypt("YOUR_AES_KEY_16B", captcha);
		String url = null;
		try {
			url = "http://web.tokenhost.example/sjApi/bindMobile?uid="
					+ URLEncoder.encode(aes_uid, "UTF-8") + "&mobile="
					+ URLEncoder.encode(aes_phone, "UTF-8") + "&captcha="
					+ URLEncoder.encode(aes_captcha, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		LogUtil.e(url);
		RequestParams params = new RequestParams();
		AsyncHttpRunner.doRequest(url, params, new RequestListener() {

			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				LogUtil.e("--------response data is:" + response);
				String success = null;
				try {
					JSONObject jsonObject = new JSONObject(response);
					// onMsg receives success first and token second, whatever the listener's
					// parameter names say. If parsing stops here, success is still null; if only
					// "token" is missing, success holds its string. For example, {"success":"0"}
					// reaches onLoginFial(0, "0").
					success = jsonObject.getString("success");
					String token = jsonObject.getString("token");
					linstener.onMsg(success, token);
				} catch (JSONException e) {
					linstener.onLoginFial(0, success);
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				linstener.onException(e);
				LogUtil.e("---------response exception is:" + e);
			}
		});
	}

	public static void getValidataCode(String uid,
			final DataSourceListener linstener) {
		// Uses the same encrypt-then-URL-encode scheme as the other sjApi calls, with the uid as
		// the only value.
		String aes_uid = AesUtil.encrypt("YOUR_AES_KEY_16B", uid);
		String url = null;
		try {
			url = "http://web.tokenhost.example/sjApi/getValidateCaptcha?uid="
					+ URLEncoder.encode(aes_uid, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		LogUtil.e(url);
		RequestParams params = new RequestParams();
		AsyncHttpRunner.doRequest(url, params, new RequestListener() {
			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				LogUtil.e("--------response data is:" + response);
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				linstener.onException(e);
				LogUtil.e("---------response exception is:" + e);
			}
		});
	}

	public static void validataPhone(String uid, String captcha,
			final DataSourceListener linstener) {
		String aes_uid = AesUtil.encrypt("YOUR_AES_KEY_16B", uid);
		String aes_captcha = AesUtil.encrypt("YOUR_AES_KEY_16B", captcha);
		String url = null;
		try {
			url = "http://web.tokenhost.example/sjApi/validateMobile?uid="
					+ URLEncoder.encode(aes_uid, "UTF-8") + "&mobile="
					+ "&captcha=" + URLEncoder.encode(aes_captcha, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LogUtil.e(url);
		RequestParams params = new RequestParams();
		AsyncHttpRunner.doRequest(url, params, new RequestListener() {
			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				LogUtil.e("--------response data is:" + response);
				String msg = null;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					String success = jsonObject.getString("success");
					String token = jsonObject.getString("token");
					LogUtil.e("success=" + success);
					LogUtil.e("TextUtils.isEmpty(token)="
							+ TextUtils.isEmpty(token));
					// A non-empty token is stored under "token" in "user_cache" before the
					// listener runs; UserService.init reads that same key, so a later init picks
					// it up.
					if (!TextUtils.isEmpty(token)) {
						SharedPreferencesUtil.storeData("user_cache", "token",
								token);
						linstener.onMsg(success, token);
					} else {
						// optString with a null fallback lets a body without "msg" reach
						// onLoginFial(0, null) instead of throwing.
						linstener.onLoginFial(0, jsonObject.optString("msg", null));
					}
				} catch (JSONException e) {
					// the response may not have been parsed at all
					if (jsonObject != null) {
						try {
							msg = jsonObject.getString("msg");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					// msg stays null when the body was not JSON, or when it parsed but had no
					// "msg". For example, {"success":"1"} fails on "token" and has no "msg"
					// either, so the listener gets onLoginFial(0, null).
					linstener.onLoginFial(0, msg);
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				linstener.onException(e);
				LogUtil.e("---------response exception is:" + e);
			}
		});
	}

	public static void scanCode(String url, String uid, String token,
			final DataSourceListener linstener) {
		String aes_uid = AesUtil.encrypt("YOUR_AES_KEY_16B", uid);
		String aes_token = AesUtil.encrypt("YOUR_AES_KEY_16B", token);
		String sacncode_url = null;
		try {
			// The caller's url must already carry a query string, because the encrypted uid and
			// token are appended with "&" rather than "?".
			sacncode_url = url + "&uid=" + URLEncoder.encode(aes_uid, "UTF-8")
					+ "&token=" + URLEncoder.encode(aes_token, "UTF-8");
			LogUtil.e("sacncode_url=" + sacncode_url);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LogUtil.e(url);
		RequestParams params = new RequestParams();
		AsyncHttpRunner.doRequest(sacncode_url, params, new RequestListener() {
			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				LogUtil.e("--------response data is:" + response);
				String success;
				try {
					JSONObject jsonObject = new JSONObject(response);
					success = jsonObject.getString("success");
					String msg = jsonObject.getString("msg");
					// Like most endpoints here, the raw "success" and "msg" strings are passed on
					// unchanged; the listener decides what they mean.
					linstener.onMsg(success, msg);

				} catch (JSONException e) {
					e.printStackTrace();
					linstener.onException(e);
				}
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				linstener.onException(e);
				LogUtil.e("---------response exception is:" + e);
			}
		});
	}

	public static void sendFeedback(String uid, String name,
			String contact, String content, String sign,
			final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		// The caller supplies the unhashed sign string, and it is MD5-hashed here before it is
		// sent.
		String MD5_sign = Md5Util.md5(sign);
		params.put("uid", uid);
		params.put("name", name);
		params.put("contact", contact);
		params.put("content", content);
		params.put("sign", MD5_sign);
		LogUtil.i(params.toString());
		AsyncHttpRunner.doRequest("http://web.tokenhost.example/sjApi/feedback", params,
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						LogUtil.e("--------response data is:" + response);
						String success;
						try {
							JSONObject jsonObject = new JSONObject(response);
							success = jsonObject.getString("success");
							String msg = jsonObject.getString("msg");
							linstener.onMsg(success, msg);

						} catch (JSONException e) {
							e.printStackTrace();
							linstener.onException(e);
						}
					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
						LogUtil.e("---------response exception is:" + e);
					}
				});
	}

	public static void getTime(final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		AsyncHttpRunner.doRequest("http://web.tokenhost.example/api/getTime", params,
				new RequestListener() {

					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						LogUtil.e("--------response data is:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String timezone = jsonObject.getString("timezone");
							String time = jsonObject.getString("time");
							// Timezone and time arrive in onMsg's two string slots.
							linstener.onMsg(timezone, time);
						} catch (JSONException e) {
							// A parse failure is reported through onBackMsg(0, "") rather than
							// onException, so getTime callers must treat that call as a failure.
							linstener.onBackMsg(0,"");
							e.printStackTrace();
						}
					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
						LogUtil.e("---------response exception is:" + e);
					}
				});
	}

	public static void unBindApp(String uid, String token,
			final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		String url = null;
		String aes_uid = AesUtil.encrypt("YOUR_AES_KEY_16B", uid);
		String aes_token = AesUtil.encrypt("YOUR_AES_KEY_16B", token);
		try {
			url = "http://web.tokenhost.example/sjApi/unbindApp?uid="
					+ URLEncoder.encode(aes_uid, "UTF-8") + "&token="
					+ URLEncoder.encode(aes_token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		AsyncHttpRunner.doRequest(url, params, new RequestListener() {
			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				LogUtil.e("--------response data is:" + response);
				String success;
				try {
					JSONObject jsonObject = new JSONObject(response);
					success = jsonObject.getString("success");
					String msg = jsonObject.getString("msg");
					linstener.onMsg(success, msg);
				} catch (JSONException e) {
					e.printStackTrace();
					linstener.onException(e);
				}
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				linstener.onException(e);
				LogUtil.e("---------response exception is:" + e);
			}
		});
	}

	public static void uploadCodeStat(String codeStat,
			final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		// codeStat is sent as the "data" field exactly as given; this method does no encryption or
		// encoding.
		params.put("data", codeStat);
		AsyncHttpRunner.doRequest("http://web.tokenhost.example/sjApi/codeStat", params,
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						LogUtil.e("--------CodeStat-response data is:"
								+ response);
						String success;
						try {
							JSONObject jsonObject = new JSONObject(response);
							success = jsonObject.getString("success");
							String msg = jsonObject.getString("msg");
							linstener.onMsg(success, msg);
						} catch (JSONException e) {
							e.printStackTrace();
							linstener.onException(e);
						}
					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
						LogUtil.e("---------response exception is:" + e);
					}
				});
	}

	public static void isInvalid(String uid, String token,
			final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		String aesUid = AesUtil.encrypt("YOUR_AES_KEY_16B", uid);
		String aesToken = AesUtil.encrypt("YOUR_AES_KEY_16B", token);
		// URL encoding happens inside the try that wraps doRequest, so if encoding throws, no
		// request is sent and no listener method fires.
		try {
			AsyncHttpRunner.doRequest("http://web.tokenhost.example/sjApi/isTokenValid?uid="
					+ URLEncoder.encode(aesUid, "UTF-8") + "&token="
					+ URLEncoder.encode(aesToken, "UTF-8"), params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------isInvalid-response data is:"
									+ response);
							String success;
							try {
								JSONObject jsonObject = new JSONObject(response);
								success = jsonObject.getString("success");
								String msg = jsonObject.getString("msg");
								linstener.onMsg(success, msg);
							} catch (JSONException e) {
								e.printStackTrace();
								linstener.onException(e);
							}
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							linstener.onException(e);
							LogUtil.e("---------response exception is:" + e);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void appUpdate(String versionCode,final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		// The slug is fixed and current carries the caller's versionCode unchanged.
		AsyncHttpRunner.doRequest("http://api.app.tokenhost.example/version/?slug="
				+ "sjlp" + "&current="
				+ versionCode, params, new RequestListener() {
			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				Version version = null;
				try {
					// Gson returns null for an empty body and throws on malformed JSON; both cases
					// leave version null.
					version = gson.fromJson(response, Version.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// Both null cases become a single onException call, so callers have one failure
				// path.
				if (version == null) {
					linstener.onException(new IllegalArgumentException("response data is not a version"));
					return;
				}
				LogUtil.e("--------Version data is:" + version.getSuccess()+version.getVersion());
				// The parsed Version is handed over whole through the generic onData.
				linstener.onData(version);
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				linstener.onException(e);
				LogUtil.e("---------response exception is:" + e);
			}
		});
	}
}
