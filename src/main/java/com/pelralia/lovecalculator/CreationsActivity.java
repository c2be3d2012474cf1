/*
 * Shows the PNG files found in the app-named folder on external storage as a two-column grid, in
 * descending name order, and lets the user open one in ShareActivity or tick several and delete
 * them. loadImages fills imagePaths once in onCreate, and the adapter, the delete dialog, the card
 * click handlers and onActivityResult all read and shrink that one list, so each removal is
 * followed by adapter notifications. A long click turns on selectionMode and shows every checkbox
 * kept in checkBoxes along with the delete bar. Ticks go into selectedPaths, confirming deletes
 * those files and resets the selection, and back leaves selection mode before it closes the
 * screen.
 */
package com.pelralia.lovecalculator;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

//Creations activity to show the saved images
//Creations images should be shown in the RecyclerView

public class CreationsActivity extends AppCompatActivity {
    /**
     * Placeholder image shown whenever imagePaths turns out empty; no code here hides it again.
     */
    private ImageView emptyView;

    private CreationsAdapter adapter;
    /**
     * Absolute paths of the grid's images in display order; adapter positions index straight into
     * this list, so every removal must be followed by notifyItemRemoved at the same index.
     */
    private ArrayList<String> imagePaths;
    /**
     * onActivityResult only acts on a result carrying this code together with RESULT_OK.
     */
    private int shareRequestCode = 1;
    /**
     * Position of the last card opened in ShareActivity, kept so onActivityResult can remove that
     * entry after ShareActivity returns.
     */
    private int clickedPosition;
    /**
     * Delete bar, visible only while a selection is in progress; onBackPressed reads its
     * visibility to decide between ending the selection and closing.
     */
    private RelativeLayout deleteLayout;
    /**
     * Confirmation dialog built once in onCreate and shown again on every tap of the delete bar.
     */
    private Dialog deleteDialog;
    /**
     * Paths ticked in selection mode; the dialog's yes handler deletes exactly these, and
     * onBindViewHolder reads the list to restore ticks on reused holders.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Checkboxes ticked by a card click; the yes handler removes entries by matching their Integer
     * tags against the tags in checkBoxes.
     */
    ArrayList<CheckBox> selectedCheckBoxes = new ArrayList<>();
    /**
     * Every checkbox created by a view holder, one per holder rather than one per image, so
     * showing, hiding or clearing all of them covers the whole grid.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Decides whether a card click ticks the card or opens ShareActivity; set by a long click and
     * cleared when the selection ends.
     */
    private boolean selectionMode = false;

