/*
 * Generic page of list results: a start, a total and the items of type T.
 */
package com.dorvivia.wmpt.model;

import java.util.List;

/**
 * A page of a list reply: total 0 means nothing matches.
 */
public class Page<T> {
    /**
     * Boxed like total, so either one is null when the reply leaves it out; unboxing needs a check
     * first.
     */
    private Integer start;
    private Integer total;
    private List<T> list;

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
