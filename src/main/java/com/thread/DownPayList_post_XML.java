/*
 * Posts the mapped parameters to Url through Utils.sendPost and stores the reply text in the
 * app-private file payXML.xml. It then reports to the handler: message 44 before the request,
 * message 46 with the reply as obj after the file is written, and message 47 on any exception.
 * Utils.one is set to false only after the success message is sent.
 */
package com.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 * 用于实现下载XML文件的线程（使用post方法，请求参数放在Map中）
 *
 */
public class DownPayList_post_XML extends Thread {
	private Context context;
	private Handler handler;
	private String Url;//请求的URL地址
	private Map<String, String> map;//请求参数放在Map中
	private boolean flag=true;

	public DownPayList_post_XML(Context context,Handler handler,String Url,Map<String, String> map) {
		this.context = context;
		this.handler=handler;
		this.Url=Url;
		this.map=map;
	}

	@Override
	@SuppressLint("WorldReadableFiles")
	public void run() {
		try {
			handler.sendEmptyMessage(44);
			
			//调用sendPost方式方法实现向特定地址进行post提交并返回结果
			String result=Utils.sendPost(Url,map);
			// getBytes uses the platform's default charset to encode the reply.
			InputStream is = new ByteArrayInputStream(result.getBytes());
			//在应用文件目录中建一个payXML.xml文件
			FileOutputStream fos =context.openFileOutput("payXML.xml",Context.MODE_WORLD_READABLE);
			//使用包装流包装InputStream（该返回结果）
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			bis.close();
			is.close();
			Message message = handler.obtainMessage();
			message.obj = result;
			message.what = 46;
			handler.sendMessage(message);
			Utils.one = false;
		}  catch (ClientProtocolException e) {
			handler.sendEmptyMessage(47);
		} catch (UnsupportedEncodingException e) {
			handler.sendEmptyMessage(47);
		} catch (IOException e) {
			handler.sendEmptyMessage(47);
		} catch(Exception e) {
			handler.sendEmptyMessage(47);
		}
	}
}
