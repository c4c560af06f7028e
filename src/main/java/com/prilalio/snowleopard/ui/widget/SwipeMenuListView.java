package com.prilalio.snowleopard.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 带菜单的ListView：长按一行弹出由{@link SwipeMenuCreator}创建的菜单项，
 * 点击菜单项回调{@link OnMenuItemClickListener}。调用者自己设置的长按监听优先。
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showMenu(position);
				return true;
			}
		});
	}

	private void showMenu(final int position) {
		final SwipeMenu menu = new SwipeMenu();
		mMenuCreator.create(menu);
		ArrayAdapter<SwipeMenuItem> adapter = new ArrayAdapter<SwipeMenuItem>(getContext(), 0, menu.getMenuItems()) {
			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				return getItem(index).createView();
			}
		};
		new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				if (mOnMenuItemClickListener != null) {
					mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
				}
			}
		}).show();
	}
}
