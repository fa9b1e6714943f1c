package com.galvolix.appspromoad;

import com.google.gson.Gson;

abstract class PromoAdJson {

    public static String toJson(PromoAd ad) {
        final Gson gson = new Gson();
        // Gson handles the JSON; the Parcel layout is not used here.
        return gson.toJson(ad);
    }

    public static PromoAd parseAd(String json) {
        final Gson gson = new Gson();
        // An empty string gives null, which callers read as no ad. Read as the subclass, so an
        // image ad keeps its size and can be shown as PromoAdWithSize; a video ad has size 0.
        return gson.fromJson(json, PromoAdWithSize.class);
    }
}
