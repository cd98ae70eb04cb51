/*
 * Robolectric tests of the "me" area for a user registered through Fixture and signed in with
 * Fixture.signIn. They cover the profile and pet list, daily sign-in points, backdrop and settings
 * uploads, version check, feedback, about, third-party accounts, exit, pet editing, and the lists
 * of posts, fans, follows, collections and photos. Each test changes data through the screens or
 * the manager. It then confirms the result by reading the user back from the server with
 * fromServer, using AccountJobsTest helpers for toasts, photo picking and choice dialogs.
 */
package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.ralsadex.xiaohuaidan.activity.home.PostDetailedActivity;
import com.ralsadex.xiaohuaidan.activity.login.ClanSelectActivity;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.activity.me.AboutActivity;
import com.ralsadex.xiaohuaidan.activity.me.AlterPetInfoActivity;
import com.ralsadex.xiaohuaidan.activity.me.FeedbackActivity;
import com.ralsadex.xiaohuaidan.activity.me.MeActivity;
import com.ralsadex.xiaohuaidan.activity.me.MyCollectionPostActivity;
import com.ralsadex.xiaohuaidan.activity.me.MyFansActivity;
import com.ralsadex.xiaohuaidan.activity.me.MyPhotoActivity;
import com.ralsadex.xiaohuaidan.activity.me.MyPostActivity;
import com.ralsadex.xiaohuaidan.activity.me.SettingActivity;
import com.ralsadex.xiaohuaidan.activity.me.ThirdNameActivity;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The "me" area of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MeAreaTest {

	/**
	 * Reads the text of the TextView with this id on the activity's screen.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens "me" and waits until it shows the user from the server. */
	static ActivityController<MeActivity> me() {
		// Returns the controller rather than the activity, so callers can either take the activity
		// or drive its lifecycle further.
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
		ListView pets = (ListView) me.get().findViewById(R.id.pet_list);
		UserInfo user = PetPlanetApplication.getInstance().getUserInfo();
		// Waits until the screen shows the signed-in user's name and a points text, and until the
		// pet list has one row per pet on the server plus one add-pet row. Each poll asks the
		// server again, so pets added just before are counted.
		TestSupport.waitFor(() -> user.getName().equals(text(me.get(), R.id.name)) && text(me.get(), R.id.integral).length() > 0
				&& pets.getAdapter().getCount() == 1 + fromServer(user).getPetInfos().size());
		return me;
	}

	/**
	 * Fetches the user fresh from the server with the current key; answer fails the test unless
	 * the reply's code is 9.
	 */
	static UserInfo fromServer(UserInfo user) {
		Fixture.manager().getUserInfo(user.getId(), Fixture.recorder);
		return (UserInfo) Fixture.answer(9).obj;
	}

	static UserInfo signedInWithPet() {
		// The nanoTime remainder keeps names apart between runs, for example 主页123. The pet is
		// uploaded under the new user's key before the app is signed in as that user.
		UserInfo me = Fixture.user("主页" + System.nanoTime() % 1000, 1);
		Fixture.pet("豆包", "狗", "泰迪", 1, "2017-07-07");
		Fixture.signIn(me);
		return me;
	}

	@Test
	public void meShowsTheUserAndLeadsToTheirScreens() {
		TestSupport.freshInstall();
		MeActivity guest = Robolectric.buildActivity(MeActivity.class).setup().get();
		// With nobody signed in, opening "me" sends the guest to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		UserInfo user = signedInWithPet();
		// Adds five more pets for six in all, so the add-pet row is at position 6.
		for (int i = 2; i <= 6; i++) {
			Fixture.pet("豆包" + i, "猫", "波斯", 0, "2018-01-0" + i);
		}
		MeActivity me = me().get();
		ListView pets = (ListView) me.findViewById(R.id.pet_list);
		View first = TestSupport.row(pets, 0);
		int[] petParts = { R.id.pet_head, R.id.alter_btn, R.id.name, R.id.pet_name, R.id.date };
		assertEquals("豆包", HomeJobsTest.text(first, R.id.name));
		for (int id : petParts) {
			assertTrue(first.findViewById(id).isShown());
		}
		assertEquals("泰迪", HomeJobsTest.text(first, R.id.pet_name));
		// Index 2 of the compound drawables is the right-hand one, shown beside the clan name.
		assertNotNull(((TextView) first.findViewById(R.id.pet_name)).getCompoundDrawables()[2]);
		// more pets than fit, so rows are reused: the add-pet row shows only the add button
		View add = TestSupport.row(pets, 6);
		// Fewer than seven rows fit on screen, so row 6 reuses a pet row's view; its pet parts
		// must be hidden and only the add button shown.
		assertTrue(pets.getLastVisiblePosition() - pets.getFirstVisiblePosition() < 6);
		assertTrue(add.findViewById(R.id.add_pet_btn).isShown());
		for (int id : petParts) {
			assertFalse(add.findViewById(id).isShown());
		}
		int[] entries = { R.id.post_ll, R.id.fans_ll, R.id.attention_ll, R.id.collection_ll, R.id.photo_ll, R.id.right };
		Class<?>[] screens = { MyPostActivity.class, MyFansActivity.class, MyFansActivity.class, MyCollectionPostActivity.class,
				MyPhotoActivity.class, SettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			me.findViewById(entries[i]).performClick();
			Intent intent = shadowOf(me).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Each screen receives the user's id under one of three extras, "id", "userId" or the
			// serialized "userInfo", and the checks are tried in that order.
			assertTrue(user.getId().equals(intent.getStringExtra("id")) || user.getId().equals(intent.getStringExtra("userId"))
					|| user.getId().equals(((UserInfo) intent.getSerializableExtra("userInfo")).getId()));
		}
	}

	@Test
	public void signInAddsPointsOnceAndANewBackdropIsUploaded() throws Exception {
		UserInfo user = signedInWithPet();
		MeActivity me = me().get();
		Button sign = (Button) me.findViewById(R.id.sign_in);
		// Signing in once gives 5 points, shown as "积分 5", and disables the button.
		assertEquals("签到成功", AccountJobsTest.toastAfter(me, R.id.sign_in));
		TestSupport.waitFor(() -> !sign.isEnabled() && text(me, R.id.integral).equals("积分 5"));
		assertEquals("5", fromServer(user).getIntegral());
		Fixture.manager().scoreSignIn(user.getId(), Fixture.recorder);
		// A second sign-in on the same day is refused by the server with code 2 and a message. A
		// freshly opened "me" screen must also start with the button disabled.
		assertEquals("今天已经签到过了", ((com.ralsadex.xiaohuaidan.model.ErrorInfo) Fixture.answer(2).obj).getMessage());
		assertFalse(((Button) me().get().findViewById(R.id.sign_in)).isEnabled());
		me.findViewById(R.id.backdrop).performClick();
		TestSupport.popup().getContentView().findViewById(R.id.btnLocalPhoto).performClick();
		// Feeds the picked local file back as the result of the photo chooser, just as an album
		// app returns a content URI.
		AccountJobsTest.answer(me, new Intent().setData(Uri.fromFile(Fixture.picture(0xff3399cc))));
		TestSupport.waitFor(() -> "背景图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fromServer(user).getBackdropUrl().startsWith(ApiServer.HOST + "/pic/"));
	}

	@Test
	public void settingsSaveHeadNameSexAndRegionAndRefuseEmptyOnes() throws Exception {
		UserInfo user = signedInWithPet();
		MeActivity me = me().get();
		me.findViewById(R.id.right).performClick();
		SettingActivity settings = (SettingActivity) TestSupport.startNext(me);
		// Fixture.user registered this user with sex 1 and region 上海, and the settings screen
		// shows those as 汉纸 and 上海.
		assertEquals("汉纸", text(settings, R.id.sex));
		assertEquals("上海", text(settings, R.id.address));
		((EditText) settings.findViewById(R.id.name)).setText("");
		settings.findViewById(R.id.save).performClick();
		// The empty-field refusals appear as the message of the latest progress dialog, not as a
		// toast.
		assertEquals("请输入姓名", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		((EditText) settings.findViewById(R.id.name)).setText("改名了");
		((TextView) settings.findViewById(R.id.address)).setText("");
		settings.findViewById(R.id.save).performClick();
		assertEquals("请选择地址", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		settings.findViewById(R.id.address).performClick();
		ListView regions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.region_list);
		// Row 6 of the region dialog is expected to be 杭州, and the server later reports it as the
		// region name.
		regions.performItemClick(regions.getChildAt(6), 6, 6);
		settings.findViewById(R.id.sex).performClick();
		AccountJobsTest.choose(R.id.girl);
		AccountJobsTest.photo(settings, R.id.head, true);
		settings.findViewById(R.id.save).performClick();
		TestSupport.waitFor(() -> "用户资料上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The head upload can finish after the profile toast, so this waits until the server's
		// head URL points at the server host.
		TestSupport.waitFor(() -> fromServer(user).getHead().startsWith(ApiServer.HOST));
		UserInfo saved = fromServer(user);
		assertEquals("改名了", saved.getName());
		assertEquals(0, saved.getSex());
		assertEquals("杭州", saved.getRegionName());
		// me() waits for the app's cached user name, so that cache is updated before the screen is
		// reopened.
		PetPlanetApplication.getInstance().getUserInfo().setName("改名了");
		assertEquals("改名了", text(me().get(), R.id.name));
	}

	@Test
	public void versionCheckFeedbackAboutThirdPartyAccountsAndExit() {
		signedInWithPet();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent().putExtra("userInfo", PetPlanetApplication.getInstance().getUserInfo())).setup().get();
		assertEquals("1.0", text(settings, R.id.version_update));
		assertEquals("当前已是最新版本", AccountJobsTest.toastAfter(settings, R.id.version_update_rl));
		// The server version is raised only inside the try and put back to 1.0 in finally, so
		// later checks and tests still see no update.
		ApiServer.version = "1.1";
		try {
			settings.findViewById(R.id.version_update_rl).performClick();
			TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestSupport.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
			// Accepting the offer opens the server's download URL as the started intent's data.
			assertEquals(ApiServer.versionUrl, shadowOf(settings).getNextStartedActivity().getDataString());
		} finally {
			ApiServer.version = "1.0";
		}
		settings.findViewById(R.id.feedback_rl).performClick();
		FeedbackActivity feedback = (FeedbackActivity) TestSupport.startNext(settings);
		assertEquals("请输入您的意见", AccountJobsTest.toastAfter(feedback, R.id.submit));
		String question = "希望增加兔子星" + System.nanoTime();
		((EditText) feedback.findViewById(R.id.question)).setText(question);
		assertEquals("感谢您的反馈。", AccountJobsTest.toastAfter(feedback, R.id.submit));
		// An empty question is refused with a toast; a real one closes the screen and reaches the
		// server's feedback list.
		assertTrue(feedback.isFinishing() && ApiServer.feedbacks().contains(question));
		settings.findViewById(R.id.about_rl).performClick();
		AboutActivity about = (AboutActivity) TestSupport.startNext(settings);
		assertEquals("版本 1.0", text(about, R.id.version));
		// Login type 2 makes the third-party screen show QQ as bound while Sina keeps its plain
		// label.
		PetPlanetApplication.getInstance().setType(2);
		settings.findViewById(R.id.third_name_rl).performClick();
		ThirdNameActivity third = (ThirdNameActivity) TestSupport.startNext(settings);
		assertEquals("已绑定", text(third, R.id.qq));
		assertEquals("新浪微博", text(third, R.id.sina));
		settings.findViewById(R.id.exit_btn).performClick();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("SettingActivity", login.getStringExtra("tag"));
		// Exit goes to the login screen tagged with the settings screen's name, and the isLoginIn
		// preference read afterwards is true.
		assertTrue(settings.getSharedPreferences("login_pref", 0).getBoolean("isLoginIn", false));
	}

	@Test
	public void addAndEditAPetThenRemoveIt() throws Exception {
		UserInfo user = signedInWithPet();
		MeActivity me = me().get();
		ListView pets = (ListView) me.findViewById(R.id.pet_list);
		// Row 1 is the add-pet row, since this user has one pet.
		TestSupport.row(pets, 1).findViewById(R.id.add_pet_btn).performClick();
		AlterPetInfoActivity add = (AlterPetInfoActivity) TestSupport.startNext(me);
		// Each save attempt reports the first missing field, in this order: head, name, birthday,
		// a birthday in the future, sex, tribe, then clan.
		assertEquals("请上传头像", AccountJobsTest.toastAfter(add, R.id.right));
		AccountJobsTest.photo(add, R.id.pet_head, false);
		assertEquals("请填写宠物名称", AccountJobsTest.toastAfter(add, R.id.right));
		((EditText) add.findViewById(R.id.pet_name)).setText("二号");
		assertEquals("请选择宠物生日", AccountJobsTest.toastAfter(add, R.id.right));
		((TextView) add.findViewById(R.id.pet_birthday)).setText("2099-01-01");
		assertEquals("您的宠物穿越了，请回到现代", AccountJobsTest.toastAfter(add, R.id.right));
		((TextView) add.findViewById(R.id.pet_birthday)).setText("2021-04-05");
		assertEquals("请选择宠物性别", AccountJobsTest.toastAfter(add, R.id.right));
		add.findViewById(R.id.pet_sex).performClick();
		AccountJobsTest.choose(R.id.girl);
		assertEquals("请选择宠物种族", AccountJobsTest.toastAfter(add, R.id.right));
		add.findViewById(R.id.pet_tribe).performClick();
		// The tribe dialog reuses the girl choice id, and the test expects clan row 1 for that
		// tribe to be 英国短毛猫.
		AccountJobsTest.choose(R.id.girl);
		assertEquals("请选择宠物家族", AccountJobsTest.toastAfter(add, R.id.right));
		pickClan(add, 1);
		add.findViewById(R.id.right).performClick();
		TestSupport.waitForStart(add, MeActivity.class);
		ArrayList<PetInfo> saved = fromServer(user).getPetInfos();
		assertEquals(2, saved.size());
		assertEquals("英国短毛猫", saved.get(1).getClan());
		// edit the first pet: its tribe is known, so its clan can be picked again
		MeActivity back = me().get();
		TestSupport.row((ListView) back.findViewById(R.id.pet_list), 0).findViewById(R.id.alter_btn).performClick();
		AlterPetInfoActivity edit = (AlterPetInfoActivity) TestSupport.startNext(back);
		assertEquals("豆包", ((EditText) edit.findViewById(R.id.pet_name)).getText().toString());
		((EditText) edit.findViewById(R.id.pet_name)).setText("豆包包");
		// The first pet's tribe is already 狗, so the clan list opens at once and row 2 is expected
		// to be 拉布拉多.
		pickClan(edit, 2);
		edit.findViewById(R.id.right).performClick();
		TestSupport.waitForStart(edit, MeActivity.class);
		PetInfo edited = fromServer(user).getPetInfos().get(0);
		assertEquals("豆包包", edited.getName());
		assertEquals("拉布拉多", edited.getClan());
		assertEquals("狗", edited.getTribe());
		assertEquals("豆包包", HomeJobsTest.text(TestSupport.row((ListView) me().get().findViewById(R.id.pet_list), 0), R.id.name));
		// Deletes through the manager with code 14, leaving only the one added pet.
		Fixture.manager().deletePetInfo(edited.getPetId(), Fixture.recorder);
		Fixture.answer(14);
		assertEquals(1, fromServer(user).getPetInfos().size());
	}

	/**
	 * Opens the clan screen from the form and taps a row, then hands the clan screen's result code
	 * and intent to the form as the platform would when that screen finishes.
	 */
	static void pickClan(Activity form, int row) {
		form.findViewById(R.id.pet_clan).performClick();
		ClanSelectActivity clans = (ClanSelectActivity) TestSupport.startNext(form);
		TestSupport.tapRow((ListView) clans.findViewById(R.id.clan_list), row);
		shadowOf(form).receiveResult(new Intent(form, ClanSelectActivity.class), shadowOf(clans).getResultCode(),
				shadowOf(clans).getResultIntent());
	}

	@Test
	public void myPostsFansFollowsCollectionsAndPhotosListTheUsersData() {
		// Three users with their own keys: a fan who follows this user and posts, this user with
		// eleven posts, and another user whom this user follows. Switching with useKey chooses who
		// acts, and this user also collects the fan's post.
		UserInfo fan = Fixture.user("小粉丝", 0);
		String[] fanKey = Fixture.currentKey();
		UserInfo user = signedInWithPet();
		String[] userKey = Fixture.currentKey();
		for (int i = 0; i < 10; i++) {
			Fixture.post("3", "我的第" + i + "篇", "一篇");
		}
		// Only this post on board 1 carries a picture, so the photo grid later holds one item.
		Fixture.post("1", "我的照片", "一张", 0xff446688);
		Fixture.useKey(fanKey);
		Fixture.manager().addAttention(user.getId(), -1, Fixture.recorder);
		Fixture.answer(26);
		Fixture.post("2", "粉丝的帖子" + System.nanoTime(), "收藏我");
		String fanPost = Fixture.newest().getPostId();
		UserInfo other = Fixture.user("另一位", 1);
		Fixture.useKey(userKey);
		Fixture.manager().addAttention(other.getId(), -1, Fixture.recorder);
		Fixture.answer(26);
		Fixture.manager().addPostCollection(fanPost, Fixture.recorder);
		Fixture.answer(24);
		MeActivity me = me().get();
		TestSupport.waitFor(() -> text(me, R.id.fans).equals("1") && text(me, R.id.collection).equals("1"));
		me.findViewById(R.id.post_ll).performClick();
		MyPostActivity posts = (MyPostActivity) TestSupport.startNext(me);
		ListView postList = (ListView) posts.findViewById(R.id.xListView);
		// The first page of my posts shows 10 of the 11 posts, plus two extra rows.
		TestSupport.waitFor(() -> postList.getAdapter().getCount() == 10 + 2);
		TestSupport.row(postList, 1).findViewById(R.id.praise_ll).performClick();
		TestSupport.waitFor(() -> "1".equals(HomeJobsTest.text(TestSupport.row(postList, 1), R.id.praise)));
		// after the second page, coming back to the list shows each post once
		TestSupport.row(postList, postList.getCount() - 1).performClick();
		TestSupport.waitFor(() -> postList.getAdapter().getCount() == 11 + 2);
		// Resuming the screen reloads only the first page, so the list goes from 11 posts back to
		// 10 without repeats.
		new Instrumentation().callActivityOnResume(posts);
		TestSupport.waitFor(() -> postList.getAdapter().getCount() == 10 + 2);
		me.findViewById(R.id.fans_ll).performClick();
		MyFansActivity fans = (MyFansActivity) TestSupport.startNext(me);
		ListView fanList = (ListView) fans.findViewById(R.id.xListView);
		// Three rows means exactly one fan; following back from that row makes two follows.
		TestSupport.waitFor(() -> fanList.getAdapter().getCount() == 3);
		assertEquals("小粉丝", HomeJobsTest.text(TestSupport.row(fanList, 1), R.id.name));
		TestSupport.row(fanList, 1).findViewById(R.id.attention).performClick();
		TestSupport.waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		me.findViewById(R.id.attention_ll).performClick();
		MyFansActivity follows = (MyFansActivity) TestSupport.startNext(me);
		ListView followList = (ListView) follows.findViewById(R.id.xListView);
		// Four rows are the two followed users plus two extra rows.
		TestSupport.waitFor(() -> followList.getAdapter().getCount() == 4);
		// both rows are cancelled before either answer comes
		followList.getChildAt(1).findViewById(R.id.attention).performClick();
		// Both rows are tapped before any reply arrives, and the list must end with no followed
		// users, only its two extra rows.
		followList.getChildAt(2).findViewById(R.id.attention).performClick();
		TestSupport.waitFor(() -> followList.getAdapter().getCount() == 2);
		assertEquals("0", fromServer(user).getFans());
		me.findViewById(R.id.collection_ll).performClick();
		MyCollectionPostActivity collections = (MyCollectionPostActivity) TestSupport.startNext(me);
		ListView collected = (ListView) collections.findViewById(R.id.xListView);
		// The adapter may not exist until the collections load, so it is checked for null first;
		// the one collected post sits at row 1.
		TestSupport.waitFor(() -> collected.getAdapter() != null && collected.getAdapter().getCount() == 3);
		TestSupport.tapRow(collected, 1);
		PostDetailedActivity detail = (PostDetailedActivity) TestSupport.startNext(collections);
		assertTrue(text(detail, R.id.title).startsWith("粉丝的帖子"));
		me.findViewById(R.id.photo_ll).performClick();
		MyPhotoActivity photos = (MyPhotoActivity) TestSupport.startNext(me);
		GridView grid = (GridView) photos.findViewById(R.id.photo);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertTrue(fan.getId() != null);
	}

	@Test
	public void emptyListsSayWhy() {
		Fixture.signIn(Fixture.user("新人", 1));
		MeActivity me = me().get();
		int[] entries = { R.id.post_ll, R.id.fans_ll, R.id.attention_ll, R.id.collection_ll, R.id.photo_ll };
		String[] hints = { "您还没有发布帖子", "您还没有粉丝", "您还没有关注的人", "您还没有收藏的帖子", "暂未发现照片" };
		// A new user has no posts, fans, follows, collections or photos, and each screen must show
		// its own hint toast. Toasts are cleared before each tap so the wait cannot match the
		// previous screen's hint.
		for (int i = 0; i < entries.length; i++) {
			ShadowToast.reset();
			me.findViewById(entries[i]).performClick();
			TestSupport.startNext(me);
			String hint = hints[i];
			TestSupport.waitFor(() -> hint.equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
