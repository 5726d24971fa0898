/*
 * Holds one reply: its text, tag, media references, counters and posting data, plus two display
 * values, playTime and perWidth. Callers set those two; nothing here derives them from any other
 * field. The Liked and Replied counters are strings, so any arithmetic on them needs parsing
 * first.
 */
package com.teldaza.interlife.bean;

public class Replie {
    private String ReplyID;    //回复ID
    private String Content;    //内容
    private String Tag;        //标签ID
    private String TagName;    //标签名称
    private String Avatars;    //用户头像
    private String Picture;    //图片
    private String Audio;      //音频
    private String Status;     //状态
    private String Owner;      //发主贴人的UID
    /**
     * A string rather than an int, so a missing count is null instead of 0, and a non-numeric
     * value is kept without any check.
     */
    private String Liked;      //被赞次数
    private String Replied;    //被回复次数
    /**
     * Holds another reply's ReplyID; nothing here checks that the target reply exists.
     */
    private String ReplyTo;    //回复的对象的ReplyID
    /**
     * Posted and Duration are longs, unlike the string counters; this class does not fix their
     * units.
     */
    private long   Posted;     //回复发布时间
    private long   Duration;   //音频时长
    /**
     * Kept apart from Duration; setting one does not update the other.
     */
    private String playTime;   //语音播放时长
    /**
     * Set by callers; it is not computed from Duration here.
     */
    private int    perWidth;   //语音条长度
    public String getReplyID() {
        return ReplyID;
    }

    public void setReplyID(String replyID) {
        ReplyID = replyID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    public String getAvatars() {
        return Avatars;
    }

    public void setAvatars(String avatars) {
        Avatars = avatars;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getAudio() {
        return Audio;
    }

    public void setAudio(String audio) {
        Audio = audio;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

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

    public String getReplyTo() {
        return ReplyTo;
    }

    public void setReplyTo(String replyTo) {
        ReplyTo = replyTo;
    }

    public long getPosted() {
        return Posted;
    }

    public void setPosted(long posted) {
        Posted = posted;
    }

    public long getDuration() {
        return Duration;
    }

    public void setDuration(long duration) {
        Duration = duration;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public int getPerWidth() {
        return perWidth;
    }

    public void setPerWidth(int perWidth) {
        this.perWidth = perWidth;
    }

}
