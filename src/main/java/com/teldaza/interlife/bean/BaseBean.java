package com.teldaza.interlife.bean;

import java.io.Serializable;

/**
 * The reply envelope every server answer shares: Success tells whether the call worked, Message
 * is the text to show the user.
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean Success;
	private String Message;

	public boolean isSuccess() {
		return Success;
	}

	public String getMessage() {
		return Message;
	}

}
