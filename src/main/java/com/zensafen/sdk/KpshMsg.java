/*
 * A plain holder for one parsed push message. An id or allow value that is never set reads as 0,
 * and an unset title or body reads as null.
 */
package com.zensafen.sdk;

public class KpshMsg {

	private int msgId;
	private String msgTitle;
	private String msgBody;
	/**
	 * The allow values are kept as plain ints. The test stores 1, 2 and 3 unchanged, so nothing
	 * limits them to 0 or 1.
	 */
	private int allowClear;
	private int allowRing;
	private int allowVibrate;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public int getAllowClear() {
		return allowClear;
	}

	public void setAllowClear(int allowClear) {
		this.allowClear = allowClear;
	}

	public int getAllowRing() {
		return allowRing;
	}

	public void setAllowRing(int allowRing) {
		this.allowRing = allowRing;
	}

	public int getAllowVibrate() {
		return allowVibrate;
	}

	public void setAllowVibrate(int allowVibrate) {
		this.allowVibrate = allowVibrate;
	}
}
