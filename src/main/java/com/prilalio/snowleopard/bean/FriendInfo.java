/*
 * Android Parcelable carrying one friend record as eighteen public string fields, covering object,
 * friendship and location data. writeToParcel writes every field in declaration order, and
 * CREATOR's createFromParcel reads them back in that same order into a fresh instance.
 */
package com.prilalio.snowleopard.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInfo implements Parcelable {
	/**
	 * Every field starts as "", so a freshly constructed instance never returns null. After a
	 * parcel round trip, however, a field that held null comes back as null, because each value is
	 * replaced by what readString returns.
	 */
	public String ObjectID = "";
	public String ObjectCode = "";
	public String ObjectName = "";
	public String SIM = "";
	public String TransType = "";
	public String Remark = "";
	public String FriendsID = "";
	public String FriendName = "";
	public String Content = "";
	public String CreateTime = "";
	public String State = "";
	public String FriendObjID = "";
	public String NickName = "";
	public String UpdateTime = "";
	public String Distance = "";
	public String lat = "";
	public String lon = "";
	public String LocationTime = "";

	/**
	 * Android finds this public static final CREATOR by name when unparceling, so renaming it or
	 * dropping a modifier breaks reconstruction of FriendInfo objects.
	 */
	public static final Parcelable.Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {

		@Override
		public FriendInfo[] newArray(int arg0) {
			// Produces an array of the given length with all slots null.
			return new FriendInfo[arg0];
		}

		@Override
		public FriendInfo createFromParcel(Parcel source) {
			// The eighteen reads must line up one-to-one with the eighteen writes below. For
			// example, inserting a new field only in writeToParcel would shift every later value
			// by one slot, so lat would land in lon, without any exception.
			FriendInfo frendinfo = new FriendInfo();
			frendinfo.ObjectID = source.readString();
			frendinfo.ObjectCode = source.readString();
			frendinfo.ObjectName = source.readString();
			frendinfo.SIM = source.readString();
			frendinfo.TransType = source.readString();
			frendinfo.Remark = source.readString();
			frendinfo.FriendsID = source.readString();
			frendinfo.FriendName = source.readString();
			frendinfo.Content = source.readString();
			frendinfo.CreateTime = source.readString();
			frendinfo.State = source.readString();
			frendinfo.FriendObjID = source.readString();
			frendinfo.NickName = source.readString();
			frendinfo.UpdateTime = source.readString();
			frendinfo.Distance = source.readString();
			frendinfo.lat = source.readString();
			frendinfo.lon = source.readString();
			frendinfo.LocationTime = source.readString();
			return frendinfo;
		}
	};

	@Override
	public int describeContents() {
		// Zero tells Android that no file descriptors are contained in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order here defines the wire layout that createFromParcel depends on, so reorder
		// both methods together or not at all.
		dest.writeString(ObjectID);
		dest.writeString(ObjectCode);
		dest.writeString(ObjectName);
		dest.writeString(SIM);
		dest.writeString(TransType);
		dest.writeString(Remark);
		dest.writeString(FriendsID);
		dest.writeString(FriendName);
		dest.writeString(Content);
		dest.writeString(CreateTime);
		dest.writeString(State);
		dest.writeString(FriendObjID);
		dest.writeString(NickName);
		dest.writeString(UpdateTime);
		dest.writeString(Distance);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(LocationTime);
	}
}
