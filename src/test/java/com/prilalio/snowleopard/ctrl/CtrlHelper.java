package com.prilalio.snowleopard.ctrl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.MainActivity;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the remote-control, car-condition and security-code tests. */
class CtrlHelper {

	private static final int[] KEYS = { R.id.numeric_zero, R.id.numeric_one, R.id.numeric_two, R.id.numeric_three,
			R.id.numeric_four, R.id.numeric_five, R.id.numeric_six, R.id.numeric_seven, R.id.numeric_eight,
			R.id.numeric_nine };

	/** The stand-in's tracker device of car objectId. */
	static JSONObject device(int objectId) {
		for (JSONObject d : TestUtil.startServer().state().devices.values()) {
			if (d.getIntValue("objectid") == objectId) {
				return d;
			}
		}
		throw new AssertionError("no car " + objectId);
	}

	/** A copy of the device, to put back with restore() after the test. */
	static JSONObject save(int objectId) {
		return (JSONObject) device(objectId).clone();
	}

	static void restore(JSONObject saved) {
		JSONObject d = device(saved.getIntValue("objectid"));
		JSONArray log = d.getJSONArray("cmdlog");
		d.clear();
		d.putAll(saved);
		d.put("cmdlog", log);
	}

	/** The last command the stand-in recorded for the car, "cmdval/cmdtype", or "". */
	static String lastCmd(int objectId) {
		JSONArray log = device(objectId).getJSONArray("cmdlog");
		JSONObject r = log == null || log.isEmpty() ? null : log.getJSONObject(log.size() - 1);
		return r == null ? "" : r.getString("cmdval") + "/" + r.getIntValue("cmdtype");
	}

	static int cmdCount(int objectId) {
		JSONArray log = device(objectId).getJSONArray("cmdlog");
		return log == null ? 0 : log.size();
	}

	/** Logs in, waits until the home screen has loaded the car list, taps the tile; returns the Intent it starts. */
	static Intent tapHomeTile(String mobile, int tile) {
		BaseActivity.mCarObjList.clear();
		BaseActivity.mCurCarObj = null;
		MainActivity main = TestUtil.start(MainActivity.class, TestUtil.login(mobile, "123456"));
		assertTrue(TestUtil.idleUntil(() -> BaseActivity.mCurCarObj != null));
		main.findViewById(tile).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** All texts shown under v, joined by "|". */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of the dialog shown last, "" if none is showing. */
	static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** Clicks a button (DialogInterface.BUTTON_*) or a view (id) of the dialog shown last. */
	static void dialogClick(int whichOrId) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View v = whichOrId < 0 ? root.findViewWithTag(whichOrId) : root.findViewById(whichOrId);
		v.performClick();
	}

	/** Types the digits on the screen's numeric keyboard. */
	static void type(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			a.findViewById(KEYS[c - '0']).performClick();
		}
	}

	/** The last SMS sent: "to:text". */
	static String lastSms() {
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault())
				.getLastSentTextMessageParams();
		return p == null ? "" : p.getDestinationAddress() + ":" + p.getText();
	}

	/** The phone reports the last SMS as sent, as SmsManager does through its sent PendingIntent. */
	static void smsSent() throws Exception {
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
	}
}
