/*
 * Converts JSON response strings into the app's model objects: auth credentials, users and their
 * pets, moderators, version info, posts, comments, fans, photos, nearby users and rolling posts.
 * Each static method parses the string into an org.json JSONObject, copies every key that is
 * present into the matching setter of a freshly built model, and returns it. The methods share no
 * state and need no call order, except that getAuth writes the key and secret into the
 * PetPlanetApplication singleton. On unparseable input, getVersionUpdate, getEssencePost,
 * getComment and getPostDetail return null. The remaining methods return their empty default
 * result (an empty object, an empty list or -1), which is easy to mistake for a valid "no data"
 * response. getComment calls itself to parse nested reply arrays.
 */
package com.ralsadex.xiaohuaidan.data.impl;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.model.ApplicationVersion;
import com.ralsadex.xiaohuaidan.model.Comment;
import com.ralsadex.xiaohuaidan.model.Fans;
import com.ralsadex.xiaohuaidan.model.Moderators;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.PraiseCustomer;
import com.ralsadex.xiaohuaidan.model.RollPost;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSuccessParse {
	/**
	 * Log tag passed to Logger.d by getEssencePost and getComment; it is the simple class name.
	 */
	private static final String tag = JsonSuccessParse.class.getSimpleName();

	/**
	 * 说明：获取认证信息
	 * 
	 * @param content
	 */
	public static void getAuth(String content) {
		// Credentials are written straight into the application singleton rather than returned, so
		// callers read them back through PetPlanetApplication. A missing "key" or "secret" leaves
		// the value stored earlier unchanged, and unparseable content changes nothing.
		JSONObject demoJson;
		try {
			demoJson = new JSONObject(content);
			if (demoJson != null) {
				// has() is checked first because optString returns "" for an absent key, which
				// would otherwise overwrite a stored key with an empty string.
				if (demoJson.has("key"))
					PetPlanetApplication.getInstance().setKey(
							demoJson.optString("key"));
				if (demoJson.has("secret"))
					PetPlanetApplication.getInstance().setSecret(
							demoJson.optString("secret"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 说明：用户登录和注册
	 * 
	 * @param content
	 */
	public static UserInfo userLogin(String content) {
		JSONObject demoJson;
		// The UserInfo is created before parsing, so a string that cannot be parsed still yields a
		// non-null but empty UserInfo instead of null.
		UserInfo userInfo = new UserInfo();
		try {
			demoJson = new JSONObject(content);
			if (demoJson != null) {
				if (demoJson.has("id"))
					userInfo.setId(demoJson.optString("id"));
				if (demoJson.has("name"))
					userInfo.setName(demoJson.optString("name"));
				if (demoJson.has("username"))
					userInfo.setUsername(demoJson.optString("username"));
				// "sex" is read as a string and converted with Integer.parseInt, so "2" becomes 2.
				// A value that is not a decimal integer throws NumberFormatException, which the
				// JSONException handler below does not catch.
				if (demoJson.has("sex"))
					userInfo.setSex(Integer.parseInt(demoJson.optString("sex")));
				if (demoJson.has("regionName"))
					userInfo.setRegionName(demoJson.optString("regionName"));
				// The login response names the avatar "portraitUrl", while getUserInfo reads the
				// same head field from "portrait".
				if (demoJson.has("portraitUrl"))
					userInfo.setHead(demoJson.optString("portraitUrl"));
				if (demoJson.has("backdropUrl"))
					userInfo.setBackdropUrl(demoJson.optString("backdropUrl"));
				// The server key is literally "new"; its string value is stored unconverted in
				// isNewUser.
				if (demoJson.has("new"))
					userInfo.setIsNewUser(demoJson.optString("new"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 说明：获取版主列表
	 * 
	 * @param content
	 */
	public static ArrayList<Moderators> getModerators(String content) {
		JSONObject demoJson;
		// The result is always a list. It stays empty when the content cannot be parsed or has no
		// "moderators" array, so callers cannot tell those two cases apart.
		ArrayList<Moderators> moderators = new ArrayList<Moderators>();
		try {
			demoJson = new JSONObject(content);
			if (demoJson != null) {
				if (demoJson.has("moderators")) {
					JSONArray jsonObjList = demoJson.getJSONArray("moderators");
					// The list has one Moderators per array element, in array order, even if the
					// element lacks every expected key.
					int length = jsonObjList.length();

					for (int i = 0; i < length; i++) {
						Moderators moderator = new Moderators();
						JSONObject jsonObj = jsonObjList.getJSONObject(i);

						if (jsonObj != null) {
							if (jsonObj.has("id"))
								moderator.setId(jsonObj.optString("id"));
							if (jsonObj.has("name"))
								moderator.setName(jsonObj.optString("name"));
							// A fixed suffix is appended to the count for display, so "num": "12"
							// is stored as "12在线". The suffix is added only when "num" is present.
							if (jsonObj.has("num"))
								moderator.setNum(jsonObj.optString("num")+"在线");
						}
						moderators.add(moderator);
					}
					return moderators;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return moderators;
	}

	/**
	 * 说明：获取用户信息
	 * 
	 * @param content
	 */
	public static UserInfo getUserInfo(String content) {
		JSONObject demoJson;
		// Keys differ from userLogin ("portrait", "backdrop", "region" instead of "portraitUrl",
		// "backdropUrl", "regionName"), so the two responses cannot share one parser.
		UserInfo userInfo = new UserInfo();
		try {
			demoJson = new JSONObject(content);
			if (demoJson != null) {
				if (demoJson.has("id"))
					userInfo.setId(demoJson.optString("id"));
				if (demoJson.has("name"))
					userInfo.setName(demoJson.optString("name"));
				if (demoJson.has("portrait"))
					userInfo.setHead(demoJson.optString("portrait"));
				if (demoJson.has("backdrop"))
					userInfo.setBackdropUrl(demoJson.optString("backdrop"));
				if (demoJson.has("sex"))
					userInfo.setSex(Integer.parseInt(demoJson.optString("sex")));
				if (demoJson.has("region"))
					userInfo.setRegionName(demoJson.optString("region"));
				if (demoJson.has("banned"))
					userInfo.setBanned(demoJson.optString("banned"));
				if (demoJson.has("praiseNum"))
					userInfo.setPraiseNum(demoJson.optString("praiseNum"));
				if (demoJson.has("postNum"))
					userInfo.setPostNum(demoJson.optString("postNum"));
				if (demoJson.has("photoNum"))
					userInfo.setPhotoNum(demoJson.optString("photoNum"));
				if (demoJson.has("collectNum"))
					userInfo.setCollectNum(demoJson.optString("collectNum"));
				if (demoJson.has("fans"))
					userInfo.setFans(demoJson.optString("fans"));
				// The server flag "isFans" is stored in the attention field of UserInfo.
				if (demoJson.has("isFans"))
					userInfo.setIsAttention(demoJson.optString("isFans"));
				if (demoJson.has("focus"))
					userInfo.setFocus(demoJson.optString("focus"));
				if (demoJson.has("level"))
					userInfo.setLevel(demoJson.optString("level"));
				if (demoJson.has("integral"))
					userInfo.setIntegral(demoJson.optString("integral"));
				if (demoJson.has("is_sign"))
					userInfo.setIsSign(demoJson.optString("is_sign"));
				// The pets array is optional. When it is absent the method falls through to the
				// final return with the same userInfo, so both paths return the same object.
				if (demoJson.has("pets")) {

					ArrayList<PetInfo> petInfos = new ArrayList<PetInfo>();
					JSONArray jsonObjList = demoJson.getJSONArray("pets");
					int length = jsonObjList.length();

					for (int i = 0; i < length; i++) {
						PetInfo petInfo = new PetInfo();
						// getJSONObject throws JSONException if an element is not an object. That
						// abandons the loop, and the method returns the userInfo filled so far
						// without any pets list.
						JSONObject jsonObj = jsonObjList.getJSONObject(i);
						if (jsonObj != null) {
							if (jsonObj.has("name"))
								petInfo.setName(jsonObj.optString("name"));
							if (jsonObj.has("portrait"))
								petInfo.setHead(jsonObj.optString("portrait"));
							if (jsonObj.has("sex"))
								petInfo.setSex(Integer.parseInt(jsonObj
										.optString("sex")));
							if (jsonObj.has("breed"))
								petInfo.setClan(jsonObj.optString("breed"));
							if (jsonObj.has("birthday"))
								petInfo.setBirthday(jsonObj
										.optString("birthday"));
							if (jsonObj.has("race"))
								petInfo.setTribe(jsonObj.optString("race"));
							if (jsonObj.has("id"))
								petInfo.setPetId(jsonObj.optString("id"));
						}
						petInfos.add(petInfo);
					}
					userInfo.setPetInfos(petInfos);
					return userInfo;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 说明：检查更新
	 * 
	 * @param content
	 */
	public static ApplicationVersion getVersionUpdate(String content) {
		JSONObject rootObj;
		// On a JSONException this method returns null, not the empty response. A body without a
		// "version" object returns an empty ApplicationVersion, so callers must handle both.
		ApplicationVersion response = new ApplicationVersion();
		try {
			rootObj = new JSONObject(content);
			if (rootObj != null) {
				if (rootObj.has("version")) {
					// The version details sit in a nested object, for example {"version": {"v":
					// ..., "url": ..., "code": ..., "message": ...}}. getJSONObject throws, and
					// the method returns null, if "version" is not an object.
					JSONObject jsonObj = rootObj.getJSONObject("version");
					if (jsonObj != null) {
						if (jsonObj.has("v"))
							response.setVersion(jsonObj.optString("v"));
						if (jsonObj.has("url"))
							response.setUrl(jsonObj.optString("url"));
						if (jsonObj.has("code"))
							response.setCode(jsonObj.optString("code"));
						if (jsonObj.has("message"))
							response.setMsg(jsonObj.optString("message"));
					}
					return response;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return response;
	}

	/**
	 * 说明：首页精品帖子
	 * 
	 * @param content
	 */
	public static ArrayList<Post> getEssencePost(String content) {
		JSONObject rootObj;
		// The same array variable is reused for "praiseCustomer" and then "postPics" within each
		// post; the two uses never overlap.
		JSONArray urlListObj;
		ArrayList<Post> dayBoutiquePosts = new ArrayList<Post>();
		try {
			rootObj = new JSONObject(content);
			if (rootObj != null) {
				if (rootObj.has("post")) {
					// Each element of "post" becomes one Post in array order. A JSONException
					// anywhere, such as a non-object element, discards the whole list and returns
					// null.
					JSONArray jsonObjList = rootObj.getJSONArray("post");
					int length = jsonObjList.length();
					for (int i = 0; i < length; i++) {
						Post dayBoutiquePost = new Post();
						JSONObject jsonObj = jsonObjList.getJSONObject(i);
						if (jsonObj != null) {
							if (jsonObj.has("id"))
								dayBoutiquePost.setPostId(jsonObj
										.optString("id"));
							if (jsonObj.has("customer_id"))
								dayBoutiquePost.setCustomerId(jsonObj
										.optString("customer_id"));
							if (jsonObj.has("moderators_id"))
								dayBoutiquePost.setModeratorsId(jsonObj
										.optString("moderators_id"));
							if (jsonObj.has("moderatorsName"))
								dayBoutiquePost.setModeratorsName(jsonObj
										.optString("moderatorsName"));
							if (jsonObj.has("customerName"))
								dayBoutiquePost.setCustomerName(jsonObj
										.optString("customerName"));
							if (jsonObj.has("customerPortrait"))
								dayBoutiquePost.setCustomerPortrait(jsonObj
										.optString("customerPortrait"));
							if (jsonObj.has("customerRegion"))
								dayBoutiquePost.setCustomerRegion(jsonObj
										.optString("customerRegion")); 
							if (jsonObj.has("praiseCustomer")) {
								// Each praising user becomes a PraiseCustomer holding the id and
								// portrait. The praiseCustomers list is set only when the key
								// exists, so a post without it keeps the Post's default value.
								urlListObj = jsonObj.getJSONArray("praiseCustomer");
								if (urlListObj != null) {
				 					ArrayList<PraiseCustomer> praiseCustomers = new ArrayList<PraiseCustomer>();
									int lens = urlListObj.length();
									for (int j = 0; j < lens; j++) {
										PraiseCustomer praiseCustomer = new PraiseCustomer();
										JSONObject jsonObjUrl = urlListObj.getJSONObject(j);
										if (jsonObjUrl.has("customer_id"))
											praiseCustomer.setId(jsonObjUrl.optString("customer_id"));;
										if (jsonObjUrl.has("customerPortrait"))
											praiseCustomer.setUrl(jsonObjUrl.optString("customerPortrait"));;	
										praiseCustomers.add(praiseCustomer);
									}
									dayBoutiquePost.setPraiseCustomers(praiseCustomers);
								}
							}
							if (jsonObj.has("isPraise"))
								dayBoutiquePost.setIsPraise(jsonObj.optString("isPraise"));
							if (jsonObj.has("isCollect"))
								dayBoutiquePost.setIsCollection(jsonObj.optString("isCollect"));
							if (jsonObj.has("isFans"))
								dayBoutiquePost.setIsAttention(jsonObj.optString("isFans"));
							if (jsonObj.has("petPortrait"))
								dayBoutiquePost.setPetPortrait(jsonObj.optString("petPortrait"));
							if (jsonObj.has("petName"))
								dayBoutiquePost.setPetName(jsonObj.optString("petName"));
							if (jsonObj.has("petAge"))
								dayBoutiquePost.setPetAge(jsonObj.optString("petAge"));
							if (jsonObj.has("petSex"))
								dayBoutiquePost.setPetSex(jsonObj.optString("petSex"));
							if (jsonObj.has("petBreed"))
								dayBoutiquePost.setPetBreed(jsonObj.optString("petBreed"));
							if (jsonObj.has("petRace"))
								dayBoutiquePost.setPetRace(jsonObj.optString("petRace"));
							if (jsonObj.has("title"))
								dayBoutiquePost.setTitle(jsonObj.optString("title"));
							if (jsonObj.has("content"))
								dayBoutiquePost.setContent(jsonObj.optString("content"));
							if (jsonObj.has("praiseNum"))
								dayBoutiquePost.setPraiseNum(jsonObj.optString("praiseNum"));
							if (jsonObj.has("collectNum"))
								dayBoutiquePost.setCollectNum(jsonObj.optString("collectNum"));
							if (jsonObj.has("click_rate"))
								dayBoutiquePost.setClickRate(jsonObj.optString("click_rate"));
							if (jsonObj.has("postPics")) {
								// Each picture is an object. Two parallel lists are built so that
								// index j in postPics and originalUrl refers to the same picture,
								// and a missing "url" or "original_url" adds "" to keep the
								// indexes aligned.
								urlListObj = jsonObj.getJSONArray("postPics");
								if (urlListObj != null) {
									ArrayList<String> lists = new ArrayList<String>();
									ArrayList<String> originals = new ArrayList<String>();
									int lens = urlListObj.length();
				
									for (int j = 0; j < lens; j++) {
										lists.add(urlListObj.getJSONObject(j)
												.optString("url"));
										originals.add(urlListObj.getJSONObject(j)
												.optString("original_url"));
									}
									dayBoutiquePost.setPostPics(lists);
									dayBoutiquePost.setOriginalUrl(originals);
								}
							}
							if(jsonObj.has("timeDiff")){
								// The elapsed-time object is flattened into "day-hour-min". For
								// example, {"day": 1, "hour": 3, "min": 20} becomes "1-3-20". A
								// missing part yields "", so {"hour": 3, "min": 20} becomes
								// "-3-20".
								JSONObject timeDiffObj = jsonObj.getJSONObject("timeDiff");
								StringBuffer sb = new StringBuffer();
								if(timeDiffObj!=null){
									sb.append(timeDiffObj.optString("day")+"-");
									sb.append(timeDiffObj.optString("hour")+"-");
									sb.append(timeDiffObj.optString("min"));
									dayBoutiquePost.setTimeDiff(sb.toString());									
								}
							}
							if(jsonObj.has("create_time"))
								dayBoutiquePost.setCreateTime(jsonObj.optString("create_time"));
							if(jsonObj.has("total"))
								dayBoutiquePost.setTotal(jsonObj.optString("total"));							
						}
						dayBoutiquePosts.add(dayBoutiquePost);	
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// Logs the number of parsed posts; the count is 0 when the body has no "post" array.
		Logger.d(tag, "每日精选数量："+dayBoutiquePosts.size());
		return dayBoutiquePosts;
	}

	/**
	 * 说明：获取评论（含子评论）
	 * 
	 * @param content
	 */
	public static ArrayList<Comment> getComment(String content) {
		JSONObject jsonObject;
		Logger.d(tag, "调用");
		ArrayList<Comment> comments = new ArrayList<Comment>();
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null) {
				// The top level may hold either "comments" (the first call from outside) or
				// "child" (the recursive call below). "comments" wins when both are present.
				// Without either key, an empty list is returned.
				if ((jsonObject.has("comments"))||(jsonObject.has("child"))) {
					JSONArray jsonObjList = null;
					if(jsonObject.has("comments")){
						Logger.d(tag, "comments");
						jsonObjList = jsonObject.getJSONArray("comments");
					}else if(jsonObject.has("child")){
						Logger.d(tag, "child");
						jsonObjList = jsonObject.getJSONArray("child");
					}else{
						Logger.d(tag, "null");
						return null;
					}
					int length = jsonObjList.length();
					for (int i = 0; i < length; i++) {
						Comment comment = new Comment();
						JSONObject jsonObj = jsonObjList.getJSONObject(i);
						if (jsonObj != null) {
							if (jsonObj.has("id"))
								comment.setId(jsonObj.optString("id"));
							if (jsonObj.has("customerName"))
								comment.setCustomerName(jsonObj.optString("customerName"));
							if (jsonObj.has("customerComment"))
								comment.setCustomerComment(jsonObj.optString("customerComment"));
							if (jsonObj.has("customerPortrait"))
								comment.setCustomerPortrait(jsonObj.optString("customerPortrait"));
							if (jsonObj.has("petName"))
								comment.setPetName(jsonObj.optString("petName"));
							if (jsonObj.has("petAge"))
								comment.setPetAge(jsonObj.optString("petAge"));
							if (jsonObj.has("content"))
								comment.setContent(jsonObj.optString("content"));
							if (jsonObj.has("create_time"))
								comment.setCreate_time(jsonObj.optString("create_time"));
							
							if(jsonObj.has("timeDiff")){
								JSONObject timeDiffObj = jsonObj.getJSONObject("timeDiff");
								StringBuffer sb = new StringBuffer();
								if(timeDiffObj!=null){
									sb.append(timeDiffObj.optString("day")+"-");
									sb.append(timeDiffObj.optString("hour")+"-");
									sb.append(timeDiffObj.optString("min"));
									comment.setTimeDiff(sb.toString());									
								}
							}
							
							if(jsonObj.has("total"))
								comment.setTotal(jsonObj.optString("total"));
							
							if (jsonObj.has("pics")) {
								JSONArray urlListObj = jsonObj.getJSONArray("pics");
								if (urlListObj != null) {
				 					ArrayList<String> list = new ArrayList<String>();
									int lens = urlListObj.length();
									for (int j = 0; j < lens; j++) {
										// Unlike "postPics" in posts, comment pictures are an
										// array of plain URL strings, and each element is cast
										// directly to String.
										list.add((String)urlListObj.get(j));
									}
									comment.setPics(list);
								}
							}
							//child部分：子评论递归解析
							if (jsonObj.has("child")) {
								JSONArray urlListObj = jsonObj.getJSONArray("child");
								
										String content1 = "{\"child\": "+jsonObj.optString("child")+"}";
										Logger.d(tag,content1);
								int number = urlListObj.length();
								// Recursion happens only for a non-empty child array, so a comment
								// with "child": [] keeps the Comment's default comments value
								// instead of an empty list.
								if (number > 0){
									// If the nested call hits a JSONException it returns null, and
									// that null is stored as this comment's replies while the
									// outer parse continues.
									ArrayList<Comment> comments2 = getComment(content1);
									comment.setComments(comments2);
								}
							}
							
							

						}
						comments.add(comment);
					}
					return comments;
				}
			}
		} catch (JSONException e) {
			Logger.d(tag, "异常");
			e.printStackTrace();
			return null;
		}
		return comments;
	}

	/**
	 * 说明：获取帖子详情
	 * 
	 * @param content
	 */
	public static Post getPostDetail(String content) {
		JSONObject jsonObject;
		JSONArray urlListObj;
		// The single Post is created before parsing and returned even when the top-level key is
		// missing, so an empty Post means no post object and null means a parse failure.
		Post dayBoutiquePost = new Post();
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null) {
				// The detail object is read from the key "psot" exactly as written. A body keyed
				// any other way falls through and returns the empty Post.
				if (jsonObject.has("psot")) {
					JSONObject jsonObj = jsonObject.getJSONObject("psot");
					if (jsonObj != null) {
						if (jsonObj.has("id"))
							dayBoutiquePost.setPostId(jsonObj
									.optString("id"));
						if (jsonObj.has("customer_id"))
							dayBoutiquePost.setCustomerId(jsonObj
									.optString("customer_id"));
						if (jsonObj.has("moderators_id"))
							dayBoutiquePost.setModeratorsId(jsonObj
									.optString("moderators_id"));
						if (jsonObj.has("moderatorsName"))
							dayBoutiquePost.setModeratorsName(jsonObj
									.optString("moderatorsName"));
						if (jsonObj.has("customerName"))
							dayBoutiquePost.setCustomerName(jsonObj
									.optString("customerName"));
						if (jsonObj.has("customerPortrait"))
							dayBoutiquePost.setCustomerPortrait(jsonObj
									.optString("customerPortrait"));
						if (jsonObj.has("customerRegion"))
							dayBoutiquePost.setCustomerRegion(jsonObj
									.optString("customerRegion")); 
						// This follows the same field mapping as each element in getEssencePost,
						// so a change to the Post mapping needs to be made in both places.
						if (jsonObj.has("praiseCustomer")) {
							urlListObj = jsonObj.getJSONArray("praiseCustomer");
							if (urlListObj != null) {
			 					ArrayList<PraiseCustomer> praiseCustomers = new ArrayList<PraiseCustomer>();
								int lens = urlListObj.length();
								for (int j = 0; j < lens; j++) {
									PraiseCustomer praiseCustomer = new PraiseCustomer();
									JSONObject jsonObjUrl = urlListObj.getJSONObject(j);
									if (jsonObjUrl.has("customer_id"))
										praiseCustomer.setId(jsonObjUrl.optString("customer_id"));;
									if (jsonObjUrl.has("customerPortrait"))
										praiseCustomer.setUrl(jsonObjUrl.optString("customerPortrait"));;	
									praiseCustomers.add(praiseCustomer);
								}
								dayBoutiquePost.setPraiseCustomers(praiseCustomers);
							}
						}
						if (jsonObj.has("isPraise"))
							dayBoutiquePost.setIsPraise(jsonObj.optString("isPraise"));
						if (jsonObj.has("isCollect"))
							dayBoutiquePost.setIsCollection(jsonObj.optString("isCollect"));
						if (jsonObj.has("isFans"))
							dayBoutiquePost.setIsAttention(jsonObj.optString("isFans"));
						if (jsonObj.has("petPortrait"))
							dayBoutiquePost.setPetPortrait(jsonObj.optString("petPortrait"));
						if (jsonObj.has("petName"))
							dayBoutiquePost.setPetName(jsonObj.optString("petName"));
						if (jsonObj.has("petAge"))
							dayBoutiquePost.setPetAge(jsonObj.optString("petAge"));
						if (jsonObj.has("petSex"))
							dayBoutiquePost.setPetSex(jsonObj.optString("petSex"));
						if (jsonObj.has("petBreed"))
							dayBoutiquePost.setPetBreed(jsonObj.optString("petBreed"));
						if (jsonObj.has("petRace"))
							dayBoutiquePost.setPetRace(jsonObj.optString("petRace"));
						if (jsonObj.has("title"))
							dayBoutiquePost.setTitle(jsonObj.optString("title"));
						if (jsonObj.has("content"))
							dayBoutiquePost.setContent(jsonObj.optString("content"));
						if (jsonObj.has("praiseNum"))
							dayBoutiquePost.setPraiseNum(jsonObj.optString("praiseNum"));
						if (jsonObj.has("collectNum"))
							dayBoutiquePost.setCollectNum(jsonObj.optString("collectNum"));
						if (jsonObj.has("click_rate"))
							dayBoutiquePost.setClickRate(jsonObj.optString("click_rate"));
						// The detail response supplies its pictures under "pics" as objects with
						// "url" and "original_url", not under "postPics". They fill the same two
						// parallel lists as the list view.
						if (jsonObj.has("pics")) {
							urlListObj = jsonObj.getJSONArray("pics");
							if (urlListObj != null) {
								ArrayList<String> lists = new ArrayList<String>();
								ArrayList<String> originals = new ArrayList<String>();
								int lens = urlListObj.length();
			
								for (int j = 0; j < lens; j++) {
									lists.add(urlListObj.getJSONObject(j)
											.optString("url"));
									originals.add(urlListObj.getJSONObject(j)
											.optString("original_url"));
								}
								dayBoutiquePost.setPostPics(lists);
								dayBoutiquePost.setOriginalUrl(originals);
							}
						}
						// Same "day-hour-min" flattening as in the list view, e.g. day 0, hour 5,
						// min 7 becomes "0-5-7".
						if(jsonObj.has("timeDiff")){
							JSONObject timeDiffObj = jsonObj.getJSONObject("timeDiff");
							StringBuffer sb = new StringBuffer();
							if(timeDiffObj!=null){
								sb.append(timeDiffObj.optString("day")+"-");
								sb.append(timeDiffObj.optString("hour")+"-");
								sb.append(timeDiffObj.optString("min"));
								dayBoutiquePost.setTimeDiff(sb.toString());									
							}
						}
						if(jsonObj.has("create_time"))
							dayBoutiquePost.setCreateTime(jsonObj.optString("create_time"));
						if(jsonObj.has("total"))
							dayBoutiquePost.setTotal(jsonObj.optString("total"));							
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dayBoutiquePost;
	}

	/**
	 * 说明：上传图片
	 * 
	 * @param content
	 */
	public static int uploadPostPhoto(String content) {
		JSONObject jsonObject;
		// -1 is the result when the body has no "id" or cannot be parsed. Callers can treat any
		// negative value as a failed upload.
		int picture_id = -1;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null) {
				if (jsonObject.has("id")) {
					// The picture id arrives as a string and is converted, e.g. "345" becomes 345.
					// A non-numeric id throws NumberFormatException, which is not a JSONException.
					picture_id = Integer.parseInt(jsonObject.optString("id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picture_id;
	}

	/**
	 * 说明：获取粉丝列表
	 * 
	 * @param content
	 */
	public static ArrayList<Fans> getMyFans(String content) {
		JSONObject jsonObject;
		// The fan list comes from the "fans" array. Each entry's own id is "fansId", while
		// "customerId" identifies the user behind it.
		ArrayList<Fans> fansList = new ArrayList<Fans>();
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null) {
				if (jsonObject.has("fans")) {
					JSONArray jsonObjList = jsonObject.getJSONArray("fans");
					int length = jsonObjList.length();
					for (int i = 0; i < length; i++) {
						Fans fans = new Fans();
						JSONObject jsonObj = jsonObjList.getJSONObject(i);
						if (jsonObj != null) {
							if (jsonObj.has("fansId"))
								fans.setId(jsonObj.optString("fansId"));
							if (jsonObj.has("customerId"))
								fans.setCustomerId(jsonObj
										.optString("customerId"));
							if (jsonObj.has("name"))
								fans.setName(jsonObj.optString("name"));
							if (jsonObj.has("sex"))
								fans.setSex(jsonObj.optString("sex"));
							if (jsonObj.has("portraitUrl"))
								fans.setPortraitUrl(jsonObj
										.optString("portraitUrl"));
							// "isFans" is copied only in the fans list. getMyAttention parses the
							// same "fans" array but skips this key.
							if (jsonObj.has("isFans"))
								fans.setIsFans(jsonObj.optString("isFans"));
							if (jsonObj.has("regionName"))
								fans.setRegionName(jsonObj.optString("regionName"));
							if (jsonObj.has("create_time"))
							fans.setCreateTime(jsonObj.optString("create_time"));
							if (jsonObj.has("total"))
							fans.setTotal(jsonObj.optString("total"));
						}
						fansList.add(fans);
					}
					return fansList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fansList;
	}

	/**
	 * 说明：获取关注好友
	 * 
	 * @param content
	 */
	public static ArrayList<Fans> getMyAttention(String content) {
		JSONObject jsonObject;
		// The followed-users response also uses the "fans" array. Each entry's id comes from
		// "focusId" instead of "fansId", so both lists reuse the Fans model with a different
		// meaning for id.
		ArrayList<Fans> fansList = new ArrayList<Fans>();
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null) {
				if (jsonObject.has("fans")) {
					JSONArray jsonObjList = jsonObject.getJSONArray("fans");
					int length = jsonObjList.length();
					for (int i = 0; i < length; i++) {
						Fans fans = new Fans();
						JSONObject jsonObj = jsonObjList.getJSONObject(i);
						if (jsonObj != null) {
							if (jsonObj.has("focusId"))
								fans.setId(jsonObj.optString("focusId"));
							if (jsonObj.has("customerId"))
								fans.setCustomerId(jsonObj
										.optString("customerId"));
							if (jsonObj.has("name"))
								fans.setName(jsonObj.optString("name"));
							if (jsonObj.has("sex"))
								fans.setSex(jsonObj.optString("sex"));
							if (jsonObj.has("portraitUrl"))
								fans.setPortraitUrl(jsonObj
										.optString("portraitUrl"));
							if (jsonObj.has("regionName"))
								fans.setRegionName(jsonObj.optString("regionName"));
							if (jsonObj.has("create_time"))
							fans.setCreateTime(jsonObj.optString("create_time"));
							if (jsonObj.has("total"))
							fans.setTotal(jsonObj.optString("total"));
						}
						fansList.add(fans);
					}
					return fansList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fansList;
	}

	/**
	 * 说明：获取相册内容
	 * 
	 * @param content
	 */
	public static ArrayList<String> getMyPhoto(String content) {
		JSONObject jsonObject;
		// Returns bare URL strings rather than models.
		ArrayList<String> lists = new ArrayList<String>();
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null) {
				if (jsonObject.has("myPhoto")) {
					JSONArray jsonObjList = jsonObject.getJSONArray("myPhoto");
					int length = jsonObjList.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = jsonObjList.getJSONObject(i);

						if (jsonObj != null) {
							// Photos without "portraitUrl" are skipped instead of added as empty
							// entries, so the list can be shorter than the "myPhoto" array.
							if (jsonObj.has("portraitUrl"))
								lists.add(jsonObj.optString("portraitUrl"));
						}
					}
					return lists;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

	/**
	 * 说明：获取附近的人
	 * 
	 * @param content
	 */
	public static ArrayList<NearbyHuman> getNearbyHuman(String content) {
		JSONObject jsonObject;
		// Nearby users come from the "lbs" array; each element becomes one NearbyHuman in array
		// order.
		ArrayList<NearbyHuman> nearbyHumans = new ArrayList<NearbyHuman>();
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null) {
				if (jsonObject.has("lbs")) {
					JSONArray jsonObjList = jsonObject.getJSONArray("lbs");
					int length = jsonObjList.length();
					for (int i = 0; i < length; i++) {
						NearbyHuman nearbyHuman = new NearbyHuman();
						JSONObject jsonObj = jsonObjList.getJSONObject(i);
						if (jsonObj != null) {
							if (jsonObj.has("id"))
								nearbyHuman.setId(jsonObj.optString("id"));
							if (jsonObj.has("customerName"))
								nearbyHuman.setCustomerName(jsonObj
										.optString("customerName"));
							if (jsonObj.has("customer_id"))
								nearbyHuman.setCustomerId(jsonObj
										.optString("customer_id"));
							if (jsonObj.has("sex"))
								nearbyHuman.setSex(jsonObj.optString("sex"));
							if (jsonObj.has("regionName"))
								nearbyHuman.setRegionName(jsonObj
										.optString("regionName"));
							if (jsonObj.has("portraitUrl"))
								nearbyHuman.setPortraitUrl(jsonObj
										.optString("portraitUrl"));
							if (jsonObj.has("petAge"))
								nearbyHuman.setPetAge(jsonObj
										.optString("petAge"));
							if (jsonObj.has("petSex"))
								nearbyHuman.setPetSex(jsonObj
										.optString("petSex"));
							if (jsonObj.has("petName"))
								nearbyHuman.setPetName(jsonObj
										.optString("petName"));
							if (jsonObj.has("race"))
								nearbyHuman.setRace(jsonObj
										.optString("race"));
							if (jsonObj.has("breed"))
								nearbyHuman.setBreed(jsonObj
										.optString("breed"));
							if (jsonObj.has("petPortraitUrl"))
								nearbyHuman.setPetPortraitUrl(jsonObj
										.optString("petPortraitUrl"));
							// Latitude and longitude are kept as the strings the server sent; no
							// numeric conversion happens here.
							if (jsonObj.has("lat"))
								nearbyHuman.setLatitude(jsonObj
										.optString("lat"));
							if (jsonObj.has("lng"))
								nearbyHuman.setLongitude(jsonObj
										.optString("lng"));
							if (jsonObj.has("create_time"))
								nearbyHuman.setCreate_time(jsonObj.optString("create_time"));
							if (jsonObj.has("total"))
								nearbyHuman.setTotal(jsonObj.optString("total"));
							// The province, city and district keys are optional, and each is
							// copied only when present.
							if (jsonObj.has("province"))
							nearbyHuman.setProvince(jsonObj.optString("province"));
						if (jsonObj.has("city"))
							nearbyHuman.setCity(jsonObj.optString("city"));
						if (jsonObj.has("district"))
							nearbyHuman.setDistrict(jsonObj.optString("district"));
						}
						nearbyHumans.add(nearbyHuman);
					}
					return nearbyHumans;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nearbyHumans;
	}

	/**
	 * 说明：获取滚动活动信息
	 * 
	 * @param content
	 */
	public static ArrayList<RollPost> getRollPost(String content) {
		JSONObject jsonObject;
		// Rolling posts share the "post" array key with getEssencePost but use the lighter
		// RollPost model, so the caller picks the parser by endpoint, not by key.
		ArrayList<RollPost> rollPosts = new ArrayList<RollPost>();
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null) {
				if (jsonObject.has("post")) {
					JSONArray jsonObjList = jsonObject.getJSONArray("post");
					int length = jsonObjList.length();
					for (int i = 0; i < length; i++) {
						RollPost rollPost = new RollPost();
						JSONObject jsonObj = jsonObjList.getJSONObject(i);
						if (jsonObj != null) {
							if (jsonObj != null) {
								if (jsonObj.has("id"))
									rollPost.setId(jsonObj.optString("id"));
								if (jsonObj.has("title"))
									rollPost.setTitle(jsonObj
											.optString("title"));
								if (jsonObj.has("content"))
									rollPost.setContent(jsonObj
											.optString("content"));
								// The server key "uri" fills the post URL, and "picUrl" holds the
								// banner image.
								if (jsonObj.has("uri"))
									rollPost
											.setPostUrl(jsonObj.optString("uri"));
								if (jsonObj.has("picUrl"))
									rollPost.setPicUrl(jsonObj
											.optString("picUrl"));
								if (jsonObj.has("total"))
									rollPost.setTotal(jsonObj
											.optString("total"));
							}
							// A RollPost is added only after its element is read as an object, so
							// the list holds exactly one entry per array element. Any non-object
							// element throws first and leaves the list empty.
							rollPosts.add(rollPost);
						}
					}
					return rollPosts;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rollPosts;
	}
}
