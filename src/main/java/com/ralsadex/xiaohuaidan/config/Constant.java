/*
 * Collects shared constants: image folder names, names of key-value stores, score type strings,
 * and integer codes that label each kind of request or outcome. The integer codes are distinct and
 * together take every value from 1 through 47. A new code therefore needs an unused value, such as
 * 48, to stay distinguishable from the others.
 */
package com.ralsadex.xiaohuaidan.config;

public class Constant {
	public static final String IMG_PATH_ROOT = "com.pet/";			//保存图片的文件夹
	public static final String IMG_PATH_FILE = "files/";			//保存图片的文件夹
	/**
	 * Joined at compile time, the root and file parts give com.pet/files/. Each part keeps its
	 * trailing slash so the join forms a path.
	 */
	public static final String IMG_PATH = IMG_PATH_ROOT + IMG_PATH_FILE;				//保存图片的文件夹
																	
	public static final String SHAREDPREFERENCES_NAME = "first_pref";	//首次启动的存储名
	public static final String SHAREDPREFERENCES_LOGIN="login_pref";	//登录的存储名
	public static final String SHAREDPREFERENCES_SIGN_IN="sign_in";	//签到的存储名
	public static final String SHAREDPREFERENCES_REGISTER="register_pref";	//注册的存储名
	public static final String SHAREDPREFERENCES_FEEDBACK="feedback_pref";	//反馈的存储名
	public static final String SCORE_SHARE="shar";	//分享积分类型
	public static final String SCORE_PERFECT="perfect";	//完善动物
	                                      
	/**
	 * ERROR and SUCCESS take 2 and 1, values that none of the request codes below use, so an
	 * outcome code never equals a request code.
	 */
	public static final int ERROR = 2;						
	public static final int SUCCESS = 1;
	
	public static final int LOGIN = 3;								//登陆
	public static final int MODERATORS = 5;						//社团信息

	public static final int USERINFO = 4;							//获取用户信息
	public static final int UPLOAD_USER_INFO = 7;					//上传用户信息
	public static final int UPLOAD_HEAD= 6;						//上传用户头像
	public static final int UPLOAD_PET_INFO = 8;					//上传宠物信息
	public static final int ALTER_PET_INFO = 13;					//更改宠物信息
	public static final int DELETE_PET_INFO = 14;					//删除宠物
	public static final int UPLOAD_BG_IMG = 47;					//更改个人背景
	
	/**
	 * GET_USER_INFO (9) and USERINFO (4) are separate codes despite names with the same meaning,
	 * and a value compared against one will not match the other.
	 */
	public static final int GET_USER_INFO = 9;					
	public static final int LOCAL_PHOTO = 11;						//打开本地照片
	public static final int CAREMA_PHOTO = 10;						//打开相机拍照

	public static final int HEAD = 12;								//宠物头像
	
	public static final int VERSION_UPDATE = 15;					//版本更新
	public static final int FEEDBACK = 16;							//反馈
	
	public static final int ESSENCE_POST = 17;						//帖子--取得精华
	public static final int MEDERATOR_POST =18;						//社团-帖子
	public static final int ADD_PRAISE = 19;						//点赞
	public static final int CANCEL_PRAISE = 20;					//取消点赞
	public static final int GET_COMMENT = 22;						//取得评论
	/**
	 * ADD_COMMENT is 21 while GET_COMMENT is 22. Similar swaps occur for USER_LOGIN/CHECK_CODE and
	 * ROLL_POST/KNOWLEDGE_CLASSROOM, so numeric order does not follow declaration order.
	 */
	public static final int ADD_COMMENT = 21;						//添加评论
	public static final int POST_PAGEVIEW = 23;					//浏览数
	public static final int ADD_COLLECTION = 24;					//收藏
	public static final int CANCEL_COLLECTION = 25;				//取消收藏
	public static final int ADD_ATTENTION = 26;					//关注
	public static final int CANCEL_ATTENTION = 27;					//取消关注
	
	public static final int UPLOAD_POST_PHOTO = 28;				//上传帖子图片
	public static final int UPLOAD_POST_INFO = 29;					//上传贴子
	public static final int GET_MY_POST = 30;						//获取我的贴子
	public static final int DELETE_MY_POST = 31;					//删除我的贴子
	public static final int GET_MY_FANS = 32;						//我的粉丝
	public static final int GET_MY_ATTENTION = 33;					//我的关注
	public static final int GET_MY_PHOTO = 34;						//我的相册
	public static final int GET_MY_COLLECTION_POST = 35;			//我的收藏
	
	public static final int GET_NEARBY_HUMAN = 36;					//查找附近动物主人
	public static final int SCREENING_NEARBY_HUMAN = 37;			//筛选附近动物主人
	public static final int GET_CHECKCODE = 38;					//获取重置密码验证码				
	public static final int USER_REGISTER = 39;					//用户注册
	public static final int CHECK_CODE = 41;						//检查注册验证码
	public static final int USER_LOGIN = 40;						//用户登录
	public static final int RETRIEVE_PASSWORD = 42;					//找回密码
	public static final int KNOWLEDGE_CLASSROOM = 44;				//知识课堂
	
	public static final int ROLL_POST = 43;							//滚动帖子
	public static final int SIGN_IN=45;								//签到（积分）
	public static final int SHARE = 46;								//分享
}
