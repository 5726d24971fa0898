/*
 * Holds the state of one study session in a process-wide instance: lesson and checkpoint lists,
 * the current index, the word questions per key, the user's answers and the correct answers. The
 * three sparse arrays are created on first get, so their getters never return null. clearStudyWord
 * drops them, so the next get starts empty. setNull discards the whole instance, so the next
 * getInstance returns a fresh one with every field unset.
 */
package com.teldaza.interlife.utils;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.Word;

import java.util.List;
import java.util.Random;

public class StudyConstantUtils {
	private static StudyConstantUtils studyConstants=null;
	List<LessonDbBean>lessonDbBeans;
	private int  currentIndex;  //当前轮到的索引
	private List<LessonCheckPoint>lessonCheckPoints;
	private SparseArray<List<Word>> currentWordQuestion;
	private SparseArray<Integer> userAnswer; //用户的回答
	private SparseIntArray okAnswer;//正确答案
	private StringBuffer floder;
	
	/**
	 * Creates the instance on first call, without locking.
	 */
	public static StudyConstantUtils getInstance(){
		if(studyConstants==null){
			studyConstants=new StudyConstantUtils();
		}
		return studyConstants;
		
	}
	public void setNull(){
		studyConstants=null;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public List<LessonCheckPoint> getLessonCheckPoints() {
		return lessonCheckPoints;
	}

	public void setLessonCheckPoints(List<LessonCheckPoint> lessonCheckPoints) {
		this.lessonCheckPoints = lessonCheckPoints;
	}
	
	
	

	public void clearStudyWord(){
		this.setCurrentWordQuestion(null);
		clearStudyRecord();
	}

	/**
	 * Setting both maps to null, rather than clearing them, makes getOkAnswer and getUserAnswer
	 * hand out new empty arrays next time. References that callers already hold keep their old
	 * entries.
	 */
	private void clearStudyRecord(){
		this.setOkAnswer(null);
		setUserAnswer(null);
	}

	public SparseArray<List<Word>> getCurrentWordQuestion() {
		if(currentWordQuestion==null){
			currentWordQuestion=new SparseArray<List<Word>>();
		}
		return currentWordQuestion;
	}

	public void setCurrentWordQuestion(SparseArray<List<Word>> currentWordQuestion) {
		this.currentWordQuestion = currentWordQuestion;
	}
	@SuppressLint("UseSparseArrays")
	public SparseArray<Integer> getUserAnswer() {
		if(this.userAnswer==null){
			this.userAnswer=new SparseArray<Integer>();
		}
		return userAnswer;
	}

	public void setUserAnswer(SparseArray<Integer> userAnswer) {
		this.userAnswer = userAnswer;
	}

	public SparseIntArray getOkAnswer() {
		if(okAnswer==null){
			okAnswer=new SparseIntArray();
		}
		return okAnswer;
	}

	public void setOkAnswer(SparseIntArray okAnswer) {
		this.okAnswer = okAnswer;
	}

	
/**
 * 获取给定范围内的随机数
 * @param size
 * @return
 */
	public int getRandomInt(int size) {
		// nextInt returns 0 up to size-1 and throws IllegalArgumentException when size is 0 or
		// less. For example, size 4 yields 0, 1, 2 or 3.
		Random random = new Random();
		return random.nextInt(size);
	}

	public StringBuffer getFloder() {
		return floder;
	}

	public void setFloder(StringBuffer floder) {
		this.floder = floder;
	}

	public List<LessonDbBean> getLessonDbBeans() {
		return lessonDbBeans;
	}

	public void setLessonDbBeans(List<LessonDbBean> lessonDbBeans) {
		this.lessonDbBeans = lessonDbBeans;
	}
	
	
	
}
