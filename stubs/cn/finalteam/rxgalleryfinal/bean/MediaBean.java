/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served by any registry): only the members this app calls. */
package cn.finalteam.rxgalleryfinal.bean;

/** A picked picture: a local file path, its size in bytes and a title. */
public class MediaBean {

    private String title;
    private String originalPath;
    private String thumbnailBigPath;
    private long length;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The picture shown for this item; here the picked file itself. */
    public String getThumbnailBigPath() {
        return thumbnailBigPath;
    }

    public void setThumbnailBigPath(String thumbnailBigPath) {
        this.thumbnailBigPath = thumbnailBigPath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return "MediaBean{title='" + title + "', originalPath='" + originalPath + "', length=" + length + "}";
    }
}
