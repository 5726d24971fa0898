/*
 * Adds one ReplieParent, under the Topic property, to BaseBean, so the counters and the reply list
 * come together.
 */
package com.teldaza.interlife.bean;

public class ReplieParentBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private ReplieParent Topic; //主贴回复对象

    public ReplieParent getTopic() {
        return Topic;
    }

    public void setTopic(ReplieParent topic) {
        Topic = topic;
    }
}
