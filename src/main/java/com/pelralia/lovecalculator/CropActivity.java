/*
 * Lets the user crop an image given as a Uri extra, and rotate it in 90-degree steps, then writes
 * the crop as a JPEG into a hidden .crop folder under the app-named folder on external storage and
 * returns its path. The click_from extra, "image1" or anything else, picks both the file name and
 * the result key, so one crop per slot is kept side by side. CropImageView loads the Uri in
 * onCreate with loadCallback and crops when Done is pressed, handing the bitmap to cropCallback,
 * which saves it and finishes with the result.
 */
package com.pelralia.lovecalculator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pelralia.lovecalculator.callback.BitmapCallback;
import com.pelralia.lovecalculator.callback.CropCallback;

import java.io.File;
import java.io.FileOutputStream;

public class CropActivity extends AppCompatActivity {

    /**
     * Read from the launching intent; any value other than "image1" is handled as the second slot.
     */
    private String clickFrom;
    private CropImageView cropImageView;
    /**
     * Never assigned, so the load request always gets null as its frame rectangle.
     */
    private RectF cropRect = null;
    private Uri imageUri = null;
    /**
     * Load outcomes are ignored: neither success nor error changes the screen.
     */
    private final CropCallback loadCallback = new CropCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(Throwable e) {

        }
    };
    private final BitmapCallback cropCallback = new BitmapCallback() {
        @Override
        public void onSuccess(Bitmap bitmap) {
            String path = saveBitmap(bitmap);
            Intent intent = new Intent();
            // The path goes back under crop1_final_path for "image1" and crop2_final_path
            // otherwise, and click_from is echoed so the caller can pick the same key.
            String key = clickFrom.equals("image1") ? "crop1_final_path" : "crop2_final_path";
            intent.putExtra(key, path);
            intent.putExtra("click_from", clickFrom);
            // A crop that could not be written is no result.
            setResult(path != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        }

        // A failed crop leaves the activity open with no result set.
        @Override
        public void onError(Throwable e) {
        }
    };

    /**
     * Returns the absolute path of the written JPEG, or null when compress reports failure or
     * writing throws.
     */
    public String saveBitmap(Bitmap bitmap) {
        final File directory = new File(Environment.getExternalStorageDirectory()
                + File.separator + getString(R.string.app_name));
        // Make sure the path directory exists.
        if (!directory.exists()) {
            // Make it, if it doesn't exist
            directory.mkdirs();
        }

        // The folder name begins with a dot, inside the same app-named folder.
        final File tempDirectory = new File(directory.getAbsolutePath() + File.separator + ".crop");
        // Make sure the path directory exists.
        if(!tempDirectory.exists()){
            tempDirectory.mkdirs();
        }
        // "image1" writes .crop1.jpeg and anything else .crop2.jpeg, so a new crop for a slot
        // replaces that slot's earlier file.
        String fileName = clickFrom.equals("image1") ? ".crop1" + ".jpeg" : ".crop2" + ".jpeg";
        File tempFile = new File(tempDirectory, fileName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // Try-with-resources closes the stream on every path, including the early null return.
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            // JPEG at quality 100; if writing fails, null is returned in place of the path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tempFile.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        MobileAds.initialize(this, getString(R.string.app_id));
        AdView adView1 = findViewById(R.id.crop_adView1);
        AdView adView2 = findViewById(R.id.crop_adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);
        adView2.loadAd(adRequest);

        cropImageView = findViewById(R.id.cropImageView);
        ImageButton ibDone = findViewById(R.id.buttonDone);
        ImageButton ibRotateRight = findViewById(R.id.buttonRotateRight);
        ImageButton ibRotateLeft = findViewById(R.id.buttonRotateLeft);
        ImageButton ibClose = findViewById(R.id.buttonClose);

        cropImageView.setDebug(true);

        Bundle bundle = getIntent().getExtras();
        // Without a uri extra nothing is loaded into the view.
        imageUri = (Uri)bundle.get("uri");
        clickFrom = bundle.getString("click_from");
        if (imageUri != null) {
            CropRequest request = cropImageView.load(imageUri);
            request.setFrameRect(cropRect);
            request.setEnabled(true);
            request.execute(loadCallback);
        }

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ibRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Turns the image 90 degrees counterclockwise; the button below turns it 90
                // degrees clockwise.
                cropImageView.rotateImage(CropImageView.Rotation.ROTATE_M90D);
            }
        });
        ibRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                cropImageView.rotateImage(CropImageView.Rotation.ROTATE_90D);
            }
        });
        ibDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Crops from imageUri and passes the bitmap to cropCallback, which saves it and
                // finishes.
                cropImageView.crop(imageUri).execute(cropCallback);
            }
        });
    }
}
