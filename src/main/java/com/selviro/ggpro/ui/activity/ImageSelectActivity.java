package com.selviro.ggpro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

/**
 * Picks an image through Android's picker and hands back a copy of it in the app's files dir.
 * Shows nothing itself.
 */
public final class ImageSelectActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    private static OnPhotoSelectListener sListener;

    public static void start(Activity activity, OnPhotoSelectListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, ImageSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is still waiting for the picker it started.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnPhotoSelectListener listener = sListener;
        sListener = null;
        // A cancel hands back nothing.
        if (resultCode == RESULT_OK && data != null && data.getData() != null && listener != null) {
            File file = new File(getFilesDir(), "image_" + System.currentTimeMillis());
            try {
                if (FileIOUtils.writeFileFromIS(file, getContentResolver().openInputStream(data.getData()))) {
                    listener.onSelected(Collections.singletonList(file.getPath()));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    public interface OnPhotoSelectListener {

        /**
         * The paths of the picked images' copies.
         */
        void onSelected(List<String> data);
    }
}
