/*
 * Shows a saved result image and offers share, delete, home and back actions. onCreate reads
 * "saved_image_path" and "image_from" from the Intent, displays the image, and hides the delete
 * button when the caller passed "result_activity". Sharing is gated by an interstitial ad: when
 * the device is online and an ad is ready, the ad is shown and the share chooser opens only after
 * it closes; otherwise the chooser opens at once. Delete goes through a confirmation dialog, then
 * returns isDeleted as the activity result.
 */
package com.pelralia.lovecalculator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.io.FileInputStream;

public class ShareActivity extends AppCompatActivity
{
    /**
     * Loaded in onCreate, again after each online share tap and again after each close, so an ad
     * may be ready for the next share.
     */
    private PublisherInterstitialAd interstitialAd;
    /**
     * Path of the displayed image, used by both share and delete.
     */
    private String savedImagePath;
    private Dialog deleteDialog;

    /**
     * Rescans the path so the media index notices the change; the completion callback does
     * nothing.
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
     * Rescans only when deletion succeeded, so the media index drops its entry; a missing file is
     * left alone and nothing is scanned.
     */
    public void deleteImage(String path)
    {
        File file = new File(path);
        boolean deleted = false;
        if (file.exists())
        {
            deleted = file.delete();
            if (deleted)
            {
                scanMedia(path);
            }
        }
    }

    /**
     * Decodes as ARGB_8888. Any failure is printed and returns null, which leaves the image view
     * empty.
     */
    public Bitmap loadBitmap(String path)
    {
        Bitmap bitmap = null;
        try
        {
            File file = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens the system chooser for a generic image type, with the stream extra set to a Uri parsed
     * from the plain file path. FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own document
     * task in recents.
     */
    public void shareImage(String filePath)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(new File(filePath).toString()));
        startActivity(Intent.createChooser(shareIntent, "how?"));
    }

    /**
     * Returns true when an active network exists and is connected or still connecting; when there
     * is no active network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        AdView shareAdView1 = findViewById(R.id.share_adView1);
        AdView shareAdView2 = findViewById(R.id.share_adView2);

        AdRequest adRequest = new AdRequest.Builder().build();
        shareAdView1.loadAd(adRequest);
        shareAdView2.loadAd(adRequest);

        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());

        ImageView savedImage = findViewById(R.id.iv_saved_image);

        RelativeLayout backArrowLayout = findViewById(R.id.share_back_arrow_layout);
        RelativeLayout shareLayout = findViewById(R.id.share_layout);
        RelativeLayout deleteLayout = findViewById(R.id.delete_layout);
        RelativeLayout homeLayout = findViewById(R.id.home_layout);

        Bundle extras = getIntent().getExtras();

        String imageFrom = extras.getString("image_from");

        // An image just saved from ResultActivity gets no delete button; any other caller gets it.
        // INVISIBLE still keeps the button's space in the layout.
        if (imageFrom.equals("result_activity"))
        {
            deleteLayout.setVisibility(View.INVISIBLE);
        }

        else
        {
            deleteLayout.setVisibility(View.VISIBLE);
        }

        savedImagePath = extras.getString("saved_image_path");
        Bitmap finalBitmap = loadBitmap(savedImagePath);
        savedImage.setImageBitmap(finalBitmap);

        // Built once per activity and not cancelable, so only Yes or No closes it.
        deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setCancelable(false);
        deleteDialog.setContentView(R.layout.delete_dialog);

        ImageView deleteIcon = deleteDialog.findViewById(R.id.delete_icon);
        deleteIcon.setColorFilter(getResources().getColor(R.color.black_color), PorterDuff.Mode.SRC_IN);
        RelativeLayout yesBtnLayout = deleteDialog.findViewById(R.id.yes_layout);
        RelativeLayout noBtnLayout = deleteDialog.findViewById(R.id.no_layout);

        yesBtnLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Deleting, then finishing with RESULT_OK and isDeleted set to true, tells a
                // caller that started this screen for a result that the file is gone.
                deleteImage(savedImagePath);
                Intent intent = new Intent();
                intent.putExtra("isDeleted", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        noBtnLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteDialog.dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteDialog.show();
            }
        });

        homeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No task-clearing flags are set, so StartActivity is pushed on top and only this
                // screen is closed.
                Intent startIntent = new Intent(ShareActivity.this, StartActivity.class);
                startActivity(startIntent);
                finish();
            }
        });

        backArrowLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When offline, the ad step is skipped entirely. When online, a ready ad is shown
                // and sharing waits for onAdClosed; with no ad ready, the chooser opens straight
                // away. In the online case a fresh ad load starts either way, ready for the next
                // tap.
                if (isNetworkAvailable())
                {
                    if (interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                    }

                    else
                    {
                        shareImage(savedImagePath);
                    }

                    interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                }

                else
                {
                    shareImage(savedImagePath);
                }
            }
        });

        // After the ad closes, the chooser is posted 300 ms later on the current thread's Handler,
        // and another ad is requested.
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        shareImage(savedImagePath);
                    }
                }, 300);

                interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            }
        });
    }
}
