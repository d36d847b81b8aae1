/*
 * Serializable order that holds both kinds of product lines: orderProductVOs for submitting and
 * orderProduct as the server returns them. It also holds the address both as addressId and as an
 * Address object, the coupon ids, the get and pay way codes, and the status fields. expand is
 * client-side display state that Jackson skips.
 */
package com.dorvivia.wmpt.model.vo;

import com.dorvivia.wmpt.model.Address;
import com.dorvivia.wmpt.model.OrderProduct;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An order: orderProductVOs is sent when submitting, orderProduct comes back from the server.
 */
public class OrderVO implements Serializable {
    private Long id;
    /**
     * Boxed, so it is null until set or parsed.
     */
    private Double price;
    private String orderNumber;
    /**
     * addressId and address are separate; setting one does not fill the other.
     */
    private Long addressId;
    /**
     * Together with walletCouponId, matches the id and walletCouponId of Coupon.
     */
    private Long couponId;
    private Long walletCouponId;
    /**
     * getWay and payWay are integer codes whose values are not interpreted here.
     */
    private Integer getWay;
    private Integer payWay;
    private String remark;
    private List<OrderProductVO> orderProductVOs;
    /**
     * Not derived from orderProductVOs, nor the other way round; each holds only what was set on
     * it.
     */
    private List<OrderProduct> orderProduct;
    private Address address;
    private Date createDtm;
    private Integer logistics;
    /**
     * The same value that OrderTailBean takes as its orderStatus.
     */
    private Integer orderStatus;
    private String orderCode;
    /** Client-side: whether the order's list is unfolded. */
    private boolean expand;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public Long getWalletCouponId() {
        return walletCouponId;
    }

    public void setWalletCouponId(Long walletCouponId) {
        this.walletCouponId = walletCouponId;
    }

    public Integer getGetWay() {
        return getWay;
    }

    public void setGetWay(Integer getWay) {
        this.getWay = getWay;
    }

    public Integer getPayWay() {
        return payWay;
    }

    public void setPayWay(Integer payWay) {
        this.payWay = payWay;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<OrderProductVO> getOrderProductVOs() {
        return orderProductVOs;
    }

    public void setOrderProductVOs(List<OrderProductVO> orderProductVOs) {
        this.orderProductVOs = orderProductVOs;
    }

    public List<OrderProduct> getOrderProduct() {
        return orderProduct;
    }

    public void setOrderProduct(List<OrderProduct> orderProduct) {
        this.orderProduct = orderProduct;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Date getCreateDtm() {
        return createDtm;
    }

    public void setCreateDtm(Date createDtm) {
        this.createDtm = createDtm;
    }

    public Integer getLogistics() {
        return logistics;
    }

    public void setLogistics(Integer logistics) {
        this.logistics = logistics;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    @JsonIgnore
    public boolean isExpand() {
        return expand;
    }
}
