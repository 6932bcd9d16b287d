/*
 * Robolectric tests for ShareUtils screenshot saving and sharing, each run on a game started
 * through TestGame. They check the saved file's name and size, the chooser and SEND intents built
 * for an image, a text, an empty path and a null path, and that shareOne targets only a package
 * that is installed and can handle image sends.
 */
package com.elnovex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.elnovex.shissyfp.TestGame;
import com.pay.Splash;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
	private Activity game;

	@Before
	public void setUp() {
		// Every test sees external storage as mounted before the game starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = TestGame.start(new Intent());
	}

	private String screenshot() {
		Splash.ShowSplash(game); // gives Utils.appName, the picture's name
		// Returns the path save2Map reports for the screenshot.
		return ShareUtils.save2Map(game, ShareUtils.shot(game));
	}

	@Test
	public void screenshotIsSavedAndSharedThroughTheChooser() {
		String path = screenshot();
		// The picture is named after Utils.appName inside a lyxPic folder.
		assertTrue(path, path.endsWith("/lyxPic/shissyfp.png"));
		assertTrue(new File(path).length() > 0);

		ShareUtils.shareAll(game, "标题", "快来玩", path);
		// The chooser wraps the real SEND intent, so the checks read it from EXTRA_INTENT.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("快来玩", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emptyPathAsksForAScreenshotAndNoPathSharesTheTextAlone() {
		// An empty path shows a toast asking for a screenshot first and starts nothing.
		ShareUtils.shareAll(game, "标题", "快来玩", "");
		assertEquals("请先截图!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		// A null path still shares, with the text alone as text/plain.
		ShareUtils.shareAll(game, "标题", "快来玩", null);
		Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("快来玩", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareOneSendsToAnInstalledAppOnly() throws Exception {
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = ShareUtils.weixinP;
		shadowOf(game.getPackageManager()).installPackage(weixin);
		ComponentName shareImg = new ComponentName(ShareUtils.weixinP, ShareUtils.weixinC);
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(shareImg);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(shareImg, new IntentFilter(Intent.ACTION_SEND, "image/*"));
		// Makes starting an activity that no installed package handles fail in the test, as it
		// would on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(ShareUtils.checkApkExist(game, ShareUtils.weixinP));
		assertFalse(ShareUtils.checkApkExist(game, ShareUtils.sinaP));
		int before = ShareUtils.getShareType();
		String path = screenshot();
		// Compared with the value before, because getShareType is static and may have moved in
		// earlier tests; a screenshot adds 5.
		assertEquals(before + 5, ShareUtils.getShareType());

		// Type 1 sends straight to the package's component with the picture and the text.
		assertTrue(new ShareUtils().shareOne(game, 1, "快来玩", path));
		Intent send = shadowOf(game).getNextStartedActivity();
		assertEquals(new ComponentName(ShareUtils.weixinP, ShareUtils.weixinC), send.getComponent());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("快来玩", send.getStringExtra(Intent.EXTRA_TEXT));

		// The test expects type 0 to return false.
		assertFalse(new ShareUtils().shareOne(game, 0, "快来玩", path));
	}
}
