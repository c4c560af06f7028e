// Stand-in for the app's backend: the car on the map: tracks, addresses, device parameters, privacy.
package com.prilalio.snowleopard.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What this area keeps lives as extra keys on the device objects: defenseRadius, deLon, deLat (WGS-84),
 * sensitivity, smsNotice, callNotice, guardian, dataSim, trackHide, shareFlag.
 */
class MapApi {

	/** seed/map.json: places that addresses are named after; the parameters each tracker takes. */
	private static final JSONObject SEED;

	static {
		try (InputStream in = MapApi.class.getResourceAsStream("/seed/map.json")) {
			SEED = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed file missing: seed/map.json", e);
		}
	}

	static void register(StandInServer s) {
		s.route("/snow_v3/ObjectTracks.aspx", MapApi::tracks);
		s.route("/getPos1/Geocoder.v2.aspx", MapApi::geocode);
		s.route("/snow_v3/setParam.aspx", MapApi::setParam);
		s.route("/snow_v2/4sservice/setInPrivate.aspx", MapApi::privacy);
	}

	/** ObjectID -> the tracker's latest fix, its defence circle and its signals (4 MG elements). */
	static String tracks(StandInServer.Req req, State state) {
		JSONObject d = state.device(req.get("ObjectID"));
		if (d == null) {
			return mg("0", "车辆不存在");
		}
		JSONObject p = fix(d);
		boolean online = d.getIntValue("online") == 1;
		int radius = d.getIntValue("defenseRadius");
		JSONObject i = new JSONObject(true);
		i.put("HoldID", String.valueOf(d.get("owner")));
		i.put("HoldName", owner(state, d));
		i.put("ObjectID", d.getString("objectid"));
		i.put("ObjectCode", d.getString("imei"));
		i.put("ObjectName", d.getString("vehname"));
		i.put("SIM", d.getString("sim"));
		i.put("TransType", online ? "1" : "0");
		i.put("GPSTime", p == null ? "" : p.getString("time"));
		i.put("RcvTime", p == null ? "" : p.getString("time"));
		i.put("Lon", p == null ? "" : p.getString("lng"));
		i.put("Lat", p == null ? "" : p.getString("lat"));
		i.put("Speed", p == null ? "0" : p.getString("speed"));
		i.put("Direct", p == null ? "0" : p.getString("course"));
		i.put("Mileage", d.getString("mileage"));
		i.put("GPSFlag", p == null ? "0" : "30");
		i.put("StatusDes", (d.getIntValue("acc") == 1 ? "ACC开" : "ACC关") + (radius > 0 ? ",已设防" : ",未设防"));
		i.put("isAlarm", "0");
		i.put("DefenseRadius", String.valueOf(radius));
		i.put("deLon", radius > 0 ? d.getString("deLon") : "");
		i.put("deLat", radius > 0 ? d.getString("deLat") : "");
		JSONObject sig = new JSONObject(true);
		sig.put("ContacterTel", str(d, "guardian"));
		sig.put("GSMSignal", online ? "4" : "0");
		sig.put("GPSSignal", online && p != null ? "8" : "0");
		sig.put("Voltage", String.valueOf(Math.round(d.getDoubleValue("battery"))));
		sig.put("SIM", d.containsKey("dataSim") ? d.getString("dataSim") : d.getString("sim"));
		return mg("1", "成功", i, null, sig);
	}

