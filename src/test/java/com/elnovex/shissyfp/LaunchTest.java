/*
 * Robolectric tests of what shissyfpProxyActivity.onCreate does before handing off to the game. It
 * copies the old prefs file named after the native activity into the package's prefs, but only
 * when the package prefs are still empty, and fills Utils.versionMap. It then starts
 * shissyfpNativeActivity with the launch extras and finishes itself.
 */
package com.elnovex.shissyfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private shissyfpProxyActivity launch(Intent extras) {
		Intent i = new Intent(app, shissyfpProxyActivity.class).putExtras(extras);
		// Runs only create(), so the tests see what onCreate alone did.
		return Robolectric.buildActivity(shissyfpProxyActivity.class, i).create().get();
	}

	@Test
	public void launcherCopiesPrefsSetsGameInfoAndStartsTheGame() {
		// Seeds the old prefs file with int, float and String values to check that each type is
		// copied.
		app.getSharedPreferences("com.elnovex.shissyfp.shissyfpNativeActivity", 0).edit()
				.putInt("level", 3).putFloat("volume", 0.5f).putString("name", "hero").commit();
		shissyfpProxyActivity proxy = launch(new Intent().putExtra("userid", "u1").putExtra("pwd", "p1")
				.putExtra("packageName", "com.hall").putExtra("packageActivity", "com.hall.PayActivity"));

		Intent started = shadowOf(proxy).getNextStartedActivity();
		assertEquals(shissyfpNativeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("u1", started.getStringExtra("userid"));
		assertEquals("p1", started.getStringExtra("pwd"));
		assertEquals("com.hall", started.getStringExtra("packageName"));
		assertEquals("com.hall.PayActivity", started.getStringExtra("packageActivity"));
		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
		assertEquals(3, prefs.getInt("level", 0));
		assertEquals(0.5f, prefs.getFloat("volume", 0), 0);
		assertEquals("hero", prefs.getString("name", ""));
		// The test pins these values to the ones the launcher writes.
		assertEquals("17", Utils.versionMap.getGid());
		assertEquals("2", Utils.versionMap.getQdid());
		assertEquals("258", Utils.versionMap.getVer());
		assertEquals(app.getPackageName(), Utils.versionMap.getPname());
		// The launcher finishes once the game is started.
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void prefsAlreadyInThePackageAreNotOverwritten() {
		// Package prefs that already hold a key block the copy.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("level", 9).commit();
		app.getSharedPreferences("com.elnovex.shissyfp.shissyfpNativeActivity", 0).edit()
				.putInt("level", 3).putString("name", "hero").commit();
		launch(new Intent());

		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
		assertEquals(9, prefs.getInt("level", 0));
		// Even a key missing from the package prefs is not copied once the copy is skipped.
		assertEquals("", prefs.getString("name", ""));
	}
}
