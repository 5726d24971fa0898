package com.teldaza.interlife.bean;

import java.util.List;

/**
 * Extends Word with a nested Word and a list of questionWords, so one entry refers to other Word
 * objects as well as holding its own inherited fields.
 */
public class SubWord extends Word {

    private static final long serialVersionUID = 1L;
    
    private List<Word> questionWords;
    
    private Word word;

    public List<Word> getQuestionWords() {
        return questionWords;
    }

    public void setQuestionWords(List<Word> questionWords) {
        this.questionWords = questionWords;
    }

    public Word getWord() {
        return word;
    }

    public void setWord(Word word) {
        this.word = word;
    }

}
