/*
 * Groups one store's product lines of an order under the store name, together with that store's
 * total price and total count.
 */
package com.dorvivia.wmpt.model;

import java.util.List;

/**
 * One store's products of an order, for the order detail.
 */
public class OrderDetailProduct {
    private String storeName;
    /**
     * Stored as set; nothing here adds up orderProduct, so this total and the list are independent
     * values.
     */
    private Double allPrice;
    private Integer allCount;
    /**
     * Same OrderProduct type that OrderVO.orderProduct holds.
     */
    private List<OrderProduct> orderProduct;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Double getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(Double allPrice) {
        this.allPrice = allPrice;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public List<OrderProduct> getOrderProduct() {
        return orderProduct;
    }

    public void setOrderProduct(List<OrderProduct> orderProduct) {
        this.orderProduct = orderProduct;
    }
}
