package com.melnovex.model;

import java.io.Serializable;

/**
 * Immutable after construction apart from the no-arg form; note the constructor's parameter order
 * (id, name, type, ...) differs from the field order.
 */
public class ProductInfo implements Serializable {

    private String id;
    private String type;
    private String name;
    private String category;
    private String description;
    private String price;
    private String createdAt;
    private String updatedAt;
    private String owner;
    private String code;

    public ProductInfo() {
    }

    /**
     * Ten positional String parameters; swapping two compiles silently, so the call sites must
     * match this exact order.
     */
    public ProductInfo(final String id, final String name, final String type, final String createdAt, final String updatedAt, final String owner, final String category,
                       final String code, final String price, final String description) {
        super();
        this.id = id;
        this.name = name;
        this.type = type;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.owner = owner;
        this.category = category;
        this.code = code;
        this.price = price;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

}
