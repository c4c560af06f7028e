// Stand-in for the app's backend: cars: devices, binding, car details, brand catalogue, members and invitations.
// A device's owner is its admin; "members" holds the user ids bound to it (owner first), mirrored in Account.cars.
// Invitations (type 0: the admin invites a number, 1: a user applies to follow) are kept on the device under
// "invites": {id, type, uid (invitee / applicant), flag 1 pending, 2 approved, 3 rejected}.
package com.prilalio.snowleopard.server;

import static com.prilalio.snowleopard.server.StandInServer.fail;
import static com.prilalio.snowleopard.server.StandInServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

class CarApi {

	/** seed/cars.json: brands, each with its series, each with its types. */
	static final JSONArray BRANDS = seed().getJSONArray("brands");
	/** The most users a device may have. */
	static final int MAX_MEMBERS = 5;
	private static final AtomicInteger sInviteId = new AtomicInteger(9000);
	private static final String[] DETAILS = { "vehname", "vehshell", "veheng", "drivecode", "vehregcode", "vehsos" };

	static void register(StandInServer s) {
		s.route("/snow_v4/api/device", CarApi::device);
		s.route("/snow_v4/api/deviceactive", CarApi::activate);
		s.route("/snow_v4/api/DeviceTest", CarApi::deviceTest);
		s.route("/snow_v4/api/vehicleinfo", CarApi::vehicleInfo);
		s.route("/snow_v4/api/vehiclebrand", CarApi::vehicleBrand);
		s.route("/snow_v3/tools/VehBrandSeriesInfo.aspx", CarApi::catalogue);
		s.route("/snow_v4/api/UserObjRelation", CarApi::unbind);
		s.route("/snow_v4/api/ObjectMember", CarApi::members);
		s.route("/snow_v4/api/userinvite", CarApi::invite);
		s.route("/snow_v4/api/InviteUserRelation", CarApi::inviteRecord);
		s.route("/snow_v4/api/acceptinvite", CarApi::acceptInvite);
	}

	/** imei (typed or scanned) -> the device's state and how it is bound: binds 0 free, 1 owned, 2 no room left. */
	static String device(StandInServer.Req req, State state) {
		if (me(req, state) == null) {
			return fail(10003, "登录已失效，请重新登录");
		}
		String imei = req.get("imei") == null ? "" : req.get("imei").trim();
		if (!imei.matches("\\d{15}")) {
			return fail(30002, "无效的设备号：" + imei);
		}
		JSONObject d = state.devices.get(imei);
		if (d == null) {
			return fail(30001, "设备" + imei + "不存在，请核对后重试");
		}
		JSONObject r = new JSONObject();
		r.put("imei", imei);
		r.put("canstate", d.getIntValue("canstate"));
		r.put("sim", d.getString("sim"));
		r.put("simstate", d.getIntValue("simstate"));
		r.put("objectid", d.getIntValue("objectid"));
		r.put("binds", d.get("owner") == null ? 0 : members(d).size() >= MAX_MEMBERS ? 2 : 1);
		return ok(r);
	}

	/** uid, imei, lat, lon (the phone's fix) -> a device not yet activated (canstate 2) becomes usable. */
	static String activate(StandInServer.Req req, State state) {
		State.Account a = me(req, state);
		JSONObject d = state.devices.get(String.valueOf(req.get("imei")));
		if (a == null || !String.valueOf(a.userId).equals(req.get("uid"))) {
			return fail(10003, "登录已失效，请重新登录");
		}
		if (d == null) {
			return fail(30001, "设备不存在");
		}
		if (d.getIntValue("canstate") != 2) {
			return fail(40035, "该设备无需激活");
		}
		d.put("canstate", 0);
		d.put("actlat", Double.parseDouble(req.get("lat")));
		d.put("actlng", Double.parseDouble(req.get("lon")));
		d.put("actuid", a.userId);
		return ok(null);
	}

	/** uid, tel, objectid, imei -> the test of a device not yet activated starts. */
	static String deviceTest(StandInServer.Req req, State state) {
		State.Account a = me(req, state);
		JSONObject d = state.devices.get(String.valueOf(req.get("imei")));
		if (a == null || !String.valueOf(a.userId).equals(req.get("uid"))) {
			return fail(10003, "登录已失效，请重新登录");
		}
		if (d == null || !String.valueOf(d.getIntValue("objectid")).equals(req.get("objectid"))) {
			return fail(30001, "设备不存在");
		}
		if (d.getIntValue("canstate") != 2) {
			return fail(40035, "该设备已激活，无需测试");
		}
		d.put("testtel", req.get("tel"));
		return ok(null);
	}

