/*
 * Gson model of the current user's profile, held in the Result field alongside the inherited error
 * lookup. Result and its nested Organisation and Account classes are Parcelable, so the profile
 * can be passed between Android components. Each class writes its fields in a fixed order and
 * reads them back in that same order, with nested objects embedded through writeParcelable and
 * restored through their CREATOR.
 */
package de.meldalio.it.core.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the WhoAmI response.
 */
public class WhoAmIResponse extends MobileApiResponse {

    @SerializedName("Result")
    public WhoAmIResponse.Result result;

    /**
     * Its only constructor takes a Parcel, so instances come from Gson deserialization or from
     * CREATOR; all fields are public and stay null when the JSON omits them.
     */
    public static class Result implements Parcelable {

        @SerializedName("FirstName")
        public String firstname;

        @SerializedName("LastName")
        public String lastname;

        @SerializedName("ProfilePictureURL")
        public String profilePictureLink;

        @SerializedName("Organisation")
        public Organisation organisation;

        @SerializedName("Gender")
        public String gender;

        @SerializedName("Account")
        public Account account;

        @SerializedName("Company")
        public String company;

        /**
         * Mirrors writeToParcel: three strings, organisation, gender, account, company; the class
         * loaders let readParcelable resolve the nested classes and their CREATORs.
         */
        protected Result(Parcel in) {
            firstname = in.readString();
            lastname = in.readString();
            profilePictureLink = in.readString();
            organisation = in.readParcelable(Organisation.class.getClassLoader());
            gender = in.readString();
            account = in.readParcelable(Account.class.getClassLoader());
            company = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(firstname);
            dest.writeString(lastname);
            dest.writeString(profilePictureLink);
            // writeParcelable records the class name ahead of the data and writes a null marker
            // for a null object, so readParcelable restores a missing organisation or account as
            // null.
            dest.writeParcelable(organisation, flags);
            dest.writeString(gender);
            dest.writeParcelable(account, flags);
            dest.writeString(company);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Organisation block of the profile; the JSON key CompanyName maps to company and Name
         * maps to name.
         */
        public static class Organisation implements Parcelable {

            @SerializedName("CompanyName")
            public String company;

            @SerializedName("Name")
            public String name;

            @SerializedName("Abbreviation")
            public String abbreviation;

            /**
             * Reads company, name and abbreviation in the order writeToParcel writes them.
             */
            protected Organisation(Parcel in) {
                company = in.readString();
                name = in.readString();
                abbreviation = in.readString();
            }

            /**
             * Android looks this up by reflection when Result's parcel constructor calls
             * readParcelable for the organisation field.
             */
            public static final Creator<Organisation> CREATOR = new Creator<Organisation>() {
                @Override
                public Organisation createFromParcel(Parcel in) {
                    return new Organisation(in);
                }

                @Override
                public Organisation[] newArray(int size) {
                    return new Organisation[size];
                }
            };

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(company);
                dest.writeString(name);
                dest.writeString(abbreviation);
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * Account block; WorkRelationShipID maps to wrId and NetBiosName maps to netbiosname.
         */
        public static class Account implements Parcelable {

            @SerializedName("Mailaddress")
            public String email;

            @SerializedName("NetBiosName")
            public String netbiosname;

            @SerializedName("WorkRelationShipID")
            public String wrId;

            /**
             * The fields must stay in the order email, netbiosname, wrId to match writeToParcel
             * below.
             */
            protected Account(Parcel in) {
                email = in.readString();
                netbiosname = in.readString();
                wrId = in.readString();
            }

            public static final Creator<Account> CREATOR = new Creator<Account>() {
                @Override
                public Account createFromParcel(Parcel in) {
                    return new Account(in);
                }

                @Override
                public Account[] newArray(int size) {
                    return new Account[size];
                }
            };

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(email);
                dest.writeString(netbiosname);
                dest.writeString(wrId);
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * Rebuilds a Result from a Parcel, for example one carried in a Bundle; newArray supports
         * typed Parcelable arrays.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
