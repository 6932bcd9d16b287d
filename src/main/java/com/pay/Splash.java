/*
 * Shows a full-screen splash inside a dialog that cannot be cancelled, while the host activity
 * finishes loading. The constructor reads the package version, sizes the shared pay layout params
 * by screen width, loads two logo assets and starts nine twinkle animations. A background thread
 * cycles the loading text through a Handler, and the same Handler receives version-check and
 * download messages that drive the progress bar, the update dialog and APK installation. The
 * static flags falg and loadOver decide whether the dialog may close, and either the Handler or
 * VisibleView closes it. ShowSplash must run first, because VisibleView does nothing until
 * UnityActivity is set.
 */
package com.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.info.ImageType_Info;
import com.info.VersionInfo;
import com.info.VersionMap;
import com.myview.MyProgressBar;
import com.thread.CheackVer_Post;
import com.thread.DownApk;
import com.utils.FileUtils;
import com.utils.Utils;
import com.elnovex.share.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ViewConstructor", "HandlerLeak" })
public class Splash extends LinearLayout {
	
	// Holds the most recent instance built by ShowSplash.
	private static Splash splash;
	private static final int TYPE_0 = 0;
	private static final int TYPE_1 = 1;
	private static final int TYPE_2 = 2;
	public static Dialog dialog_Splash;
	// When true the splash may close once loading is done; it is cleared while an update is
	// pending or after a failed check, and set again when the check passes or an optional update
	// is skipped.
	public static boolean falg = true;
	// Set by VisibleView, so a check that succeeds after loading has already finished can close
	// the dialog itself.
	private static boolean loadOver = false;
	public static Activity UnityActivity ;
	private Handler handler;
	private IndexThread indexThread;
	// Number of loading-text steps IndexThread sends, matching the three entries of loadStrings
	// (message codes 0 to 2).
	private int count = 3;

	private String packageName = "";
	// Set when a download starts, then read by message 6 to verify and install the file.
	private String sdPath = "";

	private TextView loading_view;
	private TextView splash_title;
	private TextView versionName_TextView;
	private MyProgressBar proBar;
	private ImageView logoImgview;
	private ImageView lyx_logo;
	
	private DisplayMetrics dm;

	private AssetManager assets = null;
	// 加载进度
	private String[] loadStrings = { "玩命加载中·  ", "玩命加载中·· ", "玩命加载中···" };
	private String versionName = "";
	// 更新的消息信息
	public static VersionInfo versionInfo;

