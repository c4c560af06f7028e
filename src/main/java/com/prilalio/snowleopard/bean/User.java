package com.prilalio.snowleopard.bean;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * 用户: 登录结果(fastjson), 本地按手机号保存(ORMLite)
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable {
	private static final long serialVersionUID = 2094178315730624331L;
	@DatabaseField(id = true)
	private String userMobile;
	@DatabaseField
	private int userId;
	@DatabaseField
	private String userPwd;      // MD5
	@DatabaseField
	private String authToken;
	@DatabaseField
	private int passwordtip;     // 0 未设密保
	@DatabaseField
	private int isData;          // 0 未填资料
	@DatabaseField
	private String qrcode;
	@DatabaseField
	private String shareurl;
	@DatabaseField
	private String userLoginType;

	public static Dao<User, String> getDao(OrmLiteSqliteOpenHelper helper) throws SQLException {
		return helper.getDao(User.class);
	}

	/** 旧接口的账号参数 */
	public String getUserAndPwd() { return "UserName=" + userMobile + "&Pwd=" + userPwd; }

	public String getUserAndPasswd() { return "username=" + userMobile + "&passwd=" + userPwd; }

	public String getUserMobile() { return userMobile; }
	public void setUserMobile(String userMobile) { this.userMobile = userMobile; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserPwd() { return userPwd; }
	public void setUserPwd(String userPwd) { this.userPwd = userPwd; }
	public String getAuthToken() { return authToken; }
	public void setAuthToken(String authToken) { this.authToken = authToken; }
	public int getPasswordtip() { return passwordtip; }
	public void setPasswordtip(int passwordtip) { this.passwordtip = passwordtip; }
	public int getIsData() { return isData; }
	public void setIsData(int isData) { this.isData = isData; }
	public String getQrcode() { return qrcode; }
	public void setQrcode(String qrcode) { this.qrcode = qrcode; }
	public String getShareurl() { return shareurl; }
	public void setShareurl(String shareurl) { this.shareurl = shareurl; }
	public String getUserLoginType() { return userLoginType; }
	public void setUserLoginType(String userLoginType) { this.userLoginType = userLoginType; }
}
