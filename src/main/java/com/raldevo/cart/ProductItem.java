/*
 * Mutable product record filled through setters; only name and price are readable, for
 * ProductListAdapter.
 */
package com.raldevo.cart;

public class ProductItem {
    private long productId;
    private String name, defaultImage, unit;
    private int totalNoOfRating;
    /**
     * price is the value rows display. priceForeign is stored beside it without a getter, and
     * ProductListActivity sets only productId, name and price.
     */
    private double price, priceForeign;
    private float avgRating;

    public void setProductId(long productId) { this.productId = productId; }
    public void setName(String name) { this.name = name; }
    public void setTotalNoOfRating(int totalNoOfRating) { this.totalNoOfRating = totalNoOfRating; }
    public void setDefaultImage(String defaultImage) { this.defaultImage = defaultImage; }
    public void setUnit(String unit) { this.unit = unit; }
    public void setPrice(double price) { this.price = price; }
    public void setPriceForeign(double priceForeign) { this.priceForeign = priceForeign; }
    public void setAvgRating(float avgRating) { this.avgRating = avgRating; }

    public String getName() { return name; }
    public double getPrice() { return price; }
}
