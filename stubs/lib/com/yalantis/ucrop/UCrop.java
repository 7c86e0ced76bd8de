// Stand-in for uCrop (com.yalantis:ucrop): the served 2.2.0 is built on the old support library and fails to load
// (NoClassDefFoundError: android/support/v7/app/AppCompatActivity); no AndroidX build is served. Only what the
// profile screens call: a request for UCropActivity, which crops the picture centred to the ratio with no editor.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 4123;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
    static final String INPUT = "ucrop.input", OUTPUT = "ucrop.output", ERROR = "ucrop.error";
    static final String RATIO_X = "ucrop.ratio_x", RATIO_Y = "ucrop.ratio_y", MAX_WIDTH = "ucrop.max_width", MAX_HEIGHT = "ucrop.max_height";

    private final Intent request = new Intent();

    private UCrop(Uri source, Uri destination) {
        request.putExtra(INPUT, source).putExtra(OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        request.putExtra(RATIO_X, x).putExtra(RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        request.putExtra(MAX_WIDTH, width).putExtra(MAX_HEIGHT, height);
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(request).setClass(context, UCropActivity.class);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(ERROR);
    }
}