	/** action 0: uid, objectid, imei -> CarInfo; 1 (bind a free device) / 2 (admin edits): + vehcode and the details. */
	static String vehicleInfo(StandInServer.Req req, State state) {
		State.Account a = me(req, state);
		JSONObject d = byId(state, req.get("objectid"));
		if (a == null || !String.valueOf(a.userId).equals(req.get("uid"))) {
			return fail(10003, "登录已失效，请重新登录");
		}
		if (d == null) {
			return fail(30001, "设备不存在");
		}
		String action = String.valueOf(req.get("action"));
		boolean free = d.get("owner") == null;
		if (action.equals("0")) {
			if (!free && !members(d).contains(a.userId)) {
				return fail(40021, "您无权查看该车辆");
			}
			String name = d.getString("vehname");
			if (name == null || name.isEmpty()) {
				return fail(40020, "该设备尚未录入车辆资料，请填写");
			}
			JSONObject r = new JSONObject();
			r.put("uid", d.get("owner"));
			r.put("objectid", d.getIntValue("objectid"));
			r.put("imei", d.getString("imei"));
			r.put("vehcode", d.getString("vehcode"));
			r.put("cityname", name.substring(0, 1));
			for (String k : DETAILS) {
				r.put(k, d.getString(k));
			}
			r.put("vehsim", d.getString("sim"));
			return ok(r);
		}
		if (action.equals("1") && !(free && (d.getIntValue("canstate") == 0 || d.getIntValue("canstate") == 3))) {
			return fail(40023, "该设备不能绑定");
		}
		if (action.equals("2") && d.getIntValue("owner") != a.userId) {
			return fail(40021, "只有管理员可以修改车辆资料");
		}
		if (!action.equals("1") && !action.equals("2")) {
			return fail(40024, "未知操作");
		}
		JSONObject[] type = type(req.get("vehcode"));
		String name = req.get("vehname");
		if (type == null) {
			return fail(40022, "请选择车型");
		}
		if (name == null || !name.matches("\\S[A-Za-z][A-Za-z0-9]{5}")) {
			return fail(40025, "车牌号格式不正确");
		}
		for (String k : DETAILS) {
			d.put(k, req.get(k) == null ? "" : req.get(k));
		}
		if (req.get("vehsim") != null && !req.get("vehsim").isEmpty()) {
			d.put("sim", req.get("vehsim"));
		}
		d.put("vehcode", type[2].getString("typeCode"));
		d.put("vehbrand", type[0].getString("brandName"));
		d.put("vehseries", type[1].getString("seriesName"));
		d.put("vehtype", type[2].getString("typeName"));
		d.put("vehlog", type[0].getString("logo"));
		if (free) {
			d.put("owner", a.userId);
			bind(d, a);
		}
		return ok(null);
	}

	/** vehcode -> the brand, series, type and logo of that type. */
	static String vehicleBrand(StandInServer.Req req, State state) {
		JSONObject[] t = type(req.get("vehcode"));
		if (t == null) {
			return fail(40022, "未找到该车型");
		}
		JSONObject r = new JSONObject();
		r.put("vehbrand", t[0].getString("brandName"));
		r.put("vehseries", t[1].getString("seriesName"));
		r.put("vehtype", t[2].getString("typeName"));
		r.put("vehlog", t[0].getString("logo"));
		return ok(r);
	}

	/** no parameter -> brands; brandid -> its series; seriesid -> its types ({"resultcode":200,"result":[..]}). */
	static String catalogue(StandInServer.Req req, State state) {
		JSONArray out = new JSONArray();
		for (Object b : BRANDS) {
			JSONObject brand = (JSONObject) b;
			if (req.get("brandid") == null && req.get("seriesid") == null) {
				out.add(without(brand, "series"));
			}
			for (Object s : brand.getJSONArray("series")) {
				JSONObject series = (JSONObject) s;
				if (String.valueOf(brand.get("brandId")).equals(req.get("brandid"))) {
					out.add(without(series, "types"));
				}
				if (String.valueOf(series.get("seriesId")).equals(req.get("seriesid"))) {
					out.addAll(series.getJSONArray("types"));
				}
			}
		}
		JSONObject r = new JSONObject();
		if (out.isEmpty()) {
			r.put("resultcode", 404);
			r.put("reason", "暂无数据");
		} else {
			r.put("resultcode", 200);
			r.put("result", out);
		}
		return r.toJSONString();
	}

