/*
 * Holds one subcategory as read from JSON by Gson, with an id, a name and an image path, and hands
 * out name and image as empty strings rather than null. Both constructors and each getter log
 * their calls.
 */
package com.elteren.hub;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class matching the API response structure
 */
public class Subcategory {

    private static final String TAG = "Subcategory";

    @SerializedName("id")
    private int id = 0; // Default value

    @SerializedName("name")
    private String name = ""; // Default value

    @SerializedName("image")
    private String image = ""; // Default value

    // Empty constructor required for Gson
    public Subcategory() {
        // Gson calls this no-argument constructor, so fields absent from the JSON keep their
        // defaults of 0 and empty strings.
        Log.d(TAG, "Empty constructor called for GSON");
    }

    // Constructor for easy creation
    public Subcategory(int id, String name, String image) {
        Log.d(TAG, "Constructor called - ID: " + id +
                ", Name: " + name +
                ", Image: " + (image != null ? image.length() + " chars" : "null"));
        this.id = id;
        this.name = name != null ? name : "";
        this.image = image != null ? image : "";
        Log.v(TAG, "Subcategory object created successfully");
    }

    // Getters with null safety and logging
    public int getId() {
        Log.v(TAG, "getId() called - returning: " + id);
        return id;
    }

    public String getName() {
        Log.v(TAG, "getName() called - returning: " + (name != null ? "'" + name + "'" : "empty"));
        // A JSON null can still be written into the field after construction, so the getter
        // returns an empty string in that case.
        return name != null ? name : "";
    }

    public String getImage() {
        Log.v(TAG, "getImage() called - returning: " + (image != null ? "URL of length " + image.length() : "empty"));
        return image != null ? image : "";
    }

    @Override
    public String toString() {
        return "Subcategory{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", imageLength=" + (image != null ? image.length() : 0) +
                '}';
    }
}
