// Stand-in for the app's backend: user centre: password change, feedback, the share page and its QR code.
package com.prilalio.snowleopard.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserApi {

	/** Feedback sent through NewOBDInfo.aspx fun=8: uid, mobile, version (v), app (s), content (c), oldest first. */
	public static final List<JSONObject> FEEDBACK = new CopyOnWriteArrayList<>();

	static void register(StandInServer s) {
		s.route("/snow_v3/setUserInfo.aspx", UserApi::setPwd);
		s.route("/snow_v2/2/NewOBDInfo.aspx", UserApi::feedback);
		s.route("/snow_v4/H5/share.aspx", UserApi::sharePage);
		s.route("/snow_v4/H5/qrcode.png", UserApi::qrcode);
	}

	/** UserName, Pwd (MD5 of the current password), np (MD5 of the new one) -> Status "1" and the new password. */
	static String setPwd(StandInServer.Req req, State state) {
		State.Account a = user(req, state);
		if (a == null) {
			return mg("0", "用户名或密码错误");
		}
		String np = req.get("np");
		if (np == null || !np.matches("[0-9a-fA-F]{32}")) {
			return mg("0", "新密码格式不正确");
		}
		a.pwd = np.toLowerCase();
		return mg("1", "修改成功");
	}

	/** UserName, Pwd, t, v (app version), p, s (app name), c (text), fun=8 -> the feedback is stored. */
	static String feedback(StandInServer.Req req, State state) {
		State.Account a = user(req, state);
		if (a == null) {
			return mg("0", "用户名或密码错误");
		}
		if (!"8".equals(req.get("fun"))) {
			return mg("0", "不支持的操作");
		}
		String c = req.get("c") == null ? "" : req.get("c").trim();
		if (c.isEmpty()) {
			return mg("0", "反馈内容不能为空");
		}
		JSONObject f = new JSONObject();
		f.put("uid", a.userId);
		f.put("mobile", a.userMobile);
		f.put("version", req.get("v"));
		f.put("app", req.get("s"));
		f.put("content", c);
		FEEDBACK.add(f);
		return mg("1", "提交成功");
	}

	/** The page that the share link and the QR code lead to: the latest app version and its download address. */
	static String sharePage(StandInServer.Req req, State state) {
		JSONObject v = HomeApi.SEED.getJSONObject("versions").getJSONObject("1");
		return "<html><head><meta charset='utf-8'><title>车辆定位</title></head><body><h3>车辆定位 - 用手机控制你的爱车</h3>"
				+ "<p><a href='" + v.getString("Url") + "'>下载 Android 版 v" + v.getString("Version") + "</a></p></body></html>";
	}

	/** A 240 x 240 JPEG QR code of this host's share page. */
	static String qrcode(StandInServer.Req req, State state) throws Exception {
		BitMatrix m = new QRCodeWriter().encode("http://" + req.host + "/snow_v4/H5/share.aspx", BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		return StandInServer.jpeg(img);
	}

	/** The account that UserName and Pwd (MD5) name, or null. */
	private static State.Account user(StandInServer.Req req, State state) {
		State.Account a = req.get("UserName") == null ? null : state.accounts.get(req.get("UserName"));
		return a != null && a.pwd.equalsIgnoreCase(req.get("Pwd")) ? a : null;
	}

	private static String mg(String result, String reason) {
		JSONObject status = new JSONObject();
		status.put("Result", result);
		status.put("Reason", reason);
		JSONArray mg = new JSONArray();
		mg.add(new JSONObject().fluentPut("Status", new JSONArray().fluentAdd(status)));
		return new JSONObject().fluentPut("MG", mg).toJSONString();
	}
}