	/** uid, objectid, targetuid: 0 -> uid leaves the car (the admin leaving frees the device); else the admin removes that user. */
	static String unbind(StandInServer.Req req, State state) {
		State.Account a = me(req, state);
		JSONObject d = byId(state, req.get("objectid"));
		if (a == null || !String.valueOf(a.userId).equals(req.get("uid"))) {
			return fail(10003, "登录已失效，请重新登录");
		}
		if (d == null || !members(d).contains(a.userId)) {
			return fail(40021, "您不是该车辆的用户");
		}
		int target = parse(req.get("targetuid"));
		if (target == 0 && d.getIntValue("owner") == a.userId) {
			for (Object uid : members(d).toArray()) {
				unbind(d, state.account((Integer) uid), (Integer) uid);
			}
			d.put("owner", null);
			return ok(null);
		}
		if (target == 0) {
			target = a.userId;
		} else if (d.getIntValue("owner") != a.userId) {
			return fail(40021, "只有管理员可以移除用户");
		} else if (target == a.userId || !members(d).contains(target)) {
			return fail(40026, "不能移除该用户");
		}
		unbind(d, state.account(target), target);
		return ok(null);
	}

	/** objectid -> its users (isadmin 0 admin, 1 user) and the pending applicants (isadmin -1). */
	static String members(StandInServer.Req req, State state) {
		JSONObject d = byId(state, req.get("objectid"));
		if (me(req, state) == null || d == null) {
			return fail(30001, "车辆不存在");
		}
		JSONArray out = new JSONArray();
		for (Object uid : members(d)) {
			out.add(user(state, (Integer) uid, d.getIntValue("owner") == (Integer) uid ? 0 : 1));
		}
		for (Object o : invites(d)) {
			JSONObject i = (JSONObject) o;
			if (i.getIntValue("type") == 1 && i.getIntValue("flag") == 1) {
				out.add(user(state, i.getIntValue("uid"), -1));
			}
		}
		out.remove(null);
		return ok(out);
	}

	/** tel, objectid, type: 0 the admin invites that number, 1 the user of that number applies to follow the car. */
	static String invite(StandInServer.Req req, State state) {
		State.Account a = me(req, state);
		State.Account to = req.get("tel") == null ? null : state.accounts.get(req.get("tel"));
		JSONObject d = byId(state, req.get("objectid"));
		int type = parse(req.get("type"));
		if (a == null) {
			return fail(10003, "登录已失效，请重新登录");
		}
		if (d == null || d.get("owner") == null) {
			return fail(30001, "车辆不存在");
		}
		if (to == null) {
			return fail(40030, "该手机号尚未注册");
		}
		if (type == 0 && d.getIntValue("owner") != a.userId || type == 1 && to != a || type < 0 || type > 1) {
			return fail(40021, "无权发出该邀请");
		}
		if (members(d).contains(to.userId)) {
			return fail(40031, "该用户已是车辆用户");
		}
		if (members(d).size() >= MAX_MEMBERS) {
			return fail(40032, "该车辆用户数已满");
		}
		if (pending(d, to.userId, type) != null) {
			return fail(40033, type == 1 ? "您已申请过，请等待管理员审核" : "已邀请过该用户，请等待对方确认");
		}
		JSONObject i = new JSONObject();
		i.put("id", sInviteId.incrementAndGet());
		i.put("type", type);
		i.put("uid", to.userId);
		i.put("from", a.userId);
		i.put("flag", 1);
		invites(d).add(i);
		return ok(null);
	}

	/** uid (the admin), applicantuid, objectid, type -> the id of that pending invitation. */
	static String inviteRecord(StandInServer.Req req, State state) {
		State.Account a = me(req, state);
		JSONObject d = byId(state, req.get("objectid"));
		JSONObject i = d == null ? null : pending(d, parse(req.get("applicantuid")), parse(req.get("type")));
		if (a == null || i == null || d.getIntValue("owner") != a.userId) {
			return fail(40034, "未找到该申请");
		}
		return ok(new JSONObject().fluentPut("id", i.getIntValue("id")));
	}

