/*
 * Wraps the client's HTTP calls for risk-control flags, device parameters, message boxes, push
 * switches, area fences, feedback, password change, violation lookup and reverse geocoding. Each
 * Bundle-returning method builds a GET URL or POST form, sends it through Network, reads the whole
 * reply with inputStreamTOString and parses it with org.json, and in three cases with fastjson.
 * Two reply shapes occur: an "MG" envelope whose status Result is stored as a String, and a
 * "resultcode" envelope whose Result is stored as an int (1 or 0), so callers must read "Result"
 * with the matching getter. Failures set Result to "0" or 0 plus a fixed Chinese Reason:
 * "connection failed" when Network returns null, "parse failed" on an org.json JSONException and
 * "conversion failed" on any other exception. The methods hold no state between calls; only
 * getOrderStatus writes into an object the caller passes in.
 */
package com.prilalio.snowleopard.api;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.bean.EfenceInfo;
import com.prilalio.snowleopard.bean.FenceParcelable;
import com.prilalio.snowleopard.bean.MessageParcelable;
import com.prilalio.snowleopard.bean.MsgSwitchStatus;
import com.prilalio.snowleopard.bean.ObjectData;
import com.prilalio.snowleopard.bean.UnreadMsgCount;
import com.prilalio.snowleopard.bean.ViolationQueryParcelable;
import com.prilalio.snowleopard.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Network-based operations about ObjectList
 */
public class ObjectList {
	private static final String code = "utf-8";

