package com.elnovex.shissyfp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.utils.Utils;

import gameserver.GameServer;

import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Test helpers: the game started as Android and the launcher start it, waiting on the main looper, catching exits. */
public class TestGame {

	/**
	 * Launches shissyfpProxyActivity with the extras and runs the game activity it starts. Frames are paused:
	 * the splash's stars flicker without end, and Robolectric would draw their frames without end.
	 */
	public static shissyfpNativeActivity start(Intent extras) {
		ShadowChoreographer.setPaused(true);
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), shissyfpProxyActivity.class).putExtras(extras);
		shissyfpProxyActivity proxy = Robolectric.buildActivity(shissyfpProxyActivity.class, launch).create().get();
		Intent game = shadowOf(proxy).getNextStartedActivity();
		shissyfpNativeActivity activity = Robolectric.buildActivity(shissyfpNativeActivity.class, game).setup().get();
		waitFor(() -> activity.getWindow().getDecorView().isAttachedToWindow()); // its first frame
		return activity;
	}

	/** Starts the game server stand-in on a free port and points Utils.CHEACKURL at it. */
	public static GameServer startServer() throws IOException {
		GameServer server = new GameServer(0);
		Utils.CHEACKURL = "http://localhost:" + server.port() + "/";
		return server;
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static class Exit extends SecurityException {
	}

	/** Runs the call, then the main looper, and asserts that System.exit is called. */
	@SuppressWarnings("removal")
	public static void expectExit(Runnable call) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		try {
			call.run();
			waitFor(() -> false);
		} catch (RuntimeException | AssertionError e) {
			Throwable cause = e;
			while (cause != null && !(cause instanceof Exit)) {
				cause = cause.getCause();
			}
			if (cause == null) {
				throw new AssertionError("no System.exit", e);
			}
		} finally {
			System.setSecurityManager(before);
		}
	}
}
