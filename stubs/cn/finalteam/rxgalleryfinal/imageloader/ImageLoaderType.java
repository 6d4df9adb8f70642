/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served by any registry): only the members this app calls. */
package cn.finalteam.rxgalleryfinal.imageloader;

/** Which image library a gallery screen would use; the system picker used here needs none. */
public enum ImageLoaderType {
    FRESCO
}
