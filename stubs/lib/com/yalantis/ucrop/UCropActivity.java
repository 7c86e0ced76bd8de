// Stand-in for uCrop's crop screen (see UCrop.java): no editor; it crops the picked picture centred to the asked
// ratio, scales it down to within the max size, writes it to the output Uri and returns that Uri, or returns
// UCrop.RESULT_ERROR with the error when the picture cannot be read or written.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri input = in.getParcelableExtra(UCrop.INPUT), output = in.getParcelableExtra(UCrop.OUTPUT);
        try {
            Bitmap picture;
            try (InputStream stream = getContentResolver().openInputStream(input)) {
                picture = BitmapFactory.decodeStream(stream);
            }
            if (picture == null) throw new IOException("Cannot read the picture " + input);
            int w = picture.getWidth(), h = picture.getHeight();
            float ratio = in.getFloatExtra(UCrop.RATIO_X, w) / in.getFloatExtra(UCrop.RATIO_Y, h);
            if (w > h * ratio) w = Math.round(h * ratio); else h = Math.round(w / ratio);
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
            float scale = Math.min(1f, Math.min((float) in.getIntExtra(UCrop.MAX_WIDTH, w) / w, (float) in.getIntExtra(UCrop.MAX_HEIGHT, h) / h));
            if (scale < 1f) cropped = Bitmap.createScaledBitmap(cropped, Math.round(w * scale), Math.round(h * scale), true);
            try (OutputStream stream = getContentResolver().openOutputStream(output)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream)) throw new IOException("Cannot write " + output);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.OUTPUT, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.ERROR, e));
        }
        finish();
    }
}