	/** uid, recordid, flag 2 approve / 3 reject: the admin answers an application, the invitee an invitation. */
	static String acceptInvite(StandInServer.Req req, State state) {
		State.Account a = me(req, state);
		int flag = parse(req.get("flag"));
		if (a == null || !String.valueOf(a.userId).equals(req.get("uid"))) {
			return fail(10003, "登录已失效，请重新登录");
		}
		for (JSONObject d : state.devices.values()) {
			for (Object o : invites(d)) {
				JSONObject i = (JSONObject) o;
				if (!String.valueOf(i.get("id")).equals(req.get("recordid"))) {
					continue;
				}
				int answerer = i.getIntValue("type") == 1 ? d.getIntValue("owner") : i.getIntValue("uid");
				if (i.getIntValue("flag") != 1 || answerer != a.userId || flag < 2 || flag > 3) {
					return fail(40034, "该申请已处理或无权处理");
				}
				if (flag == 2 && members(d).size() >= MAX_MEMBERS) {
					return fail(40032, "该车辆用户数已满");
				}
				i.put("flag", flag);
				if (flag == 2) {
					bind(d, state.account(i.getIntValue("uid")));
				}
				return ok(null);
			}
		}
		return fail(40034, "未找到该申请");
	}

	private static void bind(JSONObject d, State.Account a) {
		if (!members(d).contains(a.userId)) {
			members(d).add(a.userId);
		}
		if (!a.cars.contains(d.getIntValue("objectid"))) {
			a.cars.add(d.getIntValue("objectid"));
		}
	}

	private static void unbind(JSONObject d, State.Account a, Integer uid) {
		members(d).remove(uid);
		if (a != null) {
			a.cars.remove((Integer) d.getIntValue("objectid"));
		}
	}

	private static JSONObject pending(JSONObject d, int uid, int type) {
		for (Object o : invites(d)) {
			JSONObject i = (JSONObject) o;
			if (i.getIntValue("uid") == uid && i.getIntValue("type") == type && i.getIntValue("flag") == 1) {
				return i;
			}
		}
		return null;
	}

	private static JSONObject user(State state, int uid, int isadmin) {
		State.Account a = state.account(uid);
		return a == null ? null : new JSONObject().fluentPut("uid", uid).fluentPut("name", a.name)
				.fluentPut("mobile", a.userMobile).fluentPut("isadmin", isadmin);
	}

	/** brand, series and type of a type code, or null. */
	private static JSONObject[] type(String code) {
		for (Object b : BRANDS) {
			for (Object s : ((JSONObject) b).getJSONArray("series")) {
				for (Object t : ((JSONObject) s).getJSONArray("types")) {
					if (((JSONObject) t).getString("typeCode").equals(code)) {
						return new JSONObject[] { (JSONObject) b, (JSONObject) s, (JSONObject) t };
					}
				}
			}
		}
		return null;
	}

	private static JSONObject without(JSONObject o, String key) {
		JSONObject r = o.clone();
		r.remove(key);
		return r;
	}

	private static JSONArray members(JSONObject d) {
		if (d.getJSONArray("members") == null) {
			d.put("members", new JSONArray());
		}
		return d.getJSONArray("members");
	}

	private static JSONArray invites(JSONObject d) {
		if (d.getJSONArray("invites") == null) {
			d.put("invites", new JSONArray());
		}
		return d.getJSONArray("invites");
	}

	/** The account whose log-in token the request carries. */
	private static State.Account me(StandInServer.Req req, State state) {
		for (State.Account a : state.accounts.values()) {
			if (a.authToken != null && a.authToken.equals(req.get("token"))) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject byId(State state, String objectId) {
		for (JSONObject d : state.devices.values()) {
			if (String.valueOf(d.getIntValue("objectid")).equals(objectId)) {
				return d;
			}
		}
		return null;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return -1;
		}
	}

	private static JSONObject seed() {
		try (InputStream in = CarApi.class.getResourceAsStream("/seed/cars.json")) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed file missing: seed/cars.json", e);
		}
	}
}
