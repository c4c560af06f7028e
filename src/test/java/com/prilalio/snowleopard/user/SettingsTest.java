package com.prilalio.snowleopard.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.SettingsActivity;
import com.prilalio.snowleopard.ui.SettingsAdvancedActivity;
import com.prilalio.snowleopard.ui.widget.SwitchButton;
import com.prilalio.snowleopard.utils.SettingsPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 the advanced settings, J7 clear cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UserScreens {

	private SettingsActivity settings() {
		MainActivity main = main("13800138000");
		main.findViewById(R.id.iv_ab_left_btn).performClick();
		return openFrom(main, main.findViewById(R.id.rl_menu_settings), SettingsActivity.class);
	}

	/** Opens the row's dialog and picks the choice; the dialog's line about the current value. */
	private static String pick(SettingsAdvancedActivity adv, int row, String choice) {
		adv.findViewById(row).performClick();
		String current = ((TextView) dialogView().findViewById(R.id.tv_last_info)).getText().toString();
		find(dialogView(), TextView.class, choice).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return current;
	}

	@Test
	public void advancedSettingsAreStoredAndShownOnReopening() {
		SettingsActivity settings = settings();
		SettingsAdvancedActivity adv = openFrom(settings, settings.findViewById(R.id.rl_advanced_settings),
				SettingsAdvancedActivity.class);
		assertEquals("当前刷新时间间隔为: 30秒", pick(adv, R.id.rl_map_refresh_interval, "60"));
		assertEquals("当前行数为: 10行", pick(adv, R.id.rl_list_item_count, "20"));
		assertEquals("当前半径为: 5000米", pick(adv, R.id.rl_list_item_around_radius, "2000"));
		SwitchButton sound = (SwitchButton) adv.findViewById(R.id.sb_handctrl_sound);
		assertTrue(sound.isSwitchOn());
		adv.findViewById(R.id.rl_handctrl_sound).performClick();
		assertFalse(sound.isSwitchOn());
		assertEquals("60秒", text(adv, R.id.tv_map_refresh_interval));
		assertEquals("20行", text(adv, R.id.tv_list_item_count));
		assertEquals("2000米", text(adv, R.id.tv_list_item_radius));

		SettingsPref pref = SettingsPref.getInstance();
		assertEquals(60, pref.getRefreshTimeInterval());
		assertEquals(20, pref.getPageSize());
		assertEquals(2000, pref.getNearbyRadius());
		assertFalse(pref.isHandCtrlSound());
		SettingsAdvancedActivity again = open(SettingsAdvancedActivity.class, new Intent());
		assertEquals("60秒", text(again, R.id.tv_map_refresh_interval));
		assertEquals("20行", text(again, R.id.tv_list_item_count));
		assertEquals("2000米", text(again, R.id.tv_list_item_radius));
		assertFalse(((SwitchButton) again.findViewById(R.id.sb_handctrl_sound)).isSwitchOn());
		assertEquals("当前行数为: 20行", pick(again, R.id.rl_list_item_count, "30"));
	}

	@Test
	public void clearCacheSaysItIsNotAvailableYet() {
		TestUtil.login();
		SettingsActivity settings = open(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.rl_clear_cache).performClick();
		assertEquals("暂不可用！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}
