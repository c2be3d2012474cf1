/*
 * Lets the user pick a picture for one of two slots, named by the click_from extra, either from
 * two grids of eight bundled boy and girl sample drawables or from the gallery. A sample tap
 * finishes at once with its position, its grid name and click_from. A gallery pick is first sent
 * to CropActivity with the same click_from; when the crop comes back, its file path is passed on
 * under crop1_final_path or crop2_final_path. The is_image_from_gallery extra tells the caller
 * which kind of result it received.
 */
package com.pelralia.lovecalculator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

//ImagePickerActivity.java returns selected image from the user
//in case of gallery it returns path of the gallery image
//in case of sample images it returns position of the image in RecyclerView
public class ImagePickerActivity extends AppCompatActivity {

    CardView galleryCard;
    /**
     * Passed through unchanged to the sample result and to CropActivity, whose echo picks the
     * result key.
     */
    private String clickFrom;

    /**
     * Shared square layout params, rebuilt in each onCreateViewHolder and applied to every bound
     * cell of both grids.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * The position returned for a boys tap is an index into this array, 0 to 7; girlsImages plays
     * the same role for the girls grid.
     */
    private int[] boysImages = new int[]{R.drawable.boy_sample_image1,
            R.drawable.boy_sample_image2, R.drawable.boy_sample_image3,
            R.drawable.boy_sample_image4, R.drawable.boy_sample_image5,
            R.drawable.boy_sample_image6, R.drawable.boy_sample_image7,
            R.drawable.boy_sample_image8};
    private int[] girlsImages = new int[]{R.drawable.girl_sample_image1,
            R.drawable.girl_sample_image2, R.drawable.girl_sample_image3,
            R.drawable.girl_sample_image4, R.drawable.girl_sample_image5,
            R.drawable.girl_sample_image6, R.drawable.girl_sample_image7,
            R.drawable.girl_sample_image8};
    /**
     * Request code for the gallery pick; onActivityResult compares against it to start the crop
     * step.
     */
    private int galleryRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);


        MobileAds.initialize(this, getString(R.string.app_id));
        AdView adView1 = findViewById(R.id.image_picker_adView1);
        AdView adView2 = findViewById(R.id.image_picker_adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);
        adView2.loadAd(adRequest);

        RecyclerView boysRecyclerView = findViewById(R.id.boys_recycler_view);
        RecyclerView girlsRecyclerView = findViewById(R.id.girls_recycler_view);
        RelativeLayout backArrowLayout = findViewById(R.id.back_arrow_layout);
        galleryCard = findViewById(R.id.gallery_card_view);
        Bundle bundle = this.getIntent().getExtras();
        clickFrom = bundle.getString("click_from");


        SampleImageAdapter boysAdapter = new SampleImageAdapter(this, boysImages, "boys");
        // Four columns, matching the quarter-screen-width cells built in onCreateViewHolder.
        boysRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        boysRecyclerView.setAdapter(boysAdapter);


        SampleImageAdapter girlsAdapter = new SampleImageAdapter(this, girlsImages, "girls");
        girlsRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        girlsRecyclerView.setAdapter(girlsAdapter);

        galleryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to gallery app
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, galleryRequestCode);

            }
        });

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    // adapter for the sample images
    public class SampleImageAdapter extends RecyclerView.Adapter<SampleImageAdapter.SampleViewHolder> {
        /**
         * The two adapters differ only in these fields: the drawable array and the grid name sent
         * back as image_from.
         */
        Context context;
        int[] images;
        String imageFrom;

        SampleImageAdapter(Context context, int[] images, String imageFrom) {
            this.context = context;
            this.images = images;
            this.imageFrom = imageFrom;
        }

        @Override
        public SampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the cell size comes from itemLayoutParams set in
            // onBindViewHolder.
            View view = li.inflate(R.layout.sample_boys_and_girls_images_arrange_layout, null, false);
            // A quarter of the screen width in pixels, for example 1080 / 4 = 270, used as both
            // sides so cells are square.
            int itemWidth = getResources().getDisplayMetrics().widthPixels / 4;
            itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            return new SampleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SampleViewHolder holder, final int position) {
            holder.cardLayout.setLayoutParams(itemLayoutParams);
            holder.imageView.setImageResource(images[position]);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // position is 0 to 7, and image_from ("boys" or "girls") says which array it
                    // indexes.
                    intent.putExtra("clicked_position", position);
                    intent.putExtra("image_from", imageFrom);
                    intent.putExtra("click_from", clickFrom);
                    intent.putExtra("is_image_from_gallery", false);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.length;
        }


        // view holder for a sample image
        class SampleViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private CardView cardView;
            private RelativeLayout cardLayout;


            SampleViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.sample_image_view);
                cardView = itemView.findViewById(R.id.card_view);
                cardLayout = itemView.findViewById(R.id.card_layout);
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        // Declared on each call but always 555, so the crop result arriving on a later call still
        // matches.
        int cropRequestCode = 555;
        // A successful gallery pick forwards its Uri and click_from to CropActivity instead of
        // returning at once.
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            intent = new Intent(this, CropActivity.class);
            intent.putExtra("uri", data.getData());
            intent.putExtra("click_from", clickFrom);
            startActivityForResult(intent, cropRequestCode);
        }
        // On a successful crop, the path is copied under the same key CropActivity used, chosen
        // from the echoed click_from, and this screen finishes with RESULT_OK.
        if (requestCode == cropRequestCode && resultCode == RESULT_OK) {
            String cropFrom = data.getStringExtra("click_from");

            intent = new Intent();
            String key = cropFrom.equals("image1") ? "crop1_final_path" : "crop2_final_path";
            intent.putExtra(key, data.getStringExtra(key));
            intent.putExtra("is_image_from_gallery", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
