/*
 * Wraps a single Community topic in a BaseBean response; it is null until setTopic is called.
 */
package com.teldaza.interlife.bean;

public class CommunityDetailBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private Community Topic;

	public Community getTopic() {
		return Topic;
	}

	public void setTopic(Community topic) {
		Topic = topic;
	}

}
