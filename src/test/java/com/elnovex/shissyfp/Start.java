/*
 * Starts the app by hand, without assertions: it launches the proxy with sample session extras and
 * prints the game activity it starts and that activity's extras. It then runs that activity and
 * prints the activity UnityPlayer reports as current and whether the launcher is finishing.
 */
package com.elnovex.shissyfp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start in its host: mvn -q test -Dtest=Start (README). Not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), shissyfpProxyActivity.class)
				.putExtra("userid", "10001").putExtra("pwd", "secret")
				.putExtra("packageName", "com.example.hall").putExtra("packageActivity", "com.example.hall.PayActivity");
		// setup() runs the full lifecycle up to resume, not only onCreate.
		shissyfpProxyActivity proxy = Robolectric.buildActivity(shissyfpProxyActivity.class, launch).setup().get();
		Intent game = shadowOf(proxy).getNextStartedActivity();
		System.out.println("started: " + game.getComponent().getClassName());
		// Every extra is printed as a String; a non-String extra prints null.
		for (String key : game.getExtras().keySet()) {
			System.out.println("  extra " + key + " = " + game.getStringExtra(key));
		}
		// Builds the game from the exact intent the launcher started, so it gets the same extras.
		Robolectric.buildActivity(shissyfpNativeActivity.class, game).setup();
		// Reads which activity UnityPlayer now reports as current, which shows the game is
		// running.
		System.out.println("game running: " + UnityPlayer.currentActivity.getClass().getName()
				+ ", launcher finishing: " + proxy.isFinishing());
	}
}
