/*
 * Serializable store bean. It carries the store's server fields plus one client-side total,
 * totalPriceAfterDiscount.
 */
package com.dorvivia.wmpt.model;

import java.io.Serializable;

/**
 * A store; totalPriceAfterDiscount is a client-side accumulator.
 */
public class Store implements Serializable {
    private Long id;
    private String storeName;
    /**
     * Boxed state and type codes; their values are not interpreted here.
     */
    private Integer state;
    private Integer type;
    /**
     * dealType, pickType and fullReduce are kept as raw strings and not parsed here.
     */
    private String dealType;
    private String pickType;
    private String fullReduce;
    /**
     * Primitive double, so it starts at 0.0 and is never null. The value stays on the object
     * between uses: adding 12.5 and 7.5 to a fresh store gives 20.0, and adding them again without
     * setting it back to 0 gives 40.0.
     */
    private double totalPriceAfterDiscount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getPickType() {
        return pickType;
    }

    public void setPickType(String pickType) {
        this.pickType = pickType;
    }

    public String getFullReduce() {
        return fullReduce;
    }

    public void setFullReduce(String fullReduce) {
        this.fullReduce = fullReduce;
    }

    public double getTotalPriceAfterDiscount() {
        return totalPriceAfterDiscount;
    }

    public void setTotalPriceAfterDiscount(double totalPriceAfterDiscount) {
        this.totalPriceAfterDiscount = totalPriceAfterDiscount;
    }
}
