/*
 * Serializable holder carried inside an Intent extra to the alarm receiver. There, message becomes
 * the notification text and id becomes the notification id.
 */
package org.cocos2dx.TerransForce;

import java.io.Serializable;

/**
 * 本地通知：mark为延时秒数，repeatTimes大于1时重复
 */
public class TFNotificationMessage implements Serializable {

	/**
	 * A fixed version id keeps stored instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String message;
	private int mark;
	private int id;
	private int repeatTimes;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRepeatTimes() {
		return repeatTimes;
	}

	public void setRepeatTimes(int repeatTimes) {
		this.repeatTimes = repeatTimes;
	}
}
