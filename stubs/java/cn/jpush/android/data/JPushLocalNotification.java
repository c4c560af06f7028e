// Stand-in for JPush's JPushLocalNotification.
package cn.jpush.android.data;

public class JPushLocalNotification {
	private String mTitle, mContent;
	private long mId;

	// one builder only
	public void setBuilderId(long id) {
	}

	// shown at once
	public void setBroadcastTime(long time) {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}

	public void setNotificationId(long id) {
		mId = id;
	}

	public long getNotificationId() {
		return mId;
	}
}
