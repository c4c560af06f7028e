// Stand-in for the app's backend: car services: reminders, records, violations, 4S stores and orders, news.
package com.prilalio.snowleopard.server;

import static com.prilalio.snowleopard.server.StandInServer.fail;
import static com.prilalio.snowleopard.server.StandInServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceApi {

	/** One car's reminders (dates yyyy-MM-dd, "" = not set) and records. */
	public static class CarServices {
		public String maintainDate = "", insureDate = "", inspectDate = "";
		public int maintainMile;	// odometer reading the next maintenance is due at, 0 = not set
		public String insureCompany = "";	// company id
		public final List<JSONObject> maintainRecords = new CopyOnWriteArrayList<>();
		public final List<JSONObject> insureRecords = new CopyOnWriteArrayList<>();
		public final List<JSONObject> inspectRecords = new CopyOnWriteArrayList<>();
	}

	/** Reminders and records by car id. */
	public static final Map<Integer, CarServices> cars = new ConcurrentHashMap<>();
	/** Orders placed (bookings and rescue calls), oldest first. */
	public static final List<JSONObject> orders = new CopyOnWriteArrayList<>();

	private static final JSONObject SEED = JSON.parseObject(seed());
	private static final AtomicInteger sIds = new AtomicInteger(1);

	static void register(StandInServer s) {
		s.route("/snow_v3/MII/MaintenanceInfo.aspx", ServiceApi::maintenance);
		s.route("/snow_v3/MII/InsureInfo.aspx", ServiceApi::insurance);
		s.route("/snow_v3/MII/InspectionInfo.aspx", ServiceApi::inspection);
		s.route("/snow_v4/api/duedate", ServiceApi::duedate);
		s.route("/snow_v3/tools/wzcxquery.aspx", ServiceApi::violations);
		s.route("/snow_v4/api/servicebusiness", ServiceApi::stores);
		s.route("/snow_v4/api/order", ServiceApi::order);
		s.route("/snow_v4/H5/S4ServiceList.aspx", ServiceApi::orderPage);
		s.route("/snow_v2/4sservice/News.aspx", ServiceApi::news);
	}

	/** fun 1 last/next maintenance, 2 records, 5 set the reminder (mile = km left, time), 6 add a record. */
	static String maintenance(StandInServer.Req req, State state) {
		JSONObject dev = state.device(req.get("objectId"));
		if (dev == null) {
			return mii("0", "设备信息有误", null);
		}
		CarServices c = of(dev);
		int odometer = (int) dev.getDoubleValue("mileage");
		switch (String.valueOf(req.get("fun"))) {
		case "1": {
			JSONObject last = latest(c.maintainRecords, "MaintainDate");
			JSONObject info = new JSONObject(true);
			info.put("LastMaintainMile", last == null ? "" : last.getString("MaintainMile"));
			info.put("LastMaintainDate", last == null ? "" : last.getString("MaintainDate"));
			info.put("LastMaintainCost", last == null ? "" : last.getString("MaintainCost"));
			info.put("NextMaintainMile", c.maintainMile == 0 ? "" : String.valueOf(c.maintainMile));
			info.put("NextMaintainDate", c.maintainDate);
			info.put("SurplusMileage", c.maintainMile == 0 ? "" : String.valueOf(c.maintainMile - odometer));
			return mii("1", "", info);
		}
		case "2":
			return list(c.maintainRecords, "MaintainDate", "查不到相关数据");
		case "5": {
			Integer mile = number(req.get("mile"));
			if (mile == null || mile <= 0) {
				return mii("0", "保养里程有误", null);
			}
			String err = dateError(req.get("time"), false);
			if (err != null) {
				return mii("0", err, null);
			}
			c.maintainMile = odometer + mile;
			c.maintainDate = req.get("time");
			return mii("1", "设置成功", null);
		}
		case "6": {
			Integer mile = number(req.get("mile"));
			String err = mile == null ? "保养里程有误" : costError(req.get("cost"));
			err = err != null ? err : dateError(req.get("time"), true);
			String items = req.get("itemIds");
			if (err == null && (items == null || !items.matches("[1-8](,[1-8])*"))) {
				err = "请选择保养项目";
			}
			if (err != null) {
				return mii("0", err, null);
			}
			JSONObject r = record("MaintainDate", req.get("time"), "MaintainCost", req.get("cost"));
			r.put("MaintainMile", String.valueOf(mile));
			r.put("ItemIds", items);
			c.maintainRecords.add(r);
			return mii("1", "添加成功", null);
		}
		default:
			return mii("0", "参数有误", null);
		}
	}

	/** fun 1 companies, 2 records, 3 set the reminder (companyId, time), 4 add a record (companyid, time, cost). */
	static String insurance(StandInServer.Req req, State state) {
		if ("1".equals(req.get("fun"))) {
			return mii("1", "", SEED.getJSONArray("insureCompanies"));
		}
		JSONObject dev = state.device(req.get("objectId"));
		if (dev == null) {
			return mii("0", "设备信息有误", null);
		}
		CarServices c = of(dev);
		switch (String.valueOf(req.get("fun"))) {
		case "2":
			return list(c.insureRecords, "InsureDate", "查不到相关数据");
		case "3":
		case "4": {
			boolean add = "4".equals(req.get("fun"));
			JSONObject company = company(req.get("companyId"));
			String err = company == null ? "请选择保险公司" : add ? costError(req.get("cost")) : null;
			err = err != null ? err : dateError(req.get("time"), add);
			if (err != null) {
				return mii("0", err, null);
			}
			if (add) {
				JSONObject r = record("InsureDate", req.get("time"), "InsureCost", req.get("cost"));
				r.put("InsureCompany", company.getString("NameAbbr"));
				c.insureRecords.add(r);
			} else {
				c.insureDate = req.get("time");
				c.insureCompany = company.getString("ID");
			}
			return mii("1", add ? "添加成功" : "设置成功", null);
		}
		default:
			return mii("0", "参数有误", null);
		}
	}

	/** fun 1 records, 2 set the reminder (time), 3 add a record (time, cost). */
	static String inspection(StandInServer.Req req, State state) {
		JSONObject dev = state.device(req.get("objectId"));
		if (dev == null) {
			return mii("0", "设备信息有误", null);
		}
		CarServices c = of(dev);
		switch (String.valueOf(req.get("fun"))) {
		case "1":
			return list(c.inspectRecords, "InspectionDate", "查不到年检记录!");
		case "2": {
			String err = dateError(req.get("time"), false);
			if (err == null) {
				c.inspectDate = req.get("time");
			}
			return err != null ? mii("0", err, null) : mii("1", "设置成功", null);
		}
		case "3": {
			String err = costError(req.get("cost"));
			err = err != null ? err : dateError(req.get("time"), true);
			if (err != null) {
				return mii("0", err, null);
			}
			c.inspectRecords.add(record("InspectionDate", req.get("time"), "InspectionCost", req.get("cost")));
			return mii("1", "添加成功", null);
		}
		default:
			return mii("0", "参数有误", null);
		}
	}

	/** uid, objectid -> days left to each reminder (0 when not set), the dates and the insurer. */
	static String duedate(StandInServer.Req req, State state) {
		JSONObject dev = state.device(req.get("objectid"));
		String refusal = refusal(req, state, dev);
		if (refusal != null) {
			return refusal;
		}
		CarServices c = of(dev);
		JSONObject company = company(c.insureCompany);
		JSONObject r = new JSONObject(true);
		r.put("xcby", daysTo(c.maintainDate));
		r.put("xcbx", daysTo(c.insureDate));
		r.put("xcnj", daysTo(c.inspectDate));
		r.put("nextMaintainMileage", c.maintainMile == 0 ? 0 : c.maintainMile - (int) dev.getDoubleValue("mileage"));
		r.put("nextMaintainDate", c.maintainDate);
		r.put("nextInusreDate", c.insureDate);
		r.put("insureCompanyName", company == null ? "" : company.getString("NameAbbr"));
		r.put("nextInspecDate", c.inspectDate);
		return ok(r);
	}

	/** UserName, Pwd (MD5), carcode (plate with its prefix), vin, enginecode -> the plate's violations (MG array). */
	static String violations(StandInServer.Req req, State state) {
		if (account(state, req.get("UserName"), req.get("Pwd")) == null) {
			return mg("0", "用户名或密码错误", null);
		}
		String plate = req.get("carcode") == null ? "" : req.get("carcode").trim().toUpperCase();
		if (plate.isEmpty() || blank(req.get("vin")) || blank(req.get("enginecode"))) {
			return mg("0", "车牌号、车架号和发动机号不能为空", null);
		}
		JSONArray seeded = SEED.getJSONObject("violations").getJSONArray(plate);
		if (seeded == null || seeded.isEmpty()) {
			return mg("0", null, null);	// no Reason: the app says the car has no violations
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject v = seeded.getJSONObject(i).clone();
			v.put("objectid", req.get("objectid"));
			v.put("carCode", plate);
			out.add(v);
		}
		return mg("1", "", out);
	}

	/** objectid (0 = all) -> the 4S stores of the car's brand. */
	static String stores(StandInServer.Req req, State state) {
		JSONObject dev = null;
		if (!"0".equals(req.get("objectid"))) {
			dev = state.device(req.get("objectid"));
			String refusal = refusal(req, state, dev);
			if (refusal != null) {
				return refusal;
			}
		}
		JSONArray out = new JSONArray();
		for (Object o : SEED.getJSONArray("stores")) {
			JSONObject st = (JSONObject) o;
			if (dev == null || st.getString("brand").equals(dev.getString("vehbrand"))) {
				out.add(st);
			}
		}
		return ok(out);
	}

	/** type 1 wash, 2 repair, 3 maintenance, 4 designated driver, 5 rescue; the order is stored. */
	static String order(StandInServer.Req req, State state) {
		JSONObject dev = state.device(req.get("objectid"));
		String refusal = refusal(req, state, dev);
		if (refusal != null) {
			return refusal;
		}
		Integer type = number(req.get("type"));
		if (type == null || type < 1 || type > 5) {
			return fail(50001, "预约类型有误");
		}
		JSONObject store = null;
		for (Object o : SEED.getJSONArray("stores")) {
			if (((JSONObject) o).getString("id").equals(req.get("storeid"))) {
				store = (JSONObject) o;
			}
		}
		if (store == null) {
			return fail(50002, "服务商不存在");
		}
		String err = dateError(req.get("date"), false);
		if (err != null) {
			return fail(50003, err);
		}
		JSONObject order = new JSONObject(true);
		order.put("id", sIds.getAndIncrement());
		for (String k : new String[] { "type", "uid", "objectid", "storeid", "storename", "date", "starttime",
				"endtime", "remarks", "lon", "lat" }) {
			order.put(k, req.get(k));
		}
		orders.add(order);
		return ok(order.getIntValue("id"));
	}

	/** The booking records page of the user (userid), newest first. */
	static String orderPage(StandInServer.Req req, State state) {
		String[] types = { "", "洗车", "快修", "保养", "代驾", "救援" };
		StringBuilder sb = new StringBuilder("<html><body><h3>预约记录</h3><table>");
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject o = orders.get(i);
			if (o.getString("uid").equals(req.get("userid"))) {
				sb.append("<tr><td>").append(o.getString("date")).append(' ').append(o.getString("starttime"))
						.append("</td><td>").append(types[o.getIntValue("type")]).append("</td><td>")
						.append(o.getString("storename")).append("</td><td>").append(o.getString("remarks")).append("</td></tr>");
			}
		}
		return sb.append("</table></body></html>").toString();
	}

	/** username, pwd (MD5), objectid, type, page, pagesize -> a page of news of that type, newest first (MG array). */
	static String news(StandInServer.Req req, State state) {
		if (account(state, req.get("username"), req.get("pwd")) == null) {
			return mg("0", "用户名或密码错误", null);
		}
		List<JSONObject> all = new ArrayList<>();
		for (Object o : SEED.getJSONArray("news")) {
			if (((JSONObject) o).getString("type").equals(req.get("type"))) {
				all.add((JSONObject) o);
			}
		}
		all.sort(Comparator.comparing((JSONObject n) -> n.getString("NewsTime")).reversed());
		Integer page = number(req.get("page")), size = number(req.get("pagesize"));
		int from = page == null || size == null ? 0 : (page - 1) * size;
		if (from < 0 || from >= all.size()) {
			return mg("0", "暂无资讯", null);
		}
		return mg("1", "", new JSONArray(new ArrayList<>(all.subList(from, Math.min(from + size, all.size())))));
	}

	// ---- helpers

	private static CarServices of(JSONObject dev) {
		return cars.computeIfAbsent(dev.getIntValue("objectid"), k -> new CarServices());
	}

	/** snow_v4 calls: the token must be a logged-in user's, and the car one of his. */
	private static String refusal(StandInServer.Req req, State state, JSONObject dev) {
		State.Account user = null;
		for (State.Account a : state.accounts.values()) {
			if (a.authToken != null && a.authToken.equals(req.get("token"))) {
				user = a;
			}
		}
		if (user == null) {
			return fail(40001, "登录已失效，请重新登录");
		}
		if (dev == null || !user.cars.contains(dev.getIntValue("objectid"))) {
			return fail(40002, "车辆不存在或不属于您");
		}
		return null;
	}

	private static State.Account account(State state, String mobile, String md5) {
		State.Account a = mobile == null ? null : state.accounts.get(mobile);
		return a != null && a.pwd.equalsIgnoreCase(md5) ? a : null;
	}

	private static JSONObject company(String id) {
		for (Object o : SEED.getJSONArray("insureCompanies")) {
			if (((JSONObject) o).getString("ID").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject record(String dateKey, String date, String costKey, String cost) {
		JSONObject r = new JSONObject(true);
		r.put("ID", String.valueOf(sIds.getAndIncrement()));
		r.put(dateKey, date);
		r.put(costKey, cost);
		return r;
	}

	private static JSONObject latest(List<JSONObject> records, String dateKey) {
		JSONObject last = null;
		for (JSONObject r : records) {
			if (last == null || r.getString(dateKey).compareTo(last.getString(dateKey)) >= 0) {
				last = r;
			}
		}
		return last;
	}

	/** Records newest first; none -> Result 0 with the text the screen takes for "no records". */
	private static String list(List<JSONObject> records, String dateKey, String none) {
		if (records.isEmpty()) {
			return mii("0", none, null);
		}
		List<JSONObject> sorted = new ArrayList<>(records);
		sorted.sort(Comparator.comparing((JSONObject r) -> r.getString(dateKey)).reversed());
		return mii("1", "", new JSONArray(new ArrayList<>(sorted)));
	}

	/** null if the date is yyyy-MM-dd and on the allowed side of today (records: not after, reminders: not before). */
	private static String dateError(String date, boolean record) {
		LocalDate d;
		try {
			d = LocalDate.parse(date);
		} catch (Exception e) {
			return "日期格式有误";
		}
		if (record && d.isAfter(LocalDate.now())) {
			return "记录日期不能晚于当前日期";
		}
		return !record && d.isBefore(LocalDate.now()) ? "日期不能早于当前日期" : null;
	}

	private static String costError(String cost) {
		try {
			return Double.parseDouble(cost) >= 0 ? null : "费用有误";
		} catch (Exception e) {
			return "费用有误";
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Integer number(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	private static int daysTo(String date) {
		return date.isEmpty() ? 0 : (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
	}

	/** MII pages: {"MG":{"Status":{"Result","Reason"},"Info":..}}. */
	private static String mii(String result, String reason, Object info) {
		JSONObject status = new JSONObject(true);
		status.put("Result", result);
		status.put("Reason", reason);
		JSONObject mg = new JSONObject(true);
		mg.put("Status", status);
		if (info != null) {
			mg.put("Info", info);
		}
		JSONObject o = new JSONObject();
		o.put("MG", mg);
		return o.toJSONString();
	}

	/** Legacy pages: {"MG":[{"Status":[{"Result","Reason"}]},{"Info":[..]}]}. */
	private static String mg(String result, String reason, JSONArray info) {
		JSONObject status = new JSONObject(true);
		status.put("Result", result);
		if (reason != null) {
			status.put("Reason", reason);
		}
		JSONArray mg = new JSONArray();
		mg.add(new JSONObject().fluentPut("Status", new JSONArray().fluentAdd(status)));
		if (info != null) {
			mg.add(new JSONObject().fluentPut("Info", info));
		}
		return new JSONObject().fluentPut("MG", mg).toJSONString();
	}

	private static String seed() {
		try (InputStream in = ServiceApi.class.getResourceAsStream("/seed/services.json")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed file missing: seed/services.json", e);
		}
	}
}
