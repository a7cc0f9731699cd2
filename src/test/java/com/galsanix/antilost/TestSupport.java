package com.galsanix.antilost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the tests share: the tracker stand-in, fresh phone numbers and waiting on the main looper. */
public final class TestSupport {

	/**
	 * The tests' GETs use the same base address as the app, so both see the same server state.
	 */
	public static final String SERVER = Constant.URL_HEADER;

	/**
	 * Seeding from the clock keeps numbers apart between runs against a server that stays up; for
	 * example, a seed of 345678 makes the first number 13900345679.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));
	private static Process server;

	private TestSupport() {
	}

	/** Starts stubs/tracker/TrackerServer.java unless something already answers on 127.0.0.1:8088. */
	public static synchronized void startTrackerServer() throws Exception {
		if (listening()) {
			return;
		}
		// The server source runs on the same Java the tests use, and its relative path is resolved
		// against the working directory, so the tests must run from the project root.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/tracker/TrackerServer.java").inheritIO().start();
		// The hook destroys the child when this JVM exits, so a server started here does not
		// outlive the run.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls the port every 100 ms for up to 30 s, and gives up early once the child has
		// exited.
		long end = System.currentTimeMillis() + 30000;
		while (!listening()) {
			if (System.currentTimeMillis() > end || !server.isAlive()) {
				throw new IllegalStateException("the tracker stand-in did not start");
			}
			Thread.sleep(100);
		}
	}

	/** Stops the stand-in that a test started, so that it can't be reached; a start brings it back. */
	public static synchronized void stopTrackerServer() throws Exception {
		// each Robolectric sandbox has its own copy of this class: the process is found among this JVM's children
		for (ProcessHandle child : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
			// A child whose command line the platform does not report becomes "" and never
			// matches; onExit().get() blocks until the child is gone, so the port check below sees
			// it closed.
			if (child.info().commandLine().orElse("").contains("stubs/tracker/TrackerServer.java")) {
				child.destroy();
				child.onExit().get();
			}
		}
		if (listening()) {
			throw new IllegalStateException("a tracker stand-in that the tests did not start answers on 8088");
		}
	}

	private static boolean listening() {
		// A successful TCP connect is the whole readiness test; nothing is sent.
		try (Socket socket = new Socket("127.0.0.1", 8088)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A mobile number that no other test has used against this server run. */
	public static String newPhone() {
		// The modulo keeps the counter to eight digits, so every number has eleven digits and
		// starts with 139.
		return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** A GET to the stand-in, for a test's own setup. */
	public static String get(String pathAndQuery) throws IOException {
		// An HTTP error status makes getInputStream throw an IOException instead of returning the
		// body.
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + pathAndQuery).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds, or fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, 15000, condition);
	}

	/** The same with its own timeout, for jobs on a slower timer. */
	public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Each round first runs everything already due on the main looper, so callbacks posted
			// from other threads get handled; only real time passes between rounds, not looper
			// time.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Clears the app's static state that outlives one test in the same JVM. */
	public static void resetStatics() {
		// These statics live as long as the class stays loaded, so without this an activity or
		// list entry from an earlier test would carry over.
		MyApplication.mainActivity = null;
		MyApplication.activityName = "";
		MyApplication.activityList.clear();
	}
}
