package com.ralsadex.xiaohuaidan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (see README): starts the replacement server, launches the manifest's launcher
 * activity under Robolectric, lets the splash run to its end and prints the screen it reached and
 * what it shows. Not a test: surefire runs it only when asked with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		ApiServer.start();
		PetPlanetApplication app = PetPlanetApplication.getInstance();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(type, launcher).setup().get();
		System.out.println("Started " + type.getSimpleName());
		TestSupport.waitFor(() -> app.getKey() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity screen = TestSupport.startNext(splash);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("The splash ended on " + screen.getClass().getSimpleName() + ", which shows:");
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + "[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
