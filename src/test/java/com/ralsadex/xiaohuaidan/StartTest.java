package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import apiserver.ApiServer;

import com.ralsadex.xiaohuaidan.activity.GuideActivity;
import com.ralsadex.xiaohuaidan.activity.WelcomeActivity;
import com.ralsadex.xiaohuaidan.activity.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: the splash, then the guide on a first launch and the home feed after it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Launches the splash, lets it get a key and run its animation to the end. */
	static Activity launch() {
		ApiServer.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.waitFor(() -> PetPlanetApplication.getInstance().getKey() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return TestSupport.startNext(welcome);
	}

	@Test
	public void firstLaunchGoesThroughTheGuideThenLaterLaunchesGoHome() {
		Activity guide = launch();
		assertEquals(GuideActivity.class, guide.getClass());
		guide.findViewById(R.id.guide_start).performClick();
		assertFalse(guide.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		assertEquals(HomeActivity.class, TestSupport.startNext(guide).getClass());
		assertEquals(HomeActivity.class, launch().getClass());
	}
}
