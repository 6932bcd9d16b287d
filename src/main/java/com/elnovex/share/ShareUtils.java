/*
 * Sends text and images to other apps through ACTION_SEND intents, captures an activity window as
 * a bitmap, writes bitmaps as PNG files under external storage, and offers small file and package
 * checks. shareOne sends to one entry of a static list of package and class pairs, which add()
 * fills on first use. shareAll instead lets the user pick a target from the system chooser.
 * save2Map keeps its output path in the static picPath, and an empty string there marks a failed
 * write.
 */
package com.elnovex.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
	public static final String pyQuanC = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	public static final String sinaP = "com.sina.weibo";
	public static final String sinaC = "com.sina.weibo.EditActivity";
	public static final String weixinP = "com.tencent.mm";
	public static final String weixinC = "com.tencent.mm.ui.tools.ShareImgUI";

	/**
	 * This list is shared by all instances. add() puts three entries in a fixed order, so indexes
	 * 0, 1 and 2 in shareOne pick the first, second and third package and class pair.
	 */
	public static List<Intentneed> intentneed = new ArrayList<Intentneed>();
	/**
	 * Scratch reference that add() reassigns for each entry it builds.
	 */
	Intentneed in;
	public boolean shareOne(Context activity, int index,  String content,  String imagePath)
	{
		// This size check is the only guard against adding the same three entries twice.
		if(intentneed.size()<1)
			add();
		Uri imageUri; 
		File file = new File(imagePath);
		imageUri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		//添加分享内容
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		// The target is started from a plain Context, and Android requires FLAG_ACTIVITY_NEW_TASK
		// when a non-Activity context starts an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		boolean isfind = false;
		try {
			try {
				// A missing package is only logged. The launch is still tried, and if the
				// component is absent startActivity throws ActivityNotFoundException, which makes
				// the method return false.
				activity.createPackageContext(intentneed.get(index).getpackagename(), Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
					
			//指定分享的目标程序
			ComponentName comp = new ComponentName(
					intentneed.get(index).getpackagename(), intentneed.get(index).getclassname());
			intent.setComponent(comp);				
			activity.startActivity(intent);
			
			isfind = true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
		
		return isfind;	
	}
	
	/**
	 * Each call appends three more entries. The order of the appends fixes the indexes that
	 * shareOne uses.
	 */
	public void add()
	{
		//该行记录新浪位置
		in = new Intentneed();
		in.setpackagename(sinaP);
		in.setclassname(sinaC);
		intentneed.add(in);
			
		//该行记录微信位置
		in = new Intentneed();
		in.setpackagename(weixinP);
		in.setclassname(weixinC);//分享到微信朋友
		intentneed.add(in);
			
		in = new Intentneed();
		in.setpackagename(weixinP);
		in.setclassname(pyQuanC);//分享到微信朋友圈
		intentneed.add(in);
	}

	/**
	 * Holds the path from the latest save2Map call, or "" after a failed write.
	 */
	static String picPath = "";
	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	static String picDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
			"/lyxPic/";
	/**
	 * getShareType returns this value as it is; the field is public and writable.
	 */
	public static int shareType = 8;

	/**
	 * This is an inner, non-static class, so each instance needs an enclosing ShareUtils. add()
	 * supplies one.
	 */
	class Intentneed
	{
		public void setpackagename(String pname)
		{
			packagename = pname;
		}
		
		public String getpackagename()
		{
			return packagename;
		}
		
		public void setclassname(String localname)
		{
			classname = localname;
		}
		
		public String getclassname()
		{
			return classname;
		}
		
		public	   String    packagename;//记录包名
		public	   String    classname;	//记录类名
	}
	
	/**
	 * An empty path only shows a toast. Any other path opens a chooser, and its result comes back
	 * to the activity's onActivityResult with request code 912.
	 */
	@SuppressLint("ShowToast") 
	public static void shareAll(Activity activity, String msgTitle,
			String msgText, String imgPath) {
		if ("".equals(imgPath))
		{
			Toast.makeText(activity, "请先截图!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Only a null path reaches the text/plain branch here, because "" was handled above. A
			// non-empty path that is not an existing file leaves the type unset and attaches no
			// stream.
			if (imgPath == null || imgPath.equals("")) {
				intent.setType("text/plain");
			} else {
				File f = new File(imgPath);
				if (f != null && f.exists() && f.isFile()) {
					intent.setType("image/png");
					Uri u = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
			}
			
			intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
			intent.putExtra(Intent.EXTRA_TEXT, msgText);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("path", imgPath);
			activity.startActivityForResult(Intent.createChooser(intent,
					activity.getTitle()), 912);
		}
	}
	
	/**
	 * Lays out the decor view at the display's full width and height, copies its drawing cache
	 * into a new bitmap, then draws the view onto that copy.
	 */
	public static Bitmap shot(Activity act) {
         View view = act.getWindow().getDecorView();
         Display display = act.getWindowManager().getDefaultDisplay();
         view.layout(0, 0, display.getWidth(), display.getHeight());
         view.setDrawingCacheEnabled(true);
         Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
         view.draw(new Canvas(bmp));
         return bmp;
	}
	
	/**
	 * Example: with appName "x", the bitmap is written to <external root>/lyxPic/x.png, that path
	 * is returned, and each call overwrites the same file. If storage is not mounted, the previous
	 * picPath is returned unchanged.
	 */
	public static String save2Map(Context context,Bitmap bmp){
		boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdExist){
			try{
				File destDir = new File(picDir);
				if(!destDir.exists()){
					destDir.mkdirs();
				}
				picPath = picDir+Utils.appName+".png";
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				FileOutputStream fos = new FileOutputStream(picPath);
				if(fos!=null){
					try{
						// PNG is lossless, so the quality value 90 does not change the output.
						bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.flush();
					}finally{
						// Closing in finally releases the file even if compress or flush throws.
						fos.close();
					}
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
				picPath = "";
			}catch(IOException e){
				e.printStackTrace();
				picPath = "";
			}
		}
		return picPath;
	}
	
	
	/**
	 * Returns null when the file is missing, when decoding fails, or when any exception occurs.
	 */
	static Bitmap readBmp(String url){
		Bitmap bitmap = null;
		try{
			File file = new File(url);
			if(file.exists()){
				bitmap = BitmapFactory.decodeFile(url);
			}
		}catch(Exception e){
			
		}
		return bitmap;
	}
	
	@SuppressLint("SimpleDateFormat") 
	public static void reNameFile(String oldPath,String newPath)
	{
	    File oldFile = new File(oldPath);
	    File newFile = new File(newPath);
	    //执行重命名
	    oldFile.renameTo(newFile);
	}
	

	
	/**
	 * Returns false for a null or empty name. Otherwise it returns true when the package manager
	 * knows the package, with GET_UNINSTALLED_PACKAGES widening the lookup.
	 */
	public static boolean checkApkExist(Context context, String packname) {   
		if (packname == null || "".equals(packname))   
		return false;   
		try {   
			context.getPackageManager().getApplicationInfo(packname,   
			PackageManager.GET_UNINSTALLED_PACKAGES);   
			return true;   
		} catch (PackageManager.NameNotFoundException e) {   
			return false;   
		}   
	}
	
	
	public static int getShareType(){
		return shareType;
	}
}
