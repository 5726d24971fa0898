/*
 * Mutable holder for one checkpoint's text, with a getter and setter for every field. Unlike
 * Exercise and Sentence, it does not implement Serializable, so it cannot be put into a Bundle as
 * a Serializable.
 */
package com.teldaza.interlife.bean;

/**
 * The text of a checkpoint. Chinese, Pinyin and Audio hold one "|"-separated part per line; Type
 * "plain_text" marks a passage, anything else a dialogue.
 */
public class TextBaseBean {

	private String Tid;
	/**
	 * Compare with "plain_text".equals(type), which also copes with a null Type.
	 */
	private String Type;
	/**
	 * Chinese, Pinyin and Audio are split the same way, and the i-th part of each belongs to line
	 * i. In String.split the separator must be escaped as "\\|", because a bare "|" is a regex
	 * that splits between every character.
	 */
	private String Chinese;
	private String Pinyin;
	private String Audio;
	private String Picture;
	private String Video;
	private String Background;
	private Translation Translation;

	public String getTid() {
		return Tid;
	}

	public void setTid(String tid) {
		Tid = tid;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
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

	public String getVideo() {
		return Video;
	}

	public void setVideo(String video) {
		Video = video;
	}

	public String getBackground() {
		return Background;
	}

	public void setBackground(String background) {
		Background = background;
	}

	public Translation getTranslation() {
		return Translation;
	}

	public void setTranslation(Translation translation) {
		Translation = translation;
	}

}
