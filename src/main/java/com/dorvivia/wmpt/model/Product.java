/*
 * Serializable product bean that is used both as a catalog product and as a cart entry. It holds
 * the catalog fields, the store both as ids and as an object, and the client-side fields count,
 * addTime and timeOut. All of its fields except store and timeOut have same-named columns in
 * t_shopcar.
 */
package com.dorvivia.wmpt.model;

import java.io.Serializable;

/**
 * A product; count is the client-side cart quantity.
 */
public class Product implements Serializable {
    /**
     * Same name as the t_shopcar primary key, so one cart row per product id.
     */
    private Long id;
    private String productNumber;
    private String productName;
    private Double price;
    private Long storeId;
    private String storeName;
    /**
     * Full store object kept next to storeId and storeName; setting one form does not update the
     * others.
     */
    private Store store;
    private String proDescribe;
    private Integer isNew;
    /**
     * Defaults to 1.0 instead of null, so reading it never unboxes a null unless null is set
     * explicitly.
     */
    private Double discount = 1.0;
    private Integer canCoupon;
    /**
     * Neither this nor limitCount is checked against count here; setCount stores any value,
     * including a negative one.
     */
    private Integer productStock;
    private Integer limitCount;
    private Integer recommend;
    private Integer hot;
    private String barCode;
    private String imgUrl;
    /**
     * A second image URL, separate from imgUrl; both have their own t_shopcar column.
     */
    private String imgUrlb;
    /**
     * Starts at 0, so a product fresh from the server has no cart quantity until one is set.
     */
    private Integer count = 0;
    /**
     * Boxed Long with no default, stored in the INTEGER addTime column of t_shopcar.
     */
    private Long addTime;
    /**
     * Defaults to 0 and has no t_shopcar column, so its value is not kept in the cart table.
     */
    private Integer timeOut = 0;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public String getProDescribe() {
        return proDescribe;
    }

    public void setProDescribe(String proDescribe) {
        this.proDescribe = proDescribe;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Integer getCanCoupon() {
        return canCoupon;
    }

    public void setCanCoupon(Integer canCoupon) {
        this.canCoupon = canCoupon;
    }

    public Integer getProductStock() {
        return productStock;
    }

    public void setProductStock(Integer productStock) {
        this.productStock = productStock;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public Integer getRecommend() {
        return recommend;
    }

    public void setRecommend(Integer recommend) {
        this.recommend = recommend;
    }

    public Integer getHot() {
        return hot;
    }

    public void setHot(Integer hot) {
        this.hot = hot;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrlb() {
        return imgUrlb;
    }

    public void setImgUrlb(String imgUrlb) {
        this.imgUrlb = imgUrlb;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }
}
