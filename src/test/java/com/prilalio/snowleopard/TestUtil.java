package com.prilalio.snowleopard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilalio.snowleopard.server.StandInServer;

import java.util.function.BooleanSupplier;

/** Helpers shared by the tests. */
public class TestUtil {

	/** Starts the stand-in backend (once per JVM). */
	public static StandInServer startServer() {
		return StandInServer.start();
	}

	/** Idles the main looper until the condition holds, for up to 10 s; false on time-out. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
