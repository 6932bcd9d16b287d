/*
 * Robolectric tests of the splash's version check against a local GameServer. Each test sets the
 * installed versionCode, calls ShowSplash, then watches the splash dialog, its progress bar text,
 * alert dialogs and started activities. setUp sets Splash.falg and resets the private static
 * loadOver by reflection so each test starts from the same static state, and tearDown stops
 * whichever server the field holds last.
 */
package com.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.elnovex.shissyfp.TestGame;
import com.elnovex.shissyfp.shissyfpProxyActivity;
import com.myview.MyProgressBar;
import com.utils.Utils;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private GameServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = TestGame.startServer();
		Splash.falg = true;
		ReflectionHelpers.setStaticField(Splash.class, "loadOver", false);
		game = TestGame.start(new Intent());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The release in stubs/gameserver is vercode 2, lowest allowed 1; the manifest's app is 1. */
	private void showSplash(int versionCode) {
		// version() turns the sent code into update 1 (forced) for 0, 2 (optional) for 1 and 0 for
		// 2, the three paths the tests below take.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionCode = versionCode;
		Splash.ShowSplash(game);
	}

	private MyProgressBar bar() {
		return (MyProgressBar) Splash.dialog_Splash.findViewById(R.id.splash_proBar);
	}

	private String barText() {
		// The bar's shown text is read from its private field text by reflection.
		return ReflectionHelpers.getField(bar(), "text");
	}

	private AlertDialog waitForQuestion() {
		TestGame.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String button(AlertDialog dialog, int which) {
		return dialog.getButton(which).getText().toString();
	}

	@Test
	public void olderAppDownloadsTheUpdateAndStartsItsInstall() throws Exception {
		showSplash(1);
		AlertDialog question = waitForQuestion();
		TextView title = (TextView) Splash.dialog_Splash.findViewById(R.id.splash_top_textview);
		assertEquals("新版本1.1上线", title.getText().toString());
		assertEquals("确定", button(question, DialogInterface.BUTTON_POSITIVE));
		assertEquals("飘过", button(question, DialogInterface.BUTTON_NEGATIVE));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The update is saved under Utils.laiyouxiPath, named by the md5 the server sent, a
		// 32-character lowercase hex digest of the APK.
		assertEquals(Utils.laiyouxiPath + Splash.versionInfo.md5 + ".apk", apk.getPath());
		// Relative path, so the test must run from the project root, where the served APK lives.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/gameserver/release.apk")), Files.readAllBytes(apk.toPath()));
		assertEquals("下载···100%", barText());
	}

	@Test
	public void upToDateAppEndsTheCheckAndRemoveSplashClosesIt() {
		showSplash(2);
		TestGame.waitFor(() -> "检测完毕".equals(barText()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(Splash.dialog_Splash.isShowing());
		// indexThread of the private static splash instance is still running after the check ends
		// and must stop once the splash is removed.
		Thread loadingText = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Splash.class, "splash"), "indexThread");
		assertTrue(loadingText.isAlive());

		shissyfpProxyActivity.removeSplash();
		TestGame.waitFor(() -> !Splash.dialog_Splash.isShowing());
		TestGame.waitFor(() -> !loadingText.isAlive());
	}

	@Test
	public void pendingOptionalUpdateKeepsTheSplashUntilSkipped() {
		showSplash(1);
		AlertDialog question = waitForQuestion();
		// An open optional-update question keeps the splash up through removeSplash; skipping it
		// then closes the splash.
		shissyfpProxyActivity.removeSplash();
		assertTrue(Splash.dialog_Splash.isShowing());

		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestGame.waitFor(() -> !Splash.dialog_Splash.isShowing());
	}

	@Test
	public void appBelowTheLowestAllowedMustUpdateOrExit() {
		showSplash(0);
		AlertDialog question = waitForQuestion();
		assertEquals("猛击更新", button(question, DialogInterface.BUTTON_POSITIVE));
		assertEquals("退出", button(question, DialogInterface.BUTTON_NEGATIVE));

		TestGame.expectExit(() -> question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		assertTrue(game.isFinishing());
	}

	@Test
	public void downloadWithAnotherMd5WarnsAndAsksAgain() {
		showSplash(1);
		AlertDialog first = waitForQuestion();
		// Changed after the question appears and before the download starts, so the downloaded
		// file is checked against this value and no install follows.
		Splash.versionInfo.md5 = "00000000000000000000000000000000";
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A new dialog in place of first shows the question being asked again.
		TestGame.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals("网络异常，请重新下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void failedCheckAsksForATapAndTheTapChecksAgain() throws Exception {
		server.stop();
		showSplash(1);
		// With no server the check cannot complete, and the bar becomes an enabled retry button.
		TestGame.waitFor(() -> "校验错误，请点击重试".equals(barText()));
		assertTrue(bar().isEnabled());

		server = TestGame.startServer();
		bar().performClick();
		// The retry repeats the whole check, so versionInfo is filled from the new server's
		// answer.
		waitForQuestion();
		assertEquals("新版本1.1上线", Splash.versionInfo.title);
	}

	@Test
	public void gameLoadedWhileTheCheckFailedClosesTheSplashOnceARetryFindsNoUpdate() throws Exception {
		server.stop();
		showSplash(2);
		TestGame.waitFor(() -> "校验错误，请点击重试".equals(barText()));
		// removeSplash during the failure does not close the splash; the later retry that finds no
		// update closes it without another call.
		shissyfpProxyActivity.removeSplash();
		assertTrue(Splash.dialog_Splash.isShowing());

		server = TestGame.startServer();
		bar().performClick();
		TestGame.waitFor(() -> !Splash.dialog_Splash.isShowing());
	}
}
