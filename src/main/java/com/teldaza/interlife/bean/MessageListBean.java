/*
 * Adds one MessageListResutsBean, under the Results property, to BaseBean, one level above the
 * message list itself.
 */
package com.teldaza.interlife.bean;

public class MessageListBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private MessageListResutsBean Results;

    public MessageListResutsBean getResults() {
        return Results;
    }

    public void setResults(MessageListResutsBean results) {
        Results = results;
    }
}
