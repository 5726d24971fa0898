/*
 * Groups a Uid string with a list of MessageList entries; it extends no class and is reached
 * through MessageListBean.getResults.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class MessageListResutsBean {

    private String                Uid;
    private List<MessageList>     Messages;

    public String getUid() {
        return Uid;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public List<MessageList> getMessages() {
        return Messages;
    }

    public void setMessages(List<MessageList> messages) {
        Messages = messages;
    }
}
