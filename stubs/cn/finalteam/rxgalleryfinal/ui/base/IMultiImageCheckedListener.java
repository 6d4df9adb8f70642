/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served by any registry): only the members this app calls. */
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IMultiImageCheckedListener {

    /** An image was added to (or removed from) the choice. */
    void selectedImg(Object item, boolean isChecked);

    /** An image was left out because maxSize images were already chosen. */
    void selectedImgMax(Object item, boolean isChecked, int maxSize);
}
