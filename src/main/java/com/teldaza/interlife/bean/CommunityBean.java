/*
 * Wraps a page of Community records in a BaseBean response, together with two integer limits,
 * PostLimit and ReplyLimit.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class CommunityBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private List<Community> Records;
    /**
     * Both limits default to 0, and Records to null, if never set.
     */
    private int PostLimit;
    private int ReplyLimit;

    public List<Community> getRecords() {
        return Records;
    }

    public void setRecords(List<Community> records) {
        Records = records;
    }

    public int getPostLimit() {
        return PostLimit;
    }

    public void setPostLimit(int postLimit) {
        PostLimit = postLimit;
    }

    public int getReplyLimit() {
        return ReplyLimit;
    }

    public void setReplyLimit(int replyLimit) {
        ReplyLimit = replyLimit;
    }
}
