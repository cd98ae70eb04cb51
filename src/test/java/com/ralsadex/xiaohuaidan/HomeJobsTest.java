/*
 * Robolectric tests of the home feed, the boards, the knowledge board and its search, saved-login
 * start-up, the feedback prompt and the bottom menu, all run against the test server. Each test
 * builds its data through Fixture under the key of a freshly registered user. It then calls
 * TestSupport.freshInstall so the screens open as a new install, and polls with
 * TestSupport.waitFor while lists load in the background. The helpers text, refusedLoadMore and
 * pullDown drive list rows, footers and pull-to-refresh, and MeAreaTest reuses text.
 */
package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.activity.home.HomeActivity;
import com.ralsadex.xiaohuaidan.activity.home.KnowledgeClassroomActivity;
import com.ralsadex.xiaohuaidan.activity.home.PostActivity;
import com.ralsadex.xiaohuaidan.activity.home.RollPostActivity;
import com.ralsadex.xiaohuaidan.activity.home.SearchKnowledgeClassroomActivity;
import com.ralsadex.xiaohuaidan.activity.lbs.NewLBSActivity;
import com.ralsadex.xiaohuaidan.activity.me.FeedbackActivity;
import com.ralsadex.xiaohuaidan.activity.me.MeActivity;
import com.ralsadex.xiaohuaidan.config.AppConfig;
import com.ralsadex.xiaohuaidan.db.impl.DatabaseDaoImpl;
import com.ralsadex.xiaohuaidan.model.Login;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home feed, auto-login, boards, knowledge, the feedback prompt and the bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Opens the home screen and waits until its list has more than 3 rows. Since the refresh
	 * header, the board header row and the footer make 3, this means at least one post has
	 * arrived.
	 */
	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.xListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 3);
		return home;
	}

	/**
	 * Reads the text of the TextView with this id inside one list row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the list's footer with the key refused; returns the footer's text once the refusal shows. */
	static String refusedLoadMore(ListView list) {
		// Swaps in a secret the server refuses and restores the real one once the refusal toast
		// shows. Clearing toasts before the click means the wait sees only this refusal. Clearing
		// them again afterwards matters because callers' later waits end as soon as any toast
		// exists.
		String secret = AppConfig.SECRET;
		AppConfig.SECRET = "stale";
		ShadowToast.reset();
		// The footer is the list's last row.
		TextView more = (TextView) TestSupport.row(list, list.getCount() - 1);
		more.performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		AppConfig.SECRET = secret;
		ShadowToast.reset();
		return more.getText().toString();
	}

	/** Scrolls the list to its top and pulls it down, as a refresh is asked for. */
	static void pullDown(ListView list) {
		// Scrolls to the top and lets the main looper settle first, so the drag starts on the
		// first row. The drag then goes from y 10 to y 200, a 190-pixel pull downward.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	@Test
	public void feedShowsNewestPostsWithPicturesBoardCountsAndTheRollPost() {
		// Two posts go on board 4, with the newer one carrying two pictures. After a fresh install
		// the guest feed should list newer at row 2 and older at row 3, because rows 0 and 1 are
		// the refresh header and the board header row.
		Fixture.user("阿黄的主人", 1);
		Fixture.pet("阿黄", "狗", "金毛", 1, "2013-05-01");
		String older = "散步" + System.nanoTime(), newer = "洗澡" + System.nanoTime();
		Fixture.post("4", older, "公园", 0xff00aa00);
		Fixture.post("4", newer, "泡泡", 0xffaa0000, 0xff0000aa);
		TestSupport.freshInstall();
		HomeActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.xListView);
		View first = TestSupport.row(list, 2), second = TestSupport.row(list, 3);
		assertEquals(newer, text(first, R.id.title));
		assertEquals(View.VISIBLE, first.findViewById(R.id.post_img_ll).getVisibility());
		assertEquals(older, text(second, R.id.title));
		TestSupport.waitFor(() -> ((ImageView) second.findViewById(R.id.img)).getDrawable() != null);
		View head = TestSupport.row(list, 1);
		TestSupport.waitFor(() -> text(head, R.id.wangwang_txt).endsWith("在线"));
		ImageView roll = (ImageView) head.findViewById(R.id.roll_post_img);
		// the newest post's first picture shows as the banner, with nothing over it
		TestSupport.waitFor(() -> roll.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) roll.getBackground()).getBitmap().getPixel(0, 0) == 0xffaa0000);
		// The banner colour 0xffaa0000 is the newer post's first picture; it is set as the
		// background, so the image drawable stays empty.
		assertNull(roll.getDrawable());
		roll.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RollPostActivity.class.getName(), intent.getComponent().getClassName());
		// The banner opens the share page of the newest post, matched by its id at the end of the
		// URL.
		assertTrue(intent.getStringExtra("url").endsWith("/site/share?post=" + Fixture.newest().getPostId()));
	}

	@Test
	public void refreshAndLoadMoreFetchEveryPageOnce() {
		Fixture.user("多帖子", 0);
		// Keeps posting on board 3 until the feed total, read as a string, has at least two digits
		// and ends in 1, such as 11 or 21. With the 10-post first page the refresh check below
		// expects, that leaves a last page holding one post.
		while (Fixture.newest().getTotal().length() < 2 || !Fixture.newest().getTotal().endsWith("1")) {
			Fixture.post("3", "吐槽" + System.nanoTime(), "又一篇");
		}
		int total = Integer.parseInt(Fixture.newest().getTotal());
		// freshInstall replaces the key in use, so the author's key is kept in order to post again
		// later as the same user.
		String[] author = Fixture.currentKey();
		TestSupport.freshInstall();
		HomeActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.xListView);
		String footer = "查看更多";
		// a refused load-more is asked for again by the next one
		assertEquals(footer, refusedLoadMore(list));
		// Taps the footer until the all-loaded toast appears. The pages < total check stops the
		// loop from running forever if that toast never comes. Each wait ends when the list grows
		// or any toast shows.
		for (int pages = 0; !"已经全部加载完成了".equals(ShadowToast.getTextOfLatestToast()); pages++) {
			assertTrue(pages < total);
			int count = list.getCount();
			TextView more = (TextView) TestSupport.row(list, list.getCount() - 1);
			assertEquals(footer, more.getText().toString());
			more.performClick();
			TestSupport.waitFor(() -> list.getCount() > count || ShadowToast.getTextOfLatestToast() != null);
		}
		// the list holds the refresh header, the board header row, every post and the footer
		assertEquals(total + 3, list.getCount());
		// Returns to the author's key so the new post can be made; the install's list itself is
		// untouched by this.
		Fixture.useKey(author);
		Fixture.post("3", "刷新后", "新的一篇");
		pullDown(list);
		// After the refresh the list drops back to the first page: 10 posts plus the 3 extra rows,
		// with the refresh header hidden again, and the new post at row 2.
		TestSupport.waitFor(() -> list.getCount() == 10 + 3 && !((TextView) TestSupport.row(list, 0)).isShown());
		assertEquals("刷新后", text(TestSupport.row(list, 2), R.id.title));
	}

	@Test
	public void savedLoginSignsInAgainOnStart() {
		// Registers a user, wipes the install, then writes only a stored login row (username,
		// password, last-login flag) into the local database. Opening home must then log in from
		// that row alone.
		UserInfo user = Fixture.user("老用户", 1);
		TestSupport.freshInstall();
		Login login = new Login();
		login.setUuid(user.getUsername());
		login.setPassword("secret1");
		login.setLastLogin(1);
		new DatabaseDaoImpl().createdLogin(login);
		home();
		PetPlanetApplication app = PetPlanetApplication.getInstance();
		TestSupport.waitFor(() -> app.isLogin());
		assertEquals(user.getId(), app.getUserInfo().getId());
		// The push alias saved under the jpush preferences is "customer_" followed by the user id.
		assertEquals("customer_" + user.getId(), app.getSharedPreferences("jpush", 0).getString("alias", null));
	}

	@Test
	public void boardListsItsPostsAndTheTitleSwitchesBoards() {
		Fixture.user("代养人", 0);
		// Eleven posts on board 5, so the board list can grow past its first page when load-more
		// is tapped.
		for (int i = 0; i < 10; i++) {
			Fixture.post("5", "代养" + i, "一天");
		}
		String title = "求代养" + System.nanoTime();
		Fixture.post("5", title, "一周");
		TestSupport.freshInstall();
		HomeActivity home = home();
		home.findViewById(R.id.daiyang).performClick();
		PostActivity board = (PostActivity) TestSupport.startNext(home);
		ListView list = (ListView) board.findViewById(R.id.xListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals("代养星", ((TextView) board.findViewById(R.id.center)).getText().toString());
		// On a board screen the newest post sits at row 1, one row earlier than on home.
		assertEquals(title, text(TestSupport.row(list, 1), R.id.title));
		// a refused load-more stops its spinner, and the next one asks for the same page again
		assertEquals("查看更多", refusedLoadMore(list));
		int firstPage = list.getCount();
		TestSupport.row(list, list.getCount() - 1).performClick();
		TestSupport.waitFor(() -> list.getCount() > firstPage);
		list.setSelection(0);
		board.findViewById(R.id.center).performClick();
		PopupWindow popup = TestSupport.popup();
		popup.getContentView().findViewById(R.id.tucao_ll).performClick();
		// Picking the tucao entry in the title popup retitles the screen and reloads it with
		// another board's posts, so row 1 stops showing this board's newest title.
		TestSupport.waitFor(() -> "吐槽星".equals(((TextView) board.findViewById(R.id.center)).getText().toString())
				&& !title.equals(text(TestSupport.row(list, 1), R.id.title)));
		board.findViewById(R.id.right).performClick();
		assertEquals("com.ralsadex.xiaohuaidan.activity.home.AddNewPostActivity",
				shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		board.findViewById(R.id.center).performClick();
		TestSupport.popup().getContentView().findViewById(R.id.baojian_ll).performClick();
		assertEquals(KnowledgeClassroomActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		// back from the knowledge board, a refresh still lists this board
		String first = text(TestSupport.row(list, 1), R.id.title);
		pullDown(list);
		// The refresh is done once the header row at position 0 is hidden again; row 1 must still
		// show the same board's first title.
		TestSupport.waitFor(() -> !((TextView) TestSupport.row(list, 0)).isShown());
		assertEquals(first, text(TestSupport.row(list, 1), R.id.title));
	}

	@Test
	public void knowledgeListsPostsAndSearchesThem() {
		Fixture.user("科普", 1);
		String title = "猫咪驱虫" + System.nanoTime();
		Fixture.post("2", title, "每三个月一次");
		TestSupport.freshInstall();
		KnowledgeClassroomActivity knowledge = Robolectric.buildActivity(KnowledgeClassroomActivity.class).setup().get();
		ListView list = (ListView) knowledge.findViewById(R.id.xListView);
		// Board 2 holds the knowledge posts; the just-made post is the newest, so it is at row 1.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals(title, text(TestSupport.row(list, 1), R.id.title));
		knowledge.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) knowledge.findViewById(R.id.etSearch)).setText(title);
		knowledge.findViewById(R.id.btnSearch).performClick();
		SearchKnowledgeClassroomActivity search = (SearchKnowledgeClassroomActivity) TestSupport.startNext(knowledge);
		ListView found = (ListView) search.findViewById(R.id.xListView);
		TestSupport.waitFor(() -> found.getAdapter().getCount() > 2);
		// Exactly one post matches the unique title, so the search list has 3 adapter rows: that
		// post plus two other rows.
		assertEquals(3, found.getAdapter().getCount());
		assertEquals(title, text(TestSupport.row(found, 1), R.id.title));
		((EditText) knowledge.findViewById(R.id.etSearch)).setText("没有这种标题" + System.nanoTime());
		knowledge.findViewById(R.id.btnSearch).performClick();
		Activity none = TestSupport.startNext(knowledge);
		TestSupport.waitFor(() -> none.isFinishing());
		assertEquals("没有搜到该宠物知识！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fifthLaunchOffersTheFeedbackPrompt() {
		Fixture.user("写帖子", 1);
		Fixture.post("1", "照片", "一张");
		// Sets the stored launch count to 4 and marks the first-run intro as seen, so the launch
		// by StartTest.launch is the one expected to offer the feedback prompt.
		PetPlanetApplication.getInstance().getSharedPreferences("login_pref", 0).edit().putInt("feedback_number", 4).commit();
		PetPlanetApplication.getInstance().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity home = StartTest.launch();
		TestSupport.waitFor(() -> TestSupport.dialogWith(R.id.feedback_btn) != null);
		Dialog prompt = TestSupport.dialogWith(R.id.feedback_btn);
		prompt.findViewById(R.id.feedback_btn).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Refusing closes the prompt; accepting, just before, only started the feedback screen
		// without closing it.
		prompt.findViewById(R.id.refuse_btn).performClick();
		assertTrue(!prompt.isShowing());
	}

	@Test
	public void bottomMenuMovesBetweenScreensAndBackTwiceExits() throws Exception {
		TestSupport.freshInstall();
		HomeActivity home = home();
		// Lets 100 ms of main-looper time pass before waiting for the bottom menu popup to exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.waitFor(() -> home.bottomMenuPopupWindow != null);
		View menu = TestSupport.popup().getContentView();
		menu.findViewById(R.id.bottom_menu_lbs_ll).performClick();
		assertEquals(NewLBSActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.bottom_menu_me).performClick();
		assertEquals(MeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast; a second one finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		assertNotNull(menu);
		// a screen left within the menu's delay shows no menu there; coming back shows it
		ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup().pause();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(left.get().bottomMenuPopupWindow);
		left.resume();
		TestSupport.waitFor(() -> left.get().bottomMenuPopupWindow != null);
	}
}
