/*
 * Serializable product category linked into a tree by parentId. It has the same seven fields that
 * t_product_type_level caches as columns.
 */
package com.dorvivia.wmpt.model;

import java.io.Serializable;

/**
 * A product category; parentId 0 marks a top-level one.
 */
public class ProductTypeLevel implements Serializable {
    private Long id;
    /**
     * Refers to the parent category's id; nothing here checks that such a category exists.
     */
    private Long parentId;
    private String name;
    /**
     * Stored next to parentId without any check that the two agree.
     */
    private Integer level;
    private String imgUrl;
    /**
     * Boxed like hot, so both can be null in addition to any code value.
     */
    private Integer status;
    private Integer hot;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getHot() {
        return hot;
    }

    public void setHot(Integer hot) {
        this.hot = hot;
    }
}
