/*
 * Mutable record for one global search result, filled field by field through setters. Only name
 * and priceNew have getters, which is all GlobalSearchAdapter reads. The offer, rating,
 * consultant, image and type fields are held but not exposed. Numbers default to 0, strings to
 * null and the flag to false until set.
 */
package com.raldevo.cart;

public class GlobalSearchItem {
    private long id, productTypeId;
    private String name, unit, description, tag, productType, shortDescription, fakeImageText, fakeImageIcon, image;
    private boolean toShowConsultantList;
    /**
     * priceNew, not offerPrice or minConsultantPrice, is the price the rows display.
     */
    private double offerPrice, minConsultantPrice, priceNew;
    /**
     * offerPercent is a separate whole number; nothing here derives it from offerPrice or the
     * other way round.
     */
    private int offerPercent, totalNoOfRating;
    private float avgRating;

    public void setId(long id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setToShowConsultantList(boolean toShowConsultantList) { this.toShowConsultantList = toShowConsultantList; }
    public void setOfferPrice(double offerPrice) { this.offerPrice = offerPrice; }
    public void setOfferPercent(int offerPercent) { this.offerPercent = offerPercent; }
    public void setMinConsultantPrice(double minConsultantPrice) { this.minConsultantPrice = minConsultantPrice; }
    public void setUnit(String unit) { this.unit = unit; }
    public void setDescription(String description) { this.description = description; }
    public void setTag(String tag) { this.tag = tag; }
    public void setProductType(String productType) { this.productType = productType; }
    public void setProductTypeId(long productTypeId) { this.productTypeId = productTypeId; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public void setFakeImageText(String fakeImageText) { this.fakeImageText = fakeImageText; }
    public void setFakeImageIcon(String fakeImageIcon) { this.fakeImageIcon = fakeImageIcon; }
    public void setTotalNoOfRating(int totalNoOfRating) { this.totalNoOfRating = totalNoOfRating; }
    public void setImage(String image) { this.image = image; }
    public void setPriceNew(double priceNew) { this.priceNew = priceNew; }
    public void setAvgRating(float avgRating) { this.avgRating = avgRating; }

    public String getName() { return name; }
    public double getPriceNew() { return priceNew; }
}
