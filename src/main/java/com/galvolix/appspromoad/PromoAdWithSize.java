/*
 * Adds media width and height to a PromoAd, writing them to a Parcel after the parent's fields and
 * reading them back in the same order.
 */
package com.galvolix.appspromoad;

import android.os.Parcel;

class PromoAdWithSize extends PromoAd {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    protected PromoAdWithSize(Parcel in) {
        super(in);

        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Hides the parent's CREATOR, so parcels written by this class are read back with their size
     * fields.
     */
    public static final Creator<PromoAdWithSize> CREATOR = new Creator<PromoAdWithSize>() {
        @Override
        public PromoAdWithSize createFromParcel(Parcel in) {
            return new PromoAdWithSize(in);
        }

        @Override
        public PromoAdWithSize[] newArray(int size) {
            return new PromoAdWithSize[size];
        }
    };

}
