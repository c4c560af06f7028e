/*
 * Flat record of one tracked object's status, with every value as a public string: message counts
 * by type, signal, voltage and switch readings, position, speed and mileage, travel totals,
 * maintenance and insurance dates, and vehicle details. Fields start as empty strings, except
 * mLon, mLat, mSpeed and mDirect, which start at "0", and isMG, which starts at "1".
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class ObjectData implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -6705679846571279684L;

	public String MsgTypeTotal = "";
	public String MsgType0 = "";
	public String MsgType1 = "";
	public String MsgType2 = "";
	public String MsgType3 = "";
	public String MsgType4 = "";
	public String MsgType5 = "";
	public String MsgType6 = "";
	public String MsgType7 = "";
	public String ReserveMsgCount = "";

	public String ContacterTel = "";
	public String GSMSignal = "";
	public String GPSSignal = "";
	public String Voltage = "";
	public String SIM = "";
	public String SF = "";
	public String ACC = "";
	public String JT = "";
	public String close = "";
	public String dh = "";
	public String tc = "";
	public String as = "";
	public String Num = "";
	public String SpeedFZ = "";
	public String T = "";
	public String DD = "";
	public String ACCFlag = "";
	public String JTFlag = "";
	public String SFFlag = "";
	public String mHoldID = "";
	public String mHoldName = "";
	public String mObjectID = "";
	public String mObjectCode = "";
	public String mObjectName = "";
	public String mObjectType = "";
	public String mSIM = "";
	public String mTransType = "";
	public String DiffDay = "";
	public String mGPSTime = "";
	public String mRcvTime = "";
	/**
	 * Position, speed and direction start as "0" rather than "", so they hold a number before any
	 * value is assigned.
	 */
	public String mLon = "0";
	public String mLat = "0";
	public String mSpeed = "0";
	public String mDirect = "0";
	public String mMileage = "";
	public String mGPSFlag = "";
	public String mStatusDes = "";
	public String misAlarm = "";
	public String mDefenseRadius = "";
	public String mDeLon = "";
	public String mDeLat = "";
	public String mAlarmDesc = "";
	public String mIsAttention = "";
	public String mIsDefences = "";
	public String mIsMonitor = "";
	public String mEmission = "";
	public String mTravelMileage = "";
	public String mTravelOil = "";
	public String mTravelTime = "";
	public String mAvgSpeed = "";

	public String NextMaintainMileage = "";
	public String NextMaintainDate = "";
	public String NextInsureDate = "";
	public String NextInspecDate = "";
	public String InsureCompanyName = "";
	public String InsureCompanyID = "";
	/**
	 * isMG starts as "1", and the constructor sets it to "1" again.
	 */
	public String isMG = "1";
	public String Brand = "";


	public String mBrandImg = "";
	public String mAccidentNum = "";
	public String mVehicleIndex = "";
	public String mVehicleStyle = "";
	public String mShelfCode = "";
	public String mEngineCode = "";
	public String BB = "";

	/**
	 * The constructor runs after the field initializers and repeats the same values for a subset
	 * of fields. A changed default for one of those fields must also be changed here, or the
	 * constructor overwrites it; for example, a new isMG default of "0" would still end as "1".
	 */
	public ObjectData() {
		super();
		MsgTypeTotal = "";
		MsgType0 = "";
		MsgType1 = "";
		MsgType2 = "";
		MsgType3 = "";
		MsgType4 = "";
		MsgType5 = "";
		MsgType6 = "";
		MsgType7 = "";
		ReserveMsgCount = "";
		ContacterTel = "";
		GSMSignal = "";
		GPSSignal = "";
		Voltage = "";
		SIM = "";
		SF = "";
		ACC = "";
		JT = "";
		close = "";
		dh = "";
		tc = "";
		as = "";
		Num = "";
		SpeedFZ = "";
		T = "";
		DD = "";
		ACCFlag = "";
		JTFlag = "";
		SFFlag = "";
		mIsDefences = "";
		mIsMonitor = "";
		NextMaintainMileage = "";
		NextMaintainDate = "";
		NextInsureDate = "";
		NextInspecDate = "";
		InsureCompanyName = "";
		InsureCompanyID = "";
		isMG = "1";
		Brand="";
		BB="";
	}

}
