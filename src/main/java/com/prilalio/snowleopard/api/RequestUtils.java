package com.prilalio.snowleopard.api;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.prilalio.snowleopard.R;

import org.xmlpull.v1.XmlPullParser;

public class RequestUtils {

	/** H5页面用的appkey: res/xml/appkey_cfg.xml 中第一段文本 */
	public static String getAppKey(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.appkey_cfg);
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
					return parser.getText().trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return "";
	}
}
