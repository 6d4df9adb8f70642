/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

/**
 * Lets the user pick a picture. The caller's onActivityResult gets RESULT_OK with the path of a local copy
 * (cropped to the asked size when crop is set) under the extra "file_path".
 */
public final class PickImageHelper {

    private PickImageHelper() {
    }

    /** How the picture is picked. */
    public static class PickImageOption {
        /** Title of the picker (a string resource, 0 for the default). */
        public int titleResId;
        /** Cut the picture to cropOutputImageWidth x cropOutputImageHeight (centre part, scaled). */
        public boolean crop;
        /** Several pictures; the picker returns one, the first chosen. */
        public boolean multiSelect;
        public int cropOutputImageWidth = 720;
        public int cropOutputImageHeight = 720;
    }

    public static void pickImage(Activity activity, int requestCode, PickImageOption option) {
        if (activity == null) {
            return;
        }
        PickImageActivity.start(activity, requestCode, option == null ? new PickImageOption() : option);
    }
}
