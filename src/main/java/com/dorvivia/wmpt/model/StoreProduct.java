/*
 * Groups cart products under one store name.
 */
package com.dorvivia.wmpt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart products of one store.
 */
public class StoreProduct {
    private String storeName;
    /**
     * Starts as an empty list rather than null, so callers can add products right away.
     */
    private List<Product> productList = new ArrayList<>();

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        // Replaces the list itself, so passing null here makes getProductList return null.
        this.productList = productList;
    }
}