    //method to scan the file
    private void scanMediaFile(String filePath) {
        // Asks the media scanner to rescan the path so the system media index catches up with the
        // deleted file; the completion callback does nothing.
        MediaScannerConnection.scanFile(this,
                new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

    }

    //method to delete the file from the storage
    public void deleteImageFile(String filePath) {
        File file = new File(filePath);
        // A missing path or a failed delete leaves deleted false, skips the rescan and is not
        // reported to the caller.
        boolean deleted = false;
        if (file.exists()) {
            deleted = file.delete();
        }
        if (deleted) {
            scanMediaFile(filePath);
        }
    }

    //method to load all the images from the storage to ArrayList<String>
    public void loadImages() {
        // Reads the folder that ResultActivity saves the cards into, named after the app_name
        // string.
        String imagesDirectory = new File(Environment.getExternalStorageDirectory()
                + File.separator + getString(R.string.app_name)).getAbsolutePath();
        // listFiles returns null for a missing or unreadable folder, and the check below treats
        // that like an empty folder, leaving imagePaths empty.
        File[] list = new File(imagesDirectory).listFiles();
        if (list != null && list.length > 0) {
            for (File file : list) {
                // The suffix test is case-sensitive, so a name ending in .PNG is not listed.
                if (file.getAbsolutePath().endsWith(".png")) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
            // Sorting the full paths ascending and then reversing gives descending name order; for
            // example paths ending 1.png, 2.png and 3.png are shown as 3, 2, 1.
            Collections.sort(imagePaths);
            Collections.reverse(imagePaths);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creations);


        MobileAds.initialize(this, getString(R.string.app_id));
        AdView adView1 = findViewById(R.id.creation_adView1);
        AdView adView2 = findViewById(R.id.creation_adView2);
        // One request object is built and passed to both banners.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);
        adView2.loadAd(adRequest);
        //initialize the imagePath ArrayList
        imagePaths = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        // Runs before the adapter is created at the end of onCreate, so the first layout already
        // has the full list and no notify call is needed.
        loadImages();

        emptyView = findViewById(R.id.iv_no_images);
        deleteLayout = findViewById(R.id.main_delete_layout);
        RelativeLayout backArrowLayout = findViewById(R.id.creations_back_arrow_layout);
        if (imagePaths.size() == 0)
            emptyView.setVisibility(View.VISIBLE);

        deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or a touch outside does not close the dialog; only the yes or no
        // layout dismisses it.
        deleteDialog.setCancelable(false);
        deleteDialog.setContentView(R.layout.delete_dialog);
        ImageView deleteIcon = deleteDialog.findViewById(R.id.delete_icon);
        deleteIcon.setColorFilter(getResources().getColor(R.color.black_color), PorterDuff.Mode.SRC_IN);
        RelativeLayout yesLayout = deleteDialog.findViewById(R.id.yes_layout);
        RelativeLayout noLayout = deleteDialog.findViewById(R.id.no_layout);


        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For each registered checkbox, removes the first selected checkbox whose tag
                // equals its tag, comparing the unboxed Integer values; break limits this to one
                // removal per registered checkbox.
                for (int i = 0; i < checkBoxes.size(); i++) {
                    for (int j = 0; j < selectedCheckBoxes.size(); j++) {
                        if (((Integer) checkBoxes.get(i).getTag()).intValue() == ((Integer) selectedCheckBoxes.get(j).getTag()).intValue()) {

                            selectedCheckBoxes.remove(j);
                            break;
                        }
                    }
                }

                // Example: imagePaths [c, b, a] with b selected matches at j = 1, deletes b's
                // file, leaves [c, a], and notifies removal at 1 and a range change from 1 over 2
                // items.
                for (int i = 0; i < selectedPaths.size(); i++) {
                    for (int j = 0; j < imagePaths.size(); j++) {
                        if (imagePaths.get(j).equals(selectedPaths.get(i))) {
                            deleteImageFile(selectedPaths.get(i));
                            //remove the path from the ArrayList
                            imagePaths.remove(j);
                            //notifyItemRemoved() method is used to notify the adapter where this item was removed
                            adapter.notifyItemRemoved(j);
                            //notifyItemRangeChanged() method is used to notify the adapter  how many items should be changed after it.
                            adapter.notifyItemRangeChanged(j, imagePaths.size());
                            // Setting j to the new size ends the inner loop, so each selected path
                            // removes at most one entry and the scan never continues over the
                            // shifted indices.
                            j = imagePaths.size();
                        }
                    }

                }
                // Every checkbox is unticked and hidden, so selection mode starts again with
                // nothing ticked.
                for (int i = 0; i < checkBoxes.size(); i++) {
                    checkBoxes.get(i).setChecked(false);
                    checkBoxes.get(i).setVisibility(View.INVISIBLE);
                }
                selectedPaths.clear();
                // Hiding the bar and clearing selectionMode makes the next card click open
                // ShareActivity again.
                deleteLayout.setVisibility(View.INVISIBLE);
                selectionMode = false;
                if (imagePaths.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);

                deleteDialog.dismiss();
            }
        });

        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });


        // Closes the screen without setting a result.
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // to set the gridLayout for RecyclerView
        RecyclerView recyclerView = findViewById(R.id.creations_recycler_view);
        // Two columns, matching the half-screen-width square cells built in onCreateViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CreationsAdapter();
        recyclerView.setAdapter(adapter);


        //change the emptyView imageView color
        emptyView.setColorFilter(getResources().getColor(R.color.primaryColorLight), PorterDuff.Mode.SRC_IN);

        //Implement methods when we click deleteLayout
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.show();
            }
        });

    }

    /**
     * Binds imagePaths to square image cells with a tick box each; the item count is read live
     * from the list, so it follows every removal the activity makes.
     */
    public class CreationsAdapter extends RecyclerView.Adapter<CreationsAdapter.CreationViewHolder> {

        /**
         * Shared square layout params, rebuilt in every onCreateViewHolder and applied to each
         * bound cell.
         */
        private RelativeLayout.LayoutParams layoutParams;

        class CreationViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            RelativeLayout itemLayout;
            CheckBox checkBox;
            CardView cardView;

            CreationViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image_view);
                checkBox = itemView.findViewById(R.id.cb_delete);
                cardView = itemView.findViewById(R.id.creation_item_card_view);
                itemLayout = itemView.findViewById(R.id.creation_item_layout);
                // Each new holder registers its checkbox and tags it with the list's size after
                // the add, so the first holder gets 1, the second 2; ticking a card re-tags it
                // with the adapter position.
                checkBoxes.add(checkBox);
                checkBox.setTag(checkBoxes.size());


            }
        }

        @Override
        public int getItemCount() {

            return CreationsActivity.this.imagePaths.size();
        }

        @Override
        public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = CreationsActivity.this.getLayoutInflater().inflate(R.layout.crations_arrange_style, parent, false);
            CreationViewHolder creationViewHolder = new CreationViewHolder(itemView);
            // Half the screen width in pixels, for example 1080 / 2 = 540, used as both width and
            // height so every cell is square.
            int itemWidth = CreationsActivity.this.getResources().getDisplayMetrics().widthPixels / 2;
            this.layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            return creationViewHolder;
        }

        @Override
        public void onBindViewHolder(final CreationViewHolder holder, final int position) {
            holder.itemLayout.setLayoutParams(layoutParams);
            // A reused holder shows the tick of the image it now holds, not of its last one.
            holder.checkBox.setChecked(selectedPaths.contains(CreationsActivity.this.imagePaths.get(position)));
            // Glide options: corners rounded by 5 px, and every version of the image kept in the
            // disk cache.
            RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(5)).diskCacheStrategy(DiskCacheStrategy.ALL);
            // Loads the image from its file path into the card with the options above.
            Glide.with(CreationsActivity.this)
                    .load(new File(CreationsActivity.this.imagePaths.get(position)))
                    .apply(requestOptions).into(holder.image);


            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionMode) {
                        // Ticking re-tags the checkbox with this position, records it in
                        // selectedCheckBoxes and adds the path to selectedPaths, then returns so
                        // the selectionMode reset at the end is skipped.
                        if (!holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(true);
                            holder.checkBox.setTag(position);
                            selectedCheckBoxes.add(holder.checkBox);
                            selectedPaths.add(CreationsActivity.this.imagePaths.get(position));
                            return;

                        } else {
                            // Unticking removes matching paths from selectedPaths;
                            // selectedCheckBoxes keeps its entry.
                            holder.checkBox.setChecked(false);
                            for (int i = 0; i < selectedPaths.size(); i++) {
                                if (selectedPaths.get(i).equals(CreationsActivity.this.imagePaths.get(position))) {
                                    selectedPaths.remove(i);
                                }
                            }


                            // While other items stay ticked the selection goes on; once none is
                            // left every checkbox is cleared and hidden and the delete bar is
                            // hidden, ending the selection.
                            if (selectedPaths.size() != 0) {
                                return;
                            }
                            for (int i = 0; i < checkBoxes.size(); i++) {
                                checkBoxes.get(i).setChecked(false);
                                checkBoxes.get(i).setVisibility(View.INVISIBLE);
                            }
                            deleteLayout.setVisibility(View.INVISIBLE);

                        }


                    } else {

                        // Stored because onActivityResult needs the position after ShareActivity
                        // returns; it is the position captured when this holder was last bound.
                        clickedPosition = position;


                        Intent intent = new Intent(CreationsActivity.this, ShareActivity.class);
                        intent.putExtra("saved_image_path", CreationsActivity.this.imagePaths.get(clickedPosition));
                        // Tells ShareActivity the image came from this screen.
                        intent.putExtra("image_from", "creations_activity");
                        startActivityForResult(intent, shareRequestCode);
                    }
                    // Ticking an item, or unticking one while others stay ticked, returns earlier,
                    // so only a normal click or the untick of the last ticked item reaches this
                    // line and leaves selection mode.
                    selectionMode = false;

                }
            });

            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Entering selection mode shows every registered checkbox and the delete bar;
                    // a long click while already selecting changes nothing.
                    if (!selectionMode) {
                        selectionMode = true;
                        for (int i = 0; i < checkBoxes.size(); i++)
                            checkBoxes.get(i).setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.VISIBLE);
                    }

                    // Returning false leaves the long press unconsumed, so Android may still
                    // deliver a click to this card when the finger lifts.
                    return false;
                }
            });


        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from ShareActivity removes the entry at clickedPosition from the list
        // and the grid; no file is deleted here. Example: clickedPosition 0 in a list of 3 leaves
        // 2 items and notifies a range change from 0 over 2.
        if (requestCode == shareRequestCode && resultCode == RESULT_OK) {
            //when we return from the ShareActivity, delete the imagePath, which is selected by the user, from the imagePaths ArrayList
            imagePaths.remove(clickedPosition);
            //notifyItemRemoved() method is used to notify the adapter where this item was removed
            adapter.notifyItemRemoved(clickedPosition);
            //notifyItemRangeChanged() method is used to notify the adapter  how many items should be changed after it.
            adapter.notifyItemRangeChanged(clickedPosition, imagePaths.size());

            if (imagePaths.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the delete bar is visible, back only ends the selection, unticking and hiding
        // every checkbox and clearing selectedPaths; otherwise the screen closes.
        if (deleteLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < checkBoxes.size(); i++) {
                checkBoxes.get(i).setChecked(false);
                checkBoxes.get(i).setVisibility(View.INVISIBLE);
            }
            selectedPaths.clear();
            deleteLayout.setVisibility(View.INVISIBLE);
            selectionMode = false;
            if (imagePaths.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
