/*
 * Carries a chat bot's user id and display name through a Parcel, such as Intent extras between
 * screens. writeToParcel and the Parcel constructor must keep the same field order, and Android
 * uses CREATOR to rebuild the object.
 */
package com.prisatra.aldio2.base.thirdai;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat bot (assistant user) passed between setting screens: its user id and display name.
 */
public class ParcelableChatBot implements Parcelable {
    private final int id;
    private final String displayName;

    public ParcelableChatBot(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Reads the id first and then the name, matching writeToParcel; a null name written there
     * comes back as null.
     */
    protected ParcelableChatBot(Parcel in) {
        id = in.readInt();
        displayName = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableChatBot> CREATOR = new Creator<ParcelableChatBot>() {
        @Override
        public ParcelableChatBot createFromParcel(Parcel in) {
            return new ParcelableChatBot(in);
        }

        @Override
        public ParcelableChatBot[] newArray(int size) {
            return new ParcelableChatBot[size];
        }
    };
}
