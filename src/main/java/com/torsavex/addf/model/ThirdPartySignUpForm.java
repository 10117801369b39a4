/*
 * Holds sign-up or profile-edit data that can be sent between components as a Parcel and checked
 * before it is submitted. It is either filled field by field, or copied from a User, in which case
 * several fields hold values other than their names suggest. writeToParcel and readFromParcel must
 * keep the same field order, and the tag array is written as a count followed by its contents. The
 * check methods combine into canSubmitAsNew, which needs at least one of the three username
 * fields, an age from 13 to 99 and a login type of 1 or 2.
 */
package com.torsavex.addf.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.torsavex.addf.util.StringUtil;

import java.util.List;

public class ThirdPartySignUpForm implements Parcelable {
    public String firstName;
    public String thirdPartyToken;
    public String country;
    public int age;
    /**
     * Defaults to 2, which isVerifiable accepts; a value of 0 marks a guest.
     */
    public int loginType = 2;

    public Bitmap avatar;

    public String nickname;
    public String email;
    public String password;

    public String location;
    public String city;

    public int status;
    public int flags; // = show to gender
    /**
     * The defaults 13 and 99 are the lowest and highest ages that isAgeValid accepts.
     */
    public int heightCm = 13; // = show to age min
    public int weightKg = 99; // = show to age max

    /**
     * Not written to the Parcel, so a form rebuilt from one has a null extras.
     */
    public City extras;
    public String userId;
    public String lastName;
    public int signUpMode;

    public String[] tags;
    /**
     * Static, so it is shared by every form and not carried through a Parcel.
     */
    public static List<FbPhoto> sharedOptions;

    public ThirdPartySignUpForm() {
        avatar = null;
    }

    /**
     * Stores the Snapchat, Instagram and Kik usernames in nickname, email and password, so the
     * three empty checks test those usernames. loginType takes the user's gender value, which
     * affects isGuest and isVerifiable.
     */
    public ThirdPartySignUpForm(User user) {
        nickname = user.snapchatUsername;
        email = user.instagramUsername;
        password = user.kikUsername;

        country = user.name;
        loginType = user.gender;
        age = user.age;
        city = user.bio;
        location = user.getTagsText();

        flags = user.showToGender;
        heightCm = user.showToAgeMin;

        status = user.interestedIn;
        weightKg = user.showToAgeMax;

        tags = user.photos;

        extras = new City();
        extras.cityName = user.cityName;
        // A cityId of Integer.MIN_VALUE goes with the city name taken from the user.
        extras.cityId = Integer.MIN_VALUE;

        // Facebook wins over phone: a user with both connected gets 2, phone only gets 3, and
        // neither gets 1.
        signUpMode = user.isConnectFacebook ? 2 : (user.isConnectPhone ? 3 : 1);
    }

    public static final Creator<ThirdPartySignUpForm> CREATOR = new Creator() {
        @Override
        public ThirdPartySignUpForm createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public ThirdPartySignUpForm readFromParcel(Parcel in) {
            ThirdPartySignUpForm form = new ThirdPartySignUpForm();
            form.firstName = in.readString();
            form.thirdPartyToken = in.readString();
            form.country = in.readString();
            form.age = in.readInt();
            form.loginType = in.readInt();
            form.avatar = in.readParcelable(Bitmap.class.getClassLoader());
            form.nickname = in.readString();
            form.email = in.readString();
            form.password = in.readString();

            form.location = in.readString();
            form.city = in.readString();

            form.status = in.readInt();
            form.flags = in.readInt();

            form.heightCm = in.readInt();
            form.weightKg = in.readInt();

            form.userId = in.readString();
            form.lastName = in.readString();

            form.signUpMode = in.readInt();

            // A count of 0 covers both a null array and an empty one, so either comes back as a
            // null tags.
            int tagCount = in.readInt();
            if (tagCount > 0) {
                form.tags = new String[tagCount];
                // readStringArray fills an array that is already sized, so the array must be
                // created from the count first.
                in.readStringArray(form.tags);
            }

            return form;
        }

        @Override
        public ThirdPartySignUpForm[] newArray(int size) {
            return newThirdPartySignUpFormArray(size);
        }

        public ThirdPartySignUpForm[] newThirdPartySignUpFormArray(int size) {
            return new ThirdPartySignUpForm[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(thirdPartyToken);
        dest.writeString(country);
        dest.writeInt(age);
        dest.writeInt(loginType);
        // A null avatar is allowed; readParcelable then returns null, so the field stays null
        // after reading.
        dest.writeParcelable(avatar, 0);
        dest.writeString(nickname);
        dest.writeString(email);
        dest.writeString(password);

        dest.writeString(location);
        dest.writeString(city);

        dest.writeInt(status);
        dest.writeInt(this.flags);

        dest.writeInt(heightCm);
        dest.writeInt(weightKg);

        dest.writeString(userId);
        dest.writeString(lastName);

        dest.writeInt(signUpMode);
        if (tags == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(tags.length);
            dest.writeStringArray(tags);
        }
    }

    public boolean isAgeValid() {
        // Accepts 13 to 99; for example 12 and 100 both fail.
        return age > 12 && age < 100;
    }

    public boolean isNicknameEmpty() {
        return StringUtil.isEmpty(this.nickname);
    }

    public boolean isEmailEmpty() {
        return StringUtil.isEmpty(this.email);
    }

    public boolean hasNoUsername() {
        // True only when all three username fields are empty; one of them being set is enough for
        // canSubmitAsNew.
        return isNicknameEmpty() && isEmailEmpty() && isPasswordEmpty();
    }

    public boolean isPasswordEmpty() {
        return StringUtil.isEmpty(this.password);
    }

    public boolean canSubmitAsNew() {
        // For example, email "abc", age 20 and loginType 2 pass; the same form with loginType 0
        // fails as a guest.
        return !hasNoUsername() && isAgeValid() && isVerifiable();
    }

    public boolean isVerifiable() {
        return !isGuest() && (loginType == 1 || loginType == 2);
    }

    public boolean isGuest() {
        return loginType == 0;
    }
}
