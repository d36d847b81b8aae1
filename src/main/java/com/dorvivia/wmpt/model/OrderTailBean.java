/*
 * Immutable row for the tail of an order in a list: the constructor fixes all four values and
 * there are no setters.
 */
package com.dorvivia.wmpt.model;

import com.dorvivia.wmpt.model.vo.OrderVO;

/**
 * The tail row of an order in the order lists; price is already formatted.
 */
public class OrderTailBean {
    /**
     * A display string rather than a number, so it cannot be summed or compared numerically
     * without parsing.
     */
    private String price;
    private Long id;
    private Integer orderStatus;
    /**
     * The whole order, kept so that the row can reach the order's other fields.
     */
    private OrderVO orderVoDetail;

    public OrderTailBean(String price, Long id, Integer orderStatus, OrderVO orderVoDetail) {
        this.price = price;
        this.id = id;
        this.orderStatus = orderStatus;
        this.orderVoDetail = orderVoDetail;
    }

    public String getPrice() {
        return price;
    }

    public Long getId() {
        return id;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public OrderVO getOrderVoDetail() {
        return orderVoDetail;
    }
}
