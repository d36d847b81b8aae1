/*
 * Holds one coupon of the user's wallet as a Serializable bean. It carries two separate ids, id
 * and walletCouponId, which match the couponId and walletCouponId fields of OrderVO.
 */
package com.dorvivia.wmpt.model;

import java.io.Serializable;

/**
 * A coupon of the user's wallet; limitPrice is the minimum order price.
 */
public class Coupon implements Serializable {
    private Long id;
    private Long walletCouponId;
    private String couponName;
    private Double value;
    /**
     * Boxed, so it can be null; compare it with an order price only after a null check.
     */
    private Double limitPrice;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWalletCouponId() {
        return walletCouponId;
    }

    public void setWalletCouponId(Long walletCouponId) {
        this.walletCouponId = walletCouponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Double getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(Double limitPrice) {
        this.limitPrice = limitPrice;
    }
}
