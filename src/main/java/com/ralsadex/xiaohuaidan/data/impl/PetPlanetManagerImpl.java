/*
 * Wraps the app's server endpoints behind IPetPlanetManager and reports each result to the caller
 * as an Android Handler message, not as a return value. Each public method builds its own
 * AsyncHttpClient and RequestParams, most of them starting with the shared key and sign pair, then
 * fires a GET or a POST. The success callback parses a non-empty body with JsonSuccessParse, or
 * picks a fixed confirmation, and passes it to sendSuccessMsg under a Constant code. Each failure
 * callback hands the body to sendErrorMsg, which posts an ErrorInfo under Constant.ERROR and
 * dismisses the hint dialog. The only state the methods share is the singleton instance, the
 * static Context set by getInstance, the log tag and the fixed page size used by the paged list
 * calls.
 */
package com.ralsadex.xiaohuaidan.data.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralsadex.xiaohuaidan.config.AppConfig;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.model.ApplicationVersion;
import com.ralsadex.xiaohuaidan.model.Comment;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Fans;
import com.ralsadex.xiaohuaidan.model.Moderators;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.RollPost;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Callers get the instance through getInstance and pass a Handler that switches on msg.what. Each
 * request has its own Constant code, and Constant.ERROR marks any failure, so one handler can
 * serve several requests at once.
 */
public class PetPlanetManagerImpl implements IPetPlanetManager {

	/**
	 * Log tag holding the simple class name, "PetPlanetManagerImpl". Every Logger call in this
	 * class passes it.
	 */
	private String TAG = PetPlanetManagerImpl.class.getSimpleName();
	/**
	 * The single instance handed out by getInstance. It is created on the first call and then
	 * returned on every later call.
	 */
	private static IPetPlanetManager service = null;
	

	/**
	 * Rows asked for per page, sent as the "pagesize" parameter by the paged list calls.
	 * getRollPost also sends it, together with a page fixed at "1".
	 */
	private int pageSize = 10;
	/**
	 * Context recorded by getInstance. It is static and is reassigned on every call, so it holds
	 * whichever Context was passed most recently.
	 */
	private static Context context;

	/**
	 * Returns the shared manager after storing the given Context. A new PetPlanetManagerImpl is
	 * built only while service is still null, and later calls return that same object whatever
	 * Context they pass.
	 */
	public static IPetPlanetManager getInstance(Context c) {
		// Assigned before the null check, so even a call that finds an existing instance
		// overwrites the stored Context.
		context = c;
		if (service == null) {
			synchronized (PetPlanetManagerImpl.class) {
				service = new PetPlanetManagerImpl();
			}
		}
		return service;
	}

	/**
	 * Builds a JSON error body by hand for failures that happen before any request is sent, so
	 * they go through sendErrorMsg and its JsonErrorParse path like a server error. For example,
	 * ErrorJosn("x") yields {"code":404, "message":"x"}. The content is spliced in without
	 * escaping, so it must contain no double quote or backslash for the text to stay valid JSON.
	 */
	private String ErrorJosn(String content) {
		String s = "{" + "\"code\":404, " + "\"message\":" + "\"" + content
				+ "\"}";
		return s;
	}

	/**
	 * Delivers a result to the caller. obtainMessage returns a Message already bound to this
	 * handler, and what carries the Constant code naming the finished request. obj carries the
	 * payload: a parsed model, a list, a confirmation string or a boxed row index. sendMessage
	 * queues the message on the handler's Looper, so the caller reads it on that Looper's thread.
	 */
	private void sendSuccessMsg(Handler handler, int index, Object object) {
		Message msg = handler.obtainMessage();
		msg.obj = object;
		msg.what = index;
		handler.sendMessage(msg);
	}

	/**
	 * Turns a failed or locally aborted request into exactly one Message with what set to
	 * Constant.ERROR and obj set to an ErrorInfo. A body whose parsed message is non-empty is
	 * passed on as parsed. A body that parses to an empty message keeps the raw body as its
	 * message text. A null or empty body gets a fixed network-error text.
	 */
	private void sendErrorMsg(Handler handler, String content) {
		// TextUtils.isEmpty is true for both null and "", so a failure that arrives with no
		// response body at all takes the else branch.
		if (!TextUtils.isEmpty(content)) {
			ErrorInfo errorInfo = JsonErrorParse.getErrorInfo(content);
			// A non-empty parsed message is sent as it is. An empty one takes the else branch,
			// where the raw body itself becomes the message.
			if(!TextUtils.isEmpty(errorInfo.getMessage())){
				Message msg = handler.obtainMessage();
				msg.obj = errorInfo;
				msg.what = Constant.ERROR;
				handler.sendMessage(msg);
			}else{
				// Replaces the empty message with the whole raw body, so the caller still receives
				// readable text for a body that JsonErrorParse left without a message.
				errorInfo.setMessage(content);
				Message msg = handler.obtainMessage();
				msg.obj = errorInfo;
				msg.what = Constant.ERROR;
				handler.sendMessage(msg);
			}
		} else {
			// Created directly because there is no body to parse. The fixed Chinese text it
			// carries tells the user the network failed.
			ErrorInfo errorInfo = new ErrorInfo();
			errorInfo.setMessage("网络错误~");
			Message msg = handler.obtainMessage();
			msg.obj = errorInfo;
			msg.what = Constant.ERROR;
			handler.sendMessage(msg);
		}
		// Runs after all three branches, so whenever an error message goes out any hint dialog
		// opened through Utils is hidden and cancelled. sendSuccessMsg does not touch the dialog,
		// so success paths leave it to the caller.
		Utils.hideHintDialog();
		Utils.cancelHintDialog();
	}

