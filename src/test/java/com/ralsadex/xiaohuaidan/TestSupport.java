package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import apiserver.ApiServer;

import com.ralsadex.xiaohuaidan.config.AppConfig;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the replacement server, a fresh key per test, and waiting for answers. */
public class TestSupport {
	private static int mobile = (int) (System.nanoTime() % 100000000);

	/** Starts the server and gives this test a key of its own, as a new install gets one. */
	public static void freshInstall() {
		ApiServer.start();
		// a phone with a memory card, used by touch
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new Instrumentation().setInTouchMode(true);
		PetPlanetApplication app = PetPlanetApplication.getInstance();
		String old = app.getKey();
		PetPlanetManagerImpl.getInstance(app).getAuth(new Handler(Looper.getMainLooper()));
		waitFor(() -> app.getKey() != null && !app.getKey().equals(old));
		AppConfig.KEY = app.getKey();
		AppConfig.SECRET = app.getSecret();
	}

	/** A mobile number no other test uses. */
	public static String newMobile() {
		return String.format("139%08d", mobile++ % 100000000);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the next screen of the app that this one started, as the system would. */
	public static Activity startNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertTrue("no activity started", intent != null);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until this activity starts the target screen, passing over other starts; returns its intent. */
	public static Intent waitForStart(Activity from, Class<? extends Activity> target) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until this activity starts the target screen, then starts it as the system would. */
	public static <T extends Activity> T startWhenStarted(Activity from, Class<T> target) {
		return Robolectric.buildActivity(target, waitForStart(from, target)).setup().get();
	}

	/** The row of a list at this position, scrolled into view. */
	public static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row of a list at this position. */
	public static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The popup window shown last. */
	public static PopupWindow popup() {
		return shadowOf(PetPlanetApplication.getInstance()).getLatestPopupWindow();
	}

	/** The dialog on screen that holds a view with this id. */
	public static Dialog dialogWith(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** A handler on the main looper that keeps a copy of each message. */
	public static class Recorder extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			messages.add(copy);
		}

		/** Waits for the next message and returns it. */
		public Message next() {
			int seen = messages.size();
			waitFor(() -> messages.size() > seen);
			return messages.get(seen);
		}
	}
}
