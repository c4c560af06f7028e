/*
 * Builds every server endpoint address the app calls as string constants assembled when the class
 * loads. A static block picks the host from two boolean switches, then joins it with fixed path
 * segments into five base prefixes. Each endpoint constant below appends a resource name to one of
 * those prefixes. Java runs static initializers in textual order, so the endpoint constants must
 * stay below the static block, because the block assigns the prefixes they read.
 */
package com.prilalio.snowleopard.api;

import java.io.Serializable;

public class URLs implements Serializable{
	private static final long serialVersionUID = -3371739479972951686L;
	private static final String SERVER_PRODUCT = "app-server.example";
	private static final String LOCAL_TEST_SERVER = "192.168.1.107";
	private static final String INTERNEL_TEST_SERVER = "203.0.113.10:9876";
	private static final String URL_SPLITTER = "/";
	
	/***部署环境内网测试还是局域网测试,true为内网测试，false为局域网测试，具体IP到INTERNEL_TEST_SERVER， 和LOCAL_TEST_SERVER里去改***/
	private static boolean isInternelTest = false;
	/**
	 * Consulted only when isInternelTest is true: true picks LOCAL_TEST_SERVER and false picks
	 * INTERNEL_TEST_SERVER.
	 */
	private static boolean isLocalServer = true;	//设置是内网测试还是本地测试
	
	
	
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	
	private static final String PRODUCT_NAME = "snow_v4";
	//api目录
	private static final String API = "api";
	private static final String TOOLS = "snow_v3/tools";
	private static final String H5 = "H5";
	private static final String LOC_SERVICE= "snow_v3";
	private static final String LOC_SERVICE_4S= "snow_v2";
	
	/**
	 * This starting value is always replaced, since the static block assigns HOST on every branch.
	 */
	private static String HOST = LOCAL_TEST_SERVER;
	/**
	 * Joins PRODUCT_NAME and a subdirectory with "/", giving "snow_v4/api"; neither path has a
	 * trailing slash, and the static block adds one.
	 */
	private static final String PRODUCT_API_PATH  = PRODUCT_NAME + URL_SPLITTER + API;
	private static final String PRODUCT_H5_PATH  = PRODUCT_NAME + URL_SPLITTER + H5;
	/***Web API路径**/
	private static final String URL_API_HTTP_HOST;
	private static final String URL_H5_HTTP_HOST;
	/**
	 * Unlike the other prefixes, this one is bound to SERVER_PRODUCT and ignores both switches.
	 */
	private static final String URL_TOOLS_HTTP_PRODUCT_HOST = HTTP + SERVER_PRODUCT + URL_SPLITTER + TOOLS + URL_SPLITTER;
	public static final String URL_LOC_SERVICE_HTTP_HOST;
	public static final String URL_LOC_SERVICE_4S_HTTP_HOST;
	private static final String URL_TOOLS_HTTP_HOST;


