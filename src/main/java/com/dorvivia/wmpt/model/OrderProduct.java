package com.dorvivia.wmpt.model;

import java.io.Serializable;

/**
 * A product line of an order as the server returns it.
 */
public class OrderProduct implements Serializable {
    private Product product;
    /**
     * The ordered quantity lives here, not in product.count, which is the cart quantity.
     */
    private Integer productCount;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Integer getProductCount() {
        return productCount;
    }

    public void setProductCount(Integer productCount) {
        this.productCount = productCount;
    }
}
