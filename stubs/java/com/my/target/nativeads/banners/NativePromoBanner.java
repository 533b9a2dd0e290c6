/*
 * Stand-in for myTarget ads (com.my.target.nativeads.banners.NativePromoBanner): not that
 * library's code, written from this app's calls. There are no ads here, so no banner is ever made.
 */
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public abstract class NativePromoBanner {

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getAgeRestrictions();

    public abstract String getDisclaimer();

    public abstract String getAdvertisingLabel();

    public abstract ImageData getIcon();

    public abstract String getCtaText();

    public abstract String getNavigationType();

    public abstract float getRating();

    public abstract int getVotes();

    public abstract String getCategory();

    public abstract String getSubCategory();

    public abstract String getDomain();
}
