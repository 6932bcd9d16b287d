/*
 * Hosts the Unity game: onCreate builds a UnityPlayer bound to this activity, makes it the whole
 * content view and gives it input focus.
 */
package com.elnovex.shissyfp;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * 
 * 游戏界面：创建UnityPlayer并显示，游戏的脚本再调用shissyfpProxyActivity、Splash等的静态方法
 *
 */
public class shissyfpNativeActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
