/*
 * Data model for one service entry decoded from JSON by Gson, carrying id, name, description,
 * phone, address and image path. Strings default to empty, and the constructor, getters and
 * setters each turn null into an empty string, so every string a caller reads is non-null. The
 * hasValid checks let a caller decide whether a phone, address or name is usable before showing or
 * acting on it.
 */
package com.elteren.hub;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class Service {
    private static final String TAG = "Service";

    @SerializedName("id")
    private int id = 0;

    @SerializedName("name")
    private String name = "";

    @SerializedName("description")
    private String description = "";

    @SerializedName("phone")
    private String phone = "";

    @SerializedName("address")
    private String address = "";

    @SerializedName("image")
    private String image = "";

    // Constructors
    public Service() {
        // Used by Gson, so the field initializers run and missing keys keep their empty defaults.
        Log.d(TAG, "Empty constructor called for GSON");
    }

    public Service(int id, String name, String description, String phone, String address, String image) {
        Log.d(TAG, "Constructor called - ID: " + id +
                ", Name: " + (name != null ? "'" + name + "'" : "null") +
                ", Description length: " + (description != null ? description.length() : 0) +
                ", Phone: " + (phone != null ? "'" + phone + "'" : "null") +
                ", Address: " + (address != null ? "'" + address + "'" : "null") +
                ", Image: " + (image != null ? image.length() + " chars" : "null"));

        this.id = id;
        this.name = (name != null) ? name : "";
        this.description = (description != null) ? description : "";
        this.phone = (phone != null) ? phone : "";
        this.address = (address != null) ? address : "";
        this.image = (image != null) ? image : "";

        Log.v(TAG, "Service object created successfully");
    }

    // Getters with null safety and logging
    public int getId() {
        Log.v(TAG, "getId() called - returning: " + id);
        return id;
    }

    public String getName() {
        // A JSON null can bypass the defaults and setters, hence the check on read.
        String result = (name != null) ? name : "";
        Log.v(TAG, "getName() called - returning: " + (name != null ? "'" + name + "'" : "empty"));
        return result;
    }

    public String getDescription() {
        String result = (description != null) ? description : "";
        // Logs only the length, not the text itself.
        Log.v(TAG, "getDescription() called - returning " + result.length() + " chars");
        return result;
    }

    public String getPhone() {
        String result = (phone != null) ? phone : "";
        Log.v(TAG, "getPhone() called - returning: " + (phone != null ? "'" + phone + "'" : "empty"));
        return result;
    }

    public String getAddress() {
        String result = (address != null) ? address : "";
        Log.v(TAG, "getAddress() called - returning: " + (address != null ? "'" + address + "'" : "empty"));
        return result;
    }

    public String getImage() {
        String result = (image != null) ? image : "";
        Log.v(TAG, "getImage() called - returning: " + (image != null ? "URL of length " + image.length() : "empty"));
        return result;
    }

    // Setters with null safety
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Applies the same null-to-empty rule as the constructor, so after a set the getter's fallback
     * is never needed.
     */
    public void setName(String name) {
        this.name = (name != null) ? name : "";
    }

    public void setDescription(String description) {
        this.description = (description != null) ? description : "";
    }

    public void setPhone(String phone) {
        this.phone = (phone != null) ? phone : "";
    }

    public void setAddress(String address) {
        this.address = (address != null) ? address : "";
    }

    public void setImage(String image) {
        this.image = (image != null) ? image : "";
    }

    // Utility methods
    @Override
    public String toString() {
        // Reports only the lengths of address, description and image, while name and phone appear
        // in full.
        return "Service{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", addressLength=" + (address != null ? address.length() : 0) +
                ", descriptionLength=" + (description != null ? description.length() : 0) +
                ", imageLength=" + (image != null ? image.length() : 0) +
                '}';
    }

    // Additional utility methods for validation
    public boolean hasValidPhone() {
        // Blank counts as invalid. Otherwise every character other than digits and plus is dropped
        // and at least seven must remain, so "(12) 345-67" becomes "1234567" and passes, while
        // "12-34" leaves "1234" and fails.
        boolean isValid = phone != null && !phone.trim().isEmpty();
        if (isValid) {
            // Basic phone number validation
            String cleanPhone = phone.trim().replaceAll("[^0-9+]", "");
            isValid = !cleanPhone.isEmpty() && cleanPhone.length() >= 7;
        }
        return isValid;
    }

    /**
     * Only checks for non-blank text; the content itself is not inspected.
     */
    public boolean hasValidAddress() {
        return address != null && !address.trim().isEmpty();
    }

    public boolean hasValidName() {
        return name != null && !name.trim().isEmpty();
    }
}
