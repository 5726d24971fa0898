/*
 * Holds one serializable word entry: the string fields Wid, Chinese, Pinyin, Property, Audio,
 * Picture, Weight and Gid, a Translation, and a list of Sentence objects. It also has three
 * per-instance fields, type, frontIndex and finish. Every member is a plain getter or setter with
 * no checks.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;
import java.util.List;

public class Word implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String Wid;      	
	private String Chinese;		
	private String Pinyin;
	private String Property;
    private String Audio;		
    private String Picture;   	
    /**
     * Weight is a String, so comparing two values with compareTo orders them as text, for example
     * "10" before "9".
     */
    private String Weight;		
    private String Gid;
    /**
     * Translation and Sentences are not transient, so serializing a Word throws
     * NotSerializableException unless the objects they hold are serializable too.
     */
    private Translation Translation;
    private List<Sentence> Sentences;
    
    private int type;
    private int frontIndex;
    /**
     * finish starts as true for each new Word, while type and frontIndex start at 0.
     */
    private boolean finish = true;
    
	public String getWid() {
		return Wid;
	}
	public void setWid(String wid) {
		Wid = wid;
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
	public String getProperty() {
		return Property;
	}
	public void setProperty(String property) {
		Property = property;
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
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public String getGid() {
		return Gid;
	}
	public void setGid(String gid) {
		Gid = gid;
	}
	public Translation getTranslation() {
		return Translation;
	}
	public void setTranslation(Translation translation) {
		Translation = translation;
	}
	public List<Sentence> getSentences() {
		return Sentences;
	}
	public void setSentences(List<Sentence> sentences) {
		Sentences = sentences;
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
