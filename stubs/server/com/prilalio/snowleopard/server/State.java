// Stand-in for the app's backend: its in-memory state, seeded from seed/*.json on the test class path
// (each starts with a // line saying what it holds; fastjson skips comments).
package com.prilalio.snowleopard.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class State {

	/** A user account; the login answer is made of these fields. */
	public static class Account {
		public int userId;
		public String userMobile;
		public String pwd;			// MD5 hex of the password
		public String name;
		public int isData;			// 0: profile not filled in yet
		public int passwordtip;		// 0: no password questions set
		public String userLoginType;
		public String qrcode;
		public String shareurl;
		public String authToken;	// made at login
		public List<Integer> cars = new ArrayList<>();	// ids of the cars bound to this user
	}

	/** Accounts by mobile number. */
	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** Tracker devices by IMEI, from seed/devices.json. */
	public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();

	/** The last SMS code sent to each number (also printed in the log). */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();

	/** The account with this user id, or null. */
	public Account account(Object uid) {
		for (Account a : accounts.values()) {
			if (String.valueOf(a.userId).equals(String.valueOf(uid))) {
				return a;
			}
		}
		return null;
	}

	/** The device with this object id, or null. */
	public JSONObject device(Object objectId) {
		for (JSONObject d : devices.values()) {
			if (d.getString("objectid").equals(String.valueOf(objectId))) {
				return d;
			}
		}
		return null;
	}

	State() {
		for (Account a : JSON.parseArray(seed("accounts.json"), Account.class)) {
			accounts.put(a.userMobile, a);
		}
		for (JSONObject d : JSON.parseArray(seed("devices.json"), JSONObject.class)) {
			devices.put(d.getString("imei"), d);
		}
	}

	static String seed(String name) {
		try (InputStream in = State.class.getResourceAsStream("/seed/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed file missing: seed/" + name, e);
		}
	}
}
