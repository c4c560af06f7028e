/*
 * Android Parcelable holding one geofence's eight string fields. writeToParcel writes them in a
 * fixed order, and CREATOR reads them back in that same order into a new instance. Adding a field
 * needs matching edits in the field list, writeToParcel and createFromParcel.
 */
package com.prilalio.snowleopard.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FenceParcelable implements Parcelable {
	/**
	 * Fields default to "", but createFromParcel overwrites each one, so a null written to the
	 * parcel comes back as null, not "".
	 */
	public String areaid = "";
	public String areaname = "";
	public String arealon = "";
	public String arealat = "";
	public String address = "";
	public String radius = "";
	public String alarmtype = "";
	public String createdate = "";

	/**
	 * Android looks up a public static final field named CREATOR to rebuild instances, so this
	 * field's name and modifiers must not change.
	 */
	public static final Parcelable.Creator<FenceParcelable> CREATOR = new Creator<FenceParcelable>() {

		@Override
		public FenceParcelable[] newArray(int arg0) {
			// Returns an array of the requested size whose slots are all null.
			return new FenceParcelable[arg0];
		}

		@Override
		public FenceParcelable createFromParcel(Parcel source) {
			// Reads must follow the exact order of writeToParcel. Since every value is a string,
			// swapping two reads raises no error and silently moves values into the wrong fields.
			FenceParcelable fence = new FenceParcelable();
			fence.areaid = source.readString();
			fence.areaname = source.readString();
			fence.arealon = source.readString();
			fence.arealat = source.readString();
			fence.address = source.readString();
			fence.radius = source.readString();
			fence.alarmtype = source.readString();
			fence.createdate = source.readString();
			return fence;
		}
	};

	@Override
	public int describeContents() {
		// Zero reports that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(areaid);
		dest.writeString(areaname);
		dest.writeString(arealon);
		dest.writeString(arealat);
		dest.writeString(address);
		dest.writeString(radius);
		dest.writeString(alarmtype);
		dest.writeString(createdate);
	}
}
