/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served by any registry): only the members this app calls. */
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** Headless fragment that opens the system picture picker and hands its answer back, then removes itself. */
public class RxGalleryFinalFragment extends Fragment {

    private static final int REQUEST_CODE = 19;
    private static int sCounter;

    private RxGalleryFinal mRequest;

    /** Must be called on the main thread. */
    static void pick(Activity activity, RxGalleryFinal request) {
        RxGalleryFinalFragment fragment = new RxGalleryFinalFragment();
        fragment.mRequest = request;
        activity.getFragmentManager().beginTransaction()
                .add(fragment, "RxGalleryFinalFragment" + (sCounter++))
                .commitNowAllowingStateLoss();
        fragment.open();
    }

    private void open() {
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mRequest.isMultiple());
        try {
            startActivityForResult(getContent, REQUEST_CODE);
            return;
        } catch (ActivityNotFoundException ignored) {
            // no document picker: try the gallery
        }
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mRequest.isMultiple());
        try {
            startActivityForResult(pick, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no picker installed, the request ends as if cancelled, so the subscriber gets
            // only onCompleted.
            finish(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mRequest == null) {
            // recreated after the request's owner went away: nobody to answer
            removeSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;
        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null && !uris.contains(uri)) uris.add(uri);
                }
            }
            Uri single = data.getData();
            if (single != null && !uris.contains(single)) uris.add(single);
        }
        finish(uris);
    }

    private void finish(List<Uri> uris) {
        RxGalleryFinal request = mRequest;
        mRequest = null;
        removeSelf();
        if (request != null) request.onPicked(uris);
    }

    private void removeSelf() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
