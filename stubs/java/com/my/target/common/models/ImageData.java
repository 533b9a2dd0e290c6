/*
 * Stand-in for myTarget ads (com.my.target.common.models.ImageData): not that library's code,
 * written from this app's calls. There are no ads here, so no image data is ever made.
 */
package com.my.target.common.models;

public abstract class ImageData {

    public abstract String getUrl();

    public abstract int getWidth();

    public abstract int getHeight();
}
