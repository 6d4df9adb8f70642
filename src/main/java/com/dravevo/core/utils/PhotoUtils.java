/*
 * Starts the system camera so the photo is written to a caller-supplied Uri. The result comes back
 * to the activity under the caller's request code.
 */
package com.dravevo.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 调用系统相机
 */
public class PhotoUtils {

    private PhotoUtils() {
    }

    /**
     * 拍照并把照片写到 output，结果回到 activity 的 onActivityResult(requestCode)
     */
    public static void takePicture(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app read and write the output Uri, which it does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
