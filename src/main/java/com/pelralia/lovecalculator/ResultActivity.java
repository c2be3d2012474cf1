/*
 * Shows the outcome of a pairing (two names, a percentage, two pictures and a theme colour, all
 * read from the launching Intent's extras) and lets the user save the square result card as a PNG.
 * onCreate sizes the views from the screen width, fills them and wires the back and download
 * buttons. Download goes through requestStoragePermission, which either starts SaveBitmapTask at
 * once or asks for storage access and resumes in onRequestPermissionsResult. SaveBitmapTask
 * snapshots cardView on the UI thread and writes it with saveBitmap on a background thread. It
 * then opens ShareActivity with the saved path, sharing savedImagePath and progressDialog with the
 * activity.
 */
package com.pelralia.lovecalculator;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ResultActivity extends AppCompatActivity
{

    /**
     * Result card. It is sized in onCreate and captured as the image that gets saved, so whatever
     * is drawn inside it is exactly what the PNG contains.
     */
    private CardView cardView;
    LinearLayout colorLayout;
    /**
     * Only configured in onCreate; SaveBitmapTask shows it before the save and dismisses it
     * afterwards.
     */
    ProgressDialog progressDialog;

    /**
     * Built-in pictures, chosen by the "image1_position" or "image2_position" extra when no
     * cropped photo path is passed, so valid indexes are 0 to 7.
     */
    private int[] boyImageIds = {R.drawable.boy_sample_image1, R.drawable.boy_sample_image2, R.drawable.boy_sample_image3, R.drawable.boy_sample_image4,
                                 R.drawable.boy_sample_image5, R.drawable.boy_sample_image6, R.drawable.boy_sample_image7, R.drawable.boy_sample_image8};

    private int[] girlImageIds = {R.drawable.girl_sample_image1, R.drawable.girl_sample_image2, R.drawable.girl_sample_image3, R.drawable.girl_sample_image4,
                                  R.drawable.girl_sample_image5, R.drawable.girl_sample_image6, R.drawable.girl_sample_image7, R.drawable.girl_sample_image8};

    /**
     * Indexed by the "clicked_theme_position" extra, so that extra must be between 0 and 12.
     */
    private int[] themeColorIds = {R.color.theme_color_1, R.color.theme_color_2, R.color.theme_color_3, R.color.theme_color_4, R.color.theme_color_5,
                                   R.color.theme_color_6, R.color.theme_color_7, R.color.theme_color_8, R.color.theme_color_9, R.color.theme_color_10,
                                   R.color.theme_color_11, R.color.theme_color_12, R.color.theme_color_13};

    /**
     * Written by SaveBitmapTask on its background thread and read in onPostExecute, which runs
     * only after doInBackground has returned.
     */
    private String savedImagePath = null;

    /**
     * Asks the media scanner to index the new file so it appears in gallery apps; the completion
     * callback does nothing.
     */
    private void scanMedia(String path)
    {
        MediaScannerConnection.scanFile(this, new String[] {path}, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri)
                    {
                    }
                });
    }

    /**
     * Offered after a refusal when no rationale is due. The positive button opens this app's own
     * system settings page, addressed with a "package:" URI built from the package name, because
     * the app cannot grant the permission itself. setCancelable(false) means a tap outside does
     * not close it, so one of the two buttons must be chosen.
     */
    private void showPermissionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("We need Storage for performing necessary task. Please permit the permission through Settings screen.\n\nSelect Permissions -> Enable permission");
        builder.setCancelable(false);
        builder.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Decodes the file at path into a full-colour ARGB_8888 bitmap, and try-with-resources closes
     * the stream. Any failure, such as a missing file, is printed and gives null, which
     * setImageBitmap then receives.
     */
    public Bitmap loadBitmap(String path)
    {
        Bitmap bitmap = null;
        try
        {
            File file = new File(path);
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(file))
            {
                bitmap = BitmapFactory.decodeStream(in, null, bitmapFactoryOptions);
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG into a folder named after the app in external storage and returns
     * the file's absolute path. The file name appends the current milliseconds, so 12345 gives
     * "<app name>12345.png" and repeated saves get distinct names. The finished file is then
     * passed to scanMedia.
     */
    public String saveBitmap(Bitmap finalBitmap)
    {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name));

        if(!dir.exists())
        {
            dir.mkdirs();
        }

        dir = new File(dir.getAbsolutePath());
        dir.mkdirs();
        long millis = System.currentTimeMillis();
        String name = getResources().getString(R.string.app_name) + millis + ".png";
        File file = new File(dir, name);

        if (file.exists())
            file.delete();
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        scanMedia(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Entry point for the download button. If the permission is already held, the save starts
     * right away. Otherwise the system prompt is shown and the flow continues in
     * onRequestPermissionsResult under the same requestCode.
     */
    public void requestStoragePermission(final String permission, final int requestCode)
    {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck == PackageManager.PERMISSION_DENIED)
        {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }

            else
        {
            new SaveBitmapTask().execute();

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Ads are initialised before either banner loads, and both banners share one request
        // object.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        AdView resultAdView1 = findViewById(R.id.result_adView1);
        AdView resultAdView2 = findViewById(R.id.result_adView2);

        AdRequest adRequest = new AdRequest.Builder().build();
        resultAdView1.loadAd(adRequest);
        resultAdView2.loadAd(adRequest);

        Typeface customFont = ResourcesCompat.getFont(getApplicationContext(), R.font.georgia);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading...");

        cardView = findViewById(R.id.card_view_download);

        RoundRectCornerImageView firstImageView = findViewById(R.id.first_image_view);
        RoundRectCornerImageView secondImageView = findViewById(R.id.second_image_view);
        RelativeLayout backArrowLayout = findViewById(R.id.result_back_arrow_layout);
        RelativeLayout downloadLayout = findViewById(R.id.download_layout);
        ImageView ivBottomDecoration1 = findViewById(R.id.iv_bottom_decoration_1);
        ImageView ivBottomDecoration2 = findViewById(R.id.iv_bottom_decoration_2);
        ImageView ivBottomDecoration3 = findViewById(R.id.iv_bottom_decoration_3);
        ImageView ivBottomDecoration4 = findViewById(R.id.iv_bottom_decoration_4);
        ImageView ivBottomDecoration6 = findViewById(R.id.iv_bottom_decoration_6);
        ImageView ivBottomDecoration7 = findViewById(R.id.iv_bottom_decoration_7);
        ImageView ivBottomDecoration8 = findViewById(R.id.iv_bottom_decoration_8);
        ImageView ivBottomDecoration9 = findViewById(R.id.iv_bottom_decoration_9);
        TextView firstPersonName = findViewById(R.id.tv_first_person_name);
        TextView secondPersonName = findViewById(R.id.tv_second_person_name);
        TextView finalResultView = findViewById(R.id.tv_final_result);
        TextView relationship = findViewById(R.id.tv_relationship);
        TextView appTitle = findViewById(R.id.tv_app_title);

        relationship.setTypeface(customFont);
        firstPersonName.setTypeface(customFont);
        secondPersonName.setTypeface(customFont);
        finalResultView.setTypeface(customFont);
        appTitle.setTypeface(customFont);

        colorLayout = findViewById(R.id.result_color_layout);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        // Each photo is a centred square just under a third of the screen width. On a 1080 px
        // screen, 1080 / 3.3 = 327.27, which is truncated to 327 px; 5 px margins are added on
        // every side.
        double imageViewSize = screenWidth / 3.3;
        int imagesSize = (int) imageViewSize;
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imagesSize, imagesSize);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageParams.setMargins(5, 5, 5, 5);

        // Both photo views share one LayoutParams object, so they always get the same size and
        // centring rule.
        firstImageView.setLayoutParams(imageParams);
        secondImageView.setLayoutParams(imageParams);

        // The card is a centred square of about 91% of the width: 1080 / 1.1 = 981.8, cast to 981
        // px. That square is also the pixel size of the saved image.
        double cardViewSize = screenWidth / 1.1;
        int cardSize = (int) cardViewSize;
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(cardSize, cardSize);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cardView.setLayoutParams(cardParams);

        // Every value below comes from the launching Intent, so the extras bundle, both names and
        // the percentage are expected to be present.
        Bundle extras = getIntent().getExtras();

        String crop1FinalPath = extras.getString("crop1_final_path");
        String crop2FinalPath = extras.getString("crop2_final_path");
        String firstName = extras.getString("first_person_name");
        String secondName = extras.getString("second_person_name");
        // Only the first letter is upper-cased, so "anna" becomes "Anna" and the rest stays as
        // typed. A name needs at least one character, or substring throws.
        firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
        secondName = secondName.substring(0, 1).toUpperCase() + secondName.substring(1);
        String finalPercentage = extras.getString("final_percentage");
        int clickedThemePosition = extras.getInt("clicked_theme_position");
        firstPersonName.setText(firstName);
        secondPersonName.setText(secondName);
        // The percentage arrives as a string and is shown with " %" appended, so "87" displays as
        // "87 %".
        finalResultView.setText(finalPercentage + " %");
        // The eight decorations reuse four flag colours twice: decorations 1–4 and 6–9 both get
        // colours 1 to 4 in the same order.
        ivBottomDecoration1.setColorFilter(getResources().getColor(R.color.flag_color_1), PorterDuff.Mode.SRC_IN);
        ivBottomDecoration2.setColorFilter(getResources().getColor(R.color.flag_color_2), PorterDuff.Mode.SRC_IN);
        ivBottomDecoration3.setColorFilter(getResources().getColor(R.color.flag_color_3), PorterDuff.Mode.SRC_IN);
        ivBottomDecoration4.setColorFilter(getResources().getColor(R.color.flag_color_4), PorterDuff.Mode.SRC_IN);
        ivBottomDecoration6.setColorFilter(getResources().getColor(R.color.flag_color_1), PorterDuff.Mode.SRC_IN);
        ivBottomDecoration7.setColorFilter(getResources().getColor(R.color.flag_color_2), PorterDuff.Mode.SRC_IN);
        ivBottomDecoration8.setColorFilter(getResources().getColor(R.color.flag_color_3), PorterDuff.Mode.SRC_IN);
        ivBottomDecoration9.setColorFilter(getResources().getColor(R.color.flag_color_4), PorterDuff.Mode.SRC_IN);
        // The chosen theme colour tints the background, the relationship label, both names and the
        // card, so the saved image carries the theme.
        colorLayout.setBackgroundColor(getResources().getColor(themeColorIds[clickedThemePosition]));
        relationship.setTextColor(getResources().getColor(themeColorIds[clickedThemePosition]));
        firstPersonName.setTextColor(getResources().getColor(themeColorIds[clickedThemePosition]));
        secondPersonName.setTextColor(getResources().getColor(themeColorIds[clickedThemePosition]));
        cardView.setCardBackgroundColor(getResources().getColor(themeColorIds[clickedThemePosition]));

        // A null crop path means no cropped photo was passed, so a built-in picture is used
        // instead. If "image1_from" equals "boys", the boy array is used; any other value selects
        // the girl array, indexed by "image1_position".
        if (crop1FinalPath == null)
        {
            int selectedImagePosition1 = extras.getInt("image1_position");
            String imageFrom1 = extras.getString("image1_from");
            int imageResId1;

            if (imageFrom1.equals("boys"))
            {
                imageResId1 = boyImageIds[selectedImagePosition1];
            }

            else
            {
                imageResId1 = girlImageIds[selectedImagePosition1];
            }

            firstImageView.setImageResource(imageResId1);
        }

        else
        {
            // Otherwise the cropped photo is decoded from its file; if decoding fails, the view is
            // given null.
            Bitmap crop1FinalBitmap = loadBitmap(crop1FinalPath);
            firstImageView.setImageBitmap(crop1FinalBitmap);
        }

        // The second person gets the same choice, driven by the image2 extras.
        if (crop2FinalPath == null)
        {
            int selectedImagePosition2 = extras.getInt("image2_position");
            String imageFrom2 = extras.getString("image2_from");
            int imageResId2;

            if (imageFrom2.equals("boys"))
            {
                imageResId2 = boyImageIds[selectedImagePosition2];
            }

            else
            {
                imageResId2 = girlImageIds[selectedImagePosition2];
            }

            secondImageView.setImageResource(imageResId2);
        }

        else
        {
            Bitmap crop2FinalBitmap = loadBitmap(crop2FinalPath);
            secondImageView.setImageBitmap(crop2FinalBitmap);
        }

        backArrowLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 101 must match the case handled in onRequestPermissionsResult, or a grant would
                // never start the save.
                requestStoragePermission(permission.WRITE_EXTERNAL_STORAGE, 101);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 101:
                // An empty grantResults array, as happens when the request is interrupted, is
                // treated as a refusal.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    new SaveBitmapTask().execute();
                }

                else
                {
                    // When the system reports that a rationale should be shown, only a toast
                    // appears; otherwise the dialog leading to the settings screen is offered.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.READ_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(this, "Please allow us to access your device so that we can better serve you", Toast.LENGTH_SHORT).show();
                    }

                    else
                    {
                        showPermissionDialog();
                    }
                }
                break;
        }
    }

    /**
     * Saves the card image without blocking the UI. AsyncTask runs the steps in order:
     * onPreExecute captures the card, doInBackground writes it, and onPostExecute moves on to
     * ShareActivity. Each save needs a new instance, because an AsyncTask can execute only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveBitmapTask extends AsyncTask<String, String, String>
    {
        /**
         * Snapshot taken in onPreExecute on the UI thread and then read in doInBackground.
         */
        Bitmap bitmap;

        @Override
        protected String doInBackground(String... params)
        {
            // The path is stored in the outer field instead of being returned, so the task's
            // String result stays null.
            savedImagePath = saveBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            progressDialog.dismiss();

            // The "result_activity" tag makes ShareActivity hide its delete button for this
            // freshly saved image.
            Intent shareIntent = new Intent(ResultActivity.this, ShareActivity.class);
            shareIntent.putExtra("saved_image_path", savedImagePath);
            shareIntent.putExtra("image_from", "result_activity");
            startActivity(shareIntent);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.show();
            // Views must be drawn on the UI thread, so the snapshot is taken here before the
            // background step; the drawing-cache bitmap is the card exactly as currently shown.
            cardView.setDrawingCacheEnabled(true);
            cardView.buildDrawingCache();
            bitmap = cardView.getDrawingCache();

        }
    }
}
