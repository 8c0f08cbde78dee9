package com.fenredor.dinnerdice.a;

import java.io.Serializable;

/**
 * Search parameters kept as plain strings; every field is public and may be null.
 */
public class CacheKey implements Serializable {

    public String term;
    public String location;
    public String category;
    public String sort;
    public String offset;

    public CacheKey() {

    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // Fields are joined in fixed order with ':' and null prints as "null", e.g. term "pizza"
        // alone gives "pizza:null:null:null:null".
        return String.format("%s:%s:%s:%s:%s", term, location, category, sort, offset);
    }
}
