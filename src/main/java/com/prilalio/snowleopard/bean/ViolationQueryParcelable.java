package com.prilalio.snowleopard.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 违章记录
 */
public class ViolationQueryParcelable implements Parcelable {
	public String objectid = "";
	public String carCode = "";
	public String lateFee = "";
	public String peccancyCity = "";
	public String peccancyID = "";
	public String peccancyLocation = "";
	public String peccancyProvince = "";
	public String peccancyReason = "";
	public String peccancyTime = "";
	public String penalty = "";

	public static final Parcelable.Creator<ViolationQueryParcelable> CREATOR = new Creator<ViolationQueryParcelable>() {

		@Override
		public ViolationQueryParcelable[] newArray(int size) {
			return new ViolationQueryParcelable[size];
		}

		@Override
		public ViolationQueryParcelable createFromParcel(Parcel source) {
			// 顺序同 writeToParcel
			ViolationQueryParcelable v = new ViolationQueryParcelable();
			v.objectid = source.readString();
			v.carCode = source.readString();
			v.lateFee = source.readString();
			v.peccancyCity = source.readString();
			v.peccancyID = source.readString();
			v.peccancyLocation = source.readString();
			v.peccancyProvince = source.readString();
			v.peccancyReason = source.readString();
			v.peccancyTime = source.readString();
			v.penalty = source.readString();
			return v;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(objectid);
		dest.writeString(carCode);
		dest.writeString(lateFee);
		dest.writeString(peccancyCity);
		dest.writeString(peccancyID);
		dest.writeString(peccancyLocation);
		dest.writeString(peccancyProvince);
		dest.writeString(peccancyReason);
		dest.writeString(peccancyTime);
		dest.writeString(penalty);
	}
}
