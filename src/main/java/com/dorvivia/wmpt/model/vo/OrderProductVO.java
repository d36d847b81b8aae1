/*
 * One line of an order being submitted: a count, the store and product ids, and optionally the
 * whole Product.
 */
package com.dorvivia.wmpt.model.vo;

import com.dorvivia.wmpt.model.Product;

import java.io.Serializable;

/**
 * A product line of an order being submitted.
 */
public class OrderProductVO implements Serializable {
    private Integer productCount;
    private Long storeId;
    /**
     * Independent of product; setting the Product does not fill productId, and the two can differ.
     */
    private Long productId;
    private Product product;

    public Integer getProductCount() {
        return productCount;
    }

    public void setProductCount(Integer productCount) {
        this.productCount = productCount;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
