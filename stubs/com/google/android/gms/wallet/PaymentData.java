// Stand-in for Google Pay's PaymentData (play-services-wallet, not served by any registry): the JSON
// of a payment result, carried in an Intent (putIntoIntent / getFromIntent).
package com.google.android.gms.wallet;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PaymentData implements Parcelable {

    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    /** The PaymentData an Intent carries, or null. */
    public static PaymentData getFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA);
    }

    public void putIntoIntent(Intent intent) {
        intent.putExtra(EXTRA, this);
    }

    public String toJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PaymentData> CREATOR = new Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel source) {
            return new PaymentData(source.readString());
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };
}
