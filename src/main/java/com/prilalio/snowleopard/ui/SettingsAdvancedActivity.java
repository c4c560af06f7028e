/*
 * Lets the user choose the map refresh interval, the list page size and the nearby-search radius,
 * and toggle hand-control sound, with each change committed to SettingsPref at once. initData
 * loads the last saved values, from instance state after recreation or otherwise from
 * SettingsPref, and initViews shows them as labels with their units. Three option layouts are
 * inflated once and share a single SimpleDialog; onClick swaps the right layout into that dialog,
 * fills its "current value" line and shows it. Tapping an option parses its text as a number,
 * commits it, updates the matching field and label, and dismisses the dialog. The Saved fields
 * mirror the stored preferences and are written back into the bundle on save.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.ui.widget.SwitchButton;
import com.prilalio.snowleopard.utils.SettingsPref;

/**
 * 高级设置
 */
public class SettingsAdvancedActivity extends BaseActivity {

    /**
     * These labels show the saved map interval, list row count and radius, each with its unit
     * appended.
     */
    private TextView mMapRefreshInterval;
    private TextView mListItemCount;
    private TextView tv_list_item_radius;
    private SwitchButton sb_handctrl_sound;

    /**
     * The three option layouts are inflated once and reused. Each has a tv_last_info line that
     * onClick refreshes before the dialog is shown.
     */
    private LinearLayout mMapRefreshIntervalDialogView;
    private LinearLayout mListItemCountDialogView;
    private LinearLayout mNearbySearchRadiusDialogView;
    private TextView mLastMapIntervalVal;
    private TextView mLastListItemCountVal;
    private TextView mLastRadiusCountVal;

    /**
     * One dialog instance is shared by all three pickers, so each option handler dismisses this
     * same object.
     */
    private SimpleDialog mSimpleDialog;

