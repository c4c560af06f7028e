package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.prilalio.snowleopard.api.MyVolley;

import java.util.List;

/**
 * {@link CommonAdapter}的行视图缓存，按id查找并缓存子视图
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			return (ViewHolder) convertView.getTag();
		}
		return new ViewHolder(context, parent, layoutId);
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public void setText(int viewId, CharSequence text) {
		((TextView) getView(viewId)).setText(text);
	}

	public void setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
	}

	public void setImageDrawable(int viewId, Drawable drawable) {
		((ImageView) getView(viewId)).setImageDrawable(drawable);
	}

	/**
	 * 加载网络图片，url为空时显示errorRes
	 */
	public void setImageByUrl(int viewId, String url, int loadingRes, int errorRes) {
		ImageView iv = getView(viewId);
		if (TextUtils.isEmpty(url)) {
			iv.setImageResource(errorRes);
		} else {
			MyVolley.getImageLoader().get(url, ImageLoader.getImageListener(iv, loadingRes, errorRes));
		}
	}

	public void setSelected(int viewId, boolean selected) {
		getView(viewId).setSelected(selected);
	}

	public void setPadding(int viewId, int left, int top, int right, int bottom) {
		getView(viewId).setPadding(left, top, right, bottom);
	}

	public void setTag(int viewId, Object tag) {
		getView(viewId).setTag(tag);
	}

	public void setOnClickListner(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
	}

	/**
	 * 卡片背景：第一项用topRes，最后一项用bottomRes，其余用middleRes
	 */
	public void setBackground(int viewId, List<?> list, Object item, int topRes, int middleRes, int bottomRes) {
		int pos = list.indexOf(item);
		getView(viewId).setBackgroundResource(pos == 0 ? topRes : pos == list.size() - 1 ? bottomRes : middleRes);
	}
}
