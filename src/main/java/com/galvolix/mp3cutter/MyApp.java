/*
 * Application entry point that sets the project name, then initializes ads after the base setup.
 */
package com.galvolix.mp3cutter;

import app.media.AdUnitIds;

import purchase.AppUtils;

import base.BaseApplication;

public class MyApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.setProjectName(this, "mp3cutter");

        AdUnitIds.initializeAds(this);

    }

}
