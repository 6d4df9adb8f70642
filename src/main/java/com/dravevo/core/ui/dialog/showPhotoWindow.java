/*
 * Shows a full-screen popup offering photo, file and cancel choices, and forwards each choice to a
 * static showPopupWindow callback. The window and callback live in static fields shared by all
 * calls. setShowPopupWindow must therefore run before the user taps any option, and each
 * showEditPhotoWindow call replaces pw with a new window.
 */
package com.dravevo.core.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravevo.core.R;

public class showPhotoWindow {
	public static PopupWindow pw;
	private static showPopupWindow mShowPopupWindow;
	public static void showEditPhotoWindow(Activity mainAt) {
		View view_selectphoto = mainAt.getLayoutInflater().inflate(
				R.layout.popup_window_title_image, null);

		// The popup spans the whole default display and is created focusable.
		pw = new PopupWindow(view_selectphoto, mainAt.getWindowManager().getDefaultDisplay().getWidth(), mainAt.getWindowManager().getDefaultDisplay().getHeight(), true);
		pw.setAnimationStyle(R.style.popupwindow_anim_style);
		pw.setBackgroundDrawable(new ColorDrawable());
		pw.showAtLocation(mainAt.getWindow().getDecorView(), Gravity.CENTER,0, 0);
		popupwindowselectphoto(view_selectphoto);
	}

	private static void popupwindowselectphoto(View view) {
		TextView photo = (TextView) view.findViewById(R.id.tv_photo);
		TextView file = (TextView) view.findViewById(R.id.tv_file);
		TextView cancle = (TextView) view.findViewById(R.id.tv_cancle);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.dialog_ll);
		// All four views share one listener that branches on view id, and dialog_ll is handled as
		// a dismiss area just like cancel.
		photo.setOnClickListener(pop);
		file.setOnClickListener(pop);
		cancle.setOnClickListener(pop);
		ll.setOnClickListener(pop);
	}

	static View.OnClickListener pop = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Photo and file forward the choice before closing the popup; cancel and dialog_ll
			// only close it and report dismiss() to the callback.
			if (id == R.id.tv_photo) {
				mShowPopupWindow.photo();
				pw.dismiss();
			} else if (id == R.id.tv_file) {
				mShowPopupWindow.file();
				pw.dismiss();
			} else if (id == R.id.tv_cancle) {
				pw.dismiss();
				mShowPopupWindow.dismiss();
				if(pw != null){
					pw.dismiss();
				}
				mShowPopupWindow.dismiss();
			} else if (id == R.id.dialog_ll) {
				if(pw != null){
					pw.dismiss();
				}
				mShowPopupWindow.dismiss();
			}
		}
	};

	public static void setShowPopupWindow(showPopupWindow mShowPopupWindow2) {
		mShowPopupWindow = mShowPopupWindow2;
	}

	public interface showPopupWindow{
		public void photo();
		public void file();
		public void dismiss();
	}

}
