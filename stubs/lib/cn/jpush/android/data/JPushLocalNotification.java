// Stand-in for the JPush SDK: the data of one local notification the app asks JPush to show.
package cn.jpush.android.data;

public class JPushLocalNotification {
	private long builderId;
	private String content;
	private long broadcastTime;
	private long notificationId;
	private String title;

	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getBuilderId() {
		return builderId;
	}

	public String getContent() {
		return content;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public String getTitle() {
		return title;
	}
}