	List<ImageView> shan = new ArrayList<ImageView>();
	// Nine ids, indexed 0 to 8 by the z argument of setFlickerAnimation.
	int[] shanid = { R.id.logo_shan1, R.id.logo_shan2, R.id.logo_shan3,
			R.id.logo_shan4, R.id.logo_shan5, R.id.logo_shan6, R.id.logo_shan7,
			R.id.logo_shan8, R.id.logo_shan9, };
	Context context;
	private InputStream logo;
	// Derived from the logo below and used as translation offsets for the twinkles, so it must be
	// set before the animation loop runs.
	int logo_width;
	int logo_height;
	private InputStream lyxlogo;
	public static LinearLayout layout_2;
	// Builds the splash on the thread that calls it (the UI thread when reached through
	// ShowSplash), fills shared Utils state, and either starts the version check or hides the
	// progress bar.
	@SuppressLint("HandlerLeak")
	public Splash(final Context context, final VersionMap map) {
		super(context);
		LayoutInflater.from(context)
					.inflate(R.layout.splash, this,true);
		this.context = context;
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		packageName = context.getPackageName();
		
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			// Stored globally and later sent as vercode in the check request.
			Utils.VERSIONCODE = info.versionCode;
			versionName = info.versionName;
			Utils.appName = (String) manager.getApplicationLabel(context
					.getApplicationInfo());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Adds 2 to shareType if the first package is installed and 5 if the second is, so both
		// present add 7.
		if (ShareUtils.checkApkExist(context, "com.sina.weibo")) {
			ShareUtils.shareType = ShareUtils.shareType + 2;
		}
		if (ShareUtils.checkApkExist(context, "com.tencent.mm")) {
			ShareUtils.shareType = ShareUtils.shareType + 5;
		}
		FileUtils.creatDir("根");
		loading_view = (TextView) findViewById(R.id.Loading_view);
		proBar = (MyProgressBar) findViewById(R.id.splash_proBar);
		logoImgview = (ImageView) findViewById(R.id.splash_center_logo);
		lyx_logo = (ImageView) findViewById(R.id.lyx_logo);
		splash_title = (TextView) findViewById(R.id.splash_top_textview);

		versionName_TextView = (TextView) findViewById(R.id.version_code);
		versionName_TextView.setText(versionName);

		Utils.imageType_Info = new ImageType_Info();

		// 获取图片像素宽高，设置不同的比例缩放图片
		dm = getResources().getDisplayMetrics();
		// Screens under 950 px wide divide pay_bg3 by 2.2 and pay_phone by 2.4, while wider
		// screens divide by 1.8 and 2. For example, a 440 px wide background becomes 200 on a
		// narrow screen and 244 on a wide one.
		if (dm.widthPixels < 950) {
			Utils.imageType_Info.pay_param = new AbsListView.LayoutParams(
					(int) (BitmapFactory.decodeResource(getResources(),
							R.drawable.pay_bg3).getWidth() / 2.2),
					(int) (BitmapFactory.decodeResource(getResources(),
							R.drawable.pay_bg3).getHeight() / 2.2));
			Utils.imageType_Info.payitem_param = new AbsListView.LayoutParams(
					(int) (BitmapFactory.decodeResource(getResources(),
							R.drawable.pay_phone).getWidth() / 2.4),
					(int) (BitmapFactory.decodeResource(getResources(),
							R.drawable.pay_phone).getHeight() / 2.4));
		} else {
			Utils.imageType_Info.pay_param = new AbsListView.LayoutParams(
					(int) (BitmapFactory.decodeResource(getResources(),
							R.drawable.pay_bg3).getWidth() / 1.8),
					(int) (BitmapFactory.decodeResource(getResources(),
							R.drawable.pay_bg3).getHeight() / 1.8));
			Utils.imageType_Info.payitem_param = new AbsListView.LayoutParams(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.pay_phone).getWidth() / 2,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.pay_phone).getHeight() / 2);
		}

		assets = context.getAssets();
		try {
			logo = assets.open("logo.png");
			Drawable dra = Drawable.createFromStream(logo, "logo");
			logo.close();
			logoImgview.setImageDrawable(dra);
			logo_width = dra.getIntrinsicWidth();
			logo_height = dra.getIntrinsicHeight();
			// Adjusts the logo size by width band. A 200x100 logo on a 1080 px screen gives
			// (200+310)/2=255 and (100+210)/2=155. A width of exactly 840, or from 900 to 1000,
			// falls to the plain halving branch.
			if(dm.widthPixels > 1000){
				logo_width = (logo_width + 310) / 2;
				logo_height = (logo_height + 210) / 2;
			}else if(dm.widthPixels > 840 && dm.widthPixels < 900){
				logo_width = (logo_width - 40) / 2;
				logo_height = (logo_height - 40) / 2;
			}else if(dm.widthPixels < 840){
				logo_width = (logo_width - 80) / 2;
				logo_height = (logo_height - 50) / 2;
			}else{
				logo_width = logo_width / 2;
				logo_height = logo_height / 2;
			}
			
		} catch (Exception e) {
			Utils.Log("logo", e.toString());
		}

		try {
			lyxlogo = assets.open("lyxlogo.png");
			Drawable dra2 = Drawable.createFromStream(lyxlogo, "lyxlogo");
			lyxlogo.close();
			lyx_logo.setImageDrawable(dra2);
		} catch (IOException e) {
			Utils.Log("lyxlogo", e.toString());
		}

		// Runs after the logo sizes are known, because each position is derived from them.
		for (int i = 0; i < 9; i++) {
			ImageView imgview = (ImageView) findViewById(shanid[i]);

			setFlickerAnimation(imgview, i);
		}
		
		// Runs on the constructor's thread, so every view update below happens there. Codes 0 to 2
		// come from IndexThread; the other codes carry version-check and download progress.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					loading_view.setText(loadStrings[0]);
					break;
				case 1:
					loading_view.setText(loadStrings[1]);
					break;
				case 2:
					loading_view.setText(loadStrings[2]);
					break;
				case 49:
					proBar.setProgress(20);
					proBar.setText2("检测版本");
					break;
				// msg.obj is the check response, parsed by Utils.XMLtoVersionInfo. A non-numeric
				// update field leaves updateType at 0, which counts as no update.
				case 33: {
					proBar.setProgress(80);
					proBar.setText2("校验版本");
					String result = (String) msg.obj;
					versionInfo = Utils.XMLtoVersionInfo(result);
					splash_title.setVisibility(View.VISIBLE);
					splash_title.setText(versionInfo.title);
					splash_title.setAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.updown));

					int updateType = 0;

					try {
						updateType = Integer.parseInt(versionInfo.update);

					} catch (Exception e) {
						Utils.Log("updateType=", String.valueOf(updateType));

					}

					if (updateType != 0) {
						Splash.falg = false;
						doNewVersionUpdate((Activity) context, updateType);
					} else {
						proBar.setEnabled(false);
						proBar.setProgress(100);
						proBar.setText2("检测完毕");
						Splash.falg = true;
						// If VisibleView has not run yet, the dialog stays open and VisibleView
						// closes it later, because falg is now true.
						if (loadOver) {// 游戏已加载完成（重试后才校验成功）
							Splash.dialog_Splash.cancel();
						}
					}
					break;
				}
				case 50:
					proBar.setProgress(100);
					proBar.setText2("检测完毕");
					break;
				// Enables the bar so its click listener can retry the check, and blocks closing
				// until a check passes.
				case 51:
					proBar.setEnabled(true);
					proBar.setProgress(99);
					Splash.falg = false;
					proBar.setText2("校验错误，请点击重试");
					break;
				case 4:
					proBar.setEnabled(false);
					loading_view.setText("正在下载···");
					proBar.setText2("正在建立下载链接！");
					break;
				// Installs the file at sdPath. An empty md5 skips verification, and a mismatch
				// shows a toast and reopens the update dialog with the same type.
				case 6: {
					File cacheFile = new File(sdPath);
					if (versionInfo.md5 == null || versionInfo.md5.equals("")) {// 无MD5时不校验，直接安装
						Intent i1 = new Intent(Intent.ACTION_VIEW);
						i1.setDataAndType(Uri.fromFile(new File(sdPath)),
								"application/vnd.android.package-archive");
						context.startActivity(i1);
						break;
					} else {
						String fileMd5 = Utils.getFileMD5(cacheFile);
						if (fileMd5.equals(versionInfo.md5)) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(new File(sdPath)),
									"application/vnd.android.package-archive");
							context.startActivity(i);
						} else {
							Utils.Toast(context, "网络异常，请重新下载");
							doNewVersionUpdate((Activity) context,Integer.parseInt(versionInfo.update));
						}
					}
				}
					break;
				case 7:
					proBar.setEnabled(true);
					break;
				// arg1 is the download percentage shown on the bar.
				case 5:
					proBar.setProgress(msg.arg1);
					proBar.setText2("下载···" + msg.arg1 + "%");
					break;
				default:
					break;
				}

			}

		};

		indexThread = new IndexThread();
		indexThread.start(); // 开线程改变提示文字，闪屏关闭时停止
		
		// 加载版本信息
		 if (Utils.CHEACKURL==null||Utils.CHEACKURL.equals("")||!Utils.HALLFLAG) {
			proBar.setVisibility(View.GONE);
		 }else {
			 Map<String, String> m = get_VMap(map.getGid(),map.getQdid(),map.getSp(),map.getVer(),String.valueOf(Utils.VERSIONCODE),map.getPname());
			 new CheackVer_Post(handler,Utils.Update_URL(Utils.CHEACKURL), m).start();
		}

		// Re-sends the same check request; the bar is only clickable after message 51 or message 7
		// enables it.
		proBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> m = get_VMap(map.getGid(),map.getQdid(),map.getSp(),map.getVer(),String.valueOf(Utils.VERSIONCODE),map.getPname());
				 new CheackVer_Post(handler,Utils.Update_URL(Utils.CHEACKURL), m).start();
			}
		});

	}



	/** 显示布局 */
	public static void ShowSplash(final Activity act) {
		// Building on the UI thread ties the splash Handler to the main looper.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same fixed value that get_VMap puts under math.
				Utils.versionMap.setMath("11");
				Utils.versionMap.setVercode(String.valueOf(Utils.VERSIONCODE));
				Utils.versionMap.setPname(act.getPackageName());
				
				splash = new Splash(act,Utils.versionMap);
				dialog_Splash = new Dialog(act, R.style.DialogSplash);
				dialog_Splash.setCancelable(false);
				dialog_Splash.setContentView(splash);
				dialog_Splash.show();
				// Set after the dialog is shown; VisibleView is a no-op before this.
				UnityActivity = act;
			}
		});

	}
	
	
	
	//统一接口用，需要调用这个接口表示Unity加载完成了，在调用Splash.VisibleView()这个方法就可以正常弹出游戏界面
	public static void VisibleView(){
		// Marks loading as done, then closes the dialog only if falg allows it. Otherwise closing
		// is left to a later successful check (message 33) or to the skip button of an optional
		// update.
		if (UnityActivity != null) {
			loadOver  = true;
			UnityActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (Splash.falg) {
						if (Splash.dialog_Splash!=null) {
							Splash.dialog_Splash.cancel();
						}
					}
				}
			});
		}
	}
	
	
	
	@SuppressLint("DefaultLocale")
	public static Map<String, String> get_VMap (String gid,String qdid,String sp,String ver,String vercode,String pname){
		Map<String, String>  map = new HashMap<String, String>();
		map.put("gid", gid);
		map.put("qdid", qdid);
		map.put("sp", sp);
		map.put("ver", ver);
		map.put("vercode", vercode);
		map.put("math", "11");
		map.put("pname",pname);
		return map;
	}

	/**
	 * 更新对话框
	 * 
	 * @param activity
	 *            显示对话框的界面
	 * @param type
	 *            更新类型：1 强制更新，2 可选更新，0 不更新
	 */
	private void doNewVersionUpdate(final Activity activity, int type) {
		// Splits des on '+', one piece per line, so "a+b" becomes the heading followed by
		// \r\na\r\nb.
		StringBuffer sb = new StringBuffer();
		sb.append("更新内容：");
		String[] desLines = versionInfo.des.split("\\+");
		for (String s : desLines) {
			sb.append("\r\n" + s);
		}

		// Type 1 offers only downloading or finishing the activity and exiting the process, and
		// the dialog cannot be cancelled.
		if (type == 1) {// 强制更新
			Dialog dialog = new AlertDialog.Builder(activity)
					.setTitle("更新提示")
					.setMessage(sb.toString())
					.setPositiveButton("猛击更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,final int which) {
									proBar.setVisibility(View.VISIBLE);
									proBar.setText2("正在建立下载链接...");
									// The file is named after the expected md5, and message 6
									// compares against that same value.
									sdPath = Utils.laiyouxiPath
											+ versionInfo.md5 + ".apk";
									new DownApk(handler, versionInfo.url,sdPath).start();
								}
							})
					.setNegativeButton("退出", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,final int which) {
									activity.finish();
									System.exit(0);
								}
							}).setCancelable(false).create();// 创建
			dialog.show();
		} else if (type == 2) {
			Dialog dialog = new AlertDialog.Builder(activity)
					.setTitle("更新提示")
					.setMessage(sb.toString())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,final int which) {
									proBar.setVisibility(View.VISIBLE);
									proBar.setText2("正在建立下载链接...");
									sdPath = Utils.laiyouxiPath
											+ versionInfo.md5 + ".apk";
									new DownApk(handler, versionInfo.url,sdPath).start();
								}
							})

					.setNegativeButton("飘过",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									// Closes the splash now if loading has finished; otherwise
									// falg lets the later VisibleView call close it.
									if (loadOver) {
										Splash.dialog_Splash.cancel();
									}else{
										falg = true;
									}
								}
							}).create();// 创建
			dialog.show();
		} else if (type == 0) {
			// Type 0 only hides the bar; falg is not touched here.
			proBar.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 闪烁动画
	 * 
	 * @param iv
	 *            执行动画的图片
	 * @param z
	 *            图片序号，决定位置
	 */
	private void setFlickerAnimation(ImageView iv, int z) {
		// Fades alpha from 1 to 0 over 800 to 1299 ms, reversing forever. Scale, rotation and
		// translation have zero duration, so they act as a fixed pose for each twinkle, and the
		// set applies all four together.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(800 + (int) (500 * Math.random()));
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setRepeatMode(Animation.REVERSE);

		float scope;

		// Math.random() is in [0,1), so the scale lies in [0.7,1.7) and the rotation in [40,60)
		// degrees about the view centre.
		scope = (float) (Math.random() + 0.7);
		Animation scaleAnimation = new ScaleAnimation(1.0f, scope, 1.0f, scope);
		scaleAnimation.setDuration(0);
		RotateAnimation rotate = new RotateAnimation(0.0f,
				(float) (40 + 20 * Math.random()),
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(0);
		Animation translateAnimation = null;
		// z picks a fixed offset from the logo size; for example z=0 with logo_width 255 and
		// logo_height 155 places the twinkle at x=555, y=225.
		if (z == 0) {
			translateAnimation = new TranslateAnimation(logo_width + 300,
					logo_width + 300, logo_height + 70, logo_height + 70);
		} else if (z == 1) {
			translateAnimation = new TranslateAnimation(logo_width + 450,
					logo_width + 450, logo_height + 160, logo_height + 160);
		} else if (z == 2) {
			translateAnimation = new TranslateAnimation(logo_width + 60,
					logo_width + 60, logo_height + 100, logo_height + 100);
		} else if (z == 3) {
			translateAnimation = new TranslateAnimation(logo_width + 50,
					logo_width + 50, logo_height + 185, logo_height + 185);
		} else if (z == 4) {
			translateAnimation = new TranslateAnimation(logo_width + 400,
					logo_width + 400, logo_height + 100, logo_height + 100);
		} else if (z == 5) {
			translateAnimation = new TranslateAnimation(logo_width + 230,
					logo_width + 220, logo_height, logo_height);
		} else if (z == 6) {
			translateAnimation = new TranslateAnimation(logo_width + 300,
					logo_width + 300, logo_height + 165, logo_height + 165);
		} else if (z == 7) {
			translateAnimation = new TranslateAnimation(logo_width + 225,
					logo_width + 225, logo_height + 150, logo_height + 150);
		} else if (z == 8) {
			translateAnimation = new TranslateAnimation(logo_width + 150,
					logo_width + 150, logo_height + 100, logo_height + 100);
		}
		translateAnimation.setDuration(0);

		animationSet.addAnimation(alphaAnim);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(rotate);
		animationSet.addAnimation(translateAnimation);
		iv.startAnimation(animationSet);
	}

	// Interrupts IndexThread when the view leaves the window, such as when the dialog is
	// cancelled.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		indexThread.interrupt();
	}

	// Sends codes 0, 1 and 2 at 500 ms intervals until interrupted. SystemClock.sleep swallows the
	// interruption but restores the flag, so the loop ends after the pass in progress.
	class IndexThread extends Thread {
		public void run() {
			while (!isInterrupted()) {
				for (int i = 0; i < count; i++) {
					Message msg = handler.obtainMessage();
					msg.what = i;
					handler.sendMessage(msg);
					SystemClock.sleep(500);
				}

			}
		}
	}

}
