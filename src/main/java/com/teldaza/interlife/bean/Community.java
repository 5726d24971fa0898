/*
 * Holds one community topic as plain fields with getters and setters, including its reply list. It
 * implements Serializable so the whole object, replies included, can be written in one piece.
 * Besides the capitalized fields it carries playTime and perWidth, each set and read through its
 * own accessors.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;
import java.util.List;

public class Community implements Serializable{

    /**
     * A fixed id lets a stream written by one build of this class be read by another, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -1055295966349890510L;
    private String BoardID;
    private String TopicID;
    private String Tag;
    private String TagName;
    private String Title;
    private String Summary;
    private String Picture;
    private String Audio;
    private int Status;
    private String Owner;
    /**
     * Liked and Replied are kept as Strings, not numbers, so any arithmetic on them needs parsing
     * first.
     */
    private String Liked;
    private String Replied;
    /**
     * Posted and Duration are longs and default to 0 when unset.
     */
    private long Posted;
    /**
     * Serializing a Community also writes each Replie, so Replie must be serializable or writing
     * throws NotSerializableException. A null list is written as null.
     */
    private List<Replie> Replies;
    private String Content;
    private String Avatars;
    private boolean Praised;
    private long Duration;
    /**
     * playTime is a String separate from the numeric Duration; this class does not derive one from
     * the other.
     */
    private String playTime;
    /**
     * perWidth defaults to 0, and nothing in this class computes it, so callers must set it.
     */
    private int perWidth;
    
    public int getPerWidth() {
		return perWidth;
	}

	public void setPerWidth(int perWidth) {
		this.perWidth = perWidth;
	}

	public String getBoardID() {
        return BoardID;
    }

    public void setBoardID(String boardID) {
        BoardID = boardID;
    }

    public String getTopicID() {
        return TopicID;
    }

    public void setTopicID(String topicID) {
        TopicID = topicID;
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

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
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

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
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

    public long getPosted() {
        return Posted;
    }

    public void setPosted(long posted) {
        Posted = posted;
    }

    public List<Replie> getReplies() {
        return Replies;
    }

    public void setReplies(List<Replie> replies) {
        Replies = replies;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAvatars() {
        return Avatars;
    }

    public void setAvatars(String avatars) {
        Avatars = avatars;
    }

    public boolean isPraised() {
        return Praised;
    }

    public void setPraised(boolean praised) {
        Praised = praised;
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
}
