package com.midanor.caishichang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import marketserver.MarketServer;

/**
 * Test support: the server stand-in, reached through the JVM's proxy settings, and a bounded wait
 * that lets the app's background tasks post their results to the main looper.
 */
public final class StandIn {
	private static MarketServer server;

	private StandIn() {
	}

	/** The running stand-in, back at its seed data. */
	public static synchronized MarketServer server() {
		if (server == null) {
			server = MarketServer.start(0);
			server.useAsProxy();
		}
		server.reset();
		return server;
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
