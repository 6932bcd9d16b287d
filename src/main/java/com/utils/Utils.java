/*
 * Keeps the app's shared static state and its common helpers. The static fields hold the server
 * base URL, the version-check request, the screen-scaled pay sizes and flags such as one, which
 * picks a download or the cached pay list. sendPost is the one HTTP path for the version check and
 * the pay calls, and it throws on any non-200 reply. The rest parse the version XML, hash a file
 * with MD5, show toasts, log, and ask before quitting.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Xml;

import com.info.ImageType_Info;
import com.info.VersionInfo;
import com.info.VersionMap;
import com.pay.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class Utils {
	//游戏服务器地址
	public static String CHEACKURL = "http://localhost:8086/";
	/**
	 * One shared instance that other code fills before a version check.
	 */
	public static VersionMap versionMap = new VersionMap();
	public static boolean HALLFLAG = true;
	public static int vGameId = 0;
	public static String GameString = "";
	public static int VERSIONCODE = 0;
	public static String appName = "";
	/**
	 * Must be set before the pay grid draws, because each cell takes its size from here.
	 */
	public static ImageType_Info imageType_Info;
	//是否第一次加载支付列表
	public static boolean one = true;
	//应用在SD卡上的目录，更新包下载到这里
	public static String laiyouxiPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
			"/laiyouxi/";

	public static void SetGameString(String str) {
		GameString = str;
	}

	/** 版本检测地址 */
	public static String Update_URL(String url) {
		// Appends to the base as given, e.g. "base/" gives "base/version", so the base must end
		// with "/".
		return url + "version";
	}

	/**
	 * post提交，请求参数放在Map中，返回结果字符串
	 */
	public static String sendPost(String url, Map<String, String> map) throws ClientProtocolException, IOException {
		// Each map entry becomes one form field, sent URL-encoded in UTF-8.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// 只注册http：Android自带的旧版org.apache.http类使httpclient的SSL工厂无法加载
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		try {
			// Only status 200 returns a body; any other code throws an IOException naming the URL
			// and the status line.
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException(url + " : " + response.getStatusLine());
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// The client is closed on every path, including after a throw.
			client.close();
		}
	}

	/** 解析版本检测返回的XML */
	public static VersionInfo XMLtoVersionInfo(String xml) {
		// Tags that never appear leave their fields null.
		VersionInfo info = new VersionInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Tags are matched at any depth, and nextText reads the text of the matched element.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("title")) {
					info.title = parser.nextText();
				} else if (name.equals("update")) {
					info.update = parser.nextText();
				} else if (name.equals("des")) {
					info.des = parser.nextText();
				} else if (name.equals("url")) {
					info.url = parser.nextText();
				} else if (name.equals("md5")) {
					info.md5 = parser.nextText();
				}
			}
		} catch (Exception e) {
			Log("XMLtoVersionInfo", e.toString());
		}
		return info;
	}

	/** 文件的MD5，32位小写 */
	public static String getFileMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Each of the 16 digest bytes becomes two lowercase hex digits; a byte of -1 gives
				// "ff", so the result is always 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			Log("getFileMD5", e.toString());
			// Any failure, such as a missing file, returns "" instead of throwing.
			return "";
		}
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	/** 退出游戏的确认对话框 */
	public static void exitApp(final Activity activity) {
		// Posted to the UI thread so callers on other threads can use it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage(R.string.unity_exit)
						.setPositiveButton(R.string.unity_exit_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Finishes the activity, then ends the process.
								activity.finish();
								System.exit(0);
							}
						})
						.setNegativeButton(R.string.unity_exit_no, null).create().show();
			}
		});
	}
}
