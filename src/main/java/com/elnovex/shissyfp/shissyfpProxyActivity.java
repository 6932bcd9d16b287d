/*
 * Acts as a pass-through launcher. It reads login and hall details from its starting intent,
 * records the game's identity in Utils, forwards every extra to one of two activity classes and
 * finishes at once. The static fields it fills keep state for the static methods called later: the
 * credentials, the class in gameactivity, and the hall package and activity. Luach_Input either
 * opens the library payment layout or sends a serialized request to the hall app. ReStart,
 * SetGameInfo and the hall branch of payment all read gameactivity, which onCreate sets.
 */
package com.elnovex.shissyfp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.info.User_info;
import com.pay.Pay_LineraLayout;
import com.pay.Splash;
import com.unity3d.player.UnityPlayer;
import com.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class shissyfpProxyActivity extends Activity {
	
	/**
	 * Set in onCreate to the class named by the "restart" extra, or to this class when that extra
	 * is absent or names no loadable class.
	 */
	static Class<?> gameactivity;
	/**
	 * Cleared only when the intent's paytype extra is exactly "0". onCreate never sets it back to
	 * true.
	 */
	static boolean UseLibPay = true;
	/**
	 * Sent as the type of every payment request, on both payment paths.
	 */
	static int PayFileType = 10001;
	
	private static String GAMEID="17";
	
	private static int VGAMEID=0;
	private static String CHANNELID = "2";
	
	private static int Gamesp=0;
	private static String  GAMEVER="258";
	
	private static boolean HALLFLAG=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Index 0 is used below API level 9 and index 1 from API 9 on. The same names also mark
		// the preference files that copyPlayerPrefs merges.
		String[] activityClassNames = new String[]{
				"com.elnovex.shissyfp.shissyfpActivity",
				"com.elnovex.shissyfp.shissyfpNativeActivity",  
		};

		copyPlayerPrefs(this,activityClassNames);

		String restart = "";
		Intent i = getIntent();
		if(i!=null){
			// getStringExtra gives null for absent extras. GetUserid and GetPwd turn a null userid
			// or pwd into "".
			userid = i.getStringExtra("userid");
			pwd    = i.getStringExtra("pwd");
			restart = i.getStringExtra("restart");

			HallPackName = i.getStringExtra("packageName");
			HallPayActivity = i.getStringExtra("packageActivity");
			// Null is turned into "" so the signature check and a later ComponentName always get a
			// string.
			if(HallPackName==null){
				HallPackName = "";
			}
			if(HallPayActivity==null){
				HallPayActivity = "";
			}
			//支付信息只交给与本游戏签名相同的大厅
			if(getPackageManager().checkSignatures(getPackageName(), HallPackName)!=PackageManager.SIGNATURE_MATCH){
				// An empty package name also fails to match, so both hall fields end up as "".
				HallPackName = "";
				HallPayActivity = "";
			}
			String paytype = i.getStringExtra("paytype");
			if(paytype!=null&&paytype.equals("0")){
				UseLibPay = false;
			}
		}

		// A null or empty restart extra keeps this class as gameactivity.
		if(restart!=null&&!restart.equals("")){
			try{
				gameactivity = Class.forName(restart);
			}catch(ClassNotFoundException e){
				gameactivity = this.getClass();
				e.printStackTrace();
			}
		}else{
			gameactivity = this.getClass();
		}
		
		// Runs after gameactivity is chosen, because SetGameInfo uses that class's simple name.
		SetGameInfo(this);

		int index = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			index = 1;

		try {
			Class<?> launcherClass = Class.forName(activityClassNames[index]);
			Intent intent = new Intent(this, launcherClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			Bundle extras = getIntent().getExtras();
			if (extras != null) 
			{
				// All extras are passed on, including userid, pwd and the hall fields.
				intent.putExtras(extras);
			}

			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// finish() runs whether the launch worked or the class was missing, so this activity
			// never stays on screen.
			finish();
		}
	}

	/**
	 * Does nothing if the package-named preference file already has entries. Otherwise it copies
	 * the Integer, Float and String entries of each per-activity file into it. Other value types
	 * are skipped. Because one editor collects all the puts, a key found in both files takes the
	 * value from the later file.
	 */
	protected static void copyPlayerPrefs(Context context,String[] activityClassNames) {
		SharedPreferences playerPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if (!playerPrefs.getAll().isEmpty()) 
		{
			return;
		}

		SharedPreferences.Editor playerPrefsEditor = playerPrefs.edit();
		for (String className : activityClassNames) 
		{
			SharedPreferences activityPrefs = context.getSharedPreferences(className, Context.MODE_PRIVATE);
			Map<String, ?> entries = activityPrefs.getAll();
			if (entries.isEmpty()) 
			{
				continue;
			}

			for (Map.Entry<String, ?> entry : entries.entrySet()) 
			{
				Object v = entry.getValue();
				if (v.getClass() == Integer.class) 
				{
					playerPrefsEditor.putInt(entry.getKey(), (Integer) v);
				} else if (v.getClass() == Float.class)
				{
					playerPrefsEditor.putFloat(entry.getKey(), (Float) v);
				} else if (v.getClass() == String.class)
				{
					playerPrefsEditor.putString(entry.getKey(), (String) v);
				}
			}
			// Commits inside the loop, so the entries gathered so far are saved after each file.
			playerPrefsEditor.commit();
		}
	}
	
	/**
	 * Example: with no restart extra, the game string becomes
	 * "com.elnovex.shissyfp.shissyfpProxyActivity". The sp value is stored as the string "0".
	 */
	static void SetGameInfo(Activity act){
		Utils.versionMap.setGid(GAMEID);
		Utils.versionMap.setSp(Gamesp+"");
		Utils.versionMap.setQdid(CHANNELID);
		Utils.versionMap.setVer(GAMEVER);
		Utils.HALLFLAG = HALLFLAG;
		Utils.vGameId = VGAMEID;
		Utils.versionMap.setPname(act.getPackageName());
		Utils.SetGameString(act.getPackageName()+"."+gameactivity.getSimpleName());
	}
	
	public static void removeSplash(){	
		Splash.VisibleView();
	}
	
	private static String userid="";
	private static String pwd="";
	public static String GetUserid(){
		return userid==null?"":userid;
	}
	
	public static String GetPwd(){
		return pwd==null?"":pwd;
	}
	
	public static String GetNick(){
		return "";
	}
	
	public static int GetSp(){
		return 0;
	}
	
	public static void SetUserid(String id){
		userid=id;
	}
	
	public static void SetPwd(String tmppwd){
		pwd = tmppwd;
	}
	
	static int GameShowReg = 0;
	static int GameShowLogo = 0;
	public static int GetShowReg(){
		return GameShowReg;
	}
	
	public static int GetShowLogo(){
		return GameShowLogo;
	}
	
	public static int GetGameSp(){
		return Gamesp;
	}
	
	/**
	 * Starts gameactivity again with the current credentials, then ends the process, which drops
	 * all static state. No restart extra is sent, so if the started class is this one, its
	 * onCreate picks this class again and reads userid and pwd back from the extras.
	 */
	public static void ReStart(){
		Intent i = new Intent(UnityPlayer.currentActivity, gameactivity);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("userid", userid);
		i.putExtra("pwd", pwd);
		
		UnityPlayer.currentActivity.startActivity(i);

		System.exit(0);
	}
	
	/**
	 * In the hall branch, any exception while building the component or starting the activity is
	 * reported by sending "fail" to the given Unity object and method.
	 */
	public static void Luach_Input(String objname,String callback,int uid,int sp,int gameid){
		Map<String, String> user_data;
		Intent i;
		
		/**
		 * 使用库文件进行支付
		 */
		if(UseLibPay){
			User_info user_info = new User_info();
			user_info.id = uid+"";
			user_info.gameid =gameid;
			user_info.objectName = objname; //场景的NAME（即Unity中的脚本对象名称，用于回调！）
			user_info.funName = callback;
			user_info.uname = userid;
			user_info.type = PayFileType;
			user_info.sp = sp;
			Pay_LineraLayout.showPayLayout(UnityPlayer.currentActivity, user_info);
		}else{
			//交给大厅的支付界面处理
			user_data = new HashMap<String, String>();
			user_data.put("packageName", UnityPlayer.currentActivity.getPackageName());
			// Built the same way as the game string in SetGameInfo: the package name plus
			// gameactivity's simple name.
			user_data.put("packageActivity", UnityPlayer.currentActivity.getPackageName()+"."+gameactivity.getSimpleName());

			user_data.put("id", uid+"");
			user_data.put("gameid", gameid+"");
			user_data.put("objectName", objname);
			user_data.put("funName", callback);
			user_data.put("uname", userid);
			user_data.put("type", PayFileType+"");
			user_data.put("sp", sp+"");
			i = new Intent();
			i.putExtra("type", "pay");
			i.putExtra("info", map2String(user_data));
			try{	
				i.setComponent(new ComponentName(HallPackName, HallPayActivity ));		
				UnityPlayer.currentActivity.startActivity(i);
			}
			catch(Exception e){
				UnityPlayer.UnitySendMessage(objname, callback, "fail");
			}
		}
	}
	
	static String HallPackName="";
	static String HallPayActivity="";
	
	/**
	 * Builds text like {"id":"5","sp":"0"} in the map's iteration order, which a HashMap does not
	 * fix. A null value is written as "null".
	 */
	static String map2String(Map<String, String> map){
		String ret = "{";
		int count = 0;
		for(Map.Entry<String, String> entry: map.entrySet()){	
			if (count == 0)
			{
				ret +="\"" + entry.getKey() + "\":" + "\"" +entry.getValue()  + "\"";
			}
			else
			{
				ret +=",\"" + entry.getKey() + "\":" + "\"" +entry.getValue()  + "\"";
			}
			count++;
		}
		ret += "}";
		return ret;
	}
	
	public static void Unity_Exit(){
		// Hands the exit to Utils, using the activity Unity currently reports.
		Utils.exitApp(UnityPlayer.currentActivity);
	}
}
