/*
 * Holds the server endpoint strings and share link prefixes the app calls, each built at class
 * load by joining the API host, the version segment and a resource path. Loading the class also
 * asks PetPlanetApplication.getInstance() for the key and secret, so the first touch of any
 * AppConfig field runs those calls. Only the societies endpoint carries the public
 * key-and-signature query. Every other endpoint is a bare path, so callers must add their own
 * parameters.
 */
package com.ralsadex.xiaohuaidan.config;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.utils.Utils;

public class AppConfig {
	public static final String API_HOST = "http://api.service.example";
	public static final String API_VERSION ="/1.0/";
	/**
	 * Read once during class initialization. Static fields initialize top to bottom, so KEY and
	 * SECRET must stay above API_PUBLIC_PARAMS; moved below it, the query would be built from null
	 * values.
	 */
	public static String KEY = PetPlanetApplication.getInstance().getKey();
	public static String SECRET =PetPlanetApplication.getInstance().getSecret();
	/**
	 * The sign value is Utils.setMD5 applied to SECRET followed by KEY. It is computed only once,
	 * so assigning a new KEY or SECRET later changes neither this string nor API_MODERATORS, which
	 * captured it.
	 */
	public static String API_PUBLIC_PARAMS ="?key="+KEY+"&sign="+Utils.setMD5(SECRET+KEY);//公共请求参数：key 与签名
	
	/**
	 * Each share prefix ends in an open id or post parameter, so a caller appends the identifier
	 * directly. Unlike the endpoints, these prefixes are not final.
	 */
	public static String shareAddress = "http://www.service.example/post/view?id=";
	public static String SHARE_ADDRESS_TEST = "http://test.service.example/site/share?post=";
	public static String SHARE_ADDRESS = "http://api.service.example/site/share?post=";
	
	/**
	 * Built as the host, then the version segment, then the moderators path, then the key and sign
	 * query, all fixed into one string at load.
	 */
	public static final String API_MODERATORS = API_HOST + API_VERSION + "moderators"+API_PUBLIC_PARAMS; 			//社团
	public static final String API_GET_USER_INFO = API_HOST + API_VERSION + "customer/info";				//获取用户信息
	public static final String API_UPLOAD_USER_INFO = API_HOST +API_VERSION + "customerUpdate";				//更改用户信息
	public static final String API_UPLOAD_HEAD = API_HOST + API_VERSION+ "customer/portrait";	//更改用户头像
	public static final String API_UPLOAD_BG_IMG = API_HOST + API_VERSION + "customer/backdrop";	//更换用户背景
	public static final String API_UPLOAD_PET_INFO = API_HOST + API_VERSION + "pet";						//添加宠物
	public static final String API_ALTER_PET_INFO = API_HOST + API_VERSION + "pet/petUpdate";			//更改宠物详细信息
	public static final String API_DELETE_PET_INFO = API_HOST + API_VERSION + "petDelete";				//删除宠物
	public static final String API_VERSION_UPDATE = API_HOST + API_VERSION + "version";					//版本更新
	public static final String API_FEEDBACK = API_HOST + API_VERSION + "feedback";							//反馈
	public static final String API_ADD_PRAISE = API_HOST + API_VERSION + "praise";							//点赞
	public static final String API_CANCEL_PRAISE = API_HOST + API_VERSION + "dropPraise";				//取消点赞
	public static final String API_COMMENT = API_HOST + API_VERSION + "comment";								//评论
	public static final String API_POST_PAGEVIEW = API_HOST + API_VERSION+"post/view";					//浏览数
	public static final String API_ADD_COLLECTION = API_HOST + API_VERSION +"collect";						//收藏
	public static final String API_CANCEL_COLLECTION = API_HOST + API_VERSION +"dropCollect";		//取消收藏
	public static final String API_ADD_ATTENTION = API_HOST + API_VERSION +"fans";								//关注
	public static final String API_CANCEL_ATTENTION = API_HOST + API_VERSION +"fans/remove";		//取消关注
	public static final String API_UPLOAD_PHOTO = API_HOST + API_VERSION +"photo";				//上传帖子图片
	public static final String API_UPLOAD_INFO = API_HOST + API_VERSION +"post";							//上传帖子
	/**
	 * This string equals API_UPLOAD_INFO, just as API_GET_MY_FANS equals API_ADD_ATTENTION.
	 * Anything that tells those actions apart must do it outside this value.
	 */
	public static final String API_GET_MY_POST = API_HOST + API_VERSION +"post";							//获取我的贴子
	public static final String API_DELETE_MY_POST = API_HOST + API_VERSION +"post/deleteMyPost";	//删除我的贴子
	public static final String API_GET_MY_FANS = API_HOST + API_VERSION +"fans";							//我的粉丝
	public static final String API_GET_MY_ATTENTION = API_HOST + API_VERSION +"focus";				//我的关注
	public static final String API_GET_MY_COLLECTION = API_HOST + API_VERSION +"myCollect";		//我的收藏
	public static final String API_GET_MY_PHOTO = API_HOST + API_VERSION + "myPhoto";					//我的相册
	public static final String API_GET_NEARBY_HUMAN = API_HOST + API_VERSION + "lbs";					//查找附近动物主人
	public static final String API_GET_CHECKCODE = API_HOST + API_VERSION + "user/checkCode";			//忘记密码时获取验证码
	public static final String API_USER_REGISTER = API_HOST + API_VERSION + "user/create";					//用户注册
	public static final String API_CHECK_CODE = API_HOST + API_VERSION + "user/validationCode";	//注册时验证验证码
	public static final String API_USER_LOGIN = API_HOST + API_VERSION + "user/login";					//用户登录
	public static final String API_RETRIEVE_PASSWORD = API_HOST + API_VERSION + "user/update";		//找回密码
	/**
	 * This is a different path from API_USER_LOGIN above (customer/login here, user/login there)
	 * despite the matching comment, so the two cannot be swapped.
	 */
	public static final String API_LOGIN = API_HOST + API_VERSION + "customer/login";					//用户登录
	public static final String API_AUTH=API_HOST+API_VERSION+"auth";															//授权验证
	public static final String API_MEDERATOR_POST=API_HOST+API_VERSION+"mederatorPost";						//社团-帖子
	public static final String API_ESSENCE_POST=API_HOST+API_VERSION+"essencePost";			                    //精华帖/帖子--取得精华
	public static final String API_ROLL_POST=API_HOST+API_VERSION+"activity";			                   		//滚动帖子
	public static final String API_KNOWLEDGE_CLASSROOM  = API_HOST + API_VERSION +"searchPost";		//知识课堂
	public static final String API_SING_IN = API_HOST + API_VERSION +"customer/sign";			        //签到
	public static final String API_SHARE = API_HOST + API_VERSION +"customer/integral";			        //分享
}
