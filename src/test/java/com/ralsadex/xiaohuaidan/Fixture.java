package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Message;

import apiserver.ApiServer;

import com.ralsadex.xiaohuaidan.TestSupport.Recorder;
import com.ralsadex.xiaohuaidan.config.AppConfig;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Data made through the server as the app makes it: users with pets, posts with pictures. */
public class Fixture {
	static final Recorder recorder = new Recorder();

	static IPetPlanetManager manager() {
		return PetPlanetManagerImpl.getInstance(PetPlanetApplication.getInstance());
	}

	/** Answers a call made with the recorder, which must succeed with this code. */
	static Message answer(int what) {
		Message msg = recorder.next();
		assertEquals(String.valueOf(msg.obj), what, msg.what);
		return msg;
	}

	/** A new install where a new user registers, logs in and completes a profile; the key stays theirs. */
	static UserInfo user(String name, int sex) {
		UserInfo user = register();
		manager().uploadUserInfo(name, "上海", sex, recorder);
		answer(7);
		user.setName(name);
		return user;
	}

	/** A new install where a new user registers and logs in; the key stays theirs. */
	static UserInfo register() {
		TestSupport.freshInstall();
		String mobile = TestSupport.newMobile();
		manager().getCheckCode(mobile, recorder);
		answer(38);
		manager().userRegister(mobile, "secret1", "secret1", ApiServer.smsCode(mobile), recorder);
		answer(39);
		manager().userLogin(mobile, "secret1", recorder);
		UserInfo user = (UserInfo) answer(40).obj;
		user.setUsername(mobile);
		return user;
	}

	/** Gives the user of this key a head picture; returns its URL. */
	static String head(UserInfo user, int colour) {
		manager().uploadHead(picture(colour), recorder);
		answer(6);
		manager().getUserInfo(user.getId(), recorder);
		user.setHead(((UserInfo) answer(9).obj).getHead());
		return user.getHead();
	}

	/** The key this install uses now, to come back to it with useKey. */
	static String[] currentKey() {
		return new String[] { AppConfig.KEY, AppConfig.SECRET };
	}

	static void useKey(String[] key) {
		AppConfig.KEY = key[0];
		AppConfig.SECRET = key[1];
	}

	/** Signs the app in as this user the way the login screen does. */
	static void signIn(UserInfo user) {
		PetPlanetApplication app = PetPlanetApplication.getInstance();
		app.setLogin(true);
		app.setUserInfo(user);
		app.setCustomerUrl(user.getHead());
		app.setUuid(user.getId());
	}

	static void pet(String name, String tribe, String clan, int sex, String birthday) {
		PetInfo pet = new PetInfo();
		pet.setName(name);
		pet.setTribe(tribe);
		pet.setClan(clan);
		pet.setSex(sex);
		pet.setBirthday(birthday);
		manager().uploadPetInfo(pet, picture(0xff8d6e63), recorder);
		answer(8);
	}

	/** Posts on a board, with a picture of each given colour. */
	static String post(String board, String title, String content, int... colours) {
		ArrayList<String> ids = new ArrayList<String>();
		for (int colour : colours) {
			manager().uploadPostPhoto(picture(colour), recorder);
			ids.add(String.valueOf(answer(28).obj));
		}
		manager().uploadPostInfo(board, title, content, ids, recorder);
		answer(29);
		return newest().getPostId();
	}

	/** The newest post of the feed. */
	@SuppressWarnings("unchecked")
	static Post newest() {
		manager().getEssencePost(1, recorder);
		ArrayList<Post> posts = (ArrayList<Post>) answer(17).obj;
		return posts.isEmpty() ? new Post() : posts.get(0);
	}

	/** A PNG file of one colour, as a camera or album gives. */
	static File picture(int colour) {
		try {
			File file = File.createTempFile("picture", ".png");
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colour);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
