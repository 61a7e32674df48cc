/*
 * Holds the details of one in-app purchase: a product identifier, separate video IDs for phone and
 * tablet, a title and a description. Each field is read and written only through its own getter
 * and setter, with no checks, so a field stays null until it is set.
 */
package com.valbevan.cashcalculator;

public class EasyModeInAppPurchaseInfo {

    private String productIdentifier;
    /**
     * The phone and tablet IDs are stored independently, and nothing here picks between them.
     */
    private String youtubeVideoIdPhone, youtubeVideoIdTablet;
    private String title, description;

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getYoutubeVideoIdPhone() {
        return youtubeVideoIdPhone;
    }

    public void setYoutubeVideoIdPhone(String youtubeVideoIdPhone) {
        this.youtubeVideoIdPhone = youtubeVideoIdPhone;
    }

    public String getYoutubeVideoIdTablet() {
        return youtubeVideoIdTablet;
    }

    public void setYoutubeVideoIdTablet(String youtubeVideoIdTablet) {
        this.youtubeVideoIdTablet = youtubeVideoIdTablet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
