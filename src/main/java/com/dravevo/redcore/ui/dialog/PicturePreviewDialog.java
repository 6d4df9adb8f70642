/*
 * Full-screen image preview. setImageUrl loads a picture with Glide into a zoomable PhotoView and
 * keeps the decoded bitmap, and the save button writes that bitmap to external storage as a JPEG.
 * Tapping the image closes the dialog. Saving does nothing until a load has succeeded and stored
 * mPicBitmap.
 */
package com.dravevo.redcore.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseDialog;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.tools.BitmapTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.view.photoview.PhotoView;

import java.io.File;

public class PicturePreviewDialog extends BaseDialog {
    private PhotoView mPhotoView;
    private Bitmap mPicBitmap;

    public PicturePreviewDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setFullScreen();
        View rootView = View.inflate(context, R.layout.dialog_picture_preview, null);
        rootView.findViewById(R.id.aciv_save_pic).setOnClickListener(v -> savePicture());
        mPhotoView = (PhotoView) rootView.findViewById(R.id.photo_view_preview);
        mPhotoView.setOnClickListener(v -> dismiss());
        setContentView(rootView);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mWindow.setStatusBarColor(mContext.getResources().getColor(R.color.tabBackgroundColor));
        }
    }

    private void savePicture() {
        // Returns without any feedback when no image has finished loading yet.
        if (null != mPicBitmap) {
            // The file name is the current time in milliseconds, so saves made in different
            // milliseconds go to distinct files instead of overwriting earlier ones.
            String filePath = Environment.getExternalStorageDirectory() + File.separator + "Picutres" + File.separator + System.currentTimeMillis() + ".jpg";
            BitmapTool.saveBitmap(filePath, mPicBitmap);
            Uri fileUri = Uri.fromFile(new File(filePath));
            // Asks the media scanner to index the new file so that it shows up in gallery apps.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            ToastTool.show(mContext, "图片已保存：" + filePath);
        }
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * PicturePreviewDialog(ctx).setImageUrl(url).show().
     */
    public PicturePreviewDialog setImageUrl(String imageUrl) {
        GlideApp.with(getContext())
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        mPicBitmap = resource;
                        return false;
                    }
                })
                .load(imageUrl)
                .into(mPhotoView);
        return this;
    }

}
