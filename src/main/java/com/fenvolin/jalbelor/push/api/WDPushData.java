/*
 * Carries one push message as a Parcelable so it can be passed in an Intent or Bundle: its push
 * type, the raw data string and a notified flag. The fields are written by writeToParcel and read
 * back by the Parcel constructor, and both must keep the same field order: type ordinal, data
 * string, flag byte.
 */
package com.fenvolin.jalbelor.push.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.lib.push.PushConstants;

public class WDPushData implements Parcelable {
    private PushConstants.PushType pushType;
    private String pushData;
    private boolean hasNotified;

    public static final Creator<WDPushData> CREATOR = new Creator<WDPushData>() {
        @Override
        public WDPushData createFromParcel(Parcel in) {
            return new WDPushData(in);
        }

        @Override
        public WDPushData[] newArray(int size) {
            return new WDPushData[size];
        }
    };

    public PushConstants.PushType getPushType() {
        return pushType;
    }

    public void setPushType(PushConstants.PushType pushType) {
        this.pushType = pushType;
    }

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    public boolean isHasNotified() {
        return hasNotified;
    }

    public void setHasNotified(boolean hasNotified) {
        this.hasNotified = hasNotified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored as its ordinal, with -1 standing for null; the reader indexes
        // PushType.values() with it, so writer and reader must see the same constant order.
        dest.writeInt(this.pushType == null ? -1 : this.pushType.ordinal());
        dest.writeString(this.pushData);
        // The boolean goes out as a single byte and is read back as true for any nonzero value.
        dest.writeByte(this.hasNotified ? (byte) 1 : (byte) 0);
    }

    public WDPushData() {
    }

    protected WDPushData(Parcel in) {
        int tmpPushType = in.readInt();
        // An ordinal outside the values() range would throw ArrayIndexOutOfBoundsException here,
        // so only data written by writeToParcel should be read.
        this.pushType = tmpPushType == -1 ? null : PushConstants.PushType.values()[tmpPushType];
        this.pushData = in.readString();
        this.hasNotified = in.readByte() != 0;
    }
}
