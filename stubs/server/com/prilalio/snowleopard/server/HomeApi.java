// Stand-in for the app's backend: home screen: car list, push registration, banners with their pictures and pages,
// service numbers, version check and the update download.
package com.prilalio.snowleopard.server;

import static com.prilalio.snowleopard.server.StandInServer.fail;
import static com.prilalio.snowleopard.server.StandInServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeApi {

	/** seed/home.json: banners (optionally for one brand), service numbers, brand numbers, latest version by type. */
	public static final JSONObject SEED = seed();
	/** Push subscriptions: uid -> app version it subscribed with. */
	public static final Map<String, String> SUBSCRIBED = new ConcurrentHashMap<>();

	static void register(StandInServer s) {
		s.route("/snow_v4/api/userObjList", HomeApi::objList);
		s.route("/snow_v3/submsg.aspx", HomeApi::subMsg);
		s.route("/snow_v4/api/banner", HomeApi::banner);
		s.route("/snow_v4/api/vehicle/servicetele", HomeApi::serviceTele);
		s.route("/snow_v3/SoftVersion.aspx", HomeApi::softVersion);
		s.route("/snow_v4/H5/mobilepay.aspx", HomeApi::mobilePay);
		s.route("/snow_v4/H5/news.aspx", HomeApi::news);
		s.route(URI.create(SEED.getJSONObject("versions").getJSONObject("1").getString("Url")).getPath(), HomeApi::download);
		for (Object o : SEED.getJSONArray("banners")) {
			JSONObject b = (JSONObject) o;
			s.route(URI.create(b.getString("imgurl")).getPath(), (req, state) -> picture(b.getString("color")));
		}
	}

	/** id -> the page of the banner whose htmlurl ends in news.aspx?id=id: its title. */
	static String news(StandInServer.Req req, State state) {
		for (Object o : SEED.getJSONArray("banners")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("htmlurl").endsWith("news.aspx?id=" + req.get("id"))) {
				return "<html><head><meta charset='utf-8'><title>" + b.getString("title") + "</title></head><body><h3>"
						+ b.getString("title") + "</h3></body></html>";
			}
		}
		return "<html><body><p>该资讯不存在</p></body></html>";
	}

	/** The update package of the latest version: a placeholder naming that version. */
	static String download(StandInServer.Req req, State state) {
		return "stand-in update package v" + SEED.getJSONObject("versions").getJSONObject("1").getString("Version");
	}

	/** A 640 x 240 JPEG of one solid colour (#rrggbb): a banner's placeholder picture. */
	private static String picture(String color) throws Exception {
		BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(color.substring(1), 16);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		return StandInServer.jpeg(img);
	}

	/** userid, token, objectid -> the recharge page of that user's car: plate and days of service left. */
	static String mobilePay(StandInServer.Req req, State state) {
		State.Account a = state.account(req.get("userid"));
		int id = parseInt(req.get("objectid"));
		JSONObject d = a == null || !a.cars.contains(id) ? null : state.device(id);
		if (d == null || a.authToken == null || !a.authToken.equals(req.get("token"))) {
			return "<html><body><p>用户或车辆信息有误</p></body></html>";
		}
		return "<html><body><h3>手机充值</h3><p>" + d.getString("vehname") + "</p><p>服务剩余天数："
				+ d.getIntValue("expiredays") + "</p></body></html>";
	}

	/** uid -> the user's cars (Account.cars), or error 40011 when there is none. */
	static String objList(StandInServer.Req req, State state) {
		State.Account a = state.account(req.get("uid"));
		if (a == null) {
			return fail(10001, "用户不存在");
		}
		JSONArray cars = new JSONArray();
		for (int id : a.cars) {
			JSONObject d = state.device(id);
			if (d == null) {
				continue;
			}
			JSONObject c = new JSONObject();
			c.put("id", id);
			for (String k : new String[] { "imei", "sim", "vehname", "vehbrand", "vehseries", "vehtype", "vehlog",
					"expiredays", "operatstate", "canstate" }) {
				c.put(k, d.get(k));
			}
			c.put("isadmin", d.getIntValue("owner") == a.userId ? 0 : 1);
			cars.add(c);
		}
		return cars.isEmpty() ? fail(40011, "该用户尚未绑定车辆") : ok(cars);
	}

	/** username, pwd (MD5), uid, version -> MG status; a second subscription is refused with the text the app expects. */
	static String subMsg(StandInServer.Req req, State state) {
		State.Account a = req.get("username") == null ? null : state.accounts.get(req.get("username"));
		if (a == null || !a.pwd.equalsIgnoreCase(req.get("pwd")) || !String.valueOf(a.userId).equals(req.get("uid"))) {
			return mg("0", "用户名或密码错误", null);
		}
		if (SUBSCRIBED.putIfAbsent(req.get("uid"), String.valueOf(req.get("version"))) != null) {
			return mg("0", "订阅信息请求无效,或许原先已经订阅过!", null);
		}
		return mg("1", "订阅成功", null);
	}

	/** uid, objectid (0: no car) -> the banners for all, plus those of the car's brand. */
	static String banner(StandInServer.Req req, State state) {
		State.Account a = state.account(req.get("uid"));
		if (a == null) {
			return fail(10001, "用户不存在");
		}
		int id = parseInt(req.get("objectid"));
		JSONObject d = a.cars.contains(id) ? state.device(id) : null;
		JSONArray out = new JSONArray();
		for (Object o : SEED.getJSONArray("banners")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("brand") == null || d != null && b.getString("brand").equals(d.getString("vehbrand"))) {
				JSONObject r = new JSONObject();
				r.put("imgurl", b.getString("imgurl"));
				r.put("htmlurl", b.getString("htmlurl"));
				out.add(r);
			}
		}
		return ok(out);
	}

	/** objectid -> the operator's numbers plus the 4S store of the car's brand. */
	static String serviceTele(StandInServer.Req req, State state) {
		JSONObject d = state.device(parseInt(req.get("objectid")));
		if (d == null) {
			return fail(40012, "车辆不存在");
		}
		JSONArray out = new JSONArray();
		out.addAll(SEED.getJSONArray("serviceTels"));
		JSONArray brand = SEED.getJSONObject("brandTels").getJSONArray(d.getString("vehbrand"));
		if (brand != null) {
			out.addAll(brand);
		}
		return ok(out);
	}

	/** VersionType -> MG status "1" with the latest version's Info, or "0" when that type has none. */
	static String softVersion(StandInServer.Req req, State state) {
		JSONObject v = SEED.getJSONObject("versions").getJSONObject(String.valueOf(req.get("VersionType")));
		return v == null ? mg("0", "暂无版本信息", null) : mg("1", "有版本信息", v);
	}

	private static String mg(String result, String reason, JSONObject info) {
		JSONObject status = new JSONObject();
		status.put("Result", result);
		status.put("Reason", reason);
		JSONArray mg = new JSONArray();
		mg.add(new JSONObject().fluentPut("Status", new JSONArray().fluentAdd(status)));
		if (info != null) {
			mg.add(new JSONObject().fluentPut("Info", new JSONArray().fluentAdd(info)));
		}
		return new JSONObject().fluentPut("MG", mg).toJSONString();
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static JSONObject seed() {
		try (InputStream in = HomeApi.class.getResourceAsStream("/seed/home.json")) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed file missing: seed/home.json", e);
		}
	}
}
