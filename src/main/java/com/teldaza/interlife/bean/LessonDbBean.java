/*
 * Extends LessonBaseBean with a subs list of LessonBaseBean entries, so one entry can carry nested
 * child entries of its own base type.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class LessonDbBean extends LessonBaseBean {

    private static final long serialVersionUID = 1L;
    private List<LessonBaseBean> subs;

    public List<LessonBaseBean> getSubs() {
        return subs;
    }

    public void setSubs(List<LessonBaseBean> subs) {
        this.subs = subs;
    }

}
