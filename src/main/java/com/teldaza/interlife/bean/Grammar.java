/*
 * Holds one grammar entry: an id, a description, a list of KnowledgeSentence items and a
 * Translation. It is Serializable, so a Knowledge holding it can be written with it.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;
import java.util.List;

public class Grammar implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape, and changing its
	 * members changes that id.
	 */
	private String Gid;
	private String Description;
	private List<KnowledgeSentence> sentences;
	private Translation Translation;

	public String getGid() {
		return Gid;
	}

	public void setGid(String gid) {
		Gid = gid;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public List<KnowledgeSentence> getSentences() {
		return sentences;
	}

	public void setSentences(List<KnowledgeSentence> sentences) {
		this.sentences = sentences;
	}

	public Translation getTranslation() {
		return Translation;
	}

	public void setTranslation(Translation translation) {
		Translation = translation;
	}
}
