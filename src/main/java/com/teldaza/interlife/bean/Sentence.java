package com.teldaza.interlife.bean;

import java.io.Serializable;

/**
 * A sentence of a word or of a sentence checkpoint. The capitalised fields hold the record's own
 * data; TChinese and TPinyin are the text of the question made from it when Mode is above 0.
 * type, frontIndex and finish are set only through their setters, as in Word.
 */
public class Sentence implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Sid;
	private String Chinese;
	private String Pinyin;
	private String Audio;
	private String Picture;
	private int Weight;
	private String Gid;
	private int Mode;
	private String TChinese;
	private String TPinyin;
	private Translation Translation;

	private int type;
	private int frontIndex;
	/**
	 * Starts true, as in Word; group markers are set to false.
	 */
	private boolean finish = true;

	public String getSid() {
		return Sid;
	}

	public void setSid(String sid) {
		Sid = sid;
	}

	public String getChinese() {
		return Chinese;
	}

	public void setChinese(String chinese) {
		Chinese = chinese;
	}

	public String getPinyin() {
		return Pinyin;
	}

	public void setPinyin(String pinyin) {
		Pinyin = pinyin;
	}

	public String getAudio() {
		return Audio;
	}

	public void setAudio(String audio) {
		Audio = audio;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}

	public int getWeight() {
		return Weight;
	}

	public String getGid() {
		return Gid;
	}

	public void setGid(String gid) {
		Gid = gid;
	}

	public int getMode() {
		return Mode;
	}

	public void setMode(int mode) {
		Mode = mode;
	}

	public String getTChinese() {
		return TChinese;
	}

	public void setTChinese(String tChinese) {
		TChinese = tChinese;
	}

	public String getTPinyin() {
		return TPinyin;
	}

	public void setTPinyin(String tPinyin) {
		TPinyin = tPinyin;
	}

	public Translation getTranslation() {
		return Translation;
	}

	public void setTranslation(Translation translation) {
		Translation = translation;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFrontIndex() {
		return frontIndex;
	}

	public void setFrontIndex(int frontIndex) {
		this.frontIndex = frontIndex;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

}
