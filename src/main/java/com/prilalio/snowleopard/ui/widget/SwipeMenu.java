package com.prilalio.snowleopard.ui.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项的菜单，由{@link SwipeMenuCreator}填充
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
