/*
 * Data model for one category, decoded from JSON by Gson with keys mapped through SerializedName.
 * Field initializers give zero and empty-string defaults when a key is missing. The constructor
 * and getters turn null strings into empty ones, so callers such as the adapter read name and
 * image without null checks.
 */
package com.elteren.hub;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class Category {
    private static final String TAG = "Category";

    @SerializedName("id")
    private int id = 0;

    @SerializedName("name")
    private String name = "";

    @SerializedName("image")
    private String image = "";

    @SerializedName("has_subcategories")
    private boolean hasSubcategories = false;

    // Empty constructor for GSON
    public Category() {
        // Gson can build instances through this no-argument constructor, which lets the field
        // initializers run so missing keys keep their defaults.
        Log.d(TAG, "Empty constructor called for GSON");
    }

    // Parameterized constructor with null safety
    public Category(int id, String name, String image, boolean hasSubcategories) {
        Log.d(TAG, "Constructor called - ID: " + id +
                ", Name: " + name +
                ", Image: " + (image != null ? image.length() + " chars" : "null") +
                ", HasSubcategories: " + hasSubcategories);

        this.id = id;
        this.name = (name != null) ? name : "";
        this.image = (image != null) ? image : "";
        this.hasSubcategories = hasSubcategories;

        Log.v(TAG, "Category object created successfully");
    }

    public int getId() {
        Log.v(TAG, "getId() called - returning: " + id);
        return id;
    }

    public String getName() {
        // An explicit JSON null overwrites the default, so the field can still be null here; the
        // getter then returns an empty string.
        String result = (name != null) ? name : "";
        Log.v(TAG, "getName() called - returning: " + (name != null ? "'" + name + "'" : "empty"));
        return result;
    }

    public String getImage() {
        String result = (image != null) ? image : "";
        Log.v(TAG, "getImage() called - returning: " + (image != null ? "URL of length " + image.length() : "empty"));
        return result;
    }

    public boolean hasSubcategories() {
        Log.v(TAG, "hasSubcategories() called - returning: " + hasSubcategories);
        return hasSubcategories;
    }

    @Override
    public String toString() {
        // Leaves out the image string, which keeps the line short when the adapter logs it on
        // every bind.
        return "Category{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", hasSubcategories=" + hasSubcategories +
                '}';
    }
}
