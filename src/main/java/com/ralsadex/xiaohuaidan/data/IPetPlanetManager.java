/*
 * Declares every network operation the app asks of its data layer, from account, profile and pet
 * management to posts, comments, praise, follows and points. No method returns a value. Each takes
 * an android.os.Handler as its last argument, which is the only channel the interface offers for
 * handing back a result. Listing methods take a page number for paging.
 */
package com.ralsadex.xiaohuaidan.data;

import android.os.Handler;

import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.model.PetInfo;

import java.io.File;
import java.util.ArrayList;

public interface IPetPlanetManager {
	void getMyFans(String id, int page, Handler handler);

	void getModeratorsInfo(Handler handler);								//获取社团列表

	void uploadHead(File file, Handler handler);							//上传头像

	/**
	 * This overloads the File version above, and the compiler picks between them by argument type.
	 * Passing a String hash therefore selects this form instead of uploading a file.
	 */
	void uploadHead(String hash, Handler handler);							//上传头像
	
	void uploadUserInfo(String sex, String name, int regionID, Handler handler);								//上传用户信息
	
	void getEssencePost(int regionId, Handler handler);						//精华帖/帖子--取得精华（最新动态）
	
	void getRollPost(Handler handler);										//滚动帖子（滚动最新动态）
	
	void getMederatorPost(String id, int page, Handler handler);			//社团帖子
	
	void uploadPetInfo(PetInfo pet, File file, Handler handler);			//发布宠物信息
	
	void alterPetInfo(PetInfo pet, File file, Handler handler); 			//更改宠物信息

	void deletePetInfo(String sn, Handler handler);							//删除宠物信息
	
	void getUserInfo(String customer, Handler handler);						//获取用户信息

	void versionUpdate(Handler handler);									//版本更新

	void submitFeedback(String remark, Handler handler);					//提交反馈
	
	void addPraise(String id, int type, Handler handler);					//添加点赞
	
	void cancelPraise(String id, int type, Handler handler);				//取消点赞
	
	void addComment(String id, String content,  String commid, String commname,Handler handler); //发表评论

	void addPostPageView(String id, Handler handler);						//浏览数
	
	void getComment(String id, int pageIdx, Handler handler);						//评论

	void addPostCollection(String id, Handler handler); 					//收藏

	void cancelPostCollection(String id, Handler handler); 					//取消收藏
	
	void addAttention(String id,int type, Handler handler); 					//关注
	
	void cancelAttention(String id, int type,Handler handler); 					//取消关注
	
	void uploadPostPhoto(File bitmap, Handler handler); 					//上传帖子图片
	
	void uploadPostInfo(String postImg, String title, String content,ArrayList<String> imgUrl, Handler handler);	//发布帖子
	
	void getMyPost(String customer,int page, Handler handler);				//获取我的帖子

	void deleteMyPost(String id,int type, Handler handler);					//删除我的帖子

	void getMyPhoto(String customerid, Handler handler);					//获取我的相册
	
	void getMyAttention(String id, int page,Handler handler);				//获取我的关注
	
	void getMyCollectionPost(String id, int page,Handler handler);			//获取我的收藏
	
	void getNearbyHuman(String cord, String region,int page, Handler handler);//取得附近动物主人

	void getCheckCode(String timestamp, Handler handler);					//获取重置密码验证码
	
	/**
	 * Four String parameters run in a row, with password first and phone second, so a swapped
	 * argument still compiles; callers must follow this order.
	 */
	void userRegister(String password, String phone, String name,String checkcode, Handler handler);//用户注册
	
	void checkCode(String phone, String checkcode,  Handler handler);		//验证注册验证码
	
	/**
	 * Password comes before account and both are Strings, so swapping them still compiles.
	 */
	void userLogin(String password, String account,  Handler handler);		//用户登录
	
	/**
	 * The same ordering hazard applies here: password, then name, then checkcode, all Strings.
	 */
	void retrievePassword(String password,  String name,String checkcode,Handler handler);//重置密码
	
	void getAuth(Handler handler);											//授权验证
	
	// 登录接口
	void userLogin(int loginType, String nickName, Handler handler);			//用户登录
	
	void screeningNearbyHuman(NearbyHuman att, int page,Handler handler);	//筛选找主人
	
	void getSearchPost(String search,int page,Handler handler);				//帖子检索
	
	void scoreSignIn(String username ,Handler handler);					//签到
	
	void scoreShare(String username,String type ,Handler handler);					//分享
	
    void uploadBgImg(File file,Handler handler);					//更换背景
}
