/*
 * Holds one alarm or notification message as public string fields and lets Android pass it between
 * components as a Parcelable. writeToParcel writes sixteen strings in a fixed order, and
 * CREATOR.createFromParcel reads the same sixteen back into a fresh instance. The two lists must
 * change together: a field added, dropped or moved on one side only shifts every later value into
 * the wrong field.
 */
package com.prilalio.snowleopard.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageParcelable implements Parcelable {
	public String titile = "";
	public String msgContent = "";
	public String url = "";
	public String Objectid = "";
	public String vehicleNum = "";
	public String alarmType = "";
	public String AlarmTypeID = "";
	public String addr = "";
	public String polygonID="";
	public String msgTime = "";
	public String RecID = "";
	public String status = "";
	public String lat = "";
	public String lon = "";
	public String NotifierType = "";
	public String Direct="";
	/**
	 * operatetype and state have no default and are neither written nor read, so they are null
	 * after a parcel round trip.
	 */
	public String operatetype;
	public String state;
	/**
	 * 具备“被打包”能力,必须实现以下步骤
	 * 1.实现Parcelable接口
	 * 2.重写以下两个方法(一个是将自己的数据写入打包器 另一个描述内容返回)
	 * 3. 创建一个final修饰的 继承Creator<T>属性 (可以看做是一个 规则,用于将打包的数据 还原成 某个类) 将数据读出
	 * 4. 在createFromParcel中 按写入顺序读取数据,以此构建出 本类对象
	 */
	public static final Parcelable.Creator<MessageParcelable> CREATOR = new Parcelable.Creator<MessageParcelable>() {

		@Override
		public MessageParcelable createFromParcel(Parcel source) {
			// A new instance first gets the declared "" defaults, and then each parceled field is
			// overwritten.
			MessageParcelable message = new MessageParcelable();

			// 这里的读取顺序 必须和写入顺序一致
			message.titile = source.readString();
			message.msgContent = source.readString();
			message.url = source.readString();
			message.Objectid = source.readString();
			message.vehicleNum = source.readString();
			message.alarmType = source.readString();
			message.AlarmTypeID = source.readString();
			message.addr = source.readString();
			// msgTime, status and RecID follow the write order here, not the declaration order, so
			// status is read before RecID.
			message.msgTime = source.readString();
			message.status = source.readString();
			message.RecID = source.readString();
			message.lat = source.readString();
			message.lon = source.readString();
			message.NotifierType = source.readString();
			message.Direct = source.readString();
			message.polygonID = source.readString();

			return message;
		}

		@Override
		public MessageParcelable[] newArray(int size) {
			return new MessageParcelable[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 序列化 打包对象
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 这里的写入顺序 和 读取顺序 必须要一致
		dest.writeString(titile);
		dest.writeString(msgContent);
		dest.writeString(url);
		dest.writeString(Objectid);
		dest.writeString(vehicleNum);
		dest.writeString(alarmType);
		dest.writeString(AlarmTypeID);
		dest.writeString(addr);
		dest.writeString(msgTime);
		dest.writeString(status);
		dest.writeString(RecID);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(NotifierType);
		dest.writeString(Direct);
		dest.writeString(polygonID);

	}
}
