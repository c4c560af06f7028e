// Stand-in for the app's backend: account endpoints of snow_v4/api (form parameters as ApiClient sends them).
package com.prilalio.snowleopard.server;

import static com.prilalio.snowleopard.server.StandInServer.fail;
import static com.prilalio.snowleopard.server.StandInServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {

	/** Profiles (uid, name, avatar URL, driveyear, sex, city) by user id: seeded, then set through userinfo. */
	public static final Map<Integer, JSONObject> profiles = new ConcurrentHashMap<>();
	/** Avatar JPEGs uploaded through userinfo, by user id. */
	public static final Map<Integer, byte[]> avatars = new ConcurrentHashMap<>();
	/** Password-protection questions and MD5 answers set through passwordtip (q1, a1 ... q3, a3), by user id. */
	public static final Map<Integer, JSONObject> pwdTips = new ConcurrentHashMap<>();

	/** seed/account.json: the password questions; the seeded accounts' profiles. */
	private static final JSONObject SEED = seed();
	private static final JSONArray QUESTIONS = SEED.getJSONArray("questions");
	static {
		for (Object p : SEED.getJSONArray("profiles")) {
			profiles.put(((JSONObject) p).getInteger("uid"), (JSONObject) p);
		}
	}
	private static final Random RANDOM = new Random();

	static void register(StandInServer s) {
		s.route("/snow_v4/api/smsVerify", AccountApi::smsVerify);
		s.route("/snow_v4/api/userRegister", AccountApi::userRegister);
		s.route("/snow_v4/api/userLogin", AccountApi::login);
		s.route("/snow_v4/api/UserSetPassword", AccountApi::setPassword);
		s.route("/snow_v4/api/userMobile", AccountApi::setMobile);
		s.route("/snow_v4/api/userinfo", AccountApi::userInfo);
		s.route("/snow_v4/api/passwordtip", AccountApi::passwordTip);
		s.route("/snow_v4/avatar", AccountApi::avatar);
	}

	/** tel -> a new 6-digit code "sent" (kept in smsCodes, logged); a registered number also gets 20003. */
	static String smsVerify(StandInServer.Req req, State state) {
		String tel = req.get("tel");
		if (tel == null || !tel.matches("1\\d{10}")) {
			return fail(20001, "手机号码格式不正确");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		state.smsCodes.put(tel, code);
		StandInServer.get().log().add("SMS " + tel + " " + code);
		System.out.println("[stand-in] SMS to " + tel + ": 验证码 " + code);
		return state.accounts.containsKey(tel) ? fail(20003, "该手机号已注册，请直接登录") : ok(null);
	}

	/** tel, code, pwd (MD5) -> a new account without profile or password questions. */
	static String userRegister(StandInServer.Req req, State state) {
		String tel = req.get("tel"), pwd = req.get("pwd");
		if (tel != null && state.accounts.containsKey(tel)) {
			return fail(20003, "该手机号已注册，请直接登录");
		}
		String error = checkCode(tel, req.get("code"), state);
		if (error != null) {
			return error;
		}
		if (pwd == null || !pwd.matches("[0-9a-fA-F]{32}")) {
			return fail(20004, "密码格式不正确");
		}
		State.Account a = new State.Account();
		a.userId = 1000;
		for (State.Account o : state.accounts.values()) {
			a.userId = Math.max(a.userId, o.userId);
		}
		a.userId++;
		a.userMobile = tel;
		a.pwd = pwd.toLowerCase();
		a.name = "";
		a.userLoginType = "1";
		a.qrcode = "http://app-server.example/snow_v4/H5/qrcode.png";
		a.shareurl = "http://app-server.example/snow_v4/H5/share.aspx";
		state.accounts.put(tel, a);
		state.smsCodes.remove(tel);
		JSONObject r = new JSONObject();
		r.put("userId", a.userId);
		return ok(r);
	}

	/** tel, pwd (MD5) -> the user's fields with the account's authToken, made at its first log-in. */
	static String login(StandInServer.Req req, State state) {
		State.Account a = req.get("tel") == null ? null : state.accounts.get(req.get("tel"));
		if (a == null) {
			return fail(10001, "该手机号尚未注册");
		}
		if (!a.pwd.equalsIgnoreCase(req.get("pwd"))) {
			return fail(10002, "密码错误，请重新输入");
		}
		if (a.authToken == null) {
			a.authToken = UUID.randomUUID().toString().replace("-", "");
		}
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

	/** uid (0 when unknown), tel, code, pwd (MD5) -> the account's new password. */
	static String setPassword(StandInServer.Req req, State state) {
		String tel = req.get("tel"), pwd = req.get("pwd");
		State.Account a = tel == null ? null : state.accounts.get(tel);
		if (a == null) {
			return fail(10001, "该手机号尚未注册");
		}
		String error = checkCode(tel, req.get("code"), state);
		if (error != null) {
			return error;
		}
		if (pwd == null || !pwd.matches("[0-9a-fA-F]{32}")) {
			return fail(20004, "密码格式不正确");
		}
		a.pwd = pwd.toLowerCase();
		state.smsCodes.remove(tel);
		return ok(null);
	}

	/** uid, tel (the new number), code sent to it -> the account moves to the new number. */
	static String setMobile(StandInServer.Req req, State state) {
		String tel = req.get("tel");
		State.Account a = byId(req.get("uid"), state);
		if (a == null) {
			return fail(10001, "用户不存在");
		}
		if (tel != null && state.accounts.containsKey(tel)) {
			return fail(20003, "该手机号已注册");
		}
		String error = checkCode(tel, req.get("code"), state);
		if (error != null) {
			return error;
		}
		state.accounts.remove(a.userMobile);
		a.userMobile = tel;
		state.accounts.put(tel, a);
		state.smsCodes.remove(tel);
		return ok(null);
	}

	/** action get: uid -> the profile; action set: uid, name, idcard, avatar (Base64 JPEG), driveyear, sex, city. */
	static String userInfo(StandInServer.Req req, State state) {
		State.Account a = byId(req.get("uid"), state);
		if (a == null) {
			return fail(10001, "用户不存在");
		}
		JSONObject p = profile(a);
		if (!"set".equals(req.get("action"))) {
			return ok(p);
		}
		String name = req.get("name");
		if (name == null || name.trim().isEmpty()) {
			return fail(30010, "姓名不能为空");
		}
		if (req.get("avatar") != null) {
			byte[] jpeg = Base64.getDecoder().decode(req.get("avatar"));
			if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
				return fail(30011, "头像格式不正确");
			}
			avatars.put(a.userId, jpeg);
			p.put("avatar", "http://app-server.example/snow_v4/avatar?uid=" + a.userId + "&v=" + jpeg.length);
		}
		a.name = name;
		p.put("name", name);
		p.put("driveyear", Integer.parseInt(req.get("driveyear")));
		p.put("sex", Integer.parseInt(req.get("sex")));
		p.put("city", req.get("city") == null ? "" : req.get("city"));
		a.isData = 1;
		profiles.put(a.userId, p);
		return ok(p);
	}

	/** uid -> the avatar JPEG uploaded (sent as raw bytes). */
	static String avatar(StandInServer.Req req, State state) {
		State.Account a = byId(req.get("uid"), state);
		byte[] jpeg = a == null ? null : avatars.get(a.userId);
		return jpeg == null ? "not found" : StandInServer.JPEG + Base64.getEncoder().encodeToString(jpeg);
	}

	/** action list -> the questions of seed/account.json; action set: uid, q1, a1 ... q3, a3 (MD5 answers). */
	static String passwordTip(StandInServer.Req req, State state) {
		if (!"set".equals(req.get("action"))) {
			return ok(QUESTIONS);
		}
		State.Account a = byId(req.get("uid"), state);
		if (a == null) {
			return fail(10001, "用户不存在");
		}
		JSONObject tips = new JSONObject();
		HashSet<Integer> ids = new HashSet<>();
		for (int i = 1; i <= 3; i++) {
			int q = Integer.parseInt(req.get("q" + i));
			String answer = req.get("a" + i);
			if (!ids.add(q) || QUESTIONS.stream().noneMatch(o -> ((JSONObject) o).getIntValue("id") == q)) {
				return fail(30020, "密保问题不正确");
			}
			if (answer == null || !answer.matches("[0-9a-fA-F]{32}")) {
				return fail(30021, "密保答案不正确");
			}
			tips.put("q" + i, q);
			tips.put("a" + i, answer.toLowerCase());
		}
		pwdTips.put(a.userId, tips);
		a.passwordtip = 1;
		return ok(null);
	}

	/** null when code is the last one sent to tel, else the error answer. */
	private static String checkCode(String tel, String code, State state) {
		if (tel == null || code == null || !code.equals(state.smsCodes.get(tel))) {
			return fail(20002, "验证码不正确或已过期");
		}
		return null;
	}

	private static State.Account byId(String uid, State state) {
		for (State.Account a : state.accounts.values()) {
			if (String.valueOf(a.userId).equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject profile(State.Account a) {
		JSONObject p = profiles.get(a.userId);
		if (p == null) {
			p = new JSONObject();
			p.put("uid", a.userId);
			p.put("name", a.name == null ? "" : a.name);
			p.put("avatar", "");
			p.put("driveyear", -1);
			p.put("sex", 2);
			p.put("city", "");
		}
		return p.clone();
	}

	private static JSONObject seed() {
		try (InputStream in = AccountApi.class.getResourceAsStream("/seed/account.json")) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed file missing: seed/account.json", e);
		}
	}
}
