/*
 * Holds one exercise as it moves between screens. Being Serializable lets DefaultFragment read it
 * back from its arguments with getSerializable("exercise"). Every field has a getter and setter
 * except Weight, which has only a getter.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One test exercise. Items holds the "|"-separated choices and Answer the right one(s). Parent is
 * 0 for a top-level exercise, else the Eid of the exercise it belongs to; a parent with Total
 * above 1 carries its children in subExercises, which is filled only locally.
 */
public class Exercise implements Serializable {

	/**
	 * Kept at 1. Changing it makes instances serialized under the old value fail to read back with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String Eid;
	private String Type;
	private String TypeAlias;
	private int Category;
	private int Level;
	private String Title;
	private String Subject;
	private String SubjectFormat;
	private String Question;
	private String Image;
	private String Audio;
	private String Items;
	private String Answer;
	private int Total;
	/**
	 * Parent is a long while Eid is a String, so matching a child to its parent needs one of them
	 * converted to the other's type.
	 */
	private long Parent;
	private int Status;
	private long Time;
	private int Weight;
	/**
	 * The field has the same name as its type. In an expression the name Translation means this
	 * field; in a declaration it means the type.
	 */
	private Translation Translation;

	/**
	 * Null until setSubExercises is called, so check for null before iterating.
	 */
	private List<Exercise> subExercises;

	public String getEid() {
		return Eid;
	}

	public void setEid(String eid) {
		Eid = eid;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getTypeAlias() {
		return TypeAlias;
	}

	public void setTypeAlias(String typeAlias) {
		TypeAlias = typeAlias;
	}

	public int getCategory() {
		return Category;
	}

	public void setCategory(int category) {
		Category = category;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getSubjectFormat() {
		return SubjectFormat;
	}

	public void setSubjectFormat(String subjectFormat) {
		SubjectFormat = subjectFormat;
	}

	public String getQuestion() {
		return Question;
	}

	public void setQuestion(String question) {
		Question = question;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getAudio() {
		return Audio;
	}

	public void setAudio(String audio) {
		Audio = audio;
	}

	public String getItems() {
		return Items;
	}

	public void setItems(String items) {
		Items = items;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

	public long getParent() {
		return Parent;
	}

	public void setParent(long parent) {
		Parent = parent;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public long getTime() {
		return Time;
	}

	public void setTime(long time) {
		Time = time;
	}

	/**
	 * No setter exists, so within this class Weight keeps the value it had when the object was
	 * filled.
	 */
	public int getWeight() {
		return Weight;
	}

	public Translation getTranslation() {
		return Translation;
	}

	public void setTranslation(Translation translation) {
		Translation = translation;
	}

	/**
	 * Returns the stored list itself, so any changes made through it show in this exercise.
	 */
	public List<Exercise> getSubExercises() {
		return subExercises;
	}

	public void setSubExercises(List<Exercise> subExercises) {
		this.subExercises = subExercises;
	}

}
