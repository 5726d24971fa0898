/*
 * Wraps a list of AppCommend entries in a BaseBean response; the list is null until setResults is
 * called.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class AppCommendBean extends BaseBean {

    private static final long serialVersionUID = 8955812767124609318L;
    private List<AppCommend> Results;

    public List<AppCommend> getResults() {
        return Results;
    }

    public void setResults(List<AppCommend> results) {
        Results = results;
    }
}
