/*
 * Holds the settings for an onboarding flow, built through the nested Builder and passed between
 * Android components as a Parcelable. The builder defaults give zero pages, null class and title
 * strings, and empty arrays. Array references are handed through without copying, so a caller who
 * later changes an array also changes the built object. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them, or every later field shifts.
 */
package de.meldalio.it.core.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OnboardingParams implements Parcelable {
    private final int totalPages;
    private final String onboardingClass;
    private final String onboardingTitle;
    private final int[] onboardingImages;
    private final String[] onboardingTitleList;
    private final String[] onboardingCaptions;


    /**
     * Takes each value straight from the Builder; being private, it can be reached only through
     * Builder.build, while the parcel constructor is the other way to create an instance.
     */
    private OnboardingParams(Builder builder) {
        totalPages = builder.totalPages;
        onboardingClass = builder.onboardingClass;
        onboardingTitle = builder.onboardingTitle;
        onboardingImages = builder.onboardingImages;
        onboardingTitleList = builder.onboardingTitleList;
        onboardingCaptions = builder.onboardingCaptions;
    }

    public static class Builder {
        private int totalPages = 0;
        private String onboardingClass = null;
        private String onboardingTitle = null;
        /**
         * Empty arrays rather than null, so an object built without these setters returns
         * length-zero arrays from its getters.
         */
        private int[] onboardingImages = new int[0];
        private String [] onboardingTitleList = new String[0];
        private String [] onboardingCaptions = new String[0];

        /**
         * totalPages is stored as given and is neither derived from nor compared with the lengths
         * of the image, title or caption arrays.
         */
        public Builder setTotalPages(int totalPages) {
            this.totalPages = totalPages;
            return this;
        }

        public Builder setOnboardingClass(String onboardingClass) {
            this.onboardingClass = onboardingClass;
            return this;
        }

        public Builder setOnboardingTitle(String onboardingTitle) {
            this.onboardingTitle = onboardingTitle;
            return this;
        }

        public Builder setOnboardingImages(int[] onboardingImages) {
            this.onboardingImages = onboardingImages;
            return this;
        }

        public Builder setOnboardingTitleList(String[] onboardingTitleList) {
            this.onboardingTitleList = onboardingTitleList;
            return this;
        }

        public Builder setOnboardingCaptions(String[] onboardingCaptions) {
            this.onboardingCaptions = onboardingCaptions;
            return this;
        }


        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several objects that share the same array references.
         */
        public OnboardingParams build(){
            return new OnboardingParams(this);
        }
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getOnboardingClass() {
        return onboardingClass;
    }

    public String getOnboardingTitle() {
        return onboardingTitle;
    }

    public int[] getOnboardingImages() {
        return onboardingImages;
    }

    public String[] getOnboardingTitleList() {
        return onboardingTitleList;
    }

    public String[] getOnboardingCaptions() {
        return onboardingCaptions;
    }

    /**
     * Reads an int, two strings, an int array and two string arrays, the same sequence
     * writeToParcel emits; changing the order on one side only breaks every field after the
     * change.
     */
    protected OnboardingParams(Parcel in) {
        totalPages = in.readInt();
        onboardingClass = in.readString();
        onboardingTitle = in.readString();
        onboardingImages = in.createIntArray();
        onboardingTitleList = in.createStringArray();
        onboardingCaptions = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalPages);
        dest.writeString(onboardingClass);
        dest.writeString(onboardingTitle);
        dest.writeIntArray(onboardingImages);
        dest.writeStringArray(onboardingTitleList);
        dest.writeStringArray(onboardingCaptions);
    }

    /**
     * Zero because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static field Android looks up to rebuild an instance from a Parcel, for example one received
     * as an Intent extra.
     */
    public static final Creator<OnboardingParams> CREATOR = new Creator<OnboardingParams>() {
        @Override
        public OnboardingParams createFromParcel(Parcel in) {
            return new OnboardingParams(in);
        }

        @Override
        public OnboardingParams[] newArray(int size) {
            return new OnboardingParams[size];
        }
    };
}
