/*
 * Tests PetPlanetManagerImpl against the replacement server, and DatabaseDaoImpl on the device
 * database. Manager calls reply through the Recorder. Each test reads the replies in order with
 * next(), checking each message's what code and its object. register creates a fresh account
 * through the code-then-register sequence that the other tests build on.
 */
package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import apiserver.ApiServer;

import com.ralsadex.xiaohuaidan.TestSupport.Recorder;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.db.impl.DatabaseDaoImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Login;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The data layer as the app calls it, against the replacement server, and the local database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private IPetPlanetManager manager;
	private Recorder recorder = new Recorder();

	@Before
	public void setUp() {
		// Each test starts from a fresh install before it takes the manager.
		TestSupport.freshInstall();
		manager = PetPlanetManagerImpl.getInstance(PetPlanetApplication.getInstance());
	}

	private String register(String password) {
		String mobile = TestSupport.newMobile();
		manager.getCheckCode(mobile, recorder);
		// The code request must reply with what 38, and the registration with 39, before the
		// number is handed back; any other reply fails the test here.
		assertEquals(38, recorder.next().what);
		manager.userRegister(mobile, password, password, ApiServer.smsCode(mobile), recorder);
		assertEquals(39, recorder.next().what);
		return mobile;
	}

	@Test
	public void registersWithSmsCodeAndLogsIn() {
		String mobile = register("secret1");
		manager.userLogin(mobile, "secret1", recorder);
		Message msg = recorder.next();
		assertEquals(40, msg.what);
		UserInfo user = (UserInfo) msg.obj;
		assertTrue(Integer.parseInt(user.getId()) > 0);
		// A just-registered account logs in with isNewUser "1".
		assertEquals("1", user.getIsNewUser());
	}

	@Test
	public void wrongPasswordAnswersTheServersMessage() {
		String mobile = register("secret1");
		manager.userLogin(mobile, "secret2", recorder);
		Message msg = recorder.next();
		// A wrong password replies with what 2 and the server's message in an ErrorInfo.
		assertEquals(2, msg.what);
		assertEquals("手机号或密码错误", ((ErrorInfo) msg.obj).getMessage());
	}

	@Test
	public void postAppearsInTheFeedAndOnItsBoard() {
		manager.userLogin(register("secret1"), "secret1", recorder);
		// The login reply is skipped; only the logged-in session it leaves matters.
		recorder.next();
		// The post goes to board "4" with no images.
		manager.uploadPostInfo("4", "Walk in the park", "Two hours", new ArrayList<String>(), recorder);
		assertEquals(29, recorder.next().what);
		manager.getEssencePost(1, recorder);
		// The new post is expected first on the feed's first page.
		Post first = ((ArrayList<Post>) recorder.next().obj).get(0);
		assertEquals("Walk in the park", first.getTitle());
		manager.getMederatorPost("4", 1, recorder);
		Message board = recorder.next();
		assertEquals(18, board.what);
		assertEquals(first.getPostId(), ((ArrayList<Post>) board.obj).get(0).getPostId());
		// Board "3" must not list the post, which shows posts are kept apart by board.
		manager.getMederatorPost("3", 1, recorder);
		for (Post post : (ArrayList<Post>) recorder.next().obj) {
			assertTrue(!post.getPostId().equals(first.getPostId()));
		}
	}

	@Test
	public void databaseMarksOneLoginLast() {
		DatabaseDaoImpl dao = new DatabaseDaoImpl();
		for (String uuid : new String[] { "13900000001", "13900000002" }) {
			Login login = new Login();
			login.setUuid(uuid);
			login.setPassword("secret1");
			// Both rows are saved with the last-login flag set to 1.
			login.setLastLogin(1);
			dao.createdLogin(login);
		}
		// With both rows flagged, the one created later is returned as the default.
		assertEquals("13900000002", dao.getDefaultLoginUser().getUuid());
		// After alterLogin the flags add up to 1, so exactly one row is marked and it is the named
		// one; the row count stays 2.
		dao.alterLogin("13900000001");
		int last = 0;
		for (Login login : dao.getLoginInfo()) {
			last += login.getLastLogin();
		}
		assertEquals(1, last);
		assertEquals(2, dao.getLoginInfo().size());
		assertEquals("13900000001", dao.getDefaultLoginUser().getUuid());
	}
}
