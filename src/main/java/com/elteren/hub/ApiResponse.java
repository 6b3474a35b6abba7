/*
 * Holds one decoded server reply: a success flag, an optional message, and whichever category,
 * subcategory or service list the endpoint returned. Nothing here assigns the fields, so any
 * absent list stays null.
 */
package com.elteren.hub;

import java.util.List;

public class ApiResponse {
    private boolean success;
    private List<Category> categories;
    private List<Subcategory> subcategories;
    private List<Service> services;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    public List<Service> getServices() {
        return services;
    }

    public String getMessage() {
        return message;
    }
}
