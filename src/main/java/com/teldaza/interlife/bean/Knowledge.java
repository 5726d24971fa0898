/*
 * Holds one knowledge entry: an id, title, quote and its Qpinyin text, a description, an integer
 * weight, a Translation, and lists of Grammar and KnowledgeSentence items. It implements
 * Serializable, so writing one also writes its Translation, grammar list and sentences, each of
 * which must be serializable too.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;
import java.util.List;

public class Knowledge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Kid;
	private String Title;
	private String Quote;
	private String Qpinyin;
	private String Description;
	private int Weight;
	private Translation Translation;
	/**
	 * The field is named like its element type; Java tells them apart by context, so List<Grammar>
	 * still names the class.
	 */
	private List<Grammar> Grammar;
	private List<KnowledgeSentence> Sentences;

	public String getKid() {
		return Kid;
	}

	public void setKid(String kid) {
		Kid = kid;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getQuote() {
		return Quote;
	}

	public void setQuote(String quote) {
		Quote = quote;
	}

	public String getQpinyin() {
		return Qpinyin;
	}

	public void setQpinyin(String qpinyin) {
		Qpinyin = qpinyin;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getWeight() {
		return Weight;
	}

	public void setWeight(int weight) {
		Weight = weight;
	}

	public Translation getTranslation() {
		return Translation;
	}

	public void setTranslation(Translation translation) {
		Translation = translation;
	}

	public List<Grammar> getGrammar() {
		return Grammar;
	}

	public void setGrammar(List<Grammar> grammar) {
		Grammar = grammar;
	}

	public List<KnowledgeSentence> getSentences() {
		return Sentences;
	}

	public void setSentences(List<KnowledgeSentence> sentences) {
		Sentences = sentences;
	}
}