	/** pos=lon,lat -> the address of the nearest known place (text). geo.tracking.example gets BD-09 points. */
	static String geocode(StandInServer.Req req, State state) {
		String[] pos = String.valueOf(req.get("pos")).split(",");
		LatLng p;
		try {
			p = new LatLng(Double.parseDouble(pos[1]), Double.parseDouble(pos[0]));
		} catch (RuntimeException e) {
			return "未知地点";
		}
		if (req.host.startsWith("geo.tracking")) {
			LatLng w = p;	// BD-09 back to WGS-84: step back by the forward offset, twice
			for (int k = 0; k < 2; k++) {
				LatLng f = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(w).convert();
				w = new LatLng(w.latitude - (f.latitude - p.latitude), w.longitude - (f.longitude - p.longitude));
			}
			p = w;
		}
		JSONObject best = null;
		double min = Double.MAX_VALUE;
		for (Object o : SEED.getJSONArray("places")) {
			JSONObject pl = (JSONObject) o;
			double m = DistanceUtil.getDistance(p, new LatLng(pl.getDoubleValue("lat"), pl.getDoubleValue("lng")));
			if (m < min) {
				min = m;
				best = pl;
			}
		}
		return min > 5000 ? "未知地点" : best.getString("addr") + best.getString("name") + "附近" + Math.round(min) + "米";
	}

	/** objectid, UserName, Pwd, action=set (pname, pvalue) or getall. */
	static String setParam(StandInServer.Req req, State state) {
		JSONObject d = state.device(req.get("objectid"));
		String refusal = refuse(state, d, req.get("UserName"), req.get("Pwd"));
		if (refusal != null) {
			return mg("0", refusal);
		}
		JSONArray names = SEED.getJSONObject("params").getJSONArray(d.getString("objectid"));
		if (names == null) {
			names = SEED.getJSONObject("params").getJSONArray("default");
		}
		if ("getall".equalsIgnoreCase(req.get("action"))) {
			JSONObject i = new JSONObject(true);
			if (names.contains("SF")) {
				i.put("SF", d.getIntValue("defenseRadius") > 0 ? "1" : "0");
			}
			if (names.contains("CLOSE")) {
				i.put("CLOSE", str(d, "smsNotice").isEmpty() ? "0" : d.getString("smsNotice"));
			}
			if (names.contains("DH")) {
				i.put("DH", str(d, "callNotice").isEmpty() ? "0" : d.getString("callNotice"));
			}
			if (names.contains("AA")) {
				i.put("AA", str(d, "guardian"));
			}
			return mg("1", "获取成功", i);
		}
		if (!"set".equalsIgnoreCase(req.get("action"))) {
			return mg("0", "参数错误");
		}
		String name = String.valueOf(req.get("pname")), v = String.valueOf(req.get("pvalue"));
		if (!names.contains(name.equals("MG") ? "SF" : name)) {
			return mg("0", "该设备不支持此设置");
		}
		switch (name) {
		case "MG": {
			// "1,<sensitivity>,<sms>,<call>,1*<radius>*<lon>*<lat>" arms; "0,..." disarms. The SMS field is 0 for
			// on: disarming sends "0,,1,0,3", every notice off.
			String[] f = v.split(",", -1);
			if (!f[0].equals("1")) {
				d.put("defenseRadius", 0);
				d.put("smsNotice", "0");
				d.put("callNotice", "0");
				return mg("1", "撤防成功");
			}
			String[] c = f.length > 4 ? f[4].split("\\*") : new String[0];
			try {
				int radius = Integer.parseInt(c[1]);
				double lon = Double.parseDouble(c[2]), lat = Double.parseDouble(c[3]);
				if (radius <= 0) {
					return mg("0", "设防范围无效");
				}
				d.put("defenseRadius", radius);
				d.put("deLon", String.valueOf(lon));
				d.put("deLat", String.valueOf(lat));
			} catch (RuntimeException e) {
				return mg("0", "设防参数错误");
			}
			d.put("sensitivity", f[1]);
			d.put("smsNotice", f[2].equals("0") ? "1" : "0");
			d.put("callNotice", f[3].equals("1") ? "1" : "0");
			return mg("1", "设防成功");
		}
		case "AA":
			d.put("guardian", v);
			return mg("1", "监护人号码设置成功");
		case "SIM":
			d.put("dataSim", v);
			return mg("1", "流量卡号码设置成功");
		default:
			return mg("0", "该设备不支持此设置");
		}
	}