    private SettingsPref mSettingsPref;
    /**
     * 地图刷新间隔上次保存的值
     */
    private int mMapRefreshIntervalSaved;
    /**
     * 列表显示条目上次保存的值
     */
    private int mListItemCountSaved;
    /**
     * 手控声音开关上次保存的值
     */
    private boolean isHandCtrlSoundLastSaved;
    /**
     * 周边搜索半径上次保存的值
     */
    private int mNearbySearchRadiusSaved;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_settings_advanced);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mSettingsPref = SettingsPref.getInstance();

        if (savedInstanceState != null) {
            // The defaults 10, 30 and 5000 apply only when a key is missing from the bundle. The
            // radius key "mNearbySearchRadius" must stay identical to the one written in
            // onSaveInstanceState.
            mListItemCountSaved = savedInstanceState.getInt("mListItemCountSaved", 10);
            mMapRefreshIntervalSaved = savedInstanceState.getInt("mMapRefreshIntervalSaved", 30);
            mNearbySearchRadiusSaved = savedInstanceState.getInt("mNearbySearchRadius", 5000);
            // A missing key reads as false here.
            isHandCtrlSoundLastSaved = savedInstanceState.getBoolean("isHandCtrlSoundLastSaved");
        } else {
            mListItemCountSaved = mSettingsPref.getPageSize();
            mMapRefreshIntervalSaved = mSettingsPref.getRefreshTimeInterval();
            mNearbySearchRadiusSaved = mSettingsPref.getNearbyRadius();
            isHandCtrlSoundLastSaved = mSettingsPref.isHandCtrlSound();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mListItemCountSaved", mListItemCountSaved);
        outState.putInt("mMapRefreshIntervalSaved", mMapRefreshIntervalSaved);
        outState.putInt("mNearbySearchRadius", mNearbySearchRadiusSaved);
        outState.putBoolean("isHandCtrlSoundLastSaved", isHandCtrlSoundLastSaved);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_settings_advanced).toString(),
                1, R.drawable.ic_actionbar_back, -1,
                R.drawable.ic_home_actionbar_bg, -1);

        mMapRefreshInterval = (TextView) findViewById(R.id.tv_map_refresh_interval);
        mListItemCount = (TextView) findViewById(R.id.tv_list_item_count);
        tv_list_item_radius = (TextView) findViewById(R.id.tv_list_item_radius);
        sb_handctrl_sound = (SwitchButton) findViewById(R.id.sb_handctrl_sound);
        // The switch first shows the stored state. Each later flip commits the new value and
        // updates the mirror field, so a restored bundle matches the preference.
        sb_handctrl_sound.setSwitch(isHandCtrlSoundLastSaved);
        sb_handctrl_sound.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public boolean onSwitch(SwitchButton view, boolean switchState) {
                mSettingsPref.beginTransaction().setHandCtrlSound(switchState).commit();
                isHandCtrlSoundLastSaved = switchState;
                return true;
            }
        });
        mMapRefreshInterval.setText(mMapRefreshIntervalSaved + "秒");
        mListItemCount.setText(mListItemCountSaved + "行");
        tv_list_item_radius.setText(mNearbySearchRadiusSaved + "米");

        mMapRefreshIntervalDialogView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_dialog_map_refresh_interval, null);
        mLastMapIntervalVal = (TextView) mMapRefreshIntervalDialogView
                .findViewById(R.id.tv_last_info);

        mListItemCountDialogView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_dialog_list_item_count, null);
        mLastListItemCountVal = (TextView) mListItemCountDialogView
                .findViewById(R.id.tv_last_info);

        mNearbySearchRadiusDialogView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_dialog_nearby_search_radius, null);

        mLastRadiusCountVal = (TextView) mNearbySearchRadiusDialogView
                .findViewById(R.id.tv_last_info);

        // The dialog starts with the map-interval layout, but onClick always sets the layout
        // before show, so this initial content only fills the builder.
        mSimpleDialog = new SimpleDialogBuilder(mContext).setTitle(R.string.prompt)
                .setContentView(mMapRefreshIntervalDialogView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).create();

        // The loop starts at index 1, so child 0 never gets a handler; only TextView children from
        // there on become clickable options.
        for (int i = 1; i < mMapRefreshIntervalDialogView.getChildCount(); i++) {
            View childView = mMapRefreshIntervalDialogView.getChildAt(i);

            if (childView instanceof TextView) {
                childView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The option's own text is its value and must be plain digits for
                        // parseInt. For example, an option reading "60" stores 60 and the label
                        // becomes "60秒".
                        int mapInterval = Integer.parseInt(((TextView) v).getText().toString());

                        mSettingsPref.beginTransaction().setRefreshTimeInterval(mapInterval)
                                .commit();

                        // The field is updated together with the preference so that the next
                        // dialog's "current value" line and the saved bundle both show 60.
                        mMapRefreshIntervalSaved = mapInterval;
                        mMapRefreshInterval.setText(mMapRefreshIntervalSaved + "秒");

                        mSimpleDialog.dismiss();
                    }
                });
            }
        }

        for (int i = 1; i < mListItemCountDialogView.getChildCount(); i++) {
            View childView = mListItemCountDialogView.getChildAt(i);

            if (childView instanceof TextView) {
                childView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The same pattern as the map picker applies here: an option reading "20"
                        // commits a page size of 20 and shows "20行".
                        int listItemCount = Integer.parseInt(((TextView) v).getText().toString());

                        mSettingsPref.beginTransaction().setPageSize(listItemCount).commit();

                        mListItemCountSaved = listItemCount;
                        mListItemCount.setText(mListItemCountSaved + "行");

                        mSimpleDialog.dismiss();
                    }
                });
            }
        }

        for (int i = 1; i < mNearbySearchRadiusDialogView.getChildCount(); i++) {
            View childView = mNearbySearchRadiusDialogView.getChildAt(i);

            if (childView instanceof TextView) {
                childView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An option reading "3000" commits a radius of 3000 and shows "3000米".
                        int nearbyRadius = Integer.parseInt(((TextView) v).getText().toString());

                        mSettingsPref.beginTransaction().setNearbyRadius(nearbyRadius).commit();

                        mNearbySearchRadiusSaved = nearbyRadius;
                        tv_list_item_radius.setText(mNearbySearchRadiusSaved + "米");

                        mSimpleDialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void handleData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                break;
            case R.id.rl_map_refresh_interval:
                // The tv_last_info line is reset on every open because the shared layout keeps
                // whatever text it had last.
                mLastMapIntervalVal.setText("当前刷新时间间隔为: " + mMapRefreshIntervalSaved + "秒");

                // Setting the content view here decides which of the three option lists the shared
                // dialog shows.
                mSimpleDialog.setContentView(mMapRefreshIntervalDialogView);

                mSimpleDialog.setTitle("设置地图刷新时间间隔");

                mSimpleDialog.show();
                break;
            case R.id.rl_list_item_count:
                mLastListItemCountVal.setText("当前行数为: " + mListItemCountSaved + "行");

                mSimpleDialog.setContentView(mListItemCountDialogView);

                mSimpleDialog.setTitle("设置列表显示行数");

                mSimpleDialog.show();
                break;
            case R.id.rl_list_item_around_radius:
                mLastRadiusCountVal.setText("当前半径为: " + mNearbySearchRadiusSaved + "米");

                mSimpleDialog.setContentView(mNearbySearchRadiusDialogView);

                mSimpleDialog.setTitle("设置搜索周边半径");

                mSimpleDialog.show();
                break;
            case R.id.rl_handctrl_sound:
                // Tapping anywhere on the row flips the same switch as tapping the switch itself.
                sb_handctrl_sound.toggleSwitch();
                break;

            default:
                break;
        }
    }

}
