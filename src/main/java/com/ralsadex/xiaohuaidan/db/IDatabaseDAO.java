/*
 * Declares the local storage operations for saved logins and cached user info: adding records,
 * listing them, deleting by a user string, fetching the default login and changing a login's
 * state.
 */
package com.ralsadex.xiaohuaidan.db;

import com.ralsadex.xiaohuaidan.model.Login;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import java.util.ArrayList;

public interface IDatabaseDAO {
	public void createdLogin(Login login);							//创建登录
	public void createdUserInfo(UserInfo userInfo);					//创建用户信息
	public ArrayList<Login> getLoginInfo();							//获取登录用户填写的用户名和密码
	public Login getDefaultLoginUser();								//获取默认登录用户
	public void deleteLoginInfo(String user);					    //删除用户登录信息
	public void alterLogin(String user);							//改变登录状态
	public ArrayList<UserInfo> getUserInfo();						//获取用户信息				
	public void deleteUserInfo(String user);						//删除用户信息
}
