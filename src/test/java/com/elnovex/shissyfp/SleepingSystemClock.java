package com.elnovex.shissyfp;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its clock on and returns at once, so Splash's loading-text
 * thread would post without pause; on Android it sleeps, and so it does here.
 */
@Implements(SystemClock.class)
public class SleepingSystemClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
