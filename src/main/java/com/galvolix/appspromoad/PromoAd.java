/*
 * Holds one promo ad: its type, titles and descriptions keyed by language code, click URL, media
 * URL and a dismissed flag, and carries it through a Parcel. The localized getters try the
 * requested language, then English, and otherwise return an empty string. The Parcel constructor
 * reads fields in the exact order writeToParcel writes them, each map as a count followed by key
 * and value pairs, so the two methods must change together.
 */
package com.galvolix.appspromoad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PromoAd implements Parcelable {
    /**
     * The dialog treats any other adType value as an image ad.
     */
    public static final int AD_TYPE_VIDEO = 1;

    private int priority;
    private int adType;
    private boolean dismissed = false;

    /**
     * Raw maps from language code to text; the getters cast their values to String.
     */
    private Map titles;
    private Map descriptions;

    private String clickUrl;
    private String videoUrl;

    /**
     * Returns localized title
     */
    public String getLocalizedTitle(String languageCode) {
        // Example: for "de" with only "en" and "fr" keys, the "en" title is returned.
        if (titles != null && titles.containsKey(languageCode)) {
            return (String) titles.get(languageCode);
        } else if (titles != null && titles.containsKey("en")) {
            return (String) titles.get("en"); // Fallback
        } else {
            return "";
        }
    }

    /**
     * Returns localized description
     */
    public String getLocalizedDescription(String languageCode) {
        if (descriptions != null && descriptions.containsKey(languageCode)) {
            return (String) descriptions.get(languageCode);
        } else if (descriptions != null && descriptions.containsKey("en")) {
            return (String) descriptions.get("en");
        } else {
            return "";
        }
    }

    /**
     * URL opened when the ad is clicked
     */
    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Returns true if ad was dismissed
     */
    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Returns ad type, AD_TYPE_VIDEO for a video ad
     */
    public int getAdType() {
        return adType;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * Returns URL of a video or an image
     */
    public String getVideoUrl() {
        return videoUrl;
    }


    protected PromoAd(Parcel in) {
        priority = in.readInt();
        adType = in.readInt();

        // The count sizes the map and bounds the loop; each entry is read as key, then value.
        int titlesCount = in.readInt();
        titles = new HashMap<String, String>(titlesCount);
        for (int i = 0; i < titlesCount; i++) {
            titles.put(in.readString(), in.readString());
        }

        int descriptionsCount = in.readInt();
        descriptions = new HashMap<String, String>(descriptionsCount);
        for (int i = 0; i < descriptionsCount; i++) {
            descriptions.put(in.readString(), in.readString());
        }

        clickUrl = in.readString();
        videoUrl = in.readString();
        // The flag is stored as an int, where 1 means true.
        dismissed = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(priority);
        dest.writeInt(adType);

        // titles and descriptions must be non-null here, because their sizes are read directly.
        dest.writeInt(titles.size());
        for (Object val : titles.entrySet()) {
            Map.Entry entry = (Map.Entry) val;
            dest.writeString((String) entry.getKey());
            dest.writeString((String) entry.getValue());
        }

        dest.writeInt(descriptions.size());
        for (Object val : descriptions.entrySet()) {
            Map.Entry entry = (Map.Entry) val;
            dest.writeString((String) entry.getKey());
            dest.writeString((String) entry.getValue());
        }

        dest.writeString(clickUrl);
        dest.writeString(videoUrl);
        dest.writeInt(dismissed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a PromoAd from a Parcel through the protected constructor.
     */
    public static final Creator<PromoAd> CREATOR = new Creator<PromoAd>() {
        @Override
        public PromoAd createFromParcel(Parcel in) {
            return new PromoAd(in);
        }

        @Override
        public PromoAd[] newArray(int size) {
            return new PromoAd[size];
        }
    };

}
