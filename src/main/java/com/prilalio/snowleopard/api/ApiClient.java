package com.prilalio.snowleopard.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络接口(Volley)。两种调用方式:
 * 不带监听的请求回调setListeners最后设置的监听(发起时取用);
 * 带(onReqStartListener, Listener, ErrorListener)的请求只回调自己的监听, start监听为null则不回调。
 * snow_v4/api 接口用POST表单, 带token; aspx接口用GET。
 */
public class ApiClient {

	public static interface onReqStartListener {
		void onReqStart();
	}

	// 4S资讯, URLs中无对应常量
	private static final String NEWS_4S = URLs.URL_LOC_SERVICE_4S_HTTP_HOST + "4sservice/News.aspx";
	// 更换绑定手机号, URLs中无对应常量
	private static final String USER_MOBILE = URLs.USER_LOGIN.replace("userLogin", "userMobile");

	private static onReqStartListener mStartListener;
	private static Response.Listener<JSONObject> mListener;
	private static Response.ErrorListener mErrorListener;
	private static String mToken;

	public static void setListeners(onReqStartListener startListener, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		mStartListener = startListener;
		mListener = listener;
		mErrorListener = errorListener;
	}

	public static void setToken(String token) {
		mToken = token;
	}

	public static String getToken() {
		return mToken;
	}

	/** 获取短信验证码 */
	public static void reqVerifyCode(String tel) {
		post(URLs.SMS_VERIFY, p("tel", tel));
	}

	public static void userRegister(String tel, String verifyCode, String pwd) {
		post(URLs.USER_REGISTER, p("tel", tel, "code", verifyCode, "pwd", pwd));
	}

	public static void login(String tel, String pwd, String imei, String packageName, String version, String platform) {
		post(URLs.USER_LOGIN, loginParams(tel, pwd, imei, packageName, version, platform));
	}

