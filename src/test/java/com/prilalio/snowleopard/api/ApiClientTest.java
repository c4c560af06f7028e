package com.prilalio.snowleopard.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private static final String TEL = "13800138000";
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	private final List<String> globalStarts = new ArrayList<>();
	private final List<JSONObject> globalAnswers = new ArrayList<>();
	private final List<VolleyError> globalErrors = new ArrayList<>();

	@Before
	public void setUp() {
		TestUtil.startServer();
		ApiClient.setListeners(() -> globalStarts.add("start"), globalAnswers::add, globalErrors::add);
	}

	@Test
	public void globalStyleReportsToTheGlobalListeners() throws Exception {
		ApiClient.login(TEL, MD5_123456, "860000000000001", "com.prilalio.snowleopard", "1.0.0", "Android");
		assertEquals(1, globalStarts.size());
		assertTrue(TestUtil.idleUntil(() -> !globalAnswers.isEmpty() || !globalErrors.isEmpty()));

		JSONObject answer = globalAnswers.get(0);
		assertEquals(0, answer.getInt("error"));
		JSONObject user = answer.getJSONObject("result");
		assertEquals(1001, user.getInt("userId"));
		assertEquals(TEL, user.getString("userMobile"));
		assertEquals(StandInServer.get().state().accounts.get(TEL).authToken, user.getString("authToken"));
	}

	@Test
	public void perCallStyleReportsOnlyToItsOwnListeners() throws Exception {
		List<JSONObject> own = new ArrayList<>();
		ApiClient.loginInternel(TEL, MD5_123456, "860000000000001", "com.prilalio.snowleopard", "1.0.0", "Android",
				null, own::add, globalErrors::add);
		assertTrue(TestUtil.idleUntil(() -> !own.isEmpty() || !globalErrors.isEmpty()));
		assertEquals(0, own.get(0).getInt("error"));

		// a start listener of its own is called too
		List<String> ownStarts = new ArrayList<>();
		ApiClient.loginInternel(TEL, MD5_123456, "860000000000001", "com.prilalio.snowleopard", "1.0.0", "Android",
				() -> ownStarts.add("start"), own::add, globalErrors::add);
		assertEquals(1, ownStarts.size());
		assertTrue(TestUtil.idleUntil(() -> own.size() == 2 || !globalErrors.isEmpty()));

		assertTrue(globalStarts.isEmpty());
		assertTrue(globalAnswers.isEmpty());
		assertTrue(globalErrors.isEmpty());
	}

	@Test
	public void wrongPasswordGivesTheReason() throws Exception {
		ApiClient.login(TEL, "00000000000000000000000000000000", "860000000000001", "com.prilalio.snowleopard",
				"1.0.0", "Android");
		assertTrue(TestUtil.idleUntil(() -> !globalAnswers.isEmpty() || !globalErrors.isEmpty()));

		JSONObject answer = globalAnswers.get(0);
		assertNotEquals(0, answer.getInt("error"));
		assertFalse(answer.getString("reason").isEmpty());
	}
}
