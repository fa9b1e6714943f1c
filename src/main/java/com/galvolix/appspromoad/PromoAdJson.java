package com.galvolix.appspromoad;

import com.google.gson.Gson;

abstract class PromoAdJson {

    public static String toJson(PromoAd ad) {
        final Gson gson = new Gson();
        // Gson handles the JSON; the Parcel layout is not used here.
        return gson.public__2(ad);
    }

    public static PromoAd parseAd(String json) {
        final Gson gson = new Gson();
        // An empty string gives null, which callers read as no ad.
        return gson.goto__2(json, PromoAd.class);
    }
}
