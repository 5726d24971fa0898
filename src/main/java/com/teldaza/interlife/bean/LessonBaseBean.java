/*
 * Holds one lesson as a Serializable object with plain getters and setters. The capitalized fields
 * carry its ids, title, name, picture, version, parent id, weight, status, reward, type,
 * Translation and Free value. The lowercase fields after them carry parent and sub indexes, a
 * float progress, lStatus and two star counts.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;

public class LessonBaseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String Lid;
	private String Cid;
	private String Title;
	private String Obtain;
	private String Name;
	private String Picture;
	private String Version;
	private String ParentID;
	private int Weight;
	private int Status;
	private int Reward;
	private int Type;
	/**
	 * Serializing a lesson writes this Translation too, so it must be serializable.
	 */
	private Translation Translation;
	
	/**
	 * The lowercase fields default to 0 or 0.0f, and nothing in this class sets them from the
	 * capitalized ones, so callers fill them in.
	 */
	private int parentIndex;
	private int subIndex;
	/**
	 * progress is a float, and this class applies no range to it.
	 */
	private float progress;
	/**
	 * lStatus is separate from Status. Its getter is getlStatus with a lowercase l, so code must
	 * call the matching pair.
	 */
	private int lStatus;
	private int studyStar;
	private int allStar;
	/**
	 * Free is an int, not a boolean, so its meaning rests on the numbers callers store.
	 */
	private int Free;
	public String getLid() {
		return Lid;
	}
	public void setLid(String lid) {
		Lid = lid;
	}
	public String getCid() {
		return Cid;
	}
	public void setCid(String cid) {
		Cid = cid;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getObtain() {
		return Obtain;
	}
	public void setObtain(String obtain) {
		Obtain = obtain;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPicture() {
		return Picture;
	}
	public void setPicture(String picture) {
		Picture = picture;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getParentID() {
		return ParentID;
	}
	public void setParentID(String parentID) {
		ParentID = parentID;
	}
	public int getWeight() {
		return Weight;
	}
	public void setWeight(int weight) {
		Weight = weight;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getReward() {
		return Reward;
	}
	public void setReward(int reward) {
		Reward = reward;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public Translation getTranslation() {
		return Translation;
	}
	public void setTranslation(Translation translation) {
		Translation = translation;
	}
	public int getParentIndex() {
		return parentIndex;
	}
	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}
	public int getSubIndex() {
		return subIndex;
	}
	public void setSubIndex(int subIndex) {
		this.subIndex = subIndex;
	}
	public float getProgress() {
		return progress;
	}
	public void setProgress(float progress) {
		this.progress = progress;
	}
	public int getlStatus() {
		return lStatus;
	}
	public void setlStatus(int lStatus) {
		this.lStatus = lStatus;
	}
	public int getStudyStar() {
		return studyStar;
	}
	public void setStudyStar(int studyStar) {
		this.studyStar = studyStar;
	}
	public int getAllStar() {
		return allStar;
	}
	public void setAllStar(int allStar) {
		this.allStar = allStar;
	}
	public int getFree() {
		return Free;
	}
	public void setFree(int free) {
		Free = free;
	}
	
}
