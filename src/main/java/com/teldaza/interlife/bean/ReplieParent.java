/*
 * Holds a list of replies plus the Liked and Replied counters as strings; the counters are stored
 * separately and are not derived from the size of the list.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class ReplieParent {

    private String  Liked;     //被点赞次数
    private String  Replied;   //被回复次数
    private List<Replie> Replies;     //回复列表
    public String getLiked() {
        return Liked;
    }
    public void setLiked(String liked) {
        Liked = liked;
    }
    public String getReplied() {
        return Replied;
    }
    public void setReplied(String replied) {
        Replied = replied;
    }
    public List<Replie> getReplies() {
        return Replies;
    }
    public void setReplies(List<Replie> replies) {
        Replies = replies;
    }
}
