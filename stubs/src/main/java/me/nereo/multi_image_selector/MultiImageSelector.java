/*
 * Stand-in for me.nereo.multi_image_selector.MultiImageSelector (the "MultiImageSelector" library,
 * not served by any registry). Written from the app's calls only.
 *
 * The library opens its own gallery screen and returns the chosen files' paths in the result extra
 * "select_result" (an ArrayList<String>), which the app reads itself. Here start() opens
 * MultiImageSelectorActivity, which lets the system image picker choose (ACTION_GET_CONTENT, or
 * ACTION_PICK where nothing handles that), copies each picked image into the app's cache folder
 * and returns those files' paths in "select_result". The system picker shows no camera entry and
 * no preselection, so showCamera() and origin() are kept but change nothing there; the picture is
 * not cropped.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

    private boolean showCamera = true;
    private boolean single;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector crop(boolean crop) {
        return this;
    }

    public MultiImageSelector single() {
        single = true;
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    public void start(android.support.v4.app.Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getContext()), requestCode);
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
        }
        return intent;
    }
}
