/*
 * Holds an album's title, logo string and optional cover Bitmap. destroy() recycles the cover to
 * free its pixels and drops the logo and cover, leaving the title in place.
 */
package com.dravevo.redcore.ui.view;

import android.graphics.Bitmap;

public class Album {

    /**
     * Starts as an empty string, but the constructor and setTitle can set it to null.
     */
    private String title = "";
    private String albumLogo;
    private Bitmap albumCover;

    public Album(String title, String albumLogo) {
        this.title = title;
        this.albumLogo = albumLogo;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbumLogo() {
        return albumLogo;
    }

    public Bitmap getAlbumCover() {
        return albumCover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbumLogo(String albumLogo) {
        this.albumLogo = albumLogo;
    }

    public void setAlbumCover(Bitmap albumCover) {
        this.albumCover = albumCover;
    }

    public void destroy() {
        // The isRecycled check avoids recycling the same bitmap twice. After destroy, the cover
        // getter returns null.
        if (albumCover != null && !albumCover.isRecycled()) {
            albumCover.recycle();
        }
        albumLogo = null;
        albumCover = null;
    }
}
