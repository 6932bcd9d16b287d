/*
 * Downloads the new APK to path on its own thread, streaming 4 KB at a time and reporting through
 * the handler's messages 4, 5, 6 and 7.
 */
package com.thread;

import android.os.Handler;
import android.os.Message;

import com.utils.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 下载新版本APK的线程：4 开始，5 进度（arg1为百分比），6 完成，7 失败
 *
 */
public class DownApk extends Thread {
	private Handler handler;
	private String Url;//APK的下载地址
	private String path;//保存的文件路径

	public DownApk(Handler handler, String Url, String path) {
		this.handler = handler;
		this.Url = Url;
		this.path = path;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(4);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Url).openConnection();
			// -1 when the server sends no length; then no progress messages are sent, only 4 and
			// then 6 or 7.
			long total = conn.getContentLengthLong();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			long done = 0;
			int percent = -1;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				done += len;
				// Reports only when the whole percent changes. Example: total 10000 gives 40 after
				// 4096 bytes, 81 after 8192 and 100 at 10000, so three messages 5.
				if (total > 0 && done * 100 / total != percent) {
					percent = (int) (done * 100 / total);
					Message message = handler.obtainMessage(5, percent, 0);
					handler.sendMessage(message);
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			handler.sendEmptyMessage(6);
		} catch (Exception e) {
			Utils.Log("DownApk", e.toString());
			handler.sendEmptyMessage(7);
		}
	}
}
