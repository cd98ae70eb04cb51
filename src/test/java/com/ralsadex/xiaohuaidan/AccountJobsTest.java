/*
 * Robolectric tests that drive the account screens as a user would: typing into fields, clicking
 * buttons, and reading the toast, dialog or started activity each step produces. The helpers at
 * the top handle typing and toasts. The later helpers answer the camera, album and crop requests
 * that a photo pick makes, and the profile tests use them. Each test sets up its own accounts and
 * install state through Fixture and TestSupport. Server replies come asynchronously, so checks
 * wait for them rather than reading at once.
 */
package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.ralsadex.xiaohuaidan.activity.login.ClanSelectActivity;
import com.ralsadex.xiaohuaidan.activity.login.EnterActivity;
import com.ralsadex.xiaohuaidan.activity.login.ForgetPasswordActivity;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.activity.login.RegisterActivity;
import com.ralsadex.xiaohuaidan.activity.me.MeActivity;
import com.ralsadex.xiaohuaidan.config.AppConfig;
import com.ralsadex.xiaohuaidan.db.impl.DatabaseDaoImpl;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Phone login, registration, the forgotten password, third-party login and profile completion. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The id must belong to an EditText, or the cast fails.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks and returns the toast that the click (or its answer) shows. */
	static String toastAfter(Activity activity, int id) {
		// Clearing first keeps a toast from an earlier step from satisfying the wait below.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		// The toast may come from a reply that arrives after the click returns, so the helper
		// waits for it.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean spinnerShowing() {
		// A showing latest dialog is taken to be the progress spinner; any other showing dialog
		// would count as well.
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != null && latest.isShowing();
	}

	@Test
	public void phoneLoginChecksTheFormInOrderThenLogsInAndKeepsTheLogin() {
		UserInfo user = Fixture.user("手机用户", 1);
		TestSupport.freshInstall();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each click exposes the next rule in turn: empty number, a number the format check
		// refuses, empty password, a five-character password below the six-character minimum, then
		// a password the server refuses.
		assertEquals("请输入手机号码", toastAfter(login, R.id.login_btn));
		type(login, R.id.number, "23900000000");
		assertEquals("请正确的输入手机格式", toastAfter(login, R.id.login_btn));
		type(login, R.id.number, user.getUsername());
		assertEquals("请输入密码", toastAfter(login, R.id.login_btn));
		type(login, R.id.password, "12345");
		assertEquals("请输入六位以上的密码，保证密码安全。", toastAfter(login, R.id.login_btn));
		type(login, R.id.password, "wrong1");
		assertEquals("手机号或密码错误", toastAfter(login, R.id.login_btn));
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the activity, which is what the test waits for.
		TestSupport.waitFor(() -> login.isFinishing());
		PetPlanetApplication app = PetPlanetApplication.getInstance();
		assertTrue(app.isLogin());
		assertEquals(user.getId(), app.getUserInfo().getId());
		// The number is stored as the default login in the local database.
		assertEquals(user.getUsername(), new DatabaseDaoImpl().getDefaultLoginUser().getUuid());
		// The push alias preference holds "customer_" followed by the user id.
		assertEquals("customer_" + user.getId(), app.getSharedPreferences("jpush", 0).getString("alias", null));
		assertFalse(app.getSharedPreferences("login_pref", 0).getBoolean("isLoginIn", true));
		// another account logging in on this install takes the push alias over
		UserInfo other = Fixture.user("另一用户", 0);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.number, other.getUsername());
		type(again, R.id.password, "secret1");
		again.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(() -> again.isFinishing());
		// After the second login, the alias belongs to the other account.
		assertEquals("customer_" + other.getId(), app.getSharedPreferences("jpush", 0).getString("alias", null));
	}

	@Test
	public void registrationGetsACodeRegistersLogsInAndOpensTheProfile() {
		TestSupport.freshInstall();
		String mobile = TestSupport.newMobile();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.number, mobile);
		// a refused code request closes its spinner
		String secret = AppConfig.SECRET;
		// A wrong secret makes the server refuse the signed request. The static value is put back
		// right after, so later requests sign correctly.
		AppConfig.SECRET = "stale";
		assertEquals("签名错误，请重新打开应用", toastAfter(register, R.id.get_captcha));
		// The refused request must still close its spinner.
		assertFalse(spinnerShowing());
		AppConfig.SECRET = secret;
		assertEquals("验证码发送成功,请注意查收!", toastAfter(register, R.id.get_captcha));
		assertFalse(spinnerShowing());
		// ApiServer.smsCode reads the code that the replacement server issued for that number.
		type(register, R.id.captcha, ApiServer.smsCode(mobile));
		type(register, R.id.password, "secret9");
		type(register, R.id.confirm_password, "secret8");
		// A mismatched confirmation is refused with its own toast before registration goes ahead.
		assertEquals("两次密码输入不一样", toastAfter(register, R.id.register_btn));
		type(register, R.id.confirm_password, "secret9");
		register.findViewById(R.id.register_btn).performClick();
		TestSupport.waitFor(() -> register.isFinishing());
		// A finished registration opens the profile screen.
		assertEquals(EnterActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		PetPlanetApplication app = PetPlanetApplication.getInstance();
		assertTrue(app.isLogin());
		assertNotNull(app.getUserInfo().getId());
		// the number is taken now
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.number, mobile);
		// A new code is requested because registering needs one; its toast isn't checked.
		toastAfter(again, R.id.get_captcha);
		type(again, R.id.captcha, ApiServer.smsCode(mobile));
		type(again, R.id.password, "secret9");
		type(again, R.id.confirm_password, "secret9");
		// The second registration of the same number is refused and leaves the screen open.
		assertEquals("该手机号已注册", toastAfter(again, R.id.register_btn));
		assertFalse(again.isFinishing());
	}

	@Test
	public void forgottenPasswordChecksTheCodeAndSetsANewOne() {
		UserInfo user = Fixture.user("健忘", 0);
		TestSupport.freshInstall();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.number, user.getUsername());
		assertEquals("验证码发送成功,请注意查收!", toastAfter(forget, R.id.get_captcha));
		// Picks a code that is certain to be wrong: "111111" if the real code is "000000",
		// otherwise "000000".
		type(forget, R.id.password, "000000".equals(ApiServer.smsCode(user.getUsername())) ? "111111" : "000000");
		assertEquals("验证码错误", toastAfter(forget, R.id.next_btn));
		type(forget, R.id.password, ApiServer.smsCode(user.getUsername()));
		forget.findViewById(R.id.next_btn).performClick();
		// Once the code is accepted, the same fields are reused for the new password, which the
		// number field's hint shows.
		TestSupport.waitFor(() -> "请输入新密码".equals(((TextView) forget.findViewById(R.id.number)).getHint().toString()));
		type(forget, R.id.number, "newpass1");
		type(forget, R.id.password, "newpass2");
		assertEquals("两次密码输入不一样", toastAfter(forget, R.id.next_btn));
		type(forget, R.id.password, "newpass1");
		forget.findViewById(R.id.next_btn).performClick();
		TestSupport.waitFor(() -> forget.isFinishing());
		// Logging in through the manager directly shows that the old password now fails and the
		// new one works.
		Fixture.manager().userLogin(user.getUsername(), "secret1", Fixture.recorder);
		assertEquals("手机号或密码错误", ((com.ralsadex.xiaohuaidan.model.ErrorInfo) Fixture.answer(2).obj).getMessage());
		Fixture.manager().userLogin(user.getUsername(), "newpass1", Fixture.recorder);
		assertEquals(user.getId(), ((UserInfo) Fixture.answer(40).obj).getId());
	}

	@Test
	public void thirdPartyLoginSendsANewAccountToTheProfileAndAKnownOneBack() {
		TestSupport.freshInstall();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This third-party button only reports that it isn't open yet.
		assertEquals("暂未开放！", toastAfter(login, R.id.login_baidu));
		login.findViewById(R.id.login_qq).performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent enter = shadowOf(login).getNextStartedActivity();
		assertEquals(EnterActivity.class.getName(), enter.getComponent().getClassName());
		// The platform profile travels as the userInfo extra, and its name must match the user
		// name stored in the third-party login preferences.
		UserInfo platform = (UserInfo) enter.getSerializableExtra("userInfo");
		assertEquals(login.getSharedPreferences("sharesdk_QQ", 0).getString("userName", null), platform.getName());
		// Type 2 is passed along for this kind of login, and it is what the app records after the
		// second login below.
		assertEquals(2, enter.getIntExtra("type", 0));
		EnterActivity profile = Robolectric.buildActivity(EnterActivity.class, enter).setup().get();
		// The profile form starts prefilled from the platform data, with sex 1 shown as 男.
		assertEquals(platform.getName(), ((EditText) profile.findViewById(R.id.person_name)).getText().toString());
		assertEquals(platform.getSex() == 1 ? "男" : "女", ((TextView) profile.findViewById(R.id.person_sex)).getText().toString());
		// once the profile is complete, the same account comes back
		Fixture.manager().uploadUserInfo(platform.getName(), "北京", platform.getSex(), Fixture.recorder);
		// Completing the profile on the server turns the account into a known one; this takes that
		// reply before the test goes on.
		Fixture.answer(7);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.login_qq).performClick();
		TestSupport.waitFor(() -> again.isFinishing());
		// A known account goes straight back: the login screen finishes without starting the
		// profile screen.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		assertEquals(2, PetPlanetApplication.getInstance().getType());
	}

	/** The next request for a result made to the device (camera, album, crop), waiting for it. */
	static IntentForResult deviceRequest(Activity activity) {
		// A one-element array lets the lambda store the request it finds.
		IntentForResult[] asked = new IntentForResult[1];
		TestSupport.waitFor(() -> {
			// Drains the started-for-result intents and skips those with an explicit component,
			// such as in-app screens. It keeps the first implicit one, which is the device
			// request. The wait repeats until one turns up.
			for (IntentForResult next; asked[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
				asked[0] = next.intent.getComponent() == null ? next : null;
			}
			return asked[0] != null;
		});
		return asked[0];
	}

	/** Answers the next request to the device, as the device would. */
	static void answer(Activity activity, Intent data) {
		answer(activity, deviceRequest(activity), data);
	}

	static void answer(Activity activity, IntentForResult asked, Intent data) {
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	/** Takes a photo through the photo popup: the camera or the album, then the crop. */
	static void photo(Activity activity, int imageId, boolean camera) throws Exception {
		activity.findViewById(imageId).performClick();
		TestSupport.popup().getContentView().findViewById(camera ? R.id.btnCaremaPhoto : R.id.btnLocalPhoto).performClick();
		IntentForResult asked = deviceRequest(activity);
		if (camera) {
			// The camera request names the file it expects the photo in, so a fixture picture is
			// moved there and the result carries no data.
			Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Fixture.picture(0xff123456).renameTo(new File(output.getPath()));
			answer(activity, asked, null);
		} else {
			// The album answers with the picked file's Uri instead.
			answer(activity, asked, new Intent().setData(Uri.fromFile(Fixture.picture(0xff654321))));
		}
		// The crop step then answers with a 30 by 30 bitmap in the data extra, coloured
		// differently for camera and album.
		Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(camera ? 0xff00aa00 : 0xffaa0000);
		answer(activity, new Intent().putExtra("data", cropped));
	}

	static void choose(int id) {
		// Clicks an option in the latest dialog, such as the boy and girl buttons of a choice
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void profileCompletionUploadsHeadUserInfoAndPet() throws Exception {
		UserInfo user = Fixture.register();
		Fixture.signIn(user);
		EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
		type(enter, R.id.person_name, "新主人");
		enter.findViewById(R.id.person_sex).performClick();
		// The boy option is saved as sex 1 below; the girl option for the pet gives 0.
		choose(R.id.boy);
		enter.findViewById(R.id.person_address).performClick();
		ListView regions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.region_list);
		// Picks the third region row, which the saved profile must show as 天津.
		regions.performItemClick(regions.getChildAt(2), 2, 2);
		photo(enter, R.id.person_head, false);
		photo(enter, R.id.pet_head, true);
		type(enter, R.id.pet_name, "团子");
		enter.findViewById(R.id.pet_birthday).performClick();
		// A future birthday is set here so that the first submit is refused. The field is later
		// set to a past date directly.
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2099, 0, 1);
		date.findViewById(R.id.complete).performClick();
		enter.findViewById(R.id.pet_sex).performClick();
		choose(R.id.girl);
		enter.findViewById(R.id.pet_tribe).performClick();
		// The tribe dialog is answered through the girl button id, which the saved pet shows as 猫.
		choose(R.id.girl);
		enter.findViewById(R.id.pet_clan).performClick();
		// The clan list opens as another activity, and its result is fed back to the profile
		// screen by hand.
		ClanSelectActivity clans = (ClanSelectActivity) TestSupport.startNext(enter);
		// Row 3 is expected to be 波斯猫.
		TestSupport.tapRow((ListView) clans.findViewById(R.id.clan_list), 3);
		shadowOf(enter).receiveResult(new Intent(enter, ClanSelectActivity.class), shadowOf(clans).getResultCode(), shadowOf(clans).getResultIntent());
		assertEquals("波斯猫", ((TextView) enter.findViewById(R.id.pet_clan)).getText().toString());
		assertEquals("您的宠物穿越了，请回到现代", toastAfter(enter, R.id.enter_btn1));
		((TextView) enter.findViewById(R.id.pet_birthday)).setText("2019-02-03");
		enter.findViewById(R.id.enter_btn1).performClick();
		// A successful submit opens MeActivity and finishes the profile screen.
		TestSupport.waitForStart(enter, MeActivity.class);
		assertTrue(enter.isFinishing());
		// Reading the user back from the server shows that every field was uploaded, both photos
		// are stored under the server's pic path, and the integral is 10.
		Fixture.manager().getUserInfo(user.getId(), Fixture.recorder);
		UserInfo saved = (UserInfo) Fixture.answer(9).obj;
		assertEquals("新主人", saved.getName());
		assertEquals(1, saved.getSex());
		assertEquals("天津", saved.getRegionName());
		assertTrue(saved.getHead().startsWith(ApiServer.HOST + "/pic/"));
		PetInfo pet = saved.getPetInfos().get(0);
		assertEquals("团子", pet.getName());
		assertEquals("猫", pet.getTribe());
		assertEquals("波斯猫", pet.getClan());
		assertEquals(0, pet.getSex());
		assertEquals("2019-02-03", pet.getBirthday());
		assertTrue(pet.getHead().startsWith(ApiServer.HOST + "/pic/"));
		assertEquals("10", saved.getIntegral());
	}

	@Test
	public void profileFormRefusesEachMissingFieldInTurn() throws Exception {
		Fixture.signIn(Fixture.user("表单", 1));
		EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
		// Each missing field is reported in form order, one per click.
		assertEquals("请填写人物名称", toastAfter(enter, R.id.enter_btn1));
		type(enter, R.id.person_name, "表单");
		assertEquals("请选择人物性别", toastAfter(enter, R.id.enter_btn1));
		enter.findViewById(R.id.person_sex).performClick();
		choose(R.id.girl);
		assertEquals("请选择地区", toastAfter(enter, R.id.enter_btn1));
		// The second submit button checks the region as well.
		assertEquals("请选择地区", toastAfter(enter, R.id.enter_btn2));
		((TextView) enter.findViewById(R.id.person_address)).setText("上海");
		assertEquals("请上传宠物头像", toastAfter(enter, R.id.enter_btn1));
		photo(enter, R.id.pet_head, false);
		assertEquals("请填写宠物名称", toastAfter(enter, R.id.enter_btn1));
		type(enter, R.id.pet_name, "小白");
		assertEquals("请选择宠物生日", toastAfter(enter, R.id.enter_btn1));
		((TextView) enter.findViewById(R.id.pet_birthday)).setText("2020-01-01");
		assertEquals("请选择宠物性别", toastAfter(enter, R.id.enter_btn1));
		enter.findViewById(R.id.pet_sex).performClick();
		choose(R.id.boy);
		assertEquals("请选择宠物种族", toastAfter(enter, R.id.enter_btn1));
		// Asking for a clan before a tribe is chosen is refused.
		assertEquals("请先选择种族！", toastAfter(enter, R.id.pet_clan));
		enter.findViewById(R.id.pet_tribe).performClick();
		choose(R.id.boy);
		assertEquals("请选择宠物家族", toastAfter(enter, R.id.enter_btn1));
	}
}
