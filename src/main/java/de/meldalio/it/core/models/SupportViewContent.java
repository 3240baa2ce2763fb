/*
 * Gson target for support contact details: title, hotline, service times, email address and
 * subject, plus FAQ sections that each hold a title and detail items. No field has an initializer,
 * so each one stays null when its JSON key is absent.
 */
package de.meldalio.it.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Contact information for the support feature.
 */
public class SupportViewContent {

    @SerializedName("title")
    public String title;

    @SerializedName("hotline")
    public String hotlineNumber;

    @SerializedName("serviceTimes")
    public String serviceTimes;

    @SerializedName("email")
    public String emailAddress;

    @SerializedName("emailSubject")
    public String emailSubject;

    @SerializedName("faq")
    public Faq[] faq;

    public static class Faq {

        @SerializedName("title")
        public String title;

        @SerializedName("items")
        public Item[] items;

        public static class Item {
            @SerializedName("detail")
            public String detail;
        }
    }
}
