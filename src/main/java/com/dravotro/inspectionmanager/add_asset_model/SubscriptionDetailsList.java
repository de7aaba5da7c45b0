/*
 * Gson wrapper that reads the JSON array under the key subscriptionDetails into
 * SubscriptionDetails objects; the list starts empty, not null.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubscriptionDetailsList {

    public SubscriptionDetailsList() {

    }

    public ArrayList<SubscriptionDetails> getSubscriptionDetailsList() {
        return subscriptionDetailsList;
    }

    @SerializedName("subscriptionDetails")
    private ArrayList<SubscriptionDetails> subscriptionDetailsList = new ArrayList<>();
}
