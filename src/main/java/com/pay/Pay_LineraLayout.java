/*
 * Builds the pay dialog's content and drives it from start to finish. The constructor inflates the
 * layout, wires a main-thread handler, a retry tap on the bar and a tap on the grid, then loads
 * the list at once. loadPayList either reads the cached payXML.xml or starts a download thread
 * that reports through the handler. showPayList parses item elements into maps, hides the bar and
 * fills the grid. A tap posts an order on a background thread, hands the server's answer to the
 * Unity object and method in User_info, and then closes the static dialog opened by showPayLayout.
 */
package com.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.info.User_info;
import com.myview.MyProgressBar;
import com.thread.DownPayList_post_XML;
import com.unity3d.player.UnityPlayer;
import com.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 支付界面：加载支付列表，选中后提交订单，结果回调给Unity
 *
 */
@SuppressLint({ "ViewConstructor", "HandlerLeak" })
public class Pay_LineraLayout extends LinearLayout {

	// Set by showPayLayout and dismissed after an order; a new show replaces the reference, so
	// only the latest dialog is reachable here.
	public static Dialog dialog_Pay;
	private Context context;
	private User_info user_info;
	private Handler handler;
	private MyProgressBar proBar;
	private GridView gridView;
	// Rows parsed from the list XML; grid positions index straight into this list, because the
	// adapter is built on it.
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	public Pay_LineraLayout(final Context context, final User_info user_info) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_paytype, this, true);
		this.context = context;
		this.user_info = user_info;
		proBar = (MyProgressBar) findViewById(R.id.center_YinLian_Bar);
		gridView = (GridView) findViewById(R.id.window_Center_GridView);

		// Created in the constructor, which runs on the UI thread via showPayLayout, so
		// handleMessage and the later dismiss both run there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 44: loading started; the bar is disabled so taps do nothing, and shows 20%.
				case 44:
					proBar.setEnabled(false);
					proBar.setProgress(20);
					proBar.setText2("正在加载支付列表");
					break;
				// 46: obj holds the list XML as a String.
				case 46:
					showPayList((String) msg.obj);
					break;
				// 47: loading failed; enabling the bar lets a tap call loadPayList again.
				case 47:
					proBar.setEnabled(true);
					proBar.setProgress(99);
					proBar.setText2("加载失败，请点击重试");
					break;
				default:
					break;
				}
			}
		};

		proBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPayList();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the whole row map, so the order gets that row's id and price.
				sendOrder(items.get(position));
			}
		});

		loadPayList();
	}

	/** 显示支付界面（由Unity的线程调用） */
	public static void showPayLayout(final Activity act, final User_info user_info) {
		// Unity calls this from its own thread, and the dialog and views must be built on the UI
		// thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog_Pay = new Dialog(act);
				dialog_Pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_Pay.setContentView(new Pay_LineraLayout(act, user_info));
				dialog_Pay.show();
			}
		});
	}

	/** 第一次从服务器下载支付列表，之后读取保存的payXML.xml */
	private void loadPayList() {
		// Utils.one true means the first load, which always downloads; otherwise the cached file
		// is used, and if reading it fails the code logs and falls through to the download.
		if (!Utils.one) {
			try {
				File file = context.getFileStreamPath("payXML.xml");
				// The whole file is decoded as UTF-8 and parsed exactly like a downloaded list.
				showPayList(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
				return;
			} catch (IOException e) {
				Utils.Log("payXML", e.toString());
			}
		}
		// Posts the user fields to CHEACKURL + "paylist"; results come back through handler.
		new DownPayList_post_XML(context, handler, Utils.CHEACKURL + "paylist", userMap()).start();
	}

	/** 提交给服务器的用户信息 */
	private Map<String, String> userMap() {
		// Numbers become strings by concatenation, e.g. gameid 17 gives "17"; a null id or uname
		// stays null.
		Map<String, String> m = new HashMap<String, String>();
		m.put("id", user_info.id);
		m.put("gameid", user_info.gameid + "");
		m.put("uname", user_info.uname);
		m.put("type", user_info.type + "");
		m.put("sp", user_info.sp + "");
		return m;
	}

	/** 解析支付列表 <paylist><item id="" name="" price=""/></paylist> 并显示 */
	private void showPayList(String xml) {
		// Cleared first so a retry or a reload does not duplicate rows.
		items.clear();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Walks every event; only start tags named item make a row, at any depth. A missing
			// attribute puts null, and price "6" gives rmb "￥6".
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && parser.getName().equals("item")) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("id", parser.getAttributeValue(null, "id"));
					item.put("name", parser.getAttributeValue(null, "name"));
					item.put("price", parser.getAttributeValue(null, "price"));
					item.put("rmb", "￥" + parser.getAttributeValue(null, "price"));
					items.add(item);
				}
			}
		} catch (Exception e) {
			Utils.Log("showPayList", e.toString());
		}
		// The bar is hidden even when no item was found, which leaves an empty grid.
		proBar.setVisibility(View.GONE);
		// name fills the info text and rmb the price text of each cell.
		gridView.setAdapter(new SimpleAdapter(context, items, R.layout.view_paytype_item,
				new String[] { "name", "rmb" },
				new int[] { R.id.pay_gridview_item_Info, R.id.pay_gridview_item_Rmb }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Every cell gets the shared scaled size, so Utils.imageType_Info must be filled
				// before the grid draws.
				view.setLayoutParams(Utils.imageType_Info.payitem_param);
				return view;
			}
		});
	}

	/** 提交订单，服务器的返回结果交给Unity */
	private void sendOrder(final Map<String, String> item) {
		// The network call runs off the UI thread.
		new Thread() {
			@Override
			public void run() {
				// A fresh map each time: the user fields plus the chosen itemid and price.
				Map<String, String> m = userMap();
				m.put("itemid", item.get("id"));
				m.put("price", item.get("price"));
				String answer;
				try {
					// The answer is the response body; any exception turns it into "fail", so
					// Unity gets one message per order either way.
					answer = Utils.sendPost(Utils.CHEACKURL + "order", m);
				} catch (Exception e) {
					Utils.Log("order", e.toString());
					answer = "fail";
				}
				UnityPlayer.UnitySendMessage(user_info.objectName, user_info.funName, answer);
				// The dismiss is posted to the handler's thread because dialogs must be touched on
				// the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog_Pay.dismiss();
					}
				});
			}
		}.start();
	}
}
