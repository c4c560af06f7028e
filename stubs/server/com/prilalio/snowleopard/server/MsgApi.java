// Stand-in for the app's backend: messages and push settings.
package com.prilalio.snowleopard.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MsgApi {

	/** Message list actions by type 0..9, and the unread-count key of each type. */
	static final List<String> ACTIONS = Arrays.asList("getstart", "getonline", "getobd", "getpower", "getarea_ex", "getshake",
			"getother", "get4s", "getnotifier", "getsys");
	static final String[] COUNT_KEYS = { "startMsgCount", "offlineMsgCount", "obdMsgCount", "lowPowerMsg", "areaMsgCount",
			"shockMsgCount", "otherMsgCount", "fourServiceMsgCount", "notifierMsgCount", "sysMsgCount" };
	static final String[] SWITCH_KEYS = { "startmsg", "offlinemsg", "obdmsg", "lowpowermsg", "areamsg", "shockmsg", "othermsg",
			"fourservicemsg", "notifiermsg", "sysmsg" };

	/**
	 * seed/messages.json: type, objectid (car messages, for its members) or uid, read 0/1, and the fields the list sends;
	 * the fence alarms are where car 501's track crosses fence 9001, which its user made (seed/fences.json).
	 */
	public static final List<JSONObject> MESSAGES = seed();
	/** Push switches by uid (all on until set). */
	public static final Map<Integer, JSONObject> SWITCHES = new ConcurrentHashMap<>();
	/** Notification settings by uid: NightFlag, SysMsgFlag, S4MsgFlag ("0"/"1"). */
	public static final Map<Integer, JSONObject> PUSH = new ConcurrentHashMap<>();

	static void register(StandInServer s) {
		s.route("/snow_v3/4/messagebox.aspx", MsgApi::messageBox);
		s.route("/snow_v3/Setting.aspx", MsgApi::setting);
	}

	/** token and uid/userid; action unread, getparam, set (+ the ten flags) or a list action with objectid, p, psize. */
	static String messageBox(StandInServer.Req req, State state) {
		String action = String.valueOf(req.get("action"));
		State.Account a = state.account(req.get("uid") != null ? req.get("uid") : req.get("userid"));
		if (a == null || a.authToken == null || !a.authToken.equals(req.get("token"))) {
			return fail(401, "登录已失效，请重新登录");
		}
		if (action.equals("unread")) {
			JSONObject counts = new JSONObject();
			int total = 0;
			for (int t = 0; t < COUNT_KEYS.length; t++) {
				int n = 0;
				for (JSONObject m : mine(state, a, "", t)) {
					n += m.getIntValue("read") == 0 ? 1 : 0;
				}
				counts.put(COUNT_KEYS[t], n);
				total += n;
			}
			counts.put("unreadMsgTotalCount", total);
			return ok(counts, null);
		}
		if (action.equals("getparam")) {
			return ok(switches(a), null);
		}
		if (action.equals("set")) {
			JSONObject sw = new JSONObject();
			for (String k : SWITCH_KEYS) {
				if (!"0".equals(req.get(k)) && !"1".equals(req.get(k))) {
					return fail(400, "参数错误");
				}
				sw.put(k, Integer.parseInt(req.get(k)));
			}
			SWITCHES.put(a.userId, sw);
			return ok(null, null);
		}
		int type = ACTIONS.indexOf(action);
		if (type < 0) {
			return fail(400, "未知操作");
		}
		int p = Math.max(1, toInt(req.get("p"), 1)), size = Math.max(1, toInt(req.get("psize"), 10));
		List<JSONObject> all = mine(state, a, req.get("objectid"), type);
		all.sort((x, y) -> time(y).compareTo(time(x)));
		JSONArray page = new JSONArray();
		for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++) {
			JSONObject m = all.get(i);
			m.put("read", 1); // read once listed
			JSONObject out = new JSONObject();
			out.putAll(m);
			out.remove("type");
			out.remove("uid");
			out.remove("read");
			JSONObject d = state.device(m.getIntValue("objectid"));
			if (d != null) {
				out.put("vehiclenum", d.getString("vehname"));
			}
			page.add(out);
		}
		JSONObject info = new JSONObject();
		info.put("Records", String.valueOf(all.size()));
		info.put("PCount", String.valueOf((all.size() + size - 1) / size));
		info.put("PSize", String.valueOf(size));
		return ok(page, info);
	}

	/** username, passwd (MD5); action getpush or setpush with night, sys, 4s ("0"/"1"). */
	static String setting(StandInServer.Req req, State state) {
		State.Account a = req.get("username") == null ? null : state.accounts.get(req.get("username"));
		if (a == null || !a.pwd.equalsIgnoreCase(req.get("passwd"))) {
			return mg("0", "用户名或密码错误", null);
		}
		JSONObject set = PUSH.computeIfAbsent(a.userId,
				k -> new JSONObject().fluentPut("NightFlag", "0").fluentPut("SysMsgFlag", "1").fluentPut("S4MsgFlag", "1"));
		if ("getpush".equals(req.get("action"))) {
			return mg("1", "", set);
		}
		if ("setpush".equals(req.get("action"))) {
			String[] v = { req.get("night"), req.get("sys"), req.get("4s") };
			for (String s : v) {
				if (!"0".equals(s) && !"1".equals(s)) {
					return mg("0", "参数错误", null);
				}
			}
			set.put("NightFlag", v[0]);
			set.put("SysMsgFlag", v[1]);
			set.put("S4MsgFlag", v[2]);
			return mg("1", "设置成功", null);
		}
		return mg("0", "未知操作", null);
	}

	/** The user's messages of one type: those of the cars they are a member of (only objectid's, if given) and their own. */
	private static List<JSONObject> mine(State state, State.Account a, String objectid, int type) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : MESSAGES) {
			if (m.getIntValue("type") != type) {
				continue;
			}
			if (m.containsKey("objectid")) {
				JSONObject d = state.device(m.getIntValue("objectid"));
				boolean member = d != null && d.getJSONArray("members").contains(a.userId);
				if (!member || objectid != null && !objectid.isEmpty() && !objectid.equals(m.getString("objectid"))) {
					continue;
				}
			} else if (m.getIntValue("uid") != a.userId) {
				continue;
			}
			out.add(m);
		}
		return out;
	}

	private static JSONObject switches(State.Account a) {
		return SWITCHES.computeIfAbsent(a.userId, k -> {
			JSONObject sw = new JSONObject();
			for (String key : SWITCH_KEYS) {
				sw.put(key, 1);
			}
			return sw;
		});
	}

	private static String time(JSONObject m) {
		return m.containsKey("rcvtime") ? m.getString("rcvtime") : m.getString("time");
	}

	private static String ok(Object result, JSONObject pageinfo) {
		JSONObject o = new JSONObject();
		o.put("resultcode", 200);
		o.put("result", result instanceof JSONArray ? result : result == null ? new JSONArray() : new JSONArray().fluentAdd(result));
		if (pageinfo != null) {
			o.put("pageinfo", pageinfo);
		}
		return o.toJSONString();
	}

	private static String fail(int code, String reason) {
		return new JSONObject().fluentPut("resultcode", code).fluentPut("reason", reason).toJSONString();
	}

	private static String mg(String result, String reason, JSONObject info) {
		JSONArray mg = new JSONArray();
		mg.add(new JSONObject().fluentPut("Status",
				new JSONArray().fluentAdd(new JSONObject().fluentPut("Result", result).fluentPut("Reason", reason))));
		if (info != null) {
			mg.add(new JSONObject().fluentPut("Info", new JSONArray().fluentAdd(info)));
		}
		return new JSONObject().fluentPut("MG", mg).toJSONString();
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return dflt;
		}
	}

	private static List<JSONObject> seed() {
		try (InputStream in = MsgApi.class.getResourceAsStream("/seed/messages.json")) {
			return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), JSONObject.class);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed file missing: seed/messages.json", e);
		}
	}
}
