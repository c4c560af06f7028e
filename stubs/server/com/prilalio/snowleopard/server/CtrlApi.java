// Stand-in for the app's backend: remote control and car condition.
// A command (cmdval = the app's cmd_val_* texts) changes the tracker state keys of the device object and is
// appended to its "cmdlog" (uid, cmdval, cmdtype 0 network / 1 voice / 2 SMS, time); state and runstate read it back.
package com.prilalio.snowleopard.server;

import static com.prilalio.snowleopard.server.StandInServer.fail;
import static com.prilalio.snowleopard.server.StandInServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class CtrlApi {

	static void register(StandInServer s) {
		s.route("/snow_v4/api/vehicle/state", CtrlApi::state);
		s.route("/snow_v4/api/sendcmd", CtrlApi::sendCmd);
		s.route("/snow_v4/api/runstate", CtrlApi::runState);
		s.route("/snow_v4/H5/SendCMDList.aspx", CtrlApi::records);
	}

	/** The device of car objectid if user uid is one of its members, else null. */
	static JSONObject car(StandInServer.Req req, State state) {
		for (JSONObject d : state.devices.values()) {
			if (String.valueOf(d.getIntValue("objectid")).equals(req.get("objectid"))) {
				JSONArray members = d.getJSONArray("members");
				return members != null && members.contains(parseInt(req.get("uid"))) ? d : null;
			}
		}
		return null;
	}

	static String state(StandInServer.Req req, State state) {
		JSONObject d = car(req, state);
		if (d == null) {
			return fail(50001, "车辆不存在或无权查看");
		}
		JSONObject r = new JSONObject();
		r.put("objectid", d.getIntValue("objectid"));
		r.put("transtype", d.getIntValue("online"));
		return ok(r);
	}

	static String sendCmd(StandInServer.Req req, State state) {
		JSONObject d = car(req, state);
		String cmd = req.get("cmdval");
		int type = parseInt(req.get("cmdtype"));
		if (d == null) {
			return fail(50001, "车辆不存在或无权操作");
		}
		if (cmd == null || cmd.isEmpty() || type < 0 || type > 2) {
			return fail(50002, "指令内容或类型有误");
		}
		if (type == 0 && d.getIntValue("canstate") == 4) {
			return fail(50003, "设备已欠费停机，指令无法下发");
		}
		if (type == 0 && d.getIntValue("online") != 1) {
			return fail(50004, "车辆不在线，请使用短信指令");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// type 1 only logs the voice call; network and SMS commands reach the tracker
		if (type != 1) {
			long t = System.currentTimeMillis();
			if (cmd.equals("LOCK")) {
				d.put("lock", 1);
			} else if (cmd.equals("UNLOCK")) {
				d.put("lock", 0);
			} else if (cmd.equals("TRUNK")) {
				d.put("trunk", 1);
			} else if (cmd.equals("FINDCAR")) {
				d.put("light", 1);
				d.put("lightoffat", t + 30000);
			} else if (cmd.matches("START(10|20|30)")) {
				d.put("acc", 1);
				d.put("accoffat", t + Integer.parseInt(cmd.substring(5)) * 60000L);
			} else if (cmd.equals("ACCOFF")) {
				d.put("acc", 0);
				d.remove("accoffat");
			} else if (cmd.equals("STATUS")) {
				d.put("statustime", now);
			} else if (type == 0) {
				return fail(50005, "不支持的指令：" + cmd);
			}
		}
		JSONObject rec = new JSONObject();
		rec.put("uid", parseInt(req.get("uid")));
		rec.put("cmdval", cmd);
		rec.put("cmdtype", type);
		rec.put("time", now);
		if (d.getJSONArray("cmdlog") == null) {
			d.put("cmdlog", new JSONArray());
		}
		d.getJSONArray("cmdlog").add(rec);
		return ok(null);
	}

	static String runState(StandInServer.Req req, State state) {
		JSONObject d = car(req, state);
		if (d == null) {
			return fail(50001, "车辆不存在或无权查看");
		}
		expire(d, "acc");
		expire(d, "light");
		int door = d.getIntValue("door");
		JSONObject r = new JSONObject();
		r.put("objectid", d.getIntValue("objectid"));
		r.put("state", d.getIntValue("online"));
		r.put("door", door);
		r.put("door_lf", door);
		r.put("door_rf", door);
		r.put("door_lr", door);
		r.put("door_rr", door);
		r.put("window", d.getIntValue("window"));
		r.put("trunk", d.getIntValue("trunk"));
		r.put("light", d.getIntValue("light"));
		r.put("acc", d.getIntValue("acc"));
		// battery: volts -> 1 enough, 0 low; lock: 1 locked -> vehlock 0
		r.put("battery", d.getDoubleValue("battery") >= 11.8 ? 1 : 0);
		r.put("vehlock", d.getIntValue("lock") == 1 ? 0 : 1);
		r.put("idleflag", 0);
		r.put("mileage", d.getBigDecimal("mileage").toPlainString());
		return ok(r);
	}

	/** The command history page of the user (userid), newest first. */
	static String records(StandInServer.Req req, State state) {
		StringBuilder sb = new StringBuilder("<html><body><h3>遥控记录</h3><table>");
		for (JSONObject d : state.devices.values()) {
			JSONArray log = d.getJSONArray("cmdlog");
			for (int i = log == null ? -1 : log.size() - 1; i >= 0; i--) {
				JSONObject r = log.getJSONObject(i);
				if (String.valueOf(r.getIntValue("uid")).equals(req.get("userid"))) {
					sb.append("<tr><td>").append(r.getString("time")).append("</td><td>").append(d.getString("vehname"))
							.append("</td><td>").append(r.getString("cmdval")).append("</td><td>")
							.append(new String[] { "网络", "语音", "短信" }[r.getIntValue("cmdtype")]).append("</td></tr>");
				}
			}
		}
		return sb.append("</table></body></html>").toString();
	}

	/** A key set for a while (FINDCAR lights, remote start) falls back to 0 at its <key>offat time. */
	private static void expire(JSONObject d, String key) {
		if (d.containsKey(key + "offat") && System.currentTimeMillis() > d.getLongValue(key + "offat")) {
			d.put(key, 0);
			d.remove(key + "offat");
		}
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return -1;
		}
	}
}