	/** 自动登录 */
	public static void loginInternel(String tel, String pwd, String imei, String packageName, String version,
			String platform, onReqStartListener s, Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.USER_LOGIN, loginParams(tel, pwd, imei, packageName, version, platform), s, l, el);
	}

	private static Map<String, String> loginParams(String tel, String pwd, String imei, String packageName,
			String version, String platform) {
		return p("tel", tel, "pwd", pwd, "imei", imei, "package", packageName, "version", version, "platform", platform);
	}

	public static void setNewPwd(int uid, String tel, String verifyCode, String pwd) {
		post(URLs.User_Set_Password, p("uid", uid, "tel", tel, "code", verifyCode, "pwd", pwd));
	}

	public static void modifyMobile(int uid, String tel, String verifyCode, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(USER_MOBILE, p("uid", uid, "tel", tel, "code", verifyCode), s, l, el);
	}

	public static void getUserInfo(int uid, onReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {
		post(URLs.USERINFO, p("action", "get", "uid", uid), s, l, el);
	}

	/** 提交个人资料, 头像为JPEG的Base64 */
	public static void submitUserInfo(int uid, String name, String idCard, Bitmap avatar, int driveYear, int sex,
			String city) {
		String img = null;
		if (avatar != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			avatar.compress(Bitmap.CompressFormat.JPEG, 80, out);
			img = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		}
		post(URLs.USERINFO, p("action", "set", "uid", uid, "name", name, "idcard", idCard, "avatar", img,
				"driveyear", driveYear, "sex", sex, "city", city));
	}

	public static void getPwdQuestionList(onReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {
		post(URLs.PASSWORD_TIP, p("action", "list"), s, l, el);
	}

	public static void submitPwdProtection(int type, int uid, int q1, String a1, int q2, String a2, int q3, String a3,
			onReqStartListener s, Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.PASSWORD_TIP, p("action", "set", "type", type, "uid", uid, "q1", q1, "a1", a1, "q2", q2, "a2", a2,
				"q3", q3, "a3", a3), s, l, el);
	}

	public static void getObjectList(int uid) {
		post(URLs.UserObjList, p("uid", uid));
	}

	public static void getObjectList(int uid, onReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {
		post(URLs.UserObjList, p("uid", uid), s, l, el);
	}

	/** 校验设备(IMEI或扫码内容) */
	public static void validateDevice(String imei) {
		post(URLs.validateDevice, p("imei", imei));
	}

	public static void activateDevice(int uid, String imei, double lat, double lon, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.DEVICE_ACTIVE, p("uid", uid, "imei", imei, "lat", lat, "lon", lon), s, l, el);
	}

	public static void startDeviceTest(int uid, String tel, int objectId, String imei, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.DeviceTest, p("uid", uid, "tel", tel, "objectid", objectId, "imei", imei), s, l, el);
	}

	/** 车辆资料, action 0 查询 */
	public static void getCarInfo(int uid, int objectId, String imei, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.VEHICLEINFO, p("action", 0, "uid", uid, "objectid", objectId, "imei", imei), s, l, el);
	}

	public static void getCarBrandInfo(String vehcode, onReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {
		post(URLs.VEHICLEBRAND, p("vehcode", vehcode), s, l, el);
	}

	/** 品牌/车系/车型目录: 无参数为品牌, brandid为车系, seriesid为车型 */
	public static void getVehicleBrandList() {
		get(URLs.VehBrandSeriesInfo, p(), mStartListener, mListener, mErrorListener);
	}

	public static void getVehicleSeriesList(int brandId) {
		get(URLs.VehBrandSeriesInfo, p("brandid", brandId), mStartListener, mListener, mErrorListener);
	}

	public static void getVehicleTypeList(int seriesId) {
		get(URLs.VehBrandSeriesInfo, p("seriesid", seriesId), mStartListener, mListener, mErrorListener);
	}

	/** 车辆资料, action 1 添加, 2 修改 */
	public static void setUserCarInfo(int action, int uid, int objectId, String imei, String vehcode, String vehname,
			String vehshell, String veheng, String drivecode, String vehregcode, String vehsos, String vehsim) {
		post(URLs.VEHICLEINFO, p("action", action, "uid", uid, "objectid", objectId, "imei", imei, "vehcode", vehcode,
				"vehname", vehname, "vehshell", vehshell, "veheng", veheng, "drivecode", drivecode,
				"vehregcode", vehregcode, "vehsos", vehsos, "vehsim", vehsim));
	}

	/** 解绑, targetUid 0 为解绑自己 */
	public static void unBind(int uid, int objectId, int targetUid, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.UserObjRelation, p("uid", uid, "objectid", objectId, "targetuid", targetUid), s, l, el);
	}

	public static void getCarUserList(int objectId, onReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {
		post(URLs.ObjectMember, p("objectid", objectId), s, l, el);
	}

	/** type 0 管理员邀请, 1 申请关注 */
	public static void inviteUser(String tel, int objectId, int type) {
		post(URLs.USERINVITE, p("tel", tel, "objectid", objectId, "type", type));
	}

	public static void inviteUser(String tel, int objectId, int type, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.USERINVITE, p("tel", tel, "objectid", objectId, "type", type), s, l, el);
	}

	public static void getRecordId(int uid, int applicantUid, int objectId, int type, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.InviteUserRelation, p("uid", uid, "applicantuid", applicantUid, "objectid", objectId, "type", type),
				s, l, el);
	}

	/** flag 2 同意, 3 拒绝 */
	public static void acceptInvite(int uid, int recordId, int flag, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.ACCEPT_INVITE, p("uid", uid, "recordid", recordId, "flag", flag), s, l, el);
	}

	public static void getCarStatus(int uid, int objectId, onReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {
		post(URLs.STATE, p("uid", uid, "objectid", objectId), s, l, el);
	}

	public static void getCarCondition(int uid, int objectId) {
		post(URLs.RUNSTATE, p("uid", uid, "objectid", objectId));
	}

	public static void getCarMaintenanceRemainDays(int uid, int objectId, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.DUEDATE, p("uid", uid, "objectid", objectId), s, l, el);
	}

	/** cmdType 0 网络, 1 语音, 2 短信(只上传记录) */
	public static void sendNetCMD(int uid, int objectId, String cmdVal, int cmdType, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.SENDCMD, p("uid", uid, "objectid", objectId, "cmdval", cmdVal, "cmdtype", cmdType), s, l, el);
	}

	public static void getBannerList(int uid, int objectId, int type, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.BANNER, p("uid", uid, "objectid", objectId, "type", type), s, l, el);
	}

	public static void getServiceTelNum(int objectId, onReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {
		post(URLs.SERVICE_TELE, p("objectid", objectId), s, l, el);
	}

	/** 注册推送 */
	public static void regJPushSrvToServer(String tel, String pwd, String uid, String version, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		get(URLs.JPUSH_SUBMSG, p("username", tel, "pwd", pwd, "uid", uid, "version", version), s, l, el);
	}

	public static void reqStoreList(int objectId, onReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {
		post(URLs.SERVICEBUSINESS, p("objectid", objectId), s, l, el);
	}

	/** 预约/救援订单 */
	public static void submitPrearrangeOrder(int type, int uid, int objectId, int storeId, String storeName,
			String address, String date, String timeStart, String timeEnd, String remarks, double lon, double lat,
			onReqStartListener s, Response.Listener<JSONObject> l, Response.ErrorListener el) {
		post(URLs.ORDER, p("type", type, "uid", uid, "objectid", objectId, "storeid", storeId, "storename", storeName,
				"address", address, "date", date, "starttime", timeStart, "endtime", timeEnd, "remarks", remarks,
				"lon", lon, "lat", lat), s, l, el);
	}

	public static void getMy4sNewsList(String tel, String pwd, int objectId, int type, String city, int page,
			int pageSize, onReqStartListener s, Response.Listener<JSONObject> l, Response.ErrorListener el) {
		get(NEWS_4S, p("username", tel, "pwd", pwd, "objectid", objectId, "type", type, "city", city, "page", page,
				"pagesize", pageSize), s, l, el);
	}

	/** 逆地理编码, 返回地址文本 */
	public static void getGetGeoAdrress(double lon, double lat, onReqStartListener s, Response.Listener<String> l,
			Response.ErrorListener el) {
		send(Request.Method.GET, URLs.ReverseGeo, p("pos", lon + "," + lat), false, s, l, el);
	}

	private static Map<String, String> p(Object... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				m.put((String) kv[i], String.valueOf(kv[i + 1]));
			}
		}
		return m;
	}

	private static void post(String url, Map<String, String> params) {
		post(url, params, mStartListener, mListener, mErrorListener);
	}

	private static void post(String url, Map<String, String> params, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		if (mToken != null) {
			params.put("token", mToken);
		}
		send(Request.Method.POST, url, params, true, s, l, el);
	}

	private static void get(String url, Map<String, String> params, onReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener el) {
		send(Request.Method.GET, url, params, true, s, l, el);
	}

	private static <T> void send(int method, String url, Map<String, String> params, boolean json,
			final onReqStartListener s, Response.Listener<T> l, Response.ErrorListener el) {
		if (method == Request.Method.GET) {
			StringBuilder sb = new StringBuilder(url);
			try {
				for (Map.Entry<String, String> e : params.entrySet()) {
					sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			url = sb.toString();
		}
		Req<T> req = new Req<T>(method, url, params, json, l, el);
		req.setShouldCache(false);
		req.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		if (s != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				s.onReqStart();
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						s.onReqStart();
					}
				});
			}
		}
		MyVolley.getRequestQueue().add(req);
	}

	/** 表单请求, 应答按UTF-8解析为JSONObject或文本 */
	private static class Req<T> extends Request<T> {
		private final Map<String, String> mParams;
		private final boolean mJson;
		private final Response.Listener<T> mListener;

		Req(int method, String url, Map<String, String> params, boolean json, Response.Listener<T> l,
				Response.ErrorListener el) {
			super(method, url, el);
			mParams = params;
			mJson = json;
			mListener = l;
		}

		@Override
		protected Map<String, String> getParams() {
			return mParams;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				String s = new String(response.data, "UTF-8");
				return Response.success((T) (mJson ? new JSONObject(s) : s),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			if (mListener != null) {
				mListener.onResponse(response);
			}
		}
	}
}
