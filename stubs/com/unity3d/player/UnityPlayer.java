/*
 * Stand-in for the Unity engine's player view (Unity is not rebuilt here).
 * Only what this project calls: the view whose constructor sets currentActivity,
 * and UnitySendMessage, which logs (tag "Unity") what the game's script would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