	/**
	 * Posts to the auth endpoint with no parameters, not even key and sign. On a non-empty success
	 * body it calls JsonSuccessParse.getAuth and sends no message, so the handler hears from this
	 * call only when the request fails.
	 */
	@Override
	public void getAuth(final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		// 10 * 1000 ms is a ten-second timeout. Every method in this class uses this value except
		// uploadBgImg.
		client.setTimeout(10 * 1000);

		client.post(AppConfig.API_AUTH, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "授权接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "授权接口成功: " + content);
				if (!TextUtils.isEmpty(content)) {
					JsonSuccessParse.getAuth(content);
				}
			}
		});
	}

	/**
	 * Logs in with a numeric type, sent as its decimal text, and the uuid, sent as "keyseri". A
	 * non-empty body is parsed by JsonSuccessParse.userLogin and sent under Constant.USERINFO. The
	 * mobile and password overload uses the same parser but replies under Constant.USER_LOGIN, so
	 * the handler can tell the two apart.
	 */
	@Override
	public void userLogin(int type, String uuid, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		// KEY and the sign derived from it depend only on AppConfig constants, so each call that
		// sends this pair sends the same two values whatever the request is.
		params.put("key", AppConfig.KEY);
		// sign is Utils.setMD5 applied to SECRET followed by KEY, in that order. Concatenating
		// them the other way round would give a different value.
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("type", String.valueOf(type));
		params.put("keyseri", uuid);
		// Logs the endpoint with the RequestParams text appended after "?", which is how most
		// calls here record what they send.
		Logger.d(TAG, AppConfig.API_LOGIN + "?" + params);
		client.post(AppConfig.API_LOGIN, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "登录接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "登录接口成功: " + content);
						UserInfo userInfo = new UserInfo();
						// An empty success body sends nothing, not even an error, so a screen
						// waiting for this call gets no message in that case. The same holds for
						// every onSuccess in this class.
						if (!TextUtils.isEmpty(content)) {
							userInfo = JsonSuccessParse.userLogin(content);
							sendSuccessMsg(handler, Constant.USERINFO, userInfo);
						}
					}
				});

	}

	/**
	 * Fetches the Moderators list by a plain GET without key or sign. A non-empty body is parsed
	 * by JsonSuccessParse.getModerators and sent under Constant.MODERATORS.
	 */
	@Override
	public void getModeratorsInfo(final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		Logger.i(TAG, AppConfig.API_MODERATORS);
		client.get(AppConfig.API_MODERATORS, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "板块接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "板块接口成功: " + content);
				ArrayList<Moderators> moderators = new ArrayList<Moderators>();
				if (!TextUtils.isEmpty(content)) {
					moderators = JsonSuccessParse.getModerators(content);
					sendSuccessMsg(handler, Constant.MODERATORS, moderators);
				}

			}
		});

	}

	/**
	 * Uploads a local image as the multipart field "file" to the head-upload endpoint. On success
	 * it sends a fixed confirmation string under Constant.UPLOAD_HEAD, and nothing from the body
	 * is read.
	 */
	@Override
	public void uploadHead(File file, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		// RequestParams.put with a File declares FileNotFoundException. The catch turns that
		// exception into an ErrorJosn body for sendErrorMsg and returns, so no request leaves the
		// device.
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.d(TAG, "上传文件时异常");
			sendErrorMsg(handler, ErrorJosn("上传文件时异常"));
			return;
		}
		Logger.d(TAG, AppConfig.API_UPLOAD_HEAD + "?" + params);
		client.post(AppConfig.API_UPLOAD_HEAD, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "上传头像接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "上传头像接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.UPLOAD_HEAD, "头像上传成功");
						}
					}
				});

	}
	/**
	 * Uses the same endpoint and success code as the File overload but sends a text address in
	 * "file", marked with is_url. The handler gets UPLOAD_HEAD either way, so it cannot tell which
	 * overload finished.
	 */
	@Override
	public void uploadHead(String url, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("file",url);
		// String.valueOf on a String returns that same text, so this parameter is simply "1".
		params.put("is_url", String.valueOf("1"));
		Logger.d(TAG, AppConfig.API_UPLOAD_HEAD + "?" + params);
		client.post(AppConfig.API_UPLOAD_HEAD, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "上传头像接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "上传头像接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.UPLOAD_HEAD, "头像上传成功");
						}
					}
				});

	}

	/**
	 * Posts name, region and sex, with the int sex sent as its decimal text (1 becomes "1").
	 * Success sends a fixed confirmation under Constant.UPLOAD_USER_INFO.
	 */
	@Override
	public void uploadUserInfo(String name, String region, int sex,
			final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("name", name);
		params.put("region", region);
		params.put("sex", String.valueOf(sex));
		Logger.d(TAG, AppConfig.API_UPLOAD_USER_INFO + "?" + params);
		client.post(AppConfig.API_UPLOAD_USER_INFO, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "上传用户资料接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "上传用户资料接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.UPLOAD_USER_INFO, "用户资料上传成功");
						}
					}
				});

	}

	/**
	 * Posts a pet's details with the image attached as "portrait". getTribe is sent as "race" and
	 * getClan as "breed". A missing file aborts before sending, as in uploadHead. Success sends a
	 * fixed confirmation under Constant.UPLOAD_PET_INFO.
	 */
	@Override
	public void uploadPetInfo(PetInfo petInfo, File file, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		// petInfo must be non-null, because each of its getters is read here before any request is
		// built.
		params.put("name", petInfo.getName());
		params.put("race", petInfo.getTribe());
		params.put("breed", petInfo.getClan());
		params.put("sex", String.valueOf(petInfo.getSex()));
		params.put("birthday", petInfo.getBirthday());
		try {
			params.put("portrait", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendErrorMsg(handler, ErrorJosn("上传文件时异常"));
			return;
		}
		Logger.d(TAG, AppConfig.API_UPLOAD_PET_INFO + "?" + params);
		client.post(AppConfig.API_UPLOAD_PET_INFO, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "宠物信息接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "宠物信息接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {

							sendSuccessMsg(handler, Constant.UPLOAD_PET_INFO, "宠物信息上传成功");
						}
					}
				});

	}

	/**
	 * Fetches a profile by GET, sending the uuid argument under the parameter name "postId". The
	 * body is parsed by JsonSuccessParse.getUserInfo and sent under Constant.GET_USER_INFO.
	 */
	@Override
	public void getUserInfo(String uuid, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("postId", uuid);
		Logger.d(TAG, AppConfig.API_GET_USER_INFO + "?" + params);
		client.get(AppConfig.API_GET_USER_INFO, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "获取用户资料接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "获取用户资料接口成功: " + content);
						UserInfo userInfo = new UserInfo();
						if (!TextUtils.isEmpty(content)) {
							userInfo = JsonSuccessParse.getUserInfo(content);
							sendSuccessMsg(handler, Constant.GET_USER_INFO, userInfo);
						}
					}
				});

	}

	/**
	 * Edits the pet named by getPetId, with the same field mapping as uploadPetInfo. The image
	 * goes in "file" rather than "portrait", and success sends a fixed confirmation under
	 * Constant.ALTER_PET_INFO.
	 */
	@Override
	public void alterPetInfo(PetInfo petInfo, File file, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("petId", petInfo.getPetId());
		params.put("name", petInfo.getName());
		params.put("race", petInfo.getTribe());
		params.put("breed", petInfo.getClan());
		params.put("sex", String.valueOf(petInfo.getSex()));
		params.put("birthday", petInfo.getBirthday());
		// Unlike the other upload methods, a failure to attach the file is only logged here. Both
		// catch blocks fall through, and the request is still posted without the file part.
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.d(TAG, "FileNotFoundException");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "Exception");
		}
		Logger.d(TAG, AppConfig.API_ALTER_PET_INFO + "?" + params);
		client.post(AppConfig.API_ALTER_PET_INFO, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "修改宠物信息接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "修改宠物信息接口成功: " + content);

						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.ALTER_PET_INFO, "宠物信息修改成功");
						}
					}
				});
	}

	/**
	 * Posts the petId to the delete endpoint. Success sends a fixed confirmation under
	 * Constant.DELETE_PET_INFO, so the caller has to drop the pet from its own list.
	 */
	@Override
	public void deletePetInfo(String petId, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("petId", petId);
		Logger.d(TAG, AppConfig.API_DELETE_PET_INFO + "?" + params);
		client.post(AppConfig.API_DELETE_PET_INFO, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "删除宠物信息接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "删除宠物信息接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.DELETE_PET_INFO, "删除宠物成功");
						}
					}
				});
	}

	/**
	 * Asks for the latest ApplicationVersion by GET. The object parsed by
	 * JsonSuccessParse.getVersionUpdate is sent under Constant.VERSION_UPDATE, and no comparison
	 * with the installed version is made here.
	 */
	@Override
	public void versionUpdate(final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		Logger.d(TAG, AppConfig.API_VERSION_UPDATE + "?" + params);
		client.get(AppConfig.API_VERSION_UPDATE, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "版本更新接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "版本更新接口成功: " + content);
						ApplicationVersion version = new ApplicationVersion();
						if (!TextUtils.isEmpty(content)) {
							version = JsonSuccessParse.getVersionUpdate(content);
							sendSuccessMsg(handler, Constant.VERSION_UPDATE, version);
						}
					}
				});
	}

	/**
	 * Sends the feedback text as the "question" parameter. Success sends a fixed thank-you string
	 * under Constant.FEEDBACK.
	 */
	@Override
	public void submitFeedback(String content, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("question", content);
		Logger.d(TAG, AppConfig.API_FEEDBACK + "?" + params);
		client.post(AppConfig.API_FEEDBACK, params,
				new AsyncHttpResponseHandler() {

					// Inside both callbacks, content is the response body rather than the feedback
					// text, because the callback parameter shadows the method parameter of the
					// same name.
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "意见反馈接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "意见反馈接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.FEEDBACK, "感谢您的反馈。");
						}
					}
				});

	}

	/**
	 * Requests one page of posts, with page as given and pageSize rows per page. The list parsed
	 * by JsonSuccessParse.getEssencePost is sent under Constant.ESSENCE_POST. getMederatorPost,
	 * getMyPost, getMyCollectionPost and getSearchPost reuse this parser, so their bodies have to
	 * match the format it reads.
	 */
	@Override
	public void getEssencePost(int page, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_ESSENCE_POST + "?" + params);
		client.get(AppConfig.API_ESSENCE_POST, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "每日精选接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "每日精选接口成功: " + content);
						ArrayList<Post> dayBoutiquePosts = new ArrayList<Post>();
						if (!TextUtils.isEmpty(content)) {
							dayBoutiquePosts = JsonSuccessParse.getEssencePost(content);
							sendSuccessMsg(handler, Constant.ESSENCE_POST, dayBoutiquePosts);
						}

					}
				});

	}

	/**
	 * Works like getEssencePost but adds moderators_id as a filter. It replies under
	 * Constant.MEDERATOR_POST so that a handler showing both lists can route the two results
	 * apart.
	 */
	@Override
	public void getMederatorPost(String id, int page, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("moderators_id", id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_MEDERATOR_POST + "?" + params);
		client.get(AppConfig.API_MEDERATOR_POST, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "板块下帖子列表接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "板块下帖子列表接口成功: " + content);
						ArrayList<Post> dayBoutiquePosts = new ArrayList<Post>();
						if (!TextUtils.isEmpty(content)) {
							dayBoutiquePosts = JsonSuccessParse
									.getEssencePost(content);
							sendSuccessMsg(handler, Constant.MEDERATOR_POST, dayBoutiquePosts);
						}

					}
				});

	}

	/**
	 * Posts the postId to add a like. On success it sends back the caller's position rather than
	 * server data, so the caller can update that one row without reloading. The int travels boxed
	 * as an Integer in msg.obj.
	 */
	@Override
	public void addPraise(String id,final int position, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("postId", id);
		Logger.d(TAG, AppConfig.API_ADD_PRAISE + "?" + params);
		client.post(AppConfig.API_ADD_PRAISE, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "添加攒接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "添加攒接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.ADD_PRAISE, position);			
							}
					}
				});
	}

	/**
	 * The reverse of addPraise, sending to the cancel endpoint with the same postId parameter. It
	 * echoes the position under Constant.CANCEL_PRAISE.
	 */
	@Override
	public void cancelPraise(String id, final int position, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("postId", id);
		Logger.d(TAG, AppConfig.API_CANCEL_PRAISE + "?" + params);
		client.post(AppConfig.API_CANCEL_PRAISE, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "取消赞接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "取消赞接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.CANCEL_PRAISE, position);
						}
					}
				});
	}

	/**
	 * Posts a comment with commentId sent as "parent_id" and receiveId sent as "receive_id".
	 * getComment uses the same API_COMMENT URL with GET, while this call uses POST. Success sends
	 * a fixed confirmation under Constant.ADD_COMMENT.
	 */
	@Override
	public void addComment(String postId, String commentId, String receiveId,
			String content, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("post_id", postId);
		params.put("receive_id", receiveId);
		params.put("parent_id", commentId);
		params.put("content", content);
		Logger.d(TAG, AppConfig.API_COMMENT + "?" + params);
		client.post(AppConfig.API_COMMENT, params,
				new AsyncHttpResponseHandler() {

					// Inside both callbacks, content refers to the response body, not the comment
					// text, because the callback parameter shadows the method argument.
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "添加评论接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "添加评论接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.ADD_COMMENT, "添加评论成功");
						}
					}
				});

	}

	/**
	 * Fetches one page of comments for post_id by GET on the URL addComment posts to. The list
	 * parsed by JsonSuccessParse.getComment is sent under Constant.GET_COMMENT.
	 */
	@Override
	public void getComment(String postId, int page, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("post_id", postId);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_COMMENT + "?" + params);
		client.get(AppConfig.API_COMMENT, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "查询评论接口错误: " + content);
				sendErrorMsg(handler, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "查询评论接口成功: " + content);
				ArrayList<Comment> comments = new ArrayList<Comment>();
				if (!TextUtils.isEmpty(content)) {
					comments = JsonSuccessParse.getComment(content);
					sendSuccessMsg(handler, Constant.GET_COMMENT, comments);
				}
			}
		});
	}

	/**
	 * Sends postId by GET and parses the reply as one Post with JsonSuccessParse.getPostDetail,
	 * sending it under Constant.POST_PAGEVIEW. The caller therefore receives the post's details
	 * from this call.
	 */
	@Override
	public void addPostPageView(String postId,final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("postId", postId);
		Logger.d(TAG, AppConfig.API_POST_PAGEVIEW + "?" + params);
		client.get(AppConfig.API_POST_PAGEVIEW, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "添加帖子的访问量错误: " + content);
				sendErrorMsg(handler, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "添加帖子的访问量接口成功: " + content);
				Post post = new Post();
				if (!TextUtils.isEmpty(content)) {
					post = JsonSuccessParse.getPostDetail(content);
					sendSuccessMsg(handler, Constant.POST_PAGEVIEW, post);
				}
			}
		});
	}

	/**
	 * Posts the postId to add a bookmark. Success sends a fixed string under
	 * Constant.ADD_COLLECTION, with no position echoed, unlike addPraise.
	 */
	@Override
	public void addPostCollection(String postId,final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("postId", postId);
		Logger.d(TAG, AppConfig.API_ADD_COLLECTION + "?" + params);
		client.post(AppConfig.API_ADD_COLLECTION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "添加收藏接口错误: " + content);
				sendErrorMsg(handler, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "添加收藏接口成功: " + content);
				if (!TextUtils.isEmpty(content)) {
					sendSuccessMsg(handler, Constant.ADD_COLLECTION, "添加收藏成功");
				}
			}
		});
	}

	/**
	 * Mirrors addPostCollection against the cancel endpoint and replies under
	 * Constant.CANCEL_COLLECTION.
	 */
	@Override
	public void cancelPostCollection(String postId,final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("postId", postId);
		Logger.d(TAG, AppConfig.API_CANCEL_COLLECTION + "?" + params);
		client.post(AppConfig.API_CANCEL_COLLECTION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "取消收藏接口错误: " + content);
				sendErrorMsg(handler, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "取消收藏接口成功: " + content);
				if (!TextUtils.isEmpty(content)) {
					sendSuccessMsg(handler, Constant.CANCEL_COLLECTION, "取消收藏成功");
				}
			}
		});
	}

	/**
	 * Follows a user by sending customerId as "focus_id". On success it echoes position under
	 * Constant.ADD_ATTENTION so the caller can update that row.
	 */
	@Override
	public void addAttention(String customerId,final int position, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("focus_id", customerId);
		Logger.d(TAG, AppConfig.API_ADD_ATTENTION + "?" + params);
		client.post(AppConfig.API_ADD_ATTENTION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "添加关注接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "添加关注接口成功: " + content);
				if (!TextUtils.isEmpty(content)) {
					sendSuccessMsg(handler, Constant.ADD_ATTENTION, position);
				}
			}
		});
	}

	/**
	 * Sends the same customerId under a different name, "fans_id", to the cancel endpoint. It
	 * echoes position under Constant.CANCEL_ATTENTION.
	 */
	@Override
	public void cancelAttention(String customerId,final int position, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("fans_id", customerId);
		Logger.d(TAG, AppConfig.API_CANCEL_ATTENTION + "?" + params);
		client.post(AppConfig.API_CANCEL_ATTENTION, params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "取消关注接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "取消关注接口成功: " + content);
				if (!TextUtils.isEmpty(content)) {
					sendSuccessMsg(handler, Constant.CANCEL_ATTENTION, position);
				}
			}
		});
	}

	/**
	 * Uploads one image file for a post. On success the int that JsonSuccessParse.uploadPostPhoto
	 * reads from the body is sent boxed under Constant.UPLOAD_POST_PHOTO. A missing file aborts
	 * before sending.
	 */
	@Override
	public void uploadPostPhoto(File file, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.d(TAG, "上传文件时异常");
			sendErrorMsg(handler, ErrorJosn("上传文件时异常"));
			return;
		}
		Logger.d(TAG, AppConfig.API_UPLOAD_PHOTO + "?" + params);
		client.post(AppConfig.API_UPLOAD_PHOTO, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "上传帖子图片接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "上传帖子图片接口成功: " + content);
				if (!TextUtils.isEmpty(content)) {
					int picture_id = JsonSuccessParse.uploadPostPhoto(content);
					sendSuccessMsg(handler, Constant.UPLOAD_POST_PHOTO, picture_id);
				}
			}
		});
	}

	/**
	 * Publishes a post with moderators_id, title and content, plus all picture ids packed into one
	 * field. Success sends a fixed confirmation under Constant.UPLOAD_POST_INFO.
	 */
	@Override
	public void uploadPostInfo(String moderators_id, String title,
			String content, ArrayList<String> picture_id, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("moderators_id", moderators_id);
		params.put("title", title);
		params.put("content", content);
		// Joins the ids with commas and no trailing comma: ["3", "7", "9"] gives "3,7,9", a single
		// id gives just that id, and an empty list gives "". picture_id must not be null, since
		// size() is called on it.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < picture_id.size(); i++) {
			if (i == picture_id.size() - 1) {
				sb.append(picture_id.get(i));
			} else {
				sb.append(picture_id.get(i) + ",");
			}
		}
		params.put("picture_id", sb.toString());
		Logger.d(TAG, AppConfig.API_UPLOAD_INFO + "?" + params);
		client.post(AppConfig.API_UPLOAD_INFO, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "发帖接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "发帖接口成功: " + content);
				if (!TextUtils.isEmpty(content)) {
					sendSuccessMsg(handler, Constant.UPLOAD_POST_INFO, "发帖成功");
				}
			}
		});
	}

	/**
	 * Fetches one page of the given customer's posts by GET. The list is parsed with
	 * getEssencePost and sent under Constant.GET_MY_POST.
	 */
	@Override
	public void getMyPost(String customer_id, int page, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("customer_id", customer_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_GET_MY_POST + "?" + params);
		client.get(AppConfig.API_GET_MY_POST, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "获取我的帖子列表接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "获取我的帖子列表接口成功: " + content);
				ArrayList<Post> dayBoutiquePosts = new ArrayList<Post>();
				if (!TextUtils.isEmpty(content)) {
					dayBoutiquePosts = JsonSuccessParse.getEssencePost(content);
					sendSuccessMsg(handler, Constant.GET_MY_POST, dayBoutiquePosts);
				}
			}
		});
	}

	/**
	 * Posts the post id to the delete endpoint. On success it echoes index under
	 * Constant.DELETE_MY_POST so the caller can remove that row from its list.
	 */
	@Override
	public void deleteMyPost(String id, final int index, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("post_id", id);
		Logger.d(TAG, AppConfig.API_DELETE_MY_POST + "?" + params);
		client.post(AppConfig.API_DELETE_MY_POST, params,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "删除帖子接口错误: " + content);
						sendErrorMsg(handler, content);
					}
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "删除帖子接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.DELETE_MY_POST, index);
						}
					}
				});
	}

	/**
	 * Fetches one page of the customer's fans. The list is parsed by JsonSuccessParse.getMyFans
	 * and sent under Constant.GET_MY_FANS.
	 */
	@Override
	public void getMyFans(String customer_id, int page, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("customer_id", customer_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_GET_MY_FANS + "?" + params);
		client.get(AppConfig.API_GET_MY_FANS, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "获取我的粉丝列表接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "获取我的粉丝列表接口成功: " + content);
				ArrayList<Fans> fans = new ArrayList<Fans>();
				if (!TextUtils.isEmpty(content)) {
					fans = JsonSuccessParse.getMyFans(content);
					sendSuccessMsg(handler, Constant.GET_MY_FANS, fans);
				}
			}
		});
	}

	/**
	 * Fetches one page of the accounts the customer follows. The result is also a list of Fans,
	 * parsed by JsonSuccessParse.getMyAttention and sent under Constant.GET_MY_ATTENTION.
	 */
	@Override
	public void getMyAttention(String customer_id, int page,final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("customer_id", customer_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_GET_MY_ATTENTION + "?" + params);
		client.get(AppConfig.API_GET_MY_ATTENTION, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "获取我的关注列表接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "获取我的关注列表接口成功: " + content);
				ArrayList<Fans> fans = new ArrayList<Fans>();
				if (!TextUtils.isEmpty(content)) {
					fans = JsonSuccessParse.getMyAttention(content);
					sendSuccessMsg(handler, Constant.GET_MY_ATTENTION, fans);
				}
			}
		});
	}

	/**
	 * Fetches the customer's photos as a list of strings, sent under Constant.GET_MY_PHOTO. Unlike
	 * the other list calls it sends no page or pagesize.
	 */
	@Override
	public void getMyPhoto(String customer_id, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("customer_id", customer_id);
		Logger.d(TAG, AppConfig.API_GET_MY_PHOTO + "?" + params);
		client.get(AppConfig.API_GET_MY_PHOTO, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "获取我的相册列表接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "获取我的相册列表接口成功: " + content);
				ArrayList<String> lists = new ArrayList<String>();
				if (!TextUtils.isEmpty(content)) {
					lists = JsonSuccessParse.getMyPhoto(content);
					sendSuccessMsg(handler, Constant.GET_MY_PHOTO, lists);
				}
			}
		});
	}

	/**
	 * Fetches one page of the customer's bookmarked posts. The list is parsed with getEssencePost
	 * and sent under Constant.GET_MY_COLLECTION_POST.
	 */
	@Override
	public void getMyCollectionPost(String customer_id, int page,
			final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("customer_id", customer_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_GET_MY_COLLECTION + "?" + params);
		client.get(AppConfig.API_GET_MY_COLLECTION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "获取我的收藏贴列表接口错误: " + content);
				sendErrorMsg(handler, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "获取我的收藏贴列表接口成功: " + content);
				ArrayList<Post> posts = new ArrayList<Post>();
				if (!TextUtils.isEmpty(content)) {
					posts = JsonSuccessParse.getEssencePost(content);
					sendSuccessMsg(handler, Constant.GET_MY_COLLECTION_POST, posts);
				}
			}
		});
	}

	/**
	 * Sends latitude and longitude as "lat" and "lng", passing the strings as given, with paging.
	 * The list parsed by getNearbyHuman is sent under Constant.GET_NEARBY_HUMAN.
	 */
	@Override
	public void getNearbyHuman(String latitude, String longitude, int page,
			final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("lat", latitude);
		params.put("lng", longitude);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_GET_NEARBY_HUMAN + "?" + params);
		client.get(AppConfig.API_GET_NEARBY_HUMAN, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "获取附近的人接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "获取附近的人接口成功: " + content);
				ArrayList<NearbyHuman> nearbyHumans = new ArrayList<NearbyHuman>();
				if (!TextUtils.isEmpty(content)) {
					nearbyHumans = JsonSuccessParse.getNearbyHuman(content);
					sendSuccessMsg(handler, Constant.GET_NEARBY_HUMAN, nearbyHumans);
				}
			}
		});
	}

	/**
	 * Narrows the nearby search using values read from nearbyHuman: position, user sex, pet sex,
	 * race, breed and distance. nearbyHuman must be non-null because every getter is called before
	 * sending.
	 */
	@Override
	public void screeningNearbyHuman(NearbyHuman nearbyHuman, int page,
			final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("lat", nearbyHuman.getLatitude());
		params.put("lng", nearbyHuman.getLongitude());
		params.put("sex", nearbyHuman.getSex());
		params.put("petSex", nearbyHuman.getPetSex());
		params.put("race", nearbyHuman.getRace());
		params.put("breed", nearbyHuman.getBreed());
		params.put("distance", nearbyHuman.getDistance());
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		// Logs and requests the same URL as getNearbyHuman. Only the added filter parameters and
		// the reply code SCREENING_NEARBY_HUMAN differ, so the handler can keep the two results
		// apart.
		Logger.d(TAG, AppConfig.API_GET_NEARBY_HUMAN + "?" + params);
		client.get(AppConfig.API_GET_NEARBY_HUMAN, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "筛选附近的人接口错误: " + content);
				sendErrorMsg(handler, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "筛选附近的人接口成功: " + content);
				ArrayList<NearbyHuman> nearbyHumans = new ArrayList<NearbyHuman>();
				if (!TextUtils.isEmpty(content)) {
					 nearbyHumans = JsonSuccessParse.getNearbyHuman(content);
					 sendSuccessMsg(handler, Constant.SCREENING_NEARBY_HUMAN, nearbyHumans);
				}
			}
		});
	}

	/**
	 * Posts the mobile number to request a verification code. Success sends a fixed notice under
	 * Constant.GET_CHECKCODE without reading the body.
	 */
	@Override
	public void getCheckCode(String mobile, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("mobile", mobile);
		Logger.d(TAG, AppConfig.API_GET_CHECKCODE + "?" + params);
		client.post(AppConfig.API_GET_CHECKCODE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "获取验证码接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "获取验证码接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.GET_CHECKCODE, "验证码发送成功,请注意查收!");
						}
					}
				});
	}

	/**
	 * Registers with mobile, password, the repeated password and the verification code. No check
	 * that password and compassword match is made here; both are sent as given, and success sends
	 * a fixed string under Constant.USER_REGISTER.
	 */
	@Override
	public void userRegister(String mobile, String password,
			String compassword, String code, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("compassword", compassword);
		params.put("code", code);
		// parameters carry the password and are not logged
		Logger.d(TAG, AppConfig.API_USER_REGISTER);
		client.post(AppConfig.API_USER_REGISTER, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "用户注册接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "用户注册接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.USER_REGISTER, "注册成功");
						}
					}
				});
	}

	/**
	 * Logs in with mobile and password. The body goes through the same JsonSuccessParse.userLogin
	 * parser as the type and uuid overload, but the reply uses Constant.USER_LOGIN.
	 */
	@Override
	public void userLogin(String mobile, String password,
			final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("mobile", mobile);
		params.put("password", password);
		// parameters carry the password and are not logged
		Logger.d(TAG, AppConfig.API_USER_LOGIN);
		client.post(AppConfig.API_USER_LOGIN, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "登录接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "登录接口成功: " + content);
						UserInfo userInfo = new UserInfo();
						if (!TextUtils.isEmpty(content)) {
							userInfo = JsonSuccessParse.userLogin(content);
							sendSuccessMsg(handler, Constant.USER_LOGIN, userInfo);
						}
					}
				});
	}

	/**
	 * Posts mobile and code for verification. Success sends a fixed string under
	 * Constant.CHECK_CODE, and a rejected code reaches the handler only through onFailure.
	 */
	@Override
	public void checkCode(String mobile, final String code,
			final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("mobile", mobile);
		params.put("code", code);
		Logger.d(TAG, AppConfig.API_CHECK_CODE + "?" + params);
		client.post(AppConfig.API_CHECK_CODE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "验证验证码接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "验证验证码接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.CHECK_CODE, "验证验证码成功");
						}
					}
				});
	}

	/**
	 * Sets a new password for the mobile number, sending both copies as given. Success sends a
	 * fixed confirmation under Constant.RETRIEVE_PASSWORD.
	 */
	@Override
	public void retrievePassword(String mobile, String password,
			String compassword, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("compassword", compassword);
		// parameters carry the password and are not logged
		Logger.d(TAG, AppConfig.API_RETRIEVE_PASSWORD);
		client.post(AppConfig.API_RETRIEVE_PASSWORD, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "找回密码接口错误: " + content);
				sendErrorMsg(handler, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "找回密码接口成功: " + content);
				if (!TextUtils.isEmpty(content)) {
					sendSuccessMsg(handler, Constant.RETRIEVE_PASSWORD, "修改密码成功");
				}
			}
		});
	}

	/**
	 * Fetches the roll posts as a single page: page is fixed at "1" with pageSize rows. The list
	 * parsed by JsonSuccessParse.getRollPost is sent under Constant.ROLL_POST.
	 */
	@Override
	public void getRollPost(final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("page", "1");
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_ROLL_POST + "?" + params);
		client.get(AppConfig.API_ROLL_POST, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "滚动帖子列表接口错误: " + content);
				sendErrorMsg(handler, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "滚动帖子列表接口成功: " + content);
				ArrayList<RollPost> rollPosts = new ArrayList<RollPost>();
				if (!TextUtils.isEmpty(content)) {
					rollPosts = JsonSuccessParse.getRollPost(content);
					sendSuccessMsg(handler, Constant.ROLL_POST, rollPosts);
				}

			}
		});
	}

	/**
	 * Searches by title against the API_KNOWLEDGE_CLASSROOM endpoint with paging. The posts are
	 * parsed with getEssencePost and sent under Constant.KNOWLEDGE_CLASSROOM, not a
	 * search-specific code.
	 */
	@Override
	public void getSearchPost(String title, int page, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("title", title);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		Logger.d(TAG, AppConfig.API_KNOWLEDGE_CLASSROOM + "?" + params);
		client.get(AppConfig.API_KNOWLEDGE_CLASSROOM, params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.d(TAG, "获取宠物知识接口错误: " + content);
				sendErrorMsg(handler, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.d(TAG, "获取宠物知识接口成功: " + content);
				ArrayList<Post> dayBoutiquePosts = new ArrayList<Post>();
				if (!TextUtils.isEmpty(content)) {
					dayBoutiquePosts = JsonSuccessParse.getEssencePost(content);
					sendSuccessMsg(handler, Constant.KNOWLEDGE_CLASSROOM, dayBoutiquePosts);
				}
			}
		});
		
	}

	/**
	 * Posts customer_id to the sign-in endpoint named API_SING_IN. Success sends a fixed string
	 * under Constant.SIGN_IN.
	 */
	@Override
	public void scoreSignIn(String customer_id, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("customer_id", customer_id);
		Logger.d(TAG, AppConfig.API_SING_IN + "?" + params);
		client.post(AppConfig.API_SING_IN, params,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "签到送会员积分接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "签到送会员积分接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.SIGN_IN, "签到成功");
						}
					}
				});
		
	}

	/**
	 * Posts customer_id and the caller's type string to the share endpoint. Success sends a fixed
	 * string under Constant.SHARE.
	 */
	@Override
	public void scoreShare(String customer_id, String type, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		params.put("customer_id", customer_id);
		params.put("type", type);
		Logger.d(TAG, AppConfig.API_SHARE + "?" + params);
		client.post(AppConfig.API_SHARE, params,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "分享送会员积分接口错误: " + content);
						sendErrorMsg(handler, content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "分享送会员积分接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.SHARE, "分享送分成功");
						}
					}
				});
		
	}
	/**
	 * Uploads a background image as the multipart field "backdropFile". A missing file aborts
	 * before sending, and success sends a fixed string under Constant.UPLOAD_BG_IMG.
	 */
	@Override
	public void uploadBgImg(File backdropFile, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();	
		// 100000 ms is 100 seconds, ten times the 10 * 1000 used by every other method here, which
		// gives this upload longer before it fails.
		client.setTimeout(100000);
		RequestParams params = new RequestParams();
		params.put("key", AppConfig.KEY);
		params.put("sign", Utils.setMD5(AppConfig.SECRET + AppConfig.KEY));
		
		try {
			params.put("backdropFile", backdropFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.d(TAG, "上传文件时异常");
			sendErrorMsg(handler, ErrorJosn("上传文件时异常"));
			return;
		}
		Logger.d(TAG, AppConfig.API_UPLOAD_BG_IMG + "?" + params);
		client.post(AppConfig.API_UPLOAD_BG_IMG, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logger.d(TAG, "上传背景图片接口错误: " + content);
						sendErrorMsg(handler, content);
					}
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d(TAG, "上传背景图片接口成功: " + content);
						if (!TextUtils.isEmpty(content)) {
							sendSuccessMsg(handler, Constant.UPLOAD_BG_IMG, "背景图片上传成功");
						}
					}
				});
		
	}

}