	/**
	 * GET username, passwd, action=get|track|share, objectid, opt=0|1; or POST an XML body with the same
	 * account, objectid and VehPosFlag (share on). Result on one line.
	 */
	static String privacy(StandInServer.Req req, State state) {
		boolean post = req.method.equals("POST");
		String user = post ? tag(req.body, "username") : req.get("username");
		String pwd = post ? tag(req.body, "passwd") : req.get("passwd");
		JSONObject d = state.device(post ? tag(req.body, "objectid") : req.get("objectid"));
		String refusal = refuse(state, d, user, pwd);
		if (refusal != null) {
			return mg("0", refusal);
		}
		if (post) {
			d.put("shareFlag", "1".equals(tag(req.body, "VehPosFlag")) ? "1" : "0");
			return mg("1", d.getString("shareFlag").equals("1") ? "位置分享已打开" : "位置分享已关闭");
		}
		String action = String.valueOf(req.get("action")), opt = req.get("opt");
		if (action.equals("get")) {
			JSONObject i = new JSONObject(true);
			i.put("ObjectID", d.getString("objectid"));
			i.put("TrackHideFlag", str(d, "trackHide").isEmpty() ? "0" : d.getString("trackHide"));
			i.put("ShareFlag", str(d, "shareFlag").isEmpty() ? "0" : d.getString("shareFlag"));
			return mg("1", "获取成功", i);
		}
		if (!"0".equals(opt) && !"1".equals(opt)) {
			return mg("0", "参数错误");
		}
		boolean on = opt.equals("1");
		if (action.equals("track")) {
			d.put("trackHide", opt);
			return mg("1", on ? "隐藏轨迹已打开" : "隐藏轨迹已关闭");
		}
		if (action.equals("share")) {
			d.put("shareFlag", opt);
			return mg("1", on ? "位置分享已打开" : "位置分享已关闭");
		}
		return mg("0", "参数错误");
	}

	/** The tracker's latest fix {time, lat, lng, speed, course}: the last point of its track, else its lat/lng. */
	static JSONObject fix(JSONObject d) {
		JSONArray track = d.getJSONArray("track");
		if (track != null && !track.isEmpty()) {
			return track.getJSONObject(track.size() - 1);
		}
		if (!d.containsKey("lat")) {
			return null;
		}
		JSONObject p = new JSONObject();
		p.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		p.put("lat", d.get("lat"));
		p.put("lng", d.get("lng"));
		p.put("speed", 0);
		p.put("course", 0);
		return p;
	}

	/** Why the account may not touch the car, or null: unknown car, wrong name or MD5 password, not a member. */
	private static String refuse(State state, JSONObject d, String user, String pwd) {
		State.Account a = user == null ? null : state.accounts.get(user);
		if (a == null || !a.pwd.equalsIgnoreCase(pwd)) {
			return "用户名或密码错误";
		}
		if (d == null) {
			return "车辆不存在";
		}
		JSONArray members = d.getJSONArray("members");
		return members != null && members.contains(a.userId) ? null : "您无权操作该车辆";
	}

	private static String owner(State state, JSONObject d) {
		for (State.Account a : state.accounts.values()) {
			if (Integer.valueOf(a.userId).equals(d.getInteger("owner"))) {
				return a.name;
			}
		}
		return "";
	}

	private static String str(JSONObject d, String key) {
		return d.containsKey(key) ? d.getString(key) : "";
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : null;
	}

	/** {"MG":[{"Status":[{Result,Reason}]},{"Info":[info]},...]}: an element for each info (null: empty Info). */
	private static String mg(String result, String reason, JSONObject... infos) {
		JSONObject s = new JSONObject(true);
		s.put("Result", result);
		s.put("Reason", reason);
		JSONArray mg = new JSONArray();
		mg.add(new JSONObject().fluentPut("Status", new JSONArray().fluentAdd(s)));
		for (JSONObject i : infos) {
			mg.add(new JSONObject().fluentPut("Info", i == null ? new JSONArray() : new JSONArray().fluentAdd(i)));
		}
		if (infos.length == 0) {
			mg.add(new JSONObject().fluentPut("Info", new JSONArray()));
		}
		return new JSONObject().fluentPut("MG", mg).toJSONString();
	}
}
