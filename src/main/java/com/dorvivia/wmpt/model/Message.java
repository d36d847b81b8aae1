/*
 * Holds one message's title, text and creation time. Unlike Product or Address it is not
 * Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.dorvivia.wmpt.model;

import java.util.Date;

/**
 * A message to the user.
 */
public class Message {
    private String title;
    private String content;
    private Date createDtm;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateDtm() {
        return createDtm;
    }

    public void setCreateDtm(Date createDtm) {
        this.createDtm = createDtm;
    }
}
