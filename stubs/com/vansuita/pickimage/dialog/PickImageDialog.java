// Stand-in for PickImage's PickImageDialog (com.github.jrvansuita:PickImage, not served here): offers the
// setup's sources, starts the chosen one and hands its image (or the error) to the activity's IPickResult.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.enums.EPickType;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A headless fragment: the choice is a plain AlertDialog, and the fragment is added to the activity only
 * to start the gallery or camera and receive its result.
 */
public class PickImageDialog extends Fragment {
    private PickSetup setup;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog show(FragmentActivity activity) {
        EPickType[] types = setup.getPickTypes();
        String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++)
            labels[i] = types[i] == EPickType.CAMERA ? "Camera" : "Gallery";
        new AlertDialog.Builder(activity)
                .setTitle(setup.getTitle())
                .setItems(labels, (dialog, which) -> start(activity, intentFor(types[which])))
                .setNegativeButton(setup.getCancelText(), null)
                .show();
        return this;
    }

    private static Intent intentFor(EPickType type) {
        return type == EPickType.CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    private void start(FragmentActivity activity, Intent intent) {
        activity.getSupportFragmentManager().beginTransaction().add(this, "PickImageDialog").commitNow();
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            deliver(new PickResult(null, e));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            deliver(null);
            return;
        }
        // The gallery returns the image's Uri; the camera, asked for no output file, returns its picture
        // as a bitmap, which is kept in the app's cache so that it has a Uri too.
        Uri uri = data == null ? null : data.getData();
        try {
            if (uri == null) {
                Bitmap picture = data == null ? null : data.getParcelableExtra("data");
                if (picture == null)
                    throw new IOException("No image was returned");
                File file = new File(requireContext().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                uri = Uri.fromFile(file);
            }
            deliver(new PickResult(uri, null));
        } catch (IOException e) {
            deliver(new PickResult(null, e));
        }
    }

    private void deliver(PickResult result) {
        FragmentActivity activity = requireActivity();
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (result != null && activity instanceof IPickResult)
            ((IPickResult) activity).onPickResult(result);
    }
}
