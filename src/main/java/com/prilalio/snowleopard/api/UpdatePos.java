/*
 * Refreshes an ObjectData in place from the location service and reports success as a boolean. It
 * requests the ObjectTracks address with the object's ID, reads the reply as UTF-8 text, and walks
 * a JSON object whose "MG" array holds a status entry at index 0, position details at index 1 and
 * device details at index 3. The caller's object is written field by field, so a failure partway
 * through leaves the earlier fields updated while the method returns false.
 */
package com.prilalio.snowleopard.api;

import android.os.Bundle;
import android.util.Log;

import com.prilalio.snowleopard.bean.ObjectData;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdatePos {
	/**
	 * Returns false on null input, no response, unreadable text, a status Result of "0", or any
	 * parsing error; it returns true otherwise, even when both Info arrays are empty and nothing
	 * is copied.
	 */
	public static boolean UpdataObjectData(ObjectData obj){
		boolean result = true;
		Bundle b = new Bundle();
		InputStream inStream;
		
		if(obj != null){
			// resulttype=0 is sent on every request; for example, an ObjectID of 42 yields
			// URLs.UpdatePos + "?ObjectID=42&resulttype=0".
			String url = String.format("%s?ObjectID=%s&resulttype=0", URLs.UpdatePos, obj.mObjectID);
			Log.d("url", url);

			String detail = null;
			// A null stream is treated as a connection failure in the else branch below.
			inStream = Network.getResponse(url);
			try{
				if(inStream != null){
					detail = ObjectList.inputStreamTOString(inStream, "utf-8");
					Log.d("detail", detail);
					if(detail == null)
					{
						b.putString("Result", "0");
						b.putString("Reason", "解析失败");
						result = false;
					}
					else{
						JSONArray objsonOnline;
						try {
							// Only JSONException is handled here; a failed cast, or a missing
							// array element for which opt returns null, raises a different
							// exception that falls through to the outer catch.
							JSONObject jsonObjs = (JSONObject) new JSONTokener(detail.toString()).nextValue();
							objsonOnline = jsonObjs.getJSONArray("MG");
							JSONObject obj1 = (JSONObject) objsonOnline.opt(0);
							JSONArray objStatus = obj1.getJSONArray("Status");
							JSONObject lJsonObjStatus = (JSONObject) objStatus.opt(0);
							String getResult = lJsonObjStatus.getString("Result");
							b.putString("Result", getResult);
							// The server's Result string is compared literally, and any value
							// other than "0" goes on to the data-reading branch.
							if(getResult.equals("0")){
								
								b.putString("Reason", lJsonObjStatus.getString("Reason"));
								result = false;
							}else{
								JSONObject obj2 = (JSONObject) objsonOnline.opt(1);
								JSONArray objStatt = obj2.getJSONArray("Info");
								// Index 3 is fetched before either Info array is checked, so a
								// reply lacking that entry fails the whole update even when the
								// position data at index 1 is valid.
								JSONObject obj3 = (JSONObject) objsonOnline.opt(3);
								JSONArray objStat = obj3.getJSONArray("Info");
								if(objStatt.length() > 0){
									lJsonObjStatus = (JSONObject) objStatt.opt(0);
									obj.mHoldID = lJsonObjStatus.get("HoldID").toString();
									obj.mHoldName = lJsonObjStatus.get("HoldName").toString();
									// The object's ID is overwritten with the one the server
									// returns.
									obj.mObjectID = lJsonObjStatus.get("ObjectID").toString();
									obj.mObjectCode = lJsonObjStatus.get("ObjectCode").toString();
									obj.mObjectName = lJsonObjStatus.get("ObjectName").toString();
									obj.mSIM = lJsonObjStatus.get("SIM").toString();
									obj.mTransType = lJsonObjStatus.get("TransType").toString();
									obj.mGPSTime = lJsonObjStatus.get("GPSTime").toString();
									obj.mRcvTime = lJsonObjStatus.get("RcvTime").toString();
									obj.mLon = lJsonObjStatus.get("Lon").toString();
									obj.mLat = lJsonObjStatus.get("Lat").toString();
									obj.mSpeed = lJsonObjStatus.get("Speed").toString();
									obj.mDirect = lJsonObjStatus.get("Direct").toString();
									obj.mMileage = lJsonObjStatus.get("Mileage").toString();
									obj.mGPSFlag = lJsonObjStatus.get("GPSFlag").toString();
									obj.mStatusDes = lJsonObjStatus.get("StatusDes").toString();
									obj.misAlarm = lJsonObjStatus.get("isAlarm").toString();
									
									// Remaps the server's TransType into a four-way state: "1"
									// becomes "3" when isAlarm is "1", otherwise "2" when Speed
									// starts with "0" (as in "0.0"), otherwise "1" (as in "45");
									// any other value becomes "0". This runs before the defense
									// fields are read, so a missing DefenseRadius still leaves the
									// remapped state in place.
									if(obj.mTransType.equals("1")){
										if(obj.misAlarm.equals("1")){
											obj.mTransType = "3";
										}else{
											if(obj.mSpeed.startsWith("0") || obj.mSpeed.equals(null)){
												obj.mTransType = "2";
											}else{
												obj.mTransType = "1";
											}
										}
									}else{
										obj.mTransType = "0";
									}
									obj.mDefenseRadius = lJsonObjStatus.get("DefenseRadius").toString();
									obj.mDeLon = lJsonObjStatus.get("deLon").toString();
									obj.mDeLat = lJsonObjStatus.get("deLat").toString();
								}
								if(objStat.length() > 0){
									lJsonObjStatus = (JSONObject) objStat.opt(0);
									// These fields come from the index 3 entry; SIM here is stored
									// apart from mSIM, which is set from the position entry.
									obj.ContacterTel = lJsonObjStatus.get("ContacterTel").toString();
									obj.GSMSignal = lJsonObjStatus.get("GSMSignal").toString();
									obj.GPSSignal =lJsonObjStatus.get("GPSSignal").toString();
									obj.Voltage = lJsonObjStatus.get("Voltage").toString();
									obj.SIM = lJsonObjStatus.get("SIM").toString();
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							b.putString("Result", "0");
							b.putString("Reason", "解析失败");
							result = false;
						}
					}
				}else{
					b.putString("Result", "0");
					b.putString("Reason", "连接失败");
					result = false;
				}
				
			}catch (Exception e) {
				// Reached for non-JSON exceptions, such as a failed cast or a null element; when
				// the reply text was already read, it becomes the reason in place of the generic
				// message.
				e.printStackTrace();
				b.putString("Result", "0");
				if(detail != null){
					b.putString("Reason", detail);
				}else{
					b.putString("Reason", "设置失败");
				}
				result = false;
			}
		}else{
			b.putString("Result", "0");
			b.putString("Reason", "未获取到车辆信息");
			result = false;
		}
		return result;
	}
}
