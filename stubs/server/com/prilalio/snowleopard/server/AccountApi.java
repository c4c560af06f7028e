// Stand-in for the app's backend: account endpoints of snow_v4/api (form parameters as ApiClient sends them).
package com.prilalio.snowleopard.server;

import static com.prilalio.snowleopard.server.StandInServer.fail;
import static com.prilalio.snowleopard.server.StandInServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

class AccountApi {

	static void register(StandInServer s) {
		s.route("/snow_v4/api/userLogin", AccountApi::login);
	}

	/** tel, pwd (MD5) -> the user's fields with a new authToken. */
	static String login(StandInServer.Req req, State state) {
		State.Account a = req.get("tel") == null ? null : state.accounts.get(req.get("tel"));
		if (a == null) {
			return fail(10001, "该手机号尚未注册");
		}
		if (!a.pwd.equalsIgnoreCase(req.get("pwd"))) {
			return fail(10002, "密码错误，请重新输入");
		}
		a.authToken = UUID.randomUUID().toString().replace("-", "");
		JSONObject u = new JSONObject();
		u.put("userId", a.userId);
		u.put("userMobile", a.userMobile);
		u.put("authToken", a.authToken);
		u.put("isData", a.isData);
		u.put("passwordtip", a.passwordtip);
		u.put("userLoginType", a.userLoginType);
		u.put("qrcode", a.qrcode);
		u.put("shareurl", a.shareurl);
		return ok(u);
	}
}
