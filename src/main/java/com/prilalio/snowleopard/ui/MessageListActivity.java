/*
 * Shows a pull-to-refresh list of notification messages of one category (alarm, reminder or
 * service), chosen by the integer extra "msgType". initData runs first: it restores or reads the
 * type, picks the title and fills mMsgList with built-in sample messages of that type. initViews
 * then binds the same mMsgList to a card-style adapter and a click listener that opens a detail
 * screen per type. The type is written back in onSaveInstanceState, so a recreated activity shows
 * the same category.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.Message;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.DimenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 通知页面
 */
public class MessageListActivity extends BaseActivity {

	/**
	 * The pull-to-refresh wrapper; the actual ListView is taken from it in initViews.
	 */
	private PullToRefreshListView pull_refresh_listview;
	private ListView listview;

	private CommonAdapter<Message> mAdapter;
	private SimpleDateFormat mDateFormatter;

	/**
	 * Created in initData and read by both the adapter and the click listener, so initData must
	 * run before initViews.
	 */
	private ArrayList<Message> mMsgList;

	private String mTitle;
	private int msgType; // 1警报消息;2提醒消息;3服务消息

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_pulltorefersh_list_generic);
	}

	/**
	 * Falls back to type 1 when neither the saved state nor the intent holds "msgType".
	 */
	@Override
	public void initData(Bundle savedInstanceState) {

		mMsgList = new ArrayList<Message>();
		// A saved state wins over the intent, so the category survives recreation even if the
		// intent would say otherwise.
		if (savedInstanceState != null) {
			msgType = savedInstanceState.getInt("msgType", 1);
		} else {
			msgType = getIntent().getIntExtra("msgType", 1);
		}

		// Any type other than 1 or 2, including unknown values, gets the service title; an unknown
		// type such as 4 gets that title over an empty list, since no branch below fills it.
		if (msgType == 1) {
			mTitle = getText(R.string.title_msg_alarm).toString();
		} else if (msgType == 2) {
			mTitle = getText(R.string.title_msg_notifier).toString();
		} else if (msgType == 3) {
			mTitle = getText(R.string.title_msg_service).toString();
		} else {
			mTitle = getText(R.string.title_msg_service).toString();
		}

		// 获取消息的数据
		mDateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		if (msgType == 1) { // 告警消息

			// One try covers all six messages, so a parse failure stops adding the remaining
			// messages of this type, while those already added stay.
			try {
				Message msg1 = new Message();
				msg1.setMsgType(1);
				msg1.setMsgTitle("进围栏[xx围栏]");
				msg1.setMsgContent("路虎揽胜 粤B12345；目前在广东省深圳市.....荔香公园西门附近，请留意车辆动态");
				msg1.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				// Only the first message of each type is marked unread.
				msg1.setUnread(true);
				mMsgList.add(msg1);

				Message msg2 = new Message();
				msg2.setMsgType(1);
				msg2.setMsgTitle("出围栏[公司]");
				msg2.setMsgContent("路虎揽胜 粤B12345；目前在广东省深圳市.....荔香公园西门附近，请留意车辆动态");
				msg2.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg2);

				Message msg3 = new Message();
				msg3.setMsgType(1);
				msg3.setMsgTitle("[非法开门]");
				msg3.setMsgContent("宝马X5 粤B99999；被非法开门，请确认车辆安全状况");
				msg3.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg3);

				Message msg4 = new Message();
				msg4.setMsgType(1);
				msg4.setMsgTitle("[非法侵入]");
				msg4.setMsgContent("路虎揽胜 粤B12345；被非法入侵，请确认车辆安全状态");
				msg4.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg4);

				Message msg5 = new Message();
				msg5.setMsgType(1);
				msg5.setMsgTitle("[电瓶亏电]");
				msg5.setMsgContent("路虎揽胜 粤B12345；电瓶电量低，请及时充电");
				msg5.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg5);

				Message msg6 = new Message();
				msg6.setMsgType(1);
				msg6.setMsgTitle("[震动报警]");
				msg6.setMsgContent("路虎揽胜 粤B12345；车辆异常震动，请确认车辆安全状况");
				msg6.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg6);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (msgType == 2) { // 提醒消息
			try {
				Message msg1 = new Message();
				msg1.setMsgType(2);
				msg1.setMsgTitle("[保养提醒]");
				msg1.setMsgContent("路虎揽胜 粤B12345；路虎南山4s店（商家名）提醒你及时保养");
				msg1.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				msg1.setUnread(true);
				mMsgList.add(msg1);

				Message msg2 = new Message();
				msg2.setMsgType(2);
				msg2.setMsgTitle("[年检提醒]");
				msg2.setMsgContent("路虎揽胜 粤B12345；路虎南山4s店（商家名）提醒你及时年检");
				msg2.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg2);

				Message msg3 = new Message();
				msg3.setMsgType(2);
				msg3.setMsgTitle("[保险提醒]");
				msg3.setMsgContent("路虎揽胜 粤B12345；路虎南山4s店（商家名）提醒你及时续保");
				msg3.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg3);

				Message msg4 = new Message();
				msg4.setMsgType(2);
				msg4.setMsgTitle("[申请添加车辆]");
				msg4.setMsgContent("李四申请添加 路虎揽胜 粤B12345；添加后将可控制该车辆");
				msg4.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				// The three "add car" requests cover the possible button states: pending (msg4),
				// already agreed (msg5), and msg6, which never sets the request flag and so is
				// shown and clicked like an ordinary reminder.
				msg4.setReqAddCar(true);
				msg4.setAlreadyHandled(false);
				mMsgList.add(msg4);

				Message msg5 = new Message();
				msg5.setMsgType(2);
				msg5.setMsgTitle("[申请添加车辆]");
				msg5.setMsgContent("李四申请添加 路虎揽胜 粤B12345；添加后将可控制该车辆");
				msg5.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				msg5.setReqAddCar(true);
				msg5.setAlreadyHandled(true);
				msg5.setAgree(true);
				mMsgList.add(msg5);

				Message msg6 = new Message();
				msg6.setMsgType(2);
				msg6.setMsgTitle("[申请添加车辆]");
				msg6.setMsgContent("李四申请添加 路虎揽胜 粤B12345；添加后将可控制该车辆");
				msg6.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg6);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (msgType == 3) { // 服务消息
			try {
				Message msg1 = new Message();
				msg1.setMsgType(3);
				msg1.setMsgTitle("[预约洗车]");
				msg1.setMsgContent("路虎揽胜 粤B12345预约了2014.11.12  12:00洗车服务，商家已受理");
				msg1.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				msg1.setUnread(true);
				mMsgList.add(msg1);

				Message msg2 = new Message();
				msg2.setMsgType(3);
				msg2.setMsgTitle("[预约维修]");
				msg2.setMsgContent("路虎揽胜 粤B12345预约了2014.11.12  12:00维修服务；商家已拒绝");
				msg2.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg2);

				Message msg3 = new Message();
				msg3.setMsgType(3);
				msg3.setMsgTitle("[预约保养]");
				msg3.setMsgContent("路虎揽胜 粤B12345预约了2014.11.12  12:00保养服务；商家已拒绝");
				msg3.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg3);

				Message msg4 = new Message();
				msg4.setMsgType(3);
				msg4.setMsgTitle("[预约试驾]");
				msg4.setMsgContent("你预约试驾南山路虎4s店路虎揽胜（商家+车型）；商家已拒绝");
				msg4.setMsgTime(mDateFormatter.parse("2014.11.12 12:26"));
				mMsgList.add(msg4);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the type before calling super so the key is in the bundle that initData reads on
		// recreation.
		outState.putInt("msgType", msgType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(mTitle, 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

		pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		listview = pull_refresh_listview.getRefreshableView();
		// The adapter is built over mMsgList itself, not a copy, so changes to that list show up
		// once the adapter is refreshed.
		listview.setAdapter(mAdapter = new CommonAdapter<Message>(mContext, mMsgList, R.layout.list_item_msg) {

			@Override
			@SuppressLint("SimpleDateFormat")
			public void convert(final ViewHolder holder, final Message item) {

				holder.setBackground(R.id.rl_item_wrapper, mMsgList, item, R.drawable.selector_item_card_top_bg, R.drawable.selector_item_card_middle_bg,
						R.drawable.selector_item_card_bottom_bg);

				holder.setText(R.id.tv_msg_title, item.getMsgTitle());
				holder.setText(R.id.tv_msg_content, item.getMsgContent());

				// Formats with a SimpleDateFormat using its default pattern, not mDateFormatter,
				// so the displayed form can differ from the "yyyy.MM.dd HH:mm" used for parsing.
				holder.setText(R.id.tv_msg_time, new SimpleDateFormat().format(item.getMsgTime()));

				// 是否未读
				holder.setVisibility(R.id.iv_unread_msg_tips, item.isUnread() ? View.VISIBLE : View.GONE);

				// Types 1 and 3 leave the option views untouched; only type 2 sets them.
				if (item.getMsgType() == 1) { // 告警消息
				} else if (item.getMsgType() == 2) { // 提醒消息
					// 如果是申请添加车辆，显示选项操作
					if (item.isReqAddCar()) {
						// Every branch sets each view's visibility explicitly, because a reused
						// row may still carry the state of the message it showed before. A handled
						// request shows the agreed or rejected text and hides the buttons; a
						// pending one shows the buttons and hides the text.
						if (item.isAlreadyHandled()) {
							if (item.isAgree()) {
								holder.setText(R.id.tv_accept_status, getText(R.string.accept_status_agree));
							} else {
								holder.setText(R.id.tv_accept_status, getText(R.string.accept_status_reject));
							}
							holder.setVisibility(R.id.tv_accept_status, View.VISIBLE);
							holder.setVisibility(R.id.ll_accept_opt, View.GONE);
						} else {
							holder.setVisibility(R.id.tv_accept_status, View.GONE);
							holder.setVisibility(R.id.ll_accept_opt, View.VISIBLE);
						}
						holder.setVisibility(R.id.ll_msg_opt, View.VISIBLE);
					} else {
						holder.setVisibility(R.id.ll_msg_opt, View.GONE);
					}
				} else if (item.getMsgType() == 3) { // 服务消息
				}

				// Padding of 10, 8, 10 and 5 dp (left, top, right, bottom) is converted to pixels
				// for each row at the end of every bind.
				holder.setPadding(R.id.rl_item_wrapper, DimenUtils.dip2px(mContext, 10), DimenUtils.dip2px(mContext, 8), DimenUtils.dip2px(mContext, 10),
						DimenUtils.dip2px(mContext, 5));
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

				Intent intent = new Intent();
				// The click position is shifted down by one before indexing mMsgList, so row 1
				// opens element 0. This assumes one leading row in the refreshable list; a click
				// on row 0 would give index -1.
				Message msg = mMsgList.get(pos - 1);
				
				// Each branch passes the Message as the "msg" extra, so it must be storable in an
				// Intent; type 2 skips "add car" requests because their rows answer through their
				// own buttons.
				if (msg.getMsgType() == 1) {
					intent.setClass(mContext, AlarmMsgDetailActivity.class);
					intent.putExtra("msg", msg);
					startActivity(intent);
				} else if (msg.getMsgType() == 2) {
					// 申请添加车辆，不响应该点击事件
					if (!msg.isReqAddCar()) {
						intent.setClass(mContext, NotifierMsgDetailActivity.class);
						intent.putExtra("msg", msg);
						startActivity(intent);
					}
				} else if (msg.getMsgType() == 3) {
					intent.setClass(mContext, PreArrangeMsgDetailActivity.class);
					intent.putExtra("msg", msg);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void handleData() {

	}

	@Override
	public void onClick(View v) {

		// Only the action bar's left button is handled here; it closes the screen.
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
