/*
 * Holder for one category search result, filled through setters. Only name and tag are readable,
 * for CategorySearchAdapter; id, productId, image and the consultant flag are stored without
 * getters.
 */
package com.raldevo.cart;

public class CategorySearchItem {
    private long id, productId;
    private String name, image, tag;
    private boolean toShowConsultantList;

    public void setName(String name) { this.name = name; }
    public void setImage(String image) { this.image = image; }
    public void setProductId(long productId) { this.productId = productId; }
    public void setToShowConsultantList(boolean toShowConsultantList) { this.toShowConsultantList = toShowConsultantList; }
    public void setTag(String tag) { this.tag = tag; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public String getTag() { return tag; }
}
