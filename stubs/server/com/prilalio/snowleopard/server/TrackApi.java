// Stand-in for the app's backend: track playback and electronic fences.
// Fences live in this class: a user's circles (centre in BD-09, as the app sends the map centre), each bound to
// some cars with one alarm type (0 entering, 1 leaving, 2 both).
package com.prilalio.snowleopard.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class TrackApi {

	/**
	 * The fences by areaid: {areaid, owner (mobile), areaname, arealon, arealat (BD-09), radius (m), alarmtype,
	 * createdate, bound: [objectid...]}: those of seed/fences.json, then those users make (action add).
	 */
	public static final Map<Integer, JSONObject> FENCES = new ConcurrentSkipListMap<>();
	static {
		for (JSONObject f : JSON.parseArray(State.seed("fences.json"), JSONObject.class)) {
			FENCES.put(f.getInteger("areaid"), f);
		}
	}
	private static int sNextId = 9101;

	static void register(StandInServer s) {
		s.route("/snow_v3/PlayBack.aspx", TrackApi::playBack);
		s.route("/snow_v3/AreaManage.aspx", TrackApi::areaManage);
	}

	/**
	 * UserName, Pwd, objectId, stime, etime (yyyy-MM-dd_HH:mm:ss), zero (speed filter, -1 none) -> the track's
	 * points inside the span faster than the filter, their summary and the stops among them.
	 */
	static String playBack(StandInServer.Req req, State state) throws ParseException {
		JSONObject d = state.device(req.get("objectId"));
		String refusal = refuse(state, d, req.get("UserName"), req.get("Pwd"));
		if (refusal != null) {
			return mg("0", refusal);
		}
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss"), out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date from, to;
		int zero;
		try {
			from = in.parse(req.get("stime"));
			to = in.parse(req.get("etime"));
			zero = Integer.parseInt(req.get("zero"));
		} catch (RuntimeException | ParseException e) {
			return mg("0", "参数错误");
		}
		if (from.after(to)) {
			return mg("0", "开始时间不能晚于结束时间");
		}
		JSONArray track = d.getJSONArray("track"), info = new JSONArray(), events = new JSONArray();
		double[] odo = new double[track == null ? 0 : track.size()];	// km at each point; the last is the device's
		for (int i = odo.length - 2; i >= 0; i--) {
			odo[i] = odo[i + 1] - DistanceUtil.getDistance(point(track.getJSONObject(i)), point(track.getJSONObject(i + 1))) / 1000;
		}
		List<Integer> picked = new ArrayList<>();
		for (int i = 0; i < odo.length; i++) {
			JSONObject p = track.getJSONObject(i);
			Date t = out.parse(p.getString("time"));
			if (t.before(from) || t.after(to)) {
				continue;
			}
			if (p.getIntValue("speed") == 0) {
				events.add(new JSONObject(true).fluentPut("EventType", "1").fluentPut("Lon", p.getString("lng"))
						.fluentPut("Lat", p.getString("lat")));
			}
			if (p.getIntValue("speed") <= zero) {
				continue;
			}
			picked.add(i);
			JSONObject r = new JSONObject(true);
			r.put("GPSTime", p.getString("time"));
			r.put("RcvTime", out.format(new Date(t.getTime() + 2000)));
			r.put("Lon", p.getString("lng"));
			r.put("Lat", p.getString("lat"));
			r.put("Speed", p.getString("speed"));
			r.put("Direct", p.getString("course"));
			r.put("StatusDes", p.getIntValue("speed") > 0 ? "行驶中" : "停车");
			r.put("GPSFlag", "30");
			r.put("Mileage", String.format("%.2f", d.getDoubleValue("mileage") + odo[i]));
			info.add(r);
		}
		if (picked.isEmpty()) {
			return mg("0", "该时段没有轨迹数据");
		}
		JSONObject first = track.getJSONObject(picked.get(0)), last = track.getJSONObject(picked.get(picked.size() - 1));
		double km = odo[picked.get(picked.size() - 1)] - odo[picked.get(0)];
		long minutes = (out.parse(last.getString("time")).getTime() - out.parse(first.getString("time")).getTime()) / 60000;
		JSONObject sum = new JSONObject(true);
		sum.put("StartTime", first.getString("time"));
		sum.put("EndTime", last.getString("time"));
		sum.put("StartAddress", address(state, first));
		sum.put("EndAddress", address(state, last));
		sum.put("TotalMileage", String.format("%.2f公里", km));
		sum.put("TotalTimes", minutes + "分钟");
		double speeds = 0;
		for (int i : picked) {
			speeds += track.getJSONObject(i).getIntValue("speed");
		}
		sum.put("AveSpeed", String.format("%.1fkm/h", speeds / picked.size()));
		JSONObject result = JSONObject.parseObject(mg("1", "获取成功"));
		result.getJSONArray("MG").add(new JSONObject().fluentPut("Info", info));
		result.getJSONArray("MG").add(new JSONObject().fluentPut("Sum", new JSONArray().fluentAdd(sum)));
		result.getJSONArray("MG").add(new JSONObject().fluentPut("Event", events));
		return result.toJSONString();
	}

	/** action list/add/edit/bind/unbind/delete (MG answers) or get (resultcode answer); account username, passwd. */
	static String areaManage(StandInServer.Req req, State state) {
		String action = String.valueOf(req.get("action"));
		State.Account a = state.accounts.get(String.valueOf(req.get("username")));
		if (a == null || !a.pwd.equalsIgnoreCase(req.get("passwd"))) {
			return action.equals("get") ? coded(401, "用户名或密码错误") : mg("0", "用户名或密码错误");
		}
		JSONObject f = null;
		if (!action.equals("list") && !action.equals("add")) {
			f = FENCES.get(parseInt(req.get("areaid")));
			if (f == null || !f.getString("owner").equals(a.userMobile)) {
				return action.equals("get") ? coded(404, "围栏不存在") : mg("0", "围栏不存在");
			}
		}
		String objectid = req.get("objectid");
		if (action.equals("list") || action.equals("bind") || action.equals("unbind")) {
			String refusal = refuse(state, state.device(objectid), a.userMobile, a.pwd);
			if (refusal != null) {
				return mg("0", refusal);
			}
		}
		switch (action) {
		case "list": {
			JSONArray list = new JSONArray();
			for (JSONObject g : FENCES.values()) {
				if (g.getString("owner").equals(a.userMobile)) {
					JSONObject r = new JSONObject(true);
					for (String k : new String[] { "areaid", "areaname", "arealon", "arealat" }) {
						r.put(k, g.getString(k));
					}
					r.put("Address", MapApi.geocode(geoReq(g.getDoubleValue("arealat"), g.getDoubleValue("arealon"),
							"geo.tracking.example"), state));
					r.put("radius", g.getString("radius"));
					// 3: not bound to this car
					r.put("alarmtype", g.getJSONArray("bound").contains(objectid) ? g.getString("alarmtype") : "3");
					r.put("createdate", g.getString("createdate"));
					list.add(r);
				}
			}
			if (list.isEmpty()) {
				return mg("0", "您还没有设置电子围栏");
			}
			JSONObject result = JSONObject.parseObject(mg("1", "获取成功"));
			JSONArray mg = result.getJSONArray("MG");
			mg.getJSONObject(0).getJSONArray("Status").getJSONObject(0).put("count", String.valueOf(list.size()));
			mg.add(new JSONObject().fluentPut("Info", list));
			return result.toJSONString();
		}
		case "add":
		case "edit": {
			String name = req.get("areaname");
			int radius = parseInt(req.get("radius"));
			int type = action.equals("edit") ? parseInt(req.get("alarmtype")) : 1;
			double lon, lat;
			try {
				lon = Double.parseDouble(req.get("arealon"));
				lat = Double.parseDouble(req.get("arealat"));
			} catch (RuntimeException e) {
				return mg("0", "围栏位置有误");
			}
			if (name == null || name.trim().isEmpty()) {
				return mg("0", "围栏名称不能为空");
			}
			if (radius < 50) {
				return mg("0", "围栏半径不能小于50米");
			}
			if (type < 0 || type > 2) {
				return mg("0", "报警类型有误");
			}
			if (f == null) {
				f = new JSONObject(true).fluentPut("areaid", sNextId++).fluentPut("owner", a.userMobile)
						.fluentPut("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.fluentPut("bound", new JSONArray());
				FENCES.put(f.getInteger("areaid"), f);
			}
			f.put("areaname", name.trim());
			f.put("arealon", lon);
			f.put("arealat", lat);
			f.put("radius", radius);
			f.put("alarmtype", type);
			if (action.equals("edit")) {
				return mg("1", "修改成功");
			}
			JSONObject result = JSONObject.parseObject(mg("1", "创建成功"));
			result.getJSONArray("MG").getJSONObject(0).getJSONArray("Status").getJSONObject(0).put("areaid",
					f.getString("areaid"));
			return result.toJSONString();
		}
		case "bind": {
			int type = parseInt(req.get("alarmtype"));
			if (type < 0 || type > 2) {
				return mg("0", "报警类型有误");
			}
			f.put("alarmtype", type);
			if (!f.getJSONArray("bound").contains(objectid)) {
				f.getJSONArray("bound").add(objectid);
			}
			return mg("1", "电子围栏已开启");
		}
		case "unbind":
			f.getJSONArray("bound").remove(objectid);
			return mg("1", "电子围栏已关闭");
		case "delete":
			FENCES.remove(f.getInteger("areaid"));
			return mg("1", "删除成功");
		case "get": {
			JSONObject r = new JSONObject(true);
			r.put("type", 2);
			r.put("points", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("lat", f.getDoubleValue("arealat"))
					.fluentPut("lon", f.getDoubleValue("arealon"))));
			r.put("radius", f.getIntValue("radius"));
			return new JSONObject(true).fluentPut("resultcode", 200).fluentPut("result", new JSONArray().fluentAdd(r))
					.toJSONString();
		}
		default:
			return mg("0", "参数错误");
		}
	}

	/** Why the account may not see the car, or null. */
	private static String refuse(State state, JSONObject d, String user, String pwd) {
		State.Account a = user == null ? null : state.accounts.get(user);
		if (a == null || !a.pwd.equalsIgnoreCase(pwd)) {
			return "用户名或密码错误";
		}
		if (d == null) {
			return "车辆不存在";
		}
		JSONArray members = d.getJSONArray("members");
		return members != null && members.contains(a.userId) ? null : "您无权查看该车辆";
	}

	/** The address MapApi's geocoder gives a track point (WGS-84). */
	private static String address(State state, JSONObject p) {
		return MapApi.geocode(geoReq(p.getDoubleValue("lat"), p.getDoubleValue("lng"), "app-server.example"), state);
	}

	private static StandInServer.Req geoReq(double lat, double lon, String host) {
		StandInServer.Req r = new StandInServer.Req("GET", host, "/getPos1/Geocoder.v2.aspx", "");
		r.params.put("pos", lon + "," + lat);
		return r;
	}

	private static LatLng point(JSONObject p) {
		return new LatLng(p.getDoubleValue("lat"), p.getDoubleValue("lng"));
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String coded(int code, String reason) {
		return new JSONObject(true).fluentPut("resultcode", code).fluentPut("reason", reason).toJSONString();
	}

	/** {"MG":[{"Status":[{Result,Reason}]}]}. */
	private static String mg(String result, String reason) {
		JSONObject s = new JSONObject(true).fluentPut("Result", result).fluentPut("Reason", reason);
		return new JSONObject().fluentPut("MG", new JSONArray().fluentAdd(new JSONObject().fluentPut("Status",
				new JSONArray().fluentAdd(s)))).toJSONString();
	}
}
