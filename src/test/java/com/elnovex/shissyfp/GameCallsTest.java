/*
 * Robolectric tests of the static calls the game's scripts make on shissyfpProxyActivity once the
 * native activity runs. They check the session values taken from the launch extras and their
 * setters, ReStart relaunching with the session and exiting, the exit dialog, and the pay call's
 * route to a hall app, which must carry the same signature as the game.
 */
package com.elnovex.shissyfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the game's scripts call on shissyfpProxyActivity once the game runs. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	/**
	 * Puts the static pay flag back to true after each test so a value can't leak into the next.
	 */
	@After
	public void tearDown() {
		shissyfpProxyActivity.UseLibPay = true;
	}

	@Test
	public void sessionCallsAnswerWithTheLaunchExtras() {
		TestGame.start(new Intent());
		// With no extras, the user id reads as "".
		assertEquals("", shissyfpProxyActivity.GetUserid());

		TestGame.start(new Intent().putExtra("userid", "u1").putExtra("pwd", "p1"));
		assertEquals("u1", shissyfpProxyActivity.GetUserid());
		assertEquals("p1", shissyfpProxyActivity.GetPwd());
		// Extras that were not passed read as "" or 0.
		assertEquals("", shissyfpProxyActivity.GetNick());
		assertEquals(0, shissyfpProxyActivity.GetSp());
		assertEquals(0, shissyfpProxyActivity.GetShowReg());
		assertEquals(0, shissyfpProxyActivity.GetShowLogo());
		assertEquals(0, shissyfpProxyActivity.GetGameSp());
		// The setters overwrite the launch values for later reads.
		shissyfpProxyActivity.SetUserid("u2");
		shissyfpProxyActivity.SetPwd("p2");
		assertEquals("u2", shissyfpProxyActivity.GetUserid());
		assertEquals("p2", shissyfpProxyActivity.GetPwd());
	}

	@Test
	public void restartStartsTheLauncherWithTheSessionAndExits() {
		Activity game = TestGame.start(new Intent().putExtra("userid", "u1").putExtra("pwd", "p1"));
		// Passes only if ReStart reaches System.exit; TestGame turns that exit into an exception
		// that it catches.
		TestGame.expectExit(shissyfpProxyActivity::ReStart);

		Intent again = shadowOf(game).getNextStartedActivity();
		assertEquals(shissyfpProxyActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("u1", again.getStringExtra("userid"));
		assertEquals("p1", again.getStringExtra("pwd"));
		// The relaunch carries the same session and CLEAR_TOP.
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void exitAsksAndOnlyYesEndsTheGame() {
		Activity game = TestGame.start(new Intent());
		shissyfpProxyActivity.Unity_Exit();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(ask).getMessage().toString());
		assertEquals("取消", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button only closes the dialog; waitFor runs the looper until it hides, and
		// the game must not be finishing.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestGame.waitFor(() -> !ask.isShowing());
		assertFalse(game.isFinishing());

		shissyfpProxyActivity.Unity_Exit();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button must finish the game and exit the process.
		TestGame.expectExit(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertTrue(game.isFinishing());
	}

	/** Installs the hall app com.hall, its pay activity, and signs the game and the hall with the keys given. */
	private static void installHall(String gameKey, String hallKey) {
		// Overwrites the game's own signatures through Robolectric's internal package record, so
		// each test can pick the game's key.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo("com.elnovex.shissyfp").signatures = new Signature[] { new Signature(gameKey) };
		PackageInfo hall = new PackageInfo();
		hall.packageName = "com.hall";
		hall.signatures = new Signature[] { new Signature(hallKey) };
		shadowOf(pm).installPackage(hall);
		shadowOf(pm).addActivityIfNotPresent(new ComponentName("com.hall", "com.hall.PayActivity"));
		// Without this, starting an activity no installed package has would pass silently.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@Test
	public void withPaytype0PayGoesToTheHallWithTheOrderAsJson() throws Exception {
		// Same key for both packages, so the pay call is allowed to reach the hall.
		installHall("0a0b", "0a0b");
		TestGame.start(new Intent().putExtra("userid", "u1").putExtra("paytype", "0")
				.putExtra("packageName", "com.hall").putExtra("packageActivity", "com.hall.PayActivity"));
		// Arguments trace into the JSON: Shop to objectName, OnPay to funName, 101 to id, 3 to sp
		// and 17 to gameid.
		shissyfpProxyActivity.Luach_Input("Shop", "OnPay", 101, 3, 17);

		// The pay intent is started from UnityPlayer.currentActivity, the running game.
		Intent pay = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
		assertEquals("com.hall", pay.getComponent().getPackageName());
		assertEquals("com.hall.PayActivity", pay.getComponent().getClassName());
		assertEquals("pay", pay.getStringExtra("type"));
		JSONObject info = new JSONObject(pay.getStringExtra("info"));
		// Exactly nine keys: the game's package and proxy activity for a reply, then the order
		// fields.
		assertEquals(9, info.length());
		assertEquals("com.elnovex.shissyfp", info.getString("packageName"));
		assertEquals("com.elnovex.shissyfp.shissyfpProxyActivity", info.getString("packageActivity"));
		assertEquals("101", info.getString("id"));
		assertEquals("17", info.getString("gameid"));
		assertEquals("Shop", info.getString("objectName"));
		assertEquals("OnPay", info.getString("funName"));
		assertEquals("u1", info.getString("uname"));
		assertEquals("10001", info.getString("type"));
		assertEquals("3", info.getString("sp"));
	}

	@Test
	public void payGoesToNoHallSignedWithAnotherKey() {
		// Different keys, so no pay activity may start.
		installHall("0a0b", "0c0d");
		TestGame.start(new Intent().putExtra("userid", "u1").putExtra("paytype", "0")
				.putExtra("packageName", "com.hall").putExtra("packageActivity", "com.hall.PayActivity"));
		shissyfpProxyActivity.Luach_Input("Shop", "OnPay", 101, 3, 17);
		assertNull(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity());
	}
}
