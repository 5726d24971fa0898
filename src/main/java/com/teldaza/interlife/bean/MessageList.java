/*
 * Holds one message entry, with a getter and setter for every field. Viewed is a plain int, so the
 * local states 2 and 3 are stored in the same field as the server's 0 and 1. Being Serializable,
 * an entry can be passed whole to another screen.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;

/**
 * One message of the message list. Viewed is 0 unread, 1 read; locally 2 marks "read, not yet
 * synced" and 3 "deleted, not yet synced". Posted is in Unix seconds.
 */
public class MessageList implements Serializable {

	/**
	 * Fixed at 1. Changing it breaks reading back instances serialized under the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int MessageID;
	private String Title;
	private String Type;
	private String TypeName;
	private String Icon;
	private String Summary;
	private String Link;
	private int Status;
	private int Viewed;
	/**
	 * Posted is in seconds. Multiply it by 1000 before passing it to millisecond APIs such as
	 * java.util.Date; for example, 1000 becomes 1000000 ms.
	 */
	private long Posted;
	private String TargetID;

	public int getMessageID() {
		return MessageID;
	}

	public void setMessageID(int messageID) {
		MessageID = messageID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String link) {
		Link = link;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getViewed() {
		return Viewed;
	}

	public void setViewed(int viewed) {
		Viewed = viewed;
	}

	public long getPosted() {
		return Posted;
	}

	public void setPosted(long posted) {
		Posted = posted;
	}

	public String getTargetID() {
		return TargetID;
	}

	public void setTargetID(String targetID) {
		TargetID = targetID;
	}

}
