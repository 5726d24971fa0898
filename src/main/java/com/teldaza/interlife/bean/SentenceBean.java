/*
 * Adds a Records list of Sentence entries to BaseBean, returning the same list reference it was
 * given.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class SentenceBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private List<Sentence> Records;

    public List<Sentence> getRecords() {
        return Records;
    }

    public void setRecords(List<Sentence> records) {
        Records = records;
    }

}