	/**
	 * Drains the stream into memory and decodes it as one string in the given charset, then logs
	 * the full body under the tag "result". An unknown charset name or a read error propagates as
	 * an exception, which each caller turns into its "conversion failed" Reason.
	 */
	public static String inputStreamTOString(InputStream in,
			String encoding) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in chunks of up to 1024 bytes until read returns -1; a 2500-byte body, for
		// example, takes reads of 1024, 1024 and 452 bytes.
		byte[] data = new byte[1024];
		int count = -1;
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);

		// Decoding happens once, after all bytes are collected, so a multi-byte UTF-8 character
		// that straddles a 1024-byte chunk boundary is still decoded correctly.
		String result = new String(outStream.toByteArray(), encoding);
		Log.d("result", result);
		return result;
	}

	/**
	 * 获取或设置风控设置
	 */
	public static Bundle GjycWzfxGet(String userAndPasswd, String logintype,
			String action, String objectid, String opt) {
		// Reads (action "get") or sets the risk-control flags for one object through
		// setInPrivate.aspx. Every outcome yields String "Result" and "Reason"; a successful "get"
		// that has at least one Info record also yields ObjectID, TrackHideFlag and ShareFlag from
		// the first record.
		Bundle bundle = new Bundle();

		String nameandpwd = userAndPasswd;
		// userAndPasswd is inserted verbatim as ready-made query pairs, and none of the arguments
		// is URL-encoded here, so callers must pass values that are already safe inside a query
		// string.
		String url = String
				.format("%s4sservice/setInPrivate.aspx?%s&logintype=%s&action=%s&objectid=%s&opt=%s",
						URLs.URL_LOC_SERVICE_4S_HTTP_HOST, nameandpwd,
						logintype, action, objectid, opt);

		// A null stream from Network is reported as a connection failure in the outer else branch.
		InputStream inputStream = Network.getResponse(url);

		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					Log.d("detail",detail);
					if (detail != null) {
						try {
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							// Reaches the status through MG[0].Status[0]; opt returns null for a
							// missing index, so a short MG array causes a NullPointerException
							// that the middle catch reports as "conversion failed" rather than
							// "parse failed".
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							// A null action throws here and also ends in the "conversion failed"
							// branch.
							if (action.equals("get")) {
								bundle.putString("Reason", status_0_object.getString("Reason"));
								// 获取第二层索引为1的MG数组
								JSONObject mg_1_object = mg.getJSONObject(1);
								// 获取第三层
								JSONArray info_array = mg_1_object
										.getJSONArray("Info");
								// An empty Info array leaves only Result and Reason in the bundle,
								// with no flag keys.
								if (info_array.length() > 0) {
									// 获取第二层索引为0的数组
									JSONObject info = (JSONObject) info_array
											.opt(0);
									// If a later key is missing, getString throws; keys already
									// put stay in the bundle while Result is overwritten with "0",
									// so callers should test Result before reading the flags.
									bundle.putString("ObjectID",info.getString("ObjectID"));
									bundle.putString("TrackHideFlag",info.getString("TrackHideFlag"));
									bundle.putString("ShareFlag",info.getString("ShareFlag"));
								}
							}else{
								// Any action other than "get" returns only the server's Result and
								// Reason.
								bundle.putString("Reason", status_0_object.getString("Reason"));
							}

						} catch (JSONException e) {
							// org.json failures such as a missing "MG" or "Status" key land here
							// and report "parse failed".
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					// Any other exception lands here, such as a read error or a ClassCastException
					// when the body is a JSON array or a bare string rather than an object.
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	
	/**
	 * 保存风控设置
	 */
	public static Bundle setWzfxGet(String userAndPasswd, String logintype,
			String objectid, String VehPosFlag, String VehConditionFlag, String VehExamineFlag) {
		// Saves the three risk-control flags through a POST made by Network.testPost, with the
		// user name and password taken out of userAndPasswd. The reply goes through the same
		// MG[0].Status[0] path as GjycWzfxGet and returns String Result and Reason.
		Bundle bundle = new Bundle();

		String nameandpwd = userAndPasswd;
		// Expects name and password as the first two "&"-separated pairs; "UserName=abc&Pwd=123"
		// gives username "abc" and pwd "123".
		String[] up = nameandpwd.split("&");
		String username="";
		String pwd="";

		// With fewer than two pairs both values stay empty strings, and the request is still sent.
		if(up.length>1){
			// Only the piece after the first "=" is kept, so "Pwd=a=b" yields "a", and a pair with
			// no "=" leaves the value empty.
			String[] u = up[0].split("=");
			if(u.length>1){
				username = u[1];
			}
			String[] p = up[1].split("=");
			if(p.length>1){
				pwd = p[1];
			}
		}

		String url = URLs.URL_LOC_SERVICE_4S_HTTP_HOST+"4sservice/setInPrivate.aspx";
		Log.d("url",url);

		try {
			// Unlike the GET methods, this call returns the body as a string directly, so the
			// null-stream "connection failed" branch does not exist here.
			String detail = Network.testPost(url, username, pwd, logintype,objectid,VehPosFlag,VehConditionFlag,VehExamineFlag);
			// A null or empty body is reported as "no data obtained" rather than as a parse
			// failure.
			if (detail != null && !detail.equals("")) {
				try {
					Log.d("detail",detail);
					// 获取第一层
					JSONObject object = (JSONObject) new JSONTokener(
							detail.toString()).nextValue();
					// 获取第二层
					JSONArray mg = object.getJSONArray("MG");
					// 获取第二层索引为0的MG数组
					JSONObject mg_0_object = (JSONObject) mg.opt(0);
					// 获取第三层
					JSONArray status_array = mg_0_object
							.getJSONArray("Status");
					// 获取第二层索引为0的数组
					JSONObject status_0_object = (JSONObject) status_array
							.opt(0);
					// The server's Result and Reason are copied without checking their values.
					String result = status_0_object.getString("Result");
					bundle.putString("Result", result);
					bundle.putString("Reason", status_0_object.getString("Reason"));
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "未能获取到数据");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}


	/**
	 * 车机设置
	 */
	public static Bundle setOrder(String userAndPasswd, String objectId,
			String pname, String pvalue, String usertype) {
		// Sends one parameter name/value pair to a device through setParam.aspx with action "set"
		// and returns the server's String Result and Reason. The usertype argument is not placed
		// in the request.
		Bundle bundle = new Bundle();

		String nameandpwd = userAndPasswd;
		// The object id comes before the credential pairs in this query string, and pname and
		// pvalue are inserted without URL encoding.
		InputStream inputStream = Network.getResponse(String.format("%ssetParam.aspx?objectid=%s&%s&action=set&pname=%s&pvalue=%s",
						"http://api.tracking.example/snow_v3/", objectId, nameandpwd, pname, pvalue));

		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							// Both branches store the server's Reason, so Reason is present
							// whether the status is "0" or not.
							if (result.equals("0")) {
								bundle.putString("Reason", status_0_object.getString("Reason"));
							} else {
								bundle.putString("Reason", status_0_object.getString("Reason"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 获取所有订制指令
	 */
	public static Bundle getOrderStatus(String userAndPwd, String logintype,
			ObjectData mObject) {
		// Fetches all custom settings of one object through setParam.aspx with action "getall" and
		// writes them into the fields of the passed ObjectData. The bundle itself carries only
		// String Result, plus Reason when Result is "0", so callers read the settings from
		// mObject.
		Bundle bundle = new Bundle();
		String nameandpwd = userAndPwd;
		// For login type "2" the credentials are cut before the third "="; "a=b&c=d&e=f" splits
		// into four pieces and becomes "a=b&c=d&e". With two or fewer "=" signs the string is left
		// unchanged.
		if (logintype.equals("2") && nameandpwd != null
				&& !nameandpwd.equals("")) {
			String[] user = nameandpwd.split("=");
			if (user != null && user.length > 2) {
				nameandpwd = user[0] + "=" + user[1] + "=" + user[2];
			}
		}
		// mObject must be non-null, because its mObjectID is read before any network call or try
		// block.
		InputStream inputStream = Network.getResponse(String.format(
				"%ssetParam.aspx?objectid=%s&%s&action=getall",
				"http://api.tracking.example/snow_v3/", mObject.mObjectID, nameandpwd));
		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							ArrayList<ObjectData> objectList = new ArrayList<ObjectData>();
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							// A status of "0" carries a Reason; any other status skips Reason and
							// reads the Info record from MG[1].
							if (result.equals("0")) {
								bundle.putString("Reason", status_0_object
										.getString("Reason"));
							} else {
								// 获取第二层索引为1的MG数组
								JSONObject mg_1_object = (JSONObject) mg.opt(1);
								// 获取第三层
								JSONArray info_array = mg_1_object
										.getJSONArray("Info");
								// Only the first Info record is used; an empty array leaves
								// mObject untouched while Result still reports success.
								if (info_array.length() > 0) {
									// 获取第二层索引为0的数组
									JSONObject objectdata = (JSONObject) info_array
											.opt(0);
									// isNull is true both for an absent key and for a JSON null,
									// so every such field falls back to its default: "-1" for the
									// flag-like fields and "" for Num, T, isMG and Brand. Present
									// values of any JSON type are stored through toString, so a
									// number 5 becomes "5".
									mObject.SF = objectdata.isNull("SF") ? "-1" : objectdata.get("SF").toString();
									mObject.JT = objectdata.isNull("JT") ? "-1" : objectdata.get("JT").toString();
									mObject.close = objectdata.isNull("CLOSE") ? "-1" : objectdata.get("CLOSE").toString();
									mObject.Num = objectdata.isNull("AA") ? "" : objectdata.get("AA").toString();
									mObject.SpeedFZ = objectdata.isNull("AH6") ? "-1" : objectdata.get("AH6").toString();
									mObject.T = objectdata.isNull("T") ? "" : objectdata.get("T").toString();
									mObject.isMG = objectdata.isNull("IsMG") ? "" : objectdata.get("IsMG").toString();
									mObject.Brand = objectdata.isNull("Brand") ? "" : objectdata.get("Brand").toString();
									mObject.BB = objectdata.isNull("BB") ? "-1" : objectdata.get("BB").toString();
									mObject.ACC = objectdata.isNull("ACC") ? "-1" : objectdata.get("ACC").toString();
									mObject.dh = objectdata.isNull("DH") ? "-1" : objectdata.get("DH").toString();
									mObject.tc = objectdata.isNull("TC") ? "-1" : objectdata.get("TC").toString();
									mObject.as = objectdata.isNull("AS") ? "-1" : objectdata.get("AS").toString();
									mObject.tc = objectdata.isNull("TC") ? "-1" : objectdata.get("TC").toString();
									mObject.DD = objectdata.isNull("DD") ? "-1" : objectdata.get("DD").toString();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 通过token从服务器获取未读消息类型
	 */
	public static Bundle getTotalMessageV4(String userToken, String action,
			String objectId, String userId) {
		// Fetches unread-message counts from the message-box service using a token. On success it
		// stores int Result 1 and an UnreadMsgCount built by fastjson from result[0] under
		// "Entity"; otherwise it stores int Result 0 and a Reason.
		Bundle bundle = new Bundle();
		// The token and ids are placed into the query unencoded.
		String url = String.format("%s?token=%s&action=%s&objectid=%s&uid=%s",
						URLs.GET_MESSAGEBOX, userToken, action, objectId, userId);
		InputStream inputStream = Network.getResponse(url);
		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							// 获取第一层
							JSONObject bigObjcet = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// getInt also accepts a numeric string such as "200"; a missing or
							// non-numeric resultcode throws a JSONException and reports "parse
							// failed".
							int resultcode = bigObjcet.getInt("resultcode");
							if (resultcode == 200) {// 请求成功
								bundle.putInt("Result", 1);
								// An empty "result" array makes get(0) throw a JSONException,
								// which overwrites the Result 1 already stored with 0. A fastjson
								// mapping error is not an org.json JSONException, so it reaches
								// the middle catch and reports "conversion failed".
								UnreadMsgCount data = JSON.parseObject(
										bigObjcet.getJSONArray("result")
												.get(0).toString(),
										UnreadMsgCount.class);
								bundle.putSerializable("Entity", data);
							} else {// 请求失败
								// Any resultcode other than 200 counts as a failure, and its text
								// is copied from "reason"; a missing "reason" key turns this into
								// a parse failure.
								bundle.putInt("Result", 0);
								String reason = bigObjcet.getString("reason");
								bundle.putString("Reason", reason);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putInt("Result", 0);
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putInt("Result", 0);
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putInt("Result", 0);
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putInt("Result", 0);
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("Result", 0);
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 通过token从服务器获取具体信息
	 */
	public static Bundle getMessageListV4(String userToken, String uid,
			String objectid, String action, String status, int p, int psize) {
		// Loads one page of messages of the kind selected by action and returns int Result, a
		// "List" of MessageParcelable, and the paging strings Records, PCount and PSize. The same
		// list code handles several reply layouts; the action decides which JSON keys are read.
		Bundle bundle = new Bundle();
		// p and psize are formatted with %d, so page 2 of size 20 adds "&p=2&psize=20".
		String url = String.format("%s?token=%s&uid=%s&objectid=%s&action=%s&status=%s&p=%d&psize=%d",
				URLs.GET_MESSAGEBOX, userToken, uid, objectid, action, status,p,psize);
		InputStream inputStream = Network.getResponse(url);
		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							ArrayList<MessageParcelable> msgList = new ArrayList<MessageParcelable>();
							// 获取第一层
							JSONObject bigObjcet = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							int resultcode = bigObjcet.getInt("resultcode");
							if (resultcode == 200) {
								bundle.putInt("Result", 1);
								// 获取第二层
								JSONArray resultArr = bigObjcet.getJSONArray("result");
								// One MessageParcelable is built per element of "result", so an
								// empty array yields an empty list that still goes into the
								// bundle.
								int count = resultArr.length();
								for (int i = 0; i < count; i++) {
									MessageParcelable msg = new MessageParcelable();
									JSONObject info_child = (JSONObject) resultArr
											.opt(i);
									// These five event kinds share one layout: title
									// "vehiclenum，【eventdesc】", address as content, and lat/lon
									// that fall back to "" when absent or null.
									if (action.equals("getstart")
											|| action.equals("getonline")
											|| action.equals("getpower") 
											|| action.equals("getshake") 
											|| action.equals("getother")) {
										msg.RecID = info_child.getString("recid");
										msg.Objectid = info_child.getString("objectid");
										msg.titile = info_child.getString("vehiclenum") 
												+ "，【"+ info_child.getString("eventdesc") + "】";
										msg.msgContent = info_child.getString("addr");
										msg.msgTime = info_child.getString("time");
										msg.lat = info_child.isNull("lat") ? "" : info_child.getString("lat");
										msg.lon = info_child.isNull("lon") ? "" : info_child.getString("lon");
									} else if (action.equals("getobd")) {
										msg.RecID = info_child.getString("recid");
										msg.Objectid = info_child.getString("objectid");
										msg.titile = info_child.getString("vehiclenum")
												+ ", 故障码："
												+ info_child.getString("obdcode");
										msg.msgContent = "故障描述："
												+ info_child.getString("obddesc");
										msg.msgTime = info_child.getString("time");

									} else if (action.equals("getarea_ex")) {
										msg.RecID = info_child.getString("alarmid");
										msg.Objectid = info_child.getString("objectid");
										msg.titile = info_child.getString("alarmtype");
										msg.msgContent = info_child.getString("vehiclenum")
														+ "，" + info_child.getString("alarmtype")
														+ "，目前在"+ info_child.getString("addr");

										msg.vehicleNum = info_child.getString("vehiclenum");
										msg.alarmType = info_child.getString("alarmtype");
										msg.addr = info_child.getString("addr");

										msg.msgTime = info_child.getString("rcvtime");
										msg.lat = info_child.isNull("lat") ? "" : info_child.getString("lat");
										msg.lon = info_child.isNull("lon") ? "" : info_child.getString("lon");
										msg.Direct = info_child.isNull("direct") ? "" : info_child.getString("direct");

										msg.polygonID = info_child.getString("polygonid");
									} else if (action.equals("get4s")
											|| action.equals("getnotifier")) {
										msg.RecID = info_child.getString("recid");
										msg.titile = "【" + info_child.getString("msgtype") + "】";
										msg.msgContent = info_child.getString("msgcontent");
										msg.url = info_child.getString("url");
										msg.msgTime = info_child.getString("time");
									} else if (action.equals("getsys")) {
										msg.RecID = info_child.getString("recid");
										msg.msgContent = info_child.getString("msgcontent");
										msg.msgTime = info_child.getString("time");
										msg.operatetype = info_child.getString("operatetype");
										msg.state = info_child.getString("state");
									}
									// A record is added even when action matches none of the
									// branches, so an unknown action returns a list of empty
									// MessageParcelable objects of the same length as "result".
									msgList.add(msg);
								}
								// The list is stored before pageinfo is read; if "pageinfo" or one
								// of its three keys is missing, the JSONException sets Result to 0
								// while "List" stays in the bundle.
								bundle.putParcelableArrayList("List", msgList);
								// 获取第二层
								JSONObject pageInfoObj = bigObjcet.getJSONObject("pageinfo");
								bundle.putString("Records",pageInfoObj.getString("Records"));
								bundle.putString("PCount",pageInfoObj.getString("PCount"));
								bundle.putString("PSize",pageInfoObj.getString("PSize"));
							} else {
								bundle.putInt("Result", 0);
								String reason = bigObjcet.getString("reason");
								bundle.putString("Reason", reason);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putInt("Result", 0);
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putInt("Result", 0);
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putInt("Result", 0);
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putInt("Result", 0);
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("Result", 0);
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 从服务器获取推送开关状态
	 */
	public static Bundle getMsgSwitchStatus(String mUserToken, String mUserId,
			String mAction) {
		// Reads the user's push-switch settings from the message-box service. On success it stores
		// int Result 1 and a fastjson-built MsgSwitchStatus from result[0] under "Entity"; the
		// error paths match getTotalMessageV4.
		Bundle bundle = new Bundle();
		String url = String.format("%s?token=%s&userid=%s&action=%s",
				URLs.GET_MESSAGEBOX, mUserToken, mUserId, mAction);
		InputStream inputStream = Network.getResponse(url);
		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						Log.d("detail",detail);
						try {
							JSONObject bigObjcet = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							int resultcode = bigObjcet.getInt("resultcode");
							if (resultcode == 200) {
								bundle.putInt("Result", 1);
								// As in getTotalMessageV4, an empty "result" array reports "parse
								// failed" and a fastjson mapping error reports "conversion
								// failed".
								MsgSwitchStatus data = JSON.parseObject(
										bigObjcet.getJSONArray("result").get(0)
												.toString(),
										MsgSwitchStatus.class);
								bundle.putSerializable("Entity", data);
							} else {
								bundle.putInt("Result", 0);
								String reason = bigObjcet.getString("reason");
								bundle.putString("Reason", reason);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putInt("Result", 0);
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putInt("Result", 0);
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putInt("Result", 0);
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putInt("Result", 0);
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("Result", 0);
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 向服务器提交推送开关状态
	 */
	public static Bundle postMsgSwitchStatus(String mUserToken, String mUserId,
			String mAction, MsgSwitchStatus mMsgSwitchStatus) {
		// Submits the switch settings as a POST to the message-box service and returns only int
		// Result and, on failure, Reason. The form has thirteen entries: token, user id, action
		// and ten switch values from the MsgSwitchStatus getters.
		Bundle bundle = new Bundle();
		// Values are stored as Object, so each getter's return type is passed through to
		// Network.postResponse as is.
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("token", mUserToken);
		reqParams.put("userid", mUserId);
		reqParams.put("action", mAction);
		reqParams.put("startmsg", mMsgSwitchStatus.getStartmsg());
		reqParams.put("offlinemsg", mMsgSwitchStatus.getOfflinemsg());
		reqParams.put("obdmsg", mMsgSwitchStatus.getObdmsg());
		reqParams.put("lowpowermsg", mMsgSwitchStatus.getLowpowermsg());
		reqParams.put("areamsg", mMsgSwitchStatus.getAreamsg());
		reqParams.put("shockmsg", mMsgSwitchStatus.getShockmsg());
		reqParams.put("othermsg", mMsgSwitchStatus.getOthermsg());
		reqParams.put("fourservicemsg", mMsgSwitchStatus.getFourservicemsg());
		reqParams.put("notifiermsg", mMsgSwitchStatus.getNotifiermsg());
		reqParams.put("sysmsg", mMsgSwitchStatus.getSysmsg());
		Log.d("url",URLs.GET_MESSAGEBOX);
		InputStream inputStream = Network.postResponse(
				URLs.GET_MESSAGEBOX, reqParams);
		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "utf-8");
					if (detail != null) {
						Log.d("detail",detail);
						try {
							JSONObject bigObjcet = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							int resultcode = bigObjcet.getInt("resultcode");
							// Only resultcode 200 counts as success; no entity is read back from
							// the reply.
							if (resultcode == 200) {
								bundle.putInt("Result", 1);
							} else {
								bundle.putInt("Result", 0);
								String reason = bigObjcet.getString("reason");
								bundle.putString("Reason", reason);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putInt("Result", 0);
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putInt("Result", 0);
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putInt("Result", 0);
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putInt("Result", 0);
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("Result", 0);
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 获取电子围栏信息
	 */
	public static Bundle getEfenceInfo(String userAndPwd, String userType,
			String action, String areaid, String alarmTypeID) {
		// Reads one electronic-fence record from the area-management service and stores int Result
		// plus a fastjson-built EfenceInfo under "Entity" when resultcode is 200.
		Bundle bundle = new Bundle();
		// replace rewrites every occurrence of "Pwd", including inside values, so
		// "UserName=a&Pwd=Pwd1" becomes "UserName=a&passwd=passwd1".
		String nameandPwdUsertype = userAndPwd.replace("Pwd", "passwd");
		String url = String.format("%s?%s&logintype=%s&action=%s&areaid=%s&areatype=%s",
						URLs.AREA_MANAGE, nameandPwdUsertype, userType, action,
						areaid, alarmTypeID);
		InputStream returnedInputStream = Network.getResponse(url);
		// This method has a single try block, so org.json errors, fastjson errors and read errors
		// all report "conversion failed"; "parse failed" is never the Reason here.
		try {
			if (returnedInputStream != null) {
				String returnedStr = inputStreamTOString(returnedInputStream,
						"UTF-8");
				Log.d("detail",returnedStr);
				if (returnedStr != null) {
					JSONObject bigObjcet = (JSONObject) new JSONTokener(
							returnedStr.toString()).nextValue();
					int resultcode = bigObjcet.getInt("resultcode");
					if (resultcode == 200) {
						bundle.putInt("Result", 1);
						// An empty "result" array throws in get(0), is caught below, and Result
						// becomes 0.
						EfenceInfo data = JSON.parseObject(
								bigObjcet.getJSONArray("result").get(0)
										.toString(), EfenceInfo.class);
						bundle.putSerializable("Entity", data);
					} else {
						bundle.putInt("Result", 0);
						String reason = bigObjcet.getString("reason");
						bundle.putString("Reason", reason);
					}
				} else {
					bundle.putInt("Result", 0);
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putInt("Result", 0);
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("Result", 0);
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 反馈意见
	 */
	public static Bundle submitAdvice(String userpwd, String t, String v,
			String s, String content) {
		// Sends user feedback as a GET request to the feedback service and returns the String
		// Result and Reason from the MG envelope.
		Bundle bundle = new Bundle();
		// The content goes through StringUtils.replaceBlank with a space argument before it is
		// encoded.
		String cs = StringUtils.replaceBlank(content, " ");
		try {
			// If encoding throws, cs keeps its unencoded text and the request is still sent.
			cs = URLEncoder.encode(cs, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Only the content is URL-encoded; userpwd, t, v and s are inserted as given, and p and
		// fun are fixed values in the query.
		String url = String.format(
				"%s?%s&t=%s&v=%s&p=1&s=%s&c=%s&fun=8", URLs.FEEDBACK,
				userpwd, t, v, s, cs);
		InputStream inputStream = Network.getResponse(url);

		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "utf-8");
					if (detail != null) {
						try {
							ArrayList<ObjectData> objectList = new ArrayList<ObjectData>();
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							// The Reason is copied from the status whichever Result the server
							// returns.
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							if (result.equals("0")) {
								bundle.putString("Reason", status_0_object
										.getString("Reason"));
							} else {
								bundle.putString("Reason", status_0_object
										.getString("Reason"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 修改密码
	 */
	public static Bundle updatePwd(String userAndPwd, String newPwd,
			String usertype) {
		// Changes the password through a GET request and returns the MG envelope's String Result
		// and Reason. The usertype argument is not placed in the request.
		Bundle bundle = new Bundle();
		// The new password is appended as "np" without URL encoding, so callers must pass a value
		// that is safe inside a query string.
		String url = String.format("%s?%s&np=%s", URLs.UPDATEPWD,
				userAndPwd, newPwd);
		InputStream inputStream = Network.getResponse(url);

		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "utf-8");
					if (detail != null) {
						Log.d("detail",detail);
						try {
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							// The server's Result and Reason are returned whatever their values.
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							if (result.equals("0")) {
								bundle.putString("Reason", status_0_object
										.getString("Reason"));
							} else {
								bundle.putString("Reason", status_0_object
										.getString("Reason"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 违章查询
	 */
	public static Bundle getWZCXList(String userAndPwd, String objectid,
			String objectname, String vin, String enginecode) {
		// Queries traffic violations for one vehicle and returns String Result with either a
		// Reason or, on a non-"0" Result, a "wzcxlist" of ViolationQueryParcelable records.
		Bundle bundle = new Bundle();
		// objectname is sent as the "carcode" parameter, and none of the values is URL-encoded
		// here.
		String url = String.format(
				"%stools/wzcxquery.aspx?%s&objectid=%s&carcode=%s&vin=%s&enginecode=%s",
				"http://api.tracking.example/snow_v3/", userAndPwd, objectid,
				objectname, vin, enginecode);
		InputStream inputStream = Network.getResponse(url);
		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					Log.e("detail", detail);
					// An empty body counts as "no violation records" with Result "0", not as a
					// parse failure, so callers see that Reason instead of an error.
					if (detail != null && !detail.equals("")) {
						try {
							ArrayList<ViolationQueryParcelable> violationList = new ArrayList<ViolationQueryParcelable>();
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							// A "0" status with no Reason, or a null one, is turned into a fixed
							// message saying the car has no violation records yet.
							if (result.equals("0")) {
								bundle.putString("Reason", status_0_object.isNull("Reason") ? "您的车暂无违章记录" : 
									status_0_object.getString("Reason"));
							} else {
								// 获取第二层索引为1的MG数组
								JSONObject mg_1_object = (JSONObject) mg.opt(1);
								// 获取第三层
								JSONArray info_array = mg_1_object.getJSONArray("Info");
								// Every Info element becomes one record; a missing field in any
								// element throws, which sets Result to "0" and leaves "wzcxlist"
								// out of the bundle because the list is stored only after the
								// loop.
								int count = info_array.length();
								for (int i = 0; i < count; i++) {
									ViolationQueryParcelable violation = new ViolationQueryParcelable();
									JSONObject info_child = (JSONObject) info_array.opt(i);
									violation.objectid = info_child.getString("objectid");
									violation.carCode = info_child.getString("carCode");
									violation.lateFee = info_child.getString("lateFee");
									violation.peccancyCity = info_child.getString("peccancyCity");
									violation.peccancyID = info_child.getString("peccancyID");
									violation.peccancyLocation = info_child.getString("peccancyLocation");
									violation.peccancyProvince = info_child.getString("peccancyProvince");
									violation.peccancyReason = info_child.getString("peccancyReason");
									violation.peccancyTime = info_child.getString("peccancyTime");
									violation.penalty = info_child.getString("penalty");
									violationList.add(violation);
								}
								bundle.putParcelableArrayList("wzcxlist",violationList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "无违章记录");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * Reverse-geocodes a coordinate by returning the raw reply body as the address text. Failures
	 * also return plain Chinese messages rather than an error flag, so callers can only tell them
	 * apart by their text.
	 */
	public static String getAddrDescByCoordinate(LatLng latLng) {
		String addrDesc;

		// 请求地址
		String url = String.format(
				"http://geo.tracking.example/getPos1/Geocoder.v2.aspx?pos=%s,%s",
				Double.toString(latLng.longitude),
				Double.toString(latLng.latitude));
		Log.d("url",url);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				addrDesc = inputStreamTOString(returnedInputStream, "UTF-8");
			} else {
				// A null stream returns a message saying the address server could not be reached.
				addrDesc = "地址解析服务器连接失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				addrDesc = "解析失败";
			} catch (Exception e2) {
				addrDesc = "解析失败";
			}
		}

		return addrDesc;
	}

	/**
	 * 获取所设置的区域列表
	 */
	public static Bundle getAreaFenceList(String userAndPasswd,
			String logintype, String objectid, String userAndPwd) {
		// Lists the fence areas set for one object, returning String Result, and on a non-"0"
		// Result the server's "count" string and a "fenceList" of FenceParcelable records. The
		// fourth parameter is not used in the request.
		Bundle bundle = new Bundle();
		
		String nameandpwd = userAndPasswd;

		// Unlike the other fence calls, this one inserts userAndPasswd without renaming the
		// "UserName" and "Pwd" keys.
		InputStream inputStream = Network.getResponse(String.format(
				"%sAreaManage.aspx?%s&logintype=%s&action=list&objectid=%s",
				"http://api.tracking.example/snow_v3/", nameandpwd, logintype,
				objectid));
		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							ArrayList<FenceParcelable> fenceList = new ArrayList<FenceParcelable>();
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							if (result.equals("0")) {
								bundle.putString("Reason", status_0_object.getString("Reason"));
							} else {
								// "count" is copied from the status as the server reports it; the
								// list length comes from the Info array and may differ from it.
								bundle.putString("count", status_0_object.getString("count"));
								// 获取第二层索引为1的MG数组
								JSONObject mg_1_object = (JSONObject) mg.opt(1);
								// 获取第三层
								JSONArray info_array = mg_1_object.getJSONArray("Info");
								int count = info_array.length();
								// A record missing any of the eight keys throws, which sets Result
								// to "0" and leaves "fenceList" out because the list is stored
								// only after the loop.
								for (int i = 0; i < count; i++) {
									FenceParcelable fenceInfo = new FenceParcelable();
									JSONObject info_child = (JSONObject) info_array.opt(i);
									fenceInfo.areaid = info_child.getString("areaid");
									fenceInfo.areaname = info_child.getString("areaname");
									fenceInfo.arealon = info_child.getString("arealon");
									fenceInfo.arealat = info_child.getString("arealat");
									fenceInfo.address = info_child.getString("Address");
									fenceInfo.radius = info_child.getString("radius");
									fenceInfo.alarmtype = info_child.getString("alarmtype");
									fenceInfo.createdate = info_child.getString("createdate");
									fenceList.add(fenceInfo);
								}
								bundle.putParcelableArrayList("fenceList",fenceList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 更新围栏设置
	 */
	public static Bundle updateFence(String userAndPwd, String logintype,
			String areaid, String areaname, String arealon, String arealat,
			String radius, String alarmtype) {
		// Edits an existing fence area through action "edit" and returns the server's String
		// Result and Reason.
		Bundle bundle = new Bundle();
		// Renames the credential keys to the "username" and "passwd" names used on this endpoint;
		// like replace elsewhere, this also rewrites those substrings inside values.
		String nameandpwd = userAndPwd.replace("UserName", "username").replace(
				"Pwd", "passwd");
		try {
			// Only the area name is URL-encoded, so a name with spaces or "&" is sent safely,
			// while the coordinates, radius and alarm type are passed as given.
			areaname = URLEncoder.encode(areaname, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		InputStream inputStream = Network
				.getResponse(String
						.format("%sAreaManage.aspx?%s&logintype=%s&action=edit&areaid=%s&areaname=%s&arealon=%s&arealat=%s&radius=%s&alarmtype=%s",
								"http://api.tracking.example/snow_v3/", nameandpwd,
								logintype, areaid, areaname, arealon, arealat,
								radius, alarmtype));
		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							bundle.putString("Reason", status_0_object
									.getString("Reason"));
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 绑定围栏设置
	 */
	public static Bundle binding(String userAndPwd, String logintype,
			String objectid, String areaid, String alarmtype) {
		// Binds an area to an object with an alarm type through action "bind" and returns the
		// server's String Result and Reason.
		Bundle bundle = new Bundle();
		String nameandpwd = userAndPwd.replace("UserName", "username").replace(
				"Pwd", "passwd");
		// Uses the same renamed credential keys as updateFence; objectid, areaid and alarmtype are
		// inserted without encoding.
		InputStream inputStream = Network
				.getResponse(String
						.format("%sAreaManage.aspx?%s&logintype=%s&action=bind&objectid=%s&areaid=%s&alarmtype=%s",
								"http://api.tracking.example/snow_v3/", nameandpwd,
								logintype, objectid, areaid, alarmtype));

		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							ArrayList<ObjectData> objectList = new ArrayList<ObjectData>();
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							bundle.putString("Reason", status_0_object
									.getString("Reason"));
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 解除绑定围栏设置
	 */
	public static Bundle jiechuBinding(String userAndPwd, String logintype,
			String objectid, String areaid) {
		// Unbinds an area from an object through action "unbind"; the request and the reply
		// handling follow binding, minus the alarm type.
		Bundle bundle = new Bundle();
		String nameandpwd = userAndPwd.replace("UserName", "username").replace(
				"Pwd", "passwd");
		InputStream inputStream = Network
				.getResponse(String
						.format("%sAreaManage.aspx?%s&logintype=%s&action=unbind&objectid=%s&areaid=%s",
								"http://api.tracking.example/snow_v3/", nameandpwd,
								logintype, objectid, areaid));

		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							bundle.putString("Reason", status_0_object
									.getString("Reason"));
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 删除围栏设置
	 */
	public static Bundle deleteFence(String userAndPwd, String logintype,
			String areaid) {
		// Deletes a fence area by id through action "delete" and returns the server's String
		// Result and Reason.
		Bundle bundle = new Bundle();
		String nameandpwd = userAndPwd.replace("UserName", "username").replace(
				"Pwd", "passwd");
		InputStream inputStream = Network.getResponse(String.format(
				"%sAreaManage.aspx?%s&logintype=%s&action=delete&areaid=%s",
				"http://api.tracking.example/snow_v3/", nameandpwd, logintype, areaid));

		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							bundle.putString("Reason", status_0_object
									.getString("Reason"));
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 创建围栏设置
	 */
	public static Bundle createFence(String userAndPwd, String logintype,
			String name, double lon, double lat, int radius) {
		// Creates a circular fence area and returns String Result and Reason, plus the new
		// "areaid" when Result is "1".
		Bundle bundle = new Bundle();
		String nameandpwd = userAndPwd.replace("UserName", "username").replace(
				"Pwd", "passwd");
		try {
			// If encoding fails, the raw name is sent.
			name = URLEncoder.encode(name, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Coordinates are turned into text by string concatenation, so 116.4 becomes "116.4"; a
		// value below 0.001 in magnitude would render in exponent form such as "1.0E-4". The
		// radius is an int formatted with %d.
		InputStream inputStream = Network
				.getResponse(String
						.format("%sAreaManage.aspx?%s&logintype=%s&action=add&areaname=%s&arealon=%s&arealat=%s&radius=%d",
								"http://api.tracking.example/snow_v3/", nameandpwd,
								logintype, name, lon + "", lat + "", radius));

		try {
			if (inputStream != null) {
				String detail;
				try {
					detail = inputStreamTOString(inputStream, "UTF-8");
					if (detail != null) {
						try {
							// 获取第一层
							JSONObject object = (JSONObject) new JSONTokener(
									detail.toString()).nextValue();
							// 获取第二层
							JSONArray mg = object.getJSONArray("MG");
							// 获取第二层索引为0的MG数组
							JSONObject mg_0_object = (JSONObject) mg.opt(0);
							// 获取第三层
							JSONArray status_array = mg_0_object
									.getJSONArray("Status");
							// 获取第二层索引为0的数组
							JSONObject status_0_object = (JSONObject) status_array
									.opt(0);
							String result = status_0_object.getString("Result");
							bundle.putString("Result", result);
							// The area id is read only when Result is exactly "1"; a missing
							// "areaid" then throws and overwrites Result with "0".
							if (result.equals("1")) {
								bundle.putString("areaid", status_0_object
										.getString("areaid"));
							}
							bundle.putString("Reason", status_0_object
									.getString("Reason"));
						} catch (JSONException e) {
							e.printStackTrace();
							bundle.putString("Result", "0");
							bundle.putString("Reason", "解析失败");
						}
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "转换失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
}