	static{
		if(isInternelTest){
			if(isLocalServer){	//内网测试的本地服务器
				HOST = LOCAL_TEST_SERVER;
			}else{	//内网测试服务器
				HOST = INTERNEL_TEST_SERVER;
			}
		}else{
			HOST = SERVER_PRODUCT;
		}
		// All five prefixes share the chosen HOST, so flipping a switch moves every endpoint built
		// from them together.
		URL_API_HTTP_HOST = HTTP+ HOST + URL_SPLITTER + PRODUCT_API_PATH + URL_SPLITTER;
		URL_H5_HTTP_HOST = HTTP + HOST+ URL_SPLITTER + PRODUCT_H5_PATH + URL_SPLITTER;
		URL_TOOLS_HTTP_HOST = HTTP + HOST + URL_SPLITTER + TOOLS  + URL_SPLITTER;
		URL_LOC_SERVICE_HTTP_HOST = HTTP + HOST + URL_SPLITTER + LOC_SERVICE  + URL_SPLITTER;
		URL_LOC_SERVICE_4S_HTTP_HOST = HTTP + HOST + URL_SPLITTER + LOC_SERVICE_4S  + URL_SPLITTER;
	}
	/***Web API**/
	public static final String SMS_VERIFY = URL_API_HTTP_HOST + "smsVerify";
	public static final String USER_REGISTER = URL_API_HTTP_HOST + "userRegister";
	public static final String USER_LOGIN = URL_API_HTTP_HOST + "userLogin";
	public static final String UserObjList = URL_API_HTTP_HOST + "userObjList";
	public static final String validateDevice = URL_API_HTTP_HOST + "device";
	public static final String DeviceTest = URL_API_HTTP_HOST + "DeviceTest";
	public static final String VehBrandSeriesInfo = URL_TOOLS_HTTP_HOST + "VehBrandSeriesInfo.aspx";
	public static final String ObjectBasic = URL_API_HTTP_HOST + "ObjectBasic";
	/**
	 * Resolves to the same address as USERINFO.
	 */
	public static final String userinfo = URL_API_HTTP_HOST + "userinfo";
	public static final String UpdateObjectMuteTime = URL_API_HTTP_HOST + "UpdateObjectMuteTime";
	public static final String DelObjectMuteTime = URL_API_HTTP_HOST + "DelObjectMuteTime";
	public static final String UserObjRelation = URL_API_HTTP_HOST + "UserObjRelation"; //绑定 解绑
	public static final String ObjectMember = URL_API_HTTP_HOST + "ObjectMember";
	public static final String UpdateUserObjSOS = URL_API_HTTP_HOST + "UpdateUserObjSOS";
	public static final String UpdateUserObjWhiteList = URL_API_HTTP_HOST + "UpdateUserObjWhiteList";
	public static final String InviteUserRelation = URL_API_HTTP_HOST + "InviteUserRelation";
	public static final String VEHICLE = URL_API_HTTP_HOST + "vehicle";
	public static final String OBJECT = URL_API_HTTP_HOST + "object";
	public static final String BANNER = URL_API_HTTP_HOST + "banner";
	public static final String WEATHER = URL_TOOLS_HTTP_HOST + "weather.aspx";
	/**
	 * Built from VEHICLE rather than from a prefix, giving the API prefix followed by
	 * "vehicle/state"; it relies on VEHICLE being declared above it.
	 */
	public static final String STATE = VEHICLE + "/state";
	public static final String DUEDATE = URL_API_HTTP_HOST + "duedate";
	public static final String RUNSTATE = URL_API_HTTP_HOST + "runstate";
	public static final String SENDCMD = URL_API_HTTP_HOST + "sendcmd";
	public static final String USERINFO = URL_API_HTTP_HOST + "userinfo";
	public static final String VEHICLEINFO = URL_API_HTTP_HOST + "vehicleinfo";
	public static final String VEHICLEBRAND = URL_API_HTTP_HOST + "vehiclebrand";
	public static final String vehicledelete = URL_API_HTTP_HOST + "vehicledelete";
	public static final String UpdatePos = URL_LOC_SERVICE_HTTP_HOST + "ObjectTracks.aspx";		//定位服务
	public static final String ObjectInfo = URL_LOC_SERVICE_4S_HTTP_HOST + "4SService/ObjectInfo.aspx";	//4S获取对象tag
	public static final String setInPrivate = URL_LOC_SERVICE_4S_HTTP_HOST + "4SService/setInPrivate.aspx";	//隐私模式
	/**
	 * The query string is part of the constant, so callers adding parameters must append with "&",
	 * not "?".
	 */
	public static final String StatisticalReport = URL_LOC_SERVICE_4S_HTTP_HOST + "UserReport/default.aspx?username=1&pwd=1";	//统计报告
	public static final String PHONEBOOK = URL_LOC_SERVICE_4S_HTTP_HOST + "4sservice/myapp/phonebook.html";	//电话本
	public static final String XCBD = URL_LOC_SERVICE_4S_HTTP_HOST + "4sservice/myapp/xcbd.html";
	public static final String GET_MESSAGEBOX = URL_LOC_SERVICE_HTTP_HOST + "4/messagebox.aspx";				 			//信息中心
	public static final String AREA_MANAGE = URL_LOC_SERVICE_HTTP_HOST + "AreaManage.aspx";					//多点报警
	/**
	 * Points to the same address as NewOBDInfo.
	 */
	public static final String FEEDBACK = URL_LOC_SERVICE_4S_HTTP_HOST + "2/NewOBDInfo.aspx";					//意见反馈
	public static final String UPDATEPWD = URL_LOC_SERVICE_HTTP_HOST + "setUserInfo.aspx";					//修改密码-设置
	public static final String SETTING = URL_LOC_SERVICE_HTTP_HOST + "Setting.aspx";					//消息设置
	public static final String SERVICEBUSINESS = URL_API_HTTP_HOST + "servicebusiness";					//4s获取
	public static final String ORDER = URL_API_HTTP_HOST + "order";					//服务卡
	public static final String NewOBDInfo = URL_LOC_SERVICE_4S_HTTP_HOST + "2/NewOBDInfo.aspx";					//检查OBD故障
	/**
	 * A nested path under the API prefix, ending in "vehicle/servicetele".
	 */
	public static final String SERVICE_TELE = URL_API_HTTP_HOST + "vehicle/servicetele";
	public static final String DEVICE_ACTIVE = URL_API_HTTP_HOST + "deviceactive";					//设备激活
	public static final String PREARRANGE_RECORDS = URL_H5_HTTP_HOST + "S4ServiceList.aspx";					//预约记录
	public static final String HANDCTRL_RECORDS = URL_H5_HTTP_HOST  + "SendCMDList.aspx";					//手机远程记录
	public static final String MOBILE_PAY = URL_H5_HTTP_HOST  + "mobilepay.aspx";					//手机充值
	public static final String USEROBJECT = URL_API_HTTP_HOST + "userobject";					//修改设备名称
	public static final String USERINVITE = URL_API_HTTP_HOST + "userinvite";					//邀请员工
	public static final String JPUSH_SUBMSG = URL_LOC_SERVICE_HTTP_HOST + "submsg.aspx";					//jpush信息推送，注册JPUSH ID
	public static final String ACCEPT_INVITE = URL_API_HTTP_HOST + "acceptinvite";
	public static final String PASSWORD_TIP = URL_API_HTTP_HOST + "passwordtip";
	public static final String User_Set_Password = URL_API_HTTP_HOST + "UserSetPassword";



	
	/**
	 * An absolute address that is independent of HOST and of both switches, so it does not follow
	 * the test or production selection.
	 */
	public static final String ReverseGeo = "http://geo-server.example/getPos1/Geocoder.v2.aspx";
	
	

}
