package com.teldaza.interlife.bean;

import java.io.Serializable;

/**
 * An example sentence of a knowledge point. GrammarID names the Grammar it belongs to. It is
 * serialized inside Knowledge and Grammar, so it is Serializable too.
 */
public class KnowledgeSentence implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Sid;
	private String GrammarID;
	private String Chinese;
	private String Pinyin;
	private String Audio;
	private String Picture;
	private int Weight;
	private Translation Translation;

	public String getSid() {
		return Sid;
	}

	public void setSid(String sid) {
		Sid = sid;
	}

	public String getGrammarID() {
		return GrammarID;
	}

	public void setGrammarID(String grammarID) {
		GrammarID = grammarID;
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

	public Translation getTranslation() {
		return Translation;
	}

	public void setTranslation(Translation translation) {
		Translation = translation;
	}

}
