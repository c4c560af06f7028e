/*
 * Fetches a tracked object's recorded track for a time range from the location service and turns
 * the response into PlayBackData points. The two XML readers send the same query through
 * Network.getLongResponse and read each track point's fields by position, not by tag name; they
 * differ only in how many tags they step over between fields. getPlayBackListJson asks for JSON
 * instead and reports its outcome in a Bundle. It fills the caller's point and event lists in
 * place. A Bundle "Result" of "0" marks failure, and any other value marks success.
 */
package com.prilalio.snowleopard.api;

import android.os.Bundle;
import android.util.Xml;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.EventPoint;
import com.prilalio.snowleopard.bean.PlayBackData;
import com.prilalio.snowleopard.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

public class PlayBack {

	/**
	 * Path segment placed right after the host; the query string follows it directly, so every URL
	 * built here has it before the parameters.
	 */
	private static final String POS = "PlayBack.aspx?";

	/**
	 * Returns null when there is no connection, when the server reports failure, or when parsing
	 * throws. Otherwise it returns the parsed points, which may be an empty list if no Tracks
	 * element appears.
	 */
	public ArrayList<PlayBackData> getPlayBack(String UserAndPwd, String ObjectId, String Stime, String Etime, int Zero) {
		String url = String.format("%s%s%s&ObjectID=%s&Stime=%s&Etime=%s&Zero=%d", URLs.URL_LOC_SERVICE_4S_HTTP_HOST, POS, UserAndPwd, ObjectId, Stime, Etime, Zero);
		InputStream is = Network.getLongResponse(url);
		ArrayList<PlayBackData> list = null;
		// Network.clean is not reached on this branch, because it only runs in the finally of the
		// try below.
		if (is == null) {
			Utils.showToast(R.string.network_error);
			list = null;
		} else {
			list = new ArrayList<PlayBackData>();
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
							// The status is the first byte of the element text, and only '0'
							// counts as failure. Empty text makes the index throw, and the catch
							// below turns that into a null result.
							int status = res.getBytes()[0];
							if (status == '0') {
								Utils.showToast(R.string.network_error);
								return null;
							}

						} else if (tagName.equals("Tracks")) {
							// Expects the parser to land directly on the first field's START_TAG;
							// next() does not skip whitespace, so the response must have none
							// here.
							event = xmlPullParser.next();
							// Each pass reads one point. The loop stops when next() yields an
							// END_TAG, which should be the closing Tracks tag.
							while (event != XmlPullParser.END_TAG) {
								PlayBackData object = new PlayBackData();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.GPSTime = xmlPullParser.nextText();
								}
								// Between fields this method advances with two nextTag calls. The
								// count decides which tag each later read starts on, so changing
								// one shifts every field that follows.
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.RevTime = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Lon = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Lat = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Speed = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								// Direct has no empty-element guard. For an empty element,
								// nextText returns an empty string rather than leaving the field
								// unset.
								object.Direct = xmlPullParser.nextText();
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Status = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.GPSFlag = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								// skipped element
								if (!xmlPullParser.isEmptyElementTag()) {
									xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								// skipped element
								if (!xmlPullParser.isEmptyElementTag()) {
									xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									// Mileage is the last field read. The fields are taken
									// strictly in order: GPSTime, RevTime, Lon, Lat, Speed,
									// Direct, Status, GPSFlag, two ignored elements, then Mileage.
									object.Mileage = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								// The point is added even when its guarded fields were empty
								// elements and stayed unset.
								list.add(object);
								event = xmlPullParser.next();
							}

						}
						break;

					default:
						break;
					}
					event = xmlPullParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Points parsed before the exception are dropped, because the whole list is
				// discarded.
				return null;
			} finally {
				// This runs on every exit from the try, including the early return when the status
				// is '0'.
				Network.clean();
			}
		}
		return list;
	}

	/**
	 * Same request, status check and field order as getPlayBack. The differences are one nextTag
	 * between fields and no extra nextTag after Mileage.
	 */
	public  ArrayList<PlayBackData> getPlayBack1(String UserAndPwd, String ObjectId, String Stime, String Etime, int Zero) {
		String url = String.format("%s%s%s&ObjectID=%s&Stime=%s&Etime=%s&Zero=%d",  URLs.URL_LOC_SERVICE_4S_HTTP_HOST, POS, UserAndPwd, ObjectId, Stime, Etime, Zero);
		InputStream is = Network.getLongResponse(url);
		ArrayList<PlayBackData> list = null;
		if (is == null) {
			Utils.showToast(R.string.network_error);
			list = null;
		} else {
			list = new ArrayList<PlayBackData>();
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
							int status = res.getBytes()[0];
							if (status == '0') {
								Utils.showToast(R.string.network_error);
								return null;
							}

						} else if (tagName.equals("Tracks")) {
							event = xmlPullParser.next();
							while (event != XmlPullParser.END_TAG) {
								PlayBackData object = new PlayBackData();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.GPSTime = xmlPullParser.nextText();
								}
								// There is a single advance here, where getPlayBack uses two. This
								// suits responses where one nextTag reaches the next field's start
								// tag.
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.RevTime = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Lon = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Lat = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Speed = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								object.Direct = xmlPullParser.nextText();
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Status = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.GPSFlag = xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								// skipped element
								if (!xmlPullParser.isEmptyElementTag()) {
									xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								// skipped element
								if (!xmlPullParser.isEmptyElementTag()) {
									xmlPullParser.nextText();
								}
								xmlPullParser.nextTag();
								if (!xmlPullParser.isEmptyElementTag()) {
									object.Mileage = xmlPullParser.nextText();
								}
								list.add(object);
								event = xmlPullParser.next();
							}

						}
						break;

					default:
						break;
					}
					event = xmlPullParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				Network.clean();
			}
		}
		return list;
	}
	
	/**
	 * 描述：轨迹播放
	 */
	public static Bundle getPlayBackListJson(String user_and_pwd, String ObjectID, String Stime,
										   String Etime, int Zero, ArrayList<PlayBackData> playBacklist,
										 ArrayList<EventPoint> geopointlist) {
			
		// Results go to the caller in two ways: the summary and status travel in this Bundle, and
		// the track and event points are appended to the two lists passed in.
		Bundle bundle = new Bundle();
		StringBuilder builder = new StringBuilder();
		builder.append("http://service.example/snow_v3/").append("");
		builder.append(POS);
		String none = "&";
		// POS already ends in '?', so the query reads "?&" followed by user_and_pwd. The parameter
		// names here are lowercase, unlike the XML readers, and v=2 with resulttype=json is added.
		builder.append(none).append(user_and_pwd);
		builder.append("&objectId=").append(ObjectID);
		builder.append("&stime=").append(Stime);
		builder.append("&etime=").append(Etime);
		builder.append("&zero=").append(Zero);
		builder.append("&v=2");
		builder.append("&resulttype=json");
		String url = builder.toString();
		// Uses getResponse rather than the getLongResponse call the XML readers use.
		InputStream is = Network.getResponse(url);
		
		try {
			if (null != is)
			{
				String responseStr = ObjectList.inputStreamTOString(is, "UTF-8");
			
				if (null != responseStr) {
					
					try {
						JSONTokener jsonTokener = new JSONTokener(responseStr.toString());
						// A top-level value that is not an object raises ClassCastException. The
						// outer catch records that as a conversion failure.
						final JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
						JSONArray mgArray = jsonObject.getJSONArray("MG");
						//status
						JSONObject status = (JSONObject) mgArray.opt(0);
						// opt returns null for a missing index, so a short MG array makes this
						// throw NullPointerException. That goes to the outer catch, not the
						// JSONException handler.
						JSONArray infoArray = status.getJSONArray("Status");
						JSONObject obj = (JSONObject) infoArray.opt(0);
						String Result = obj.getString("Result");
						// Result is stored before branching, so the caller can read it on every
						// parsed response. For example, "1" takes the data path and "0" takes the
						// Reason path.
						bundle.putString("Result", Result);
						if (!Result.equals("0")) {//获取数据成功
							//轨迹信息
							JSONObject trac = (JSONObject) mgArray.opt(1);
							// MG[1] holds the track points. RcvTime is stored in RevTime, and
							// StatusDes is stored in Status.
							JSONArray Info = trac.getJSONArray("Info");
							for (int j = 0, lengthJ = Info.length(); j < lengthJ; j++) {
								JSONObject timeInfo = (JSONObject) Info.opt(j);
								PlayBackData playBack = new PlayBackData();
								playBack.GPSTime = timeInfo.getString("GPSTime");
								playBack.RevTime = timeInfo.getString("RcvTime");
								playBack.Lon = timeInfo.getString("Lon");
								playBack.Lat = timeInfo.getString("Lat");
								playBack.Speed = timeInfo.getString("Speed");
								playBack.Direct = timeInfo.getString("Direct");
								playBack.Status = timeInfo.getString("StatusDes");
								playBack.GPSFlag = timeInfo.getString("GPSFlag");
								playBack.Mileage = timeInfo.getString("Mileage");
								// Entries are appended to the caller's list, so points added
								// before a later exception remain there.
								playBacklist.add(playBack);
							
							}
							
							//汇总
							JSONObject sum = (JSONObject) mgArray.opt(2);
							JSONArray array = sum.getJSONArray("Sum");
							// Only the first Sum entry is used. An empty array leaves every
							// summary key absent from the Bundle.
							if (array.length() > 0) {
								JSONObject items = (JSONObject) array.opt(0);
								bundle.putString("StartTime", items.getString("StartTime"));
								bundle.putString("EndTime", items.getString("EndTime"));
								bundle.putString("StartAddress", items.getString("StartAddress"));
								bundle.putString("EndAddress", items.getString("EndAddress"));
								bundle.putString("TotalMileage", items.getString("TotalMileage"));
								bundle.putString("TotalTimes", items.getString("TotalTimes"));
								bundle.putString("AveSpeed", items.getString("AveSpeed"));
							}
							
							//device event pointer
							JSONObject event = (JSONObject) mgArray.opt(3);
							// MG[3] lists event markers, each holding a type and coordinates.
							JSONArray eventArray = event.getJSONArray("Event");
							for (int i = 0; i < eventArray.length(); i++) {

								JSONObject items = (JSONObject) eventArray.opt(i);
								EventPoint pointByGeoPoint = new EventPoint();
								pointByGeoPoint.PointType = items.getString("EventType");
								pointByGeoPoint.Lon = items.getString("Lon");
								pointByGeoPoint.Lat = items.getString("Lat"); 		
								
								geopointlist.add(pointByGeoPoint);
							}
						}else {
							// Failure reported by the server: its own Reason text is passed
							// through.
							bundle.putString("Reason", obj.getString("Reason"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed field or missing key inside a parsed object ends up here,
						// with the parse-failure reason.
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				}else {
					// A null string from the stream conversion is reported with the same
					// parse-failure reason.
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else {
				// A null stream gets a separate connection-failure reason.
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Errors that are not JSON errors, such as the cast or null cases above, get the
			// conversion-failure reason.
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		
		
		return bundle;
		
		
	}


}
