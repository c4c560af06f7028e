package com.prilalio.snowleopard.api;

import android.os.Bundle;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本检测(同步, 在工作线程调用)
 */
public class Network2 {
	public static final int VersionType = 1;	// Android客户端
	private static final String URL = URLs.URL_LOC_SERVICE_HTTP_HOST + "SoftVersion.aspx";

	/**
	 * Result: "error:原因" 失败, "0" 无新版本(Reason), 其它为有版本信息,
	 * versionInfo = {版本号, 下载地址, 发布时间, 更新说明}
	 */
	public static Bundle getSoftVersion(int type) {
		Bundle bundle = new Bundle();
		InputStream in = Network.getResponse(URL + "?VersionType=" + type);
		if (in == null) {
			bundle.putString("Result", "error:连接失败");
			return bundle;
		}
		try {
			JSONArray mg = new JSONObject(ObjectList.inputStreamTOString(in, "UTF-8")).getJSONArray("MG");
			JSONObject status = mg.getJSONObject(0).getJSONArray("Status").getJSONObject(0);
			String result = status.getString("Result");
			bundle.putString("Result", result);
			bundle.putString("Reason", status.optString("Reason"));
			if (!result.equals("0")) {
				JSONObject info = mg.getJSONObject(1).getJSONArray("Info").getJSONObject(0);
				bundle.putStringArray("versionInfo", new String[] { info.getString("Version"),
						info.getString("Url"), info.getString("Time"), info.getString("Info") });
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "error:解析失败");
		}
		return bundle;
	}
}
