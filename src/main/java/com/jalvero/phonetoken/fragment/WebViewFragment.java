/*
 * Shows a titled page in a PubWebView, with a loading dialog that stays up until the page reports
 * full progress and a back button wired to the fragment's back handling. getInstance stores the
 * url, title, login flag and data flag straight into fields, and onCreateView reads them. A
 * private init method sets up any WebView for HTML5 app caching and JavaScript. It pairs an
 * AppCacheWebChromeClient that grows the cache quota with a WebViewClient that logs loads and
 * clears web storage on each page start. doGetConnect fetches loadUrl with a blocking HTTP GET and
 * returns the body as text.
 */
package com.jalvero.phonetoken.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.util.LogUtil;
import com.jalvero.phonetoken.view.LoadingProgressDialog;
import com.jalvero.phonetoken.view.PubWebView;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {
	private TextView titleTextView;
	private WebView webView;
	private ImageView backImageView;
	String result;
	private WebSettings settings;
	int dataFlag;
	private String title;
	private LoadingProgressDialog loadingProgressDialog;
	/**
	 * Read both by onCreateView, which hands it to the PubWebView, and by doGetConnect.
	 */
	private String loadUrl;
	/**
	 * When true, onBackPressed skips its fragment lookup and returns false.
	 */
	private boolean isLogin;

	/**
	 * Assigns the values directly to the new instance's fields, where onCreateView reads loadUrl
	 * and title.
	 */
	public static final WebViewFragment getInstance(String loadUrl, String title,
			boolean isLogin, int dataFlag) {
		WebViewFragment f = new WebViewFragment();
		f.loadUrl = loadUrl;
		f.title = title;
		f.isLogin = isLogin;
		f.dataFlag = dataFlag;
		return f;
	}

	/**
	 * 设置app缓存目录
	 */
	private static final String APP_CACHE_DIRNAME = "/webcache";

	@SuppressLint({ "NewApi", "JavascriptInterface", "SetJavaScriptEnabled" })
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(getResources().getLayout(
				R.layout.webfragment), null);
		titleTextView = (TextView) view.findViewById(R.id.title);
		webView = (WebView) view.findViewById(R.id.webView);
		backImageView = (ImageView) view.findViewById(R.id.back);
		backImageView.setOnClickListener(this);
		loadingProgressDialog = LoadingProgressDialog.createDialog(
				getActivity(), true);
		// Loading goes through this PubWebView, and the dialog is shown just before the load so it
		// covers the whole fetch.
		PubWebView pwb = (PubWebView) view.findViewById(R.id.pubWebView);
		loadingProgressDialog.show();
		titleTextView.setText(title);

		pwb.loadUrl(loadUrl);
		pwb.setCache(true);
		// Only progress changes have an effect here; the other callbacks return fixed values, true
		// for page start and false for the rest.
		pwb.setOnLoadH5Listener(new PubWebView.OnLoadListener() {

			@Override
			public boolean showH5ViewChanged(WebView webView, String url) {
				return false;
			}

			@Override
			public boolean onH5PageStarted(WebView view, String url,
					Bitmap favicon) {
				return true;
			}

			@Override
			public boolean onH5PageFinished(WebView view, String url) {
				return false;
			}

			@Override
			public boolean onH5ReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				return false;
			}

			@Override
			public boolean onH5ReceivedTitle(WebView view, String title) {
				return false;
			}

			@Override
			public boolean onH5ProgressChanged(WebView view, int newProgress) {
				LogUtil.i(newProgress + "");
				// 加载完成后关闭加载对话框
				if (newProgress == 100) {
					loadingProgressDialog.dismiss();
				}
				return false;
			}

		});
		return view;
	}

	/**
	 * 设置WebSettings的常用方法
	 * 
	 * @param pWebView
	 * @param pAppDirName
	 *            WebView缓存数据的目录名
	 * @param pAppCacheSize
	 *            缓存的最大的容量
	 */
	private void init(WebView pWebView, String pAppDirName, long pAppCacheSize) {
		// 1. 设置缓存目录并开启H5缓存
		WebSettings settings = pWebView.getSettings();
		// getDir returns the named app directory, creating it if absent, and its absolute path
		// becomes the app cache location.
		String cacheDirPath = getActivity().getDir(pAppDirName,
				Context.MODE_WORLD_WRITEABLE).getAbsolutePath();
		settings.setAppCachePath(cacheDirPath);
		// 开启缓存
		settings.setAppCacheEnabled(true);

		// 2. 设置缓存大小, 单位字节（byte）
		settings.setAppCacheMaxSize(pAppCacheSize);

		// 3. 打开JavaScript执行
		settings.setJavaScriptEnabled(true);

		// 允许JavaScript通过window.open()自动打开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		pWebView.setWebChromeClient(new AppCacheWebChromeClient());
		pWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView pWebView, String pUrl) {
				LogUtil.e("onLoadResource: " + pUrl);
			}

			@Override
			public void onPageStarted(WebView pView, String pUrl, Bitmap pBit) {
				LogUtil.e("onPageStarted: " + pUrl);

				// getOrigins answers through the callback, which logs each stored origin. From
				// Honeycomb on, the map values are WebStorage.Origin objects with quota and usage;
				// on earlier versions they are logged as raw key and value.
				WebStorage.getInstance().getOrigins(new ValueCallback<Map>() {
					@Override
					public void onReceiveValue(Map map) {
						for (Object key : map.keySet()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								WebStorage.Origin origin = (WebStorage.Origin) map
										.get(key);
								LogUtil.e(
										String.format(
												"Origin: %s Quota: %s Usage: %s",
												origin.getOrigin(),
												origin.getQuota(),
												origin.getUsage()));
							} else {
								LogUtil.e("Key: " + key + " Value: "
										+ map.get(key));
							}
						}
					}
				});

				// After the logging request, one fixed origin and then all web storage data are
				// deleted on every page start.
				WebStorage.getInstance().deleteOrigin("http://people.opera.com");
				WebStorage.getInstance().deleteAllData();

			}
		});
	}

	private class AppCacheWebChromeClient extends WebChromeClient {
		/**
		 * App缓存超出上限时回调
		 */
		@Override
		public void onReachedMaxAppCacheSize(long pRequiredStorage,
				long pQuota, WebStorage.QuotaUpdater pQuotaUpdater) {
			// 这里直接扩容2倍
			LogUtil.e("onReachedMaxAppCacheSize reached, increasing space: "
					+ pRequiredStorage);
			// For example, a need of 5,000,000 bytes sets the quota to 10,000,000.
			pQuotaUpdater.updateQuota(pRequiredStorage * 2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The boolean from onBackPressed is ignored, and back() runs in every case.
			onBackPressed();
			back();
			break;

		default:
			break;
		}

	}

	private String doGetConnect() {
		String strResult = null;
		// 获取请求对象
		HttpGet httpRequest = new HttpGet(loadUrl);
		try {
			// 获取HttpResponse对象
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// 获取返回的数据
				InputStream is = httpResponse.getEntity().getContent();
				// Reads in 1024-byte chunks into a buffer that starts at 10240 bytes and grows as
				// needed. A 2500-byte body arrives as 1024, 1024 and 452 before read returns -1,
				// and the whole is decoded as UTF-8.
				byte[] data = new byte[1024];
				ByteArrayBuffer buf = new ByteArrayBuffer(1024 * 10);
				int n;
				while (true) {
					n = is.read(data);
					if (n == -1)
						break;
					buf.append(data, 0, n);
				}
				strResult = new String(buf.toByteArray(), "UTF-8");
				is.close();// 关闭流
			} else {
				Log.v("tip==", "error response code");
			}

		} catch (Exception e) {
			Log.e("error==", "" + e.getMessage());
		}
		// Null when the status is not 200 or when any exception is thrown; errors are only logged.
		return strResult;
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when isLogin is false and the activity's back stack is empty.
		if (!isLogin) {
			int count = getActivity().getSupportFragmentManager()
					.getBackStackEntryCount();
			LogUtil.e("UnBoundFragment Back+Count=" + count);
			List<Fragment> list = getFragmentManager().getFragments();
			// Each MenuFragment found is passed to mBackHandledInterface in list order, so with
			// several, the last one in the list is passed last.
			for (int i = 0; i < list.size(); i++) {

				if (list.get(i) instanceof MenuFragment) {
					mBackHandledInterface
							.setSelectedFragment((BaseFragment) list.get(i));
				}
			}
			if (count == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}
}
