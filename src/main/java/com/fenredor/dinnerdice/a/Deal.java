package com.fenredor.dinnerdice.a;

import java.io.Serializable;

/**
 * One deal at a restaurant, kept as plain strings; every field is public and may be null.
 */
public class Deal implements Serializable {

    public String title;
    public String imageUrl;
    public String whatYouGet;
    public String restrictions;
    public String url;

    public Deal() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWhatYouGet() {
        return whatYouGet;
    }

    public void setWhatYouGet(String whatYouGet) {
        this.whatYouGet = whatYouGet;
    }

    public String getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(String restrictions) {
        this.restrictions = restrictions;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Fields are joined in fixed order with ':' and null prints as "null", e.g. title "pizza"
        // alone gives "pizza:null:null:null:null".
        return String.format("%s:%s:%s:%s:%s", title, imageUrl, whatYouGet, restrictions, url);
    }
}
