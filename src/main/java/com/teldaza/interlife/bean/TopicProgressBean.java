/*
 * Plain mutable record of one topic's answer history, with a getter and setter for every field. It
 * does not implement Serializable. Until set, ids are null and counts and the time are 0.
 */
package com.teldaza.interlife.bean;

/**
 * The practice record of one test topic: where it belongs (category, course, lesson), how often
 * it was answered right and wrong, and the last answer with its result and time.
 */
public class TopicProgressBean {

	/**
	 * All four ids are Strings, so compare them with equals, not ==.
	 */
	private String categoryId;
	private String courseId;
	private String lessonId;
	private String topicId;
	/**
	 * rightNum and wrongNum together give the number of attempts. For example, 3 right and 1 wrong
	 * make 4 answers, 75% of them right.
	 */
	private int rightNum;
	private int wrongNum;
	private int endAnswerResult;
	private String endAnswer;
	private long timeStamp;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public int getWrongNum() {
		return wrongNum;
	}

	public void setWrongNum(int wrongNum) {
		this.wrongNum = wrongNum;
	}

	public int getEndAnswerResult() {
		return endAnswerResult;
	}

	public void setEndAnswerResult(int endAnswerResult) {
		this.endAnswerResult = endAnswerResult;
	}

	public String getEndAnswer() {
		return endAnswer;
	}

	public void setEndAnswer(String endAnswer) {
		this.endAnswer = endAnswer;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
