/*
 * Sends a command to a device through the service's directive endpoint and reports whether the
 * server accepted it. Only the first RequestResult element decides the outcome, and a toast tells
 * the user which way it went.
 */
package com.prilalio.snowleopard.api;

import android.util.Xml;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.utils.Utils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 类描述：发送设备指令
 * 
 */
public class SendCommond {

	private static final String POS = "Directive.aspx?";

	public boolean SendCommondToDevice(String UserAndPwd, String ObjectID,
			int CmdType, String info) {
		String url = "";
		// Info is added to the query only when it is non-null; otherwise the URL ends at CmdType.
		if (info != null) {
			url = String.format("http://service.example/snow_v3/" + POS
					+ "%s&ObjectID=%s&CmdType=%d&Info=%s", UserAndPwd,
					ObjectID, CmdType, info);
		} else {
			url = String.format("http://service.example/snow_v3/" + POS
					+ "%s&ObjectID=%s&CmdType=%d", UserAndPwd, ObjectID,
					CmdType);
		}
		InputStream is = Network.getResponse(url);
		boolean flag = false;
		if (is == null) {
			Utils.showToast(R.string.network_error);
			flag = false;
		} else {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			try {
				xmlPullParser.setInput(is, "UTF-8");
				int event = xmlPullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String tagName = xmlPullParser.getName();
						if (tagName.equals("RequestResult")) {
							String res = xmlPullParser.nextText();
							// As in PlayBack, only a first byte of '0' means failure. Any other
							// first byte returns true.
							int status = res.getBytes()[0];
							if (status == '0') {
								flag = false;
								Utils.showToast(R.string.network_error);
							} else {
								flag = true;
								Utils.showToast(R.string.send_command_success);
							}
							// This returns at the first RequestResult, so any later elements are
							// never read.
							return flag;
						}
						break;

					default:
						break;
					}
					event = xmlPullParser.next();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				Network.clean();
			}
		}
		// Reached with no connection, or when the document has no RequestResult element.
		return false;
	}

}
