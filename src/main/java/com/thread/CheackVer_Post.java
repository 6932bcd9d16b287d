/*
 * Runs a version-check POST on its own thread: what 49 is sent before the request, 33 with the
 * response body in obj on success, and 51 when anything fails, including a non-200 reply that
 * sendPost turns into an exception.
 */
package com.thread;

import android.os.Handler;
import android.os.Message;

import com.utils.Utils;

import java.util.Map;

/**
 * 
 * 版本检测线程（使用post方法，请求参数放在Map中）
 *
 */
public class CheackVer_Post extends Thread {
	private Handler handler;
	private String Url;//请求的URL地址
	private Map<String, String> map;//请求参数放在Map中

	public CheackVer_Post(Handler handler, String Url, Map<String, String> map) {
		this.handler = handler;
		this.Url = Url;
		this.map = map;
	}

	@Override
	public void run() {
		try {
			handler.sendEmptyMessage(49);
			String result = Utils.sendPost(Url, map);
			Message message = handler.obtainMessage();
			message.obj = result;
			message.what = 33;
			handler.sendMessage(message);
		} catch (Exception e) {
			Utils.Log("CheackVer_Post", e.toString());
			handler.sendEmptyMessage(51);
		}
	}
}
