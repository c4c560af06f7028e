package com.prilalio.snowleopard.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.RemindersInfo;
import com.prilalio.snowleopard.server.ServiceApi;
import com.prilalio.snowleopard.ui.BaseActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the car-service tests. */
final class ServiceTestUtil {

	/** Car 501 (粤B12345) of the seeded account 13800138000. */
	static final int CAR = 501;

	/** Logs in and takes the car list as MainActivity does after log-in: the first car becomes current. */
	static void loginWithCars(String mobile) {
		TestUtil.login(mobile, "123456");
		BaseActivity.mCarObjList = new ArrayList<CarObject>();
		BaseActivity.mCurCarObj = null;
		List<JSONObject> answer = new ArrayList<>();
		ApiClient.getObjectList(BaseActivity.mCurUser.getUserId(), null, answer::add, e -> answer.add(new JSONObject()));
		assertTrue(TestUtil.idleUntil(() -> !answer.isEmpty()));
		if (answer.get(0).optInt("error", -1) == 0) {
			BaseActivity.mCarObjList.addAll(JSON.parseArray(answer.get(0).optJSONArray("result").toString(), CarObject.class));
			BaseActivity.mCurCarObj = BaseActivity.mCarObjList.get(0);
		}
	}

	/** The owner of car 501 with no reminders or records of it left from other tests. */
	static void loginWithCar() {
		ServiceApi.cars.remove(CAR);
		loginWithCars("13800138000");
	}

	/** The Intent CarConditionActivity builds for a service row: the reminders it read from duedate. */
	static Intent remindersIntent() {
		return new Intent().putExtra("remindersInfo", reminders());
	}

	static RemindersInfo reminders() {
		List<JSONObject> answer = new ArrayList<>();
		ApiClient.getCarMaintenanceRemainDays(BaseActivity.mCurUser.getUserId(), CAR, null, answer::add, null);
		assertTrue(TestUtil.idleUntil(() -> !answer.isEmpty()));
		return JSON.parseObject(answer.get(0).optJSONObject("result").toString(), RemindersInfo.class);
	}

	/** Taps the date field and sets the date in the DatePickerDialog it opens. */
	static void pickDate(View field, LocalDate d) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();	// the dialog hands the click on through its handler
	}

	/** Taps a row of the list in the last PopupWindow shown. */
	static void pickFromPopup(int listId, int row) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(listId);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	/** Waits for a worker-thread load or save: its ProgressDialog has been shown and closed again. */
	static void waitDone() {
		assertTrue(TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Waits for the toast; then forgets the toasts so that the next check waits for a new one. */
	static boolean toastShown(String text) {
		boolean shown = TestUtil.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		return shown;
	}

	/** Pulls the list down by a long way and lets go. */
	static void pullDown(View refreshable) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 400, 1200, 1200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			refreshable.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A record as the stand-in keeps it, for lists that must already hold some. */
	static com.alibaba.fastjson.JSONObject record(Object... kv) {
		com.alibaba.fastjson.JSONObject r = new com.alibaba.fastjson.JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	static ServiceApi.CarServices carServices() {
		return ServiceApi.cars.computeIfAbsent(CAR, k -> new ServiceApi.CarServices());
	}
}
