/*
 * Adds a single Replie, under the Reply property, to BaseBean.
 */
package com.teldaza.interlife.bean;

public class ReplieBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private Replie Reply;

    public Replie getReply() {
        return Reply;
    }

    public void setReply(Replie reply) {
        Reply = reply;
    }

}
