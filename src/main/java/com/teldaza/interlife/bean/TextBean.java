/*
 * Adds one TextBaseBean, under the Result property, to BaseBean.
 */
package com.teldaza.interlife.bean;

public class TextBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private TextBaseBean Result;

    public TextBaseBean getResult() {
        return Result;
    }

    public void setResult(TextBaseBean result) {
        Result = result;
    }

}
