/*
 * Lets the user enter two names, choose a picture for each side and a theme colour, then opens
 * ResultActivity with a love percentage and the chosen pictures. The genuine percentage comes from
 * showResult. It counts the letters in a combined phrase and hands the counts to buildPairSums and
 * buildCountSums, which fold the shared lists letterCounts and pairSums into each other until two
 * digits remain. The create-your-own path sends a number the user typed instead. Either path may
 * first show a rewarded ad when a network is up and an ad is loaded, and the ad's close callback
 * then calls showResult.
 */
package com.pelralia.lovecalculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class PlayActivity extends AppCompatActivity {

    ImageView firstImageView, secondImageView;
    EditText firstNameEdit, secondNameEdit, numberEdit;
    RecyclerView themesRecyclerView;
    /**
     * The Key fields feed the letter count and the PersonName fields go to ResultActivity; both
     * get the same lower-cased text with whitespace removed from the two name fields.
     */
    private String firstNameKey, secondNameKey, firstPersonName, secondPersonName;
    private char[] digitChars;
    private int roundCount, screenWidth;
    /**
     * combinedChars holds each character of the phrase in order, and uniqueChars holds its
     * distinct characters in first-seen order.
     */
    private ArrayList<Character> combinedChars, uniqueChars, charBufferA, charBufferB;
    private String enteredNumber;
    private ArrayList<Integer> letterCounts;
    private ArrayList<Integer> pairSums;
    /**
     * Running tally for one distinct character in showResult, set back to zero after each
     * character.
     */
    private int currentCount = 0;
    private int []boyImages = {R.drawable.boy_sample_image1, R.drawable.boy_sample_image2, R.drawable.boy_sample_image3,
            R.drawable.boy_sample_image4, R.drawable.boy_sample_image5, R.drawable.boy_sample_image6,
            R.drawable.boy_sample_image7, R.drawable.boy_sample_image8};
    private int []girlImages = {R.drawable.girl_sample_image1, R.drawable.girl_sample_image2, R.drawable.girl_sample_image3,
            R.drawable.girl_sample_image4, R.drawable.girl_sample_image5, R.drawable.girl_sample_image6,
            R.drawable.girl_sample_image7, R.drawable.girl_sample_image8};
    private int [] themeColors = {R.color.theme_color_1, R.color.theme_color_2, R.color.theme_color_3,
            R.color.theme_color_4, R.color.theme_color_5, R.color.theme_color_6, R.color.theme_color_7,
            R.color.theme_color_8, R.color.theme_color_9, R.color.theme_color_10, R.color.theme_color_11,
            R.color.theme_color_12, R.color.theme_color_13};
    /**
     * Indices into boyImages or girlImages for the chosen sample pictures, plus the theme row
     * tapped last; they start at the first entry to match the pictures set in onCreate.
     */
    private int firstImageIndex = 0, secondImageIndex = 0, selectedThemePosition = 0;
    /**
     * When a crop path is not null, showResult sends it instead of the index and source; picking a
     * sample sets it back to null.
     */
    private String firstCropPath = null,  secondCropPath = null, firstImageSource = "boys",
            secondImageSource = "girls", genuinePercentage = null, fakePercentage = null;
    private CardView firstImageEditCard, secondImageEditCard, captureCard, genuineCard, createOwnCard;
    private Dialog createOwnDialog, rewardedDialog;
    /**
     * Either "genuine" or "fake", set by the two result buttons; the ad dialog and showResult read
     * it to decide which percentage to send.
     */
    private String resultMode;
    /**
     * Replaced with a freshly loaded ad each time an ad is closed.
     */
    private RewardedAd rewardedAd;
    private RewardedAdCallback rewardedCallback;

    /**
     * Takes the window token from the content root rather than the focused view, so the keyboard
     * hides whichever field has focus; it does nothing if the root is not found.
     */
    public static void hideKeyboard(Activity activity) {
        View currentFocus = activity.findViewById(android.R.id.content);
        if (currentFocus != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Decodes the file at path into a 32-bit ARGB bitmap; any failure, such as a missing file, is
     * printed and the method returns null.
     */
    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            File file = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // try-with-resources closes the stream even when decoding throws.
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Starts loading a rewarded ad with the unit id from resources and returns it at once, before
     * loading finishes; callers check isLoaded() before showing it, and the load callbacks take no
     * action.
     */
    public RewardedAd loadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this, getString(R.string.rewarded_video_id));
        RewardedAdLoadCallback rewardedCallback = new RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedAdLoaded() {
            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), rewardedCallback);
        return rewardedAd;
    }

    // Adds the counts pairwise from both ends, splits two-digit sums into digits,
    // and alternates with buildCountSums until at most two values remain.
    public void buildPairSums() {
        // Pairs index i with index size-1-i. For counts [1,2,3,4,5], i=0 gives 1+5=6 and i=1 gives
        // 2+4=6; at i=2 the odd size adds the middle 3 and stops, so pairSums becomes [6,6,3].
        // With an even size the loop stops at the halfway point and adds no middle value.
        for (int i = 0; i < letterCounts.size(); i++) {
            if (letterCounts.size() % 2 == 0) {
                if (i < letterCounts.size() / 2) {
                    pairSums.add(letterCounts.get(i) + letterCounts.get(letterCounts.size() - (i + 1)));
                } else {
                    break;
                }
            } else {
                if (i < letterCounts.size() / 2) {
                    pairSums.add(letterCounts.get(i) + letterCounts.get(letterCounts.size() - (i + 1)));
                } else {
                    pairSums.add(letterCounts.get(letterCounts.size() / 2));
                    break;
                }
            }
        }

        int pairSumsSize = pairSums.size();
        int tempPosition = 0;
        int tempDigit;

        // Replaces each value of 10 or more with its digits in place. For [12,3], 1 is inserted at
        // 0 and 2 at 1, giving [1,2,12,3], and remove(2) then drops the 12 to leave [1,2,3]. The
        // size is read again on each pass, so the inserted digits are checked too.
        for (int i = 0; i < pairSumsSize; i++) {
            if (pairSums.get(i) >= 10) {
                digitChars = pairSums.get(i).toString().toCharArray();
                tempPosition = i;

                for (char digit : digitChars) {
                    tempDigit = Integer.parseInt(Character.toString(digit));
                    pairSums.add(tempPosition, tempDigit);
                    tempPosition++;
                }

                // tempPosition is an int, so this calls the index overload of remove and deletes
                // the original value, which the inserts pushed right by its digit count.
                pairSums.remove(tempPosition);
            }

            pairSumsSize = pairSums.size();
        }

        // Clearing the source list means only the list holding the latest round has items, which
        // is how showResult finds the final digits.
        letterCounts.clear();

        // Pairing n values leaves ceil(n/2) of them, and splitting only adds digits. From three or
        // more values the lists therefore shrink until exactly two single digits remain.
        if (pairSums.size() > 2)
            buildCountSums();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isImageFromGallery;

        if (resultCode == Activity.RESULT_OK) {
            isImageFromGallery = data.getBooleanExtra("is_image_from_gallery", false);

            switch (requestCode) {
                case 1:
                    if (isImageFromGallery) {
                        firstCropPath = data.getStringExtra("crop1_final_path");
                        firstImageView.setImageBitmap(loadBitmap(firstCropPath));
                    } else {
                        firstImageSource = data.getStringExtra("image_from");
                        firstImageIndex = data.getExtras().getInt("clicked_position");
                        firstCropPath = null;

                        // Sources other than "boys" or "girls" leave the picture as it was.
                        if (firstImageSource.equals("boys"))
                            firstImageView.setImageResource(boyImages[firstImageIndex]);
                        else if (firstImageSource.equals("girls"))
                            firstImageView.setImageResource(girlImages[firstImageIndex]);
                    }
                    break;

                case 2:
                    if (isImageFromGallery) {
                        secondCropPath = data.getStringExtra("crop2_final_path");
                        secondImageView.setImageBitmap(loadBitmap(secondCropPath));
                    } else {
                        secondImageSource = data.getStringExtra("image_from");
                        secondImageIndex = data.getExtras().getInt("clicked_position");
                        secondCropPath = null;

                        if (secondImageSource.equals("boys"))
                            secondImageView.setImageResource(boyImages[secondImageIndex]);
                        else if (secondImageSource.equals("girls"))
                            secondImageView.setImageResource(girlImages[secondImageIndex]);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        MobileAds.initialize(this, getString(R.string.app_id));
        AdView adView1 = findViewById(R.id.play_adView1);
        AdView adView2 = findViewById(R.id.play_adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);
        adView2.loadAd(adRequest);

        // The first rewarded ad starts loading now so it may be ready when a result button is
        // tapped.
        rewardedAd = loadRewardedAd();

        Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.georgia);
        // Stops the layout from resizing when the keyboard opens and asks for the keyboard to show
        // on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        FrameLayout firstImageCard, secondImageCard;

        firstImageCard = findViewById(R.id.first_image_card_view);
        secondImageCard = findViewById(R.id.second_image_card_view);
        firstImageEditCard = findViewById(R.id.first_image_edit_card_view);
        secondImageEditCard = findViewById(R.id.second_image_edit_card_view);
        captureCard = findViewById(R.id.capture_card_view);
        RelativeLayout buttonsLayout, backArrowLayout;
        buttonsLayout = findViewById(R.id.buttons_layout);
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        combinedChars = new ArrayList<>();
        uniqueChars = new ArrayList<>();
        letterCounts = new ArrayList<>();
        pairSums = new ArrayList<>();

        RelativeLayout mainLayout = findViewById(R.id.main_layout);

        themesRecyclerView = findViewById(R.id.themes_recycler_view);
        themesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themesRecyclerView.setAdapter(new ThemeAdapter());

        firstImageView = findViewById(R.id.first_image_view);
        secondImageView = findViewById(R.id.second_image_view);
        genuineCard = findViewById(R.id.card_View_get_genuine_results);
        createOwnCard = findViewById(R.id.card_View_create_your_own_results);
        firstImageView.setImageResource(R.drawable.boy_sample_image1);
        secondImageView.setImageResource(R.drawable.girl_sample_image1);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // The image cards are squares a 3.5th of the screen width, which is 308 px on a 1080 px
        // screen; both cards share this one params object.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth / 3.5), (int) (screenWidth / 3.5));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        firstImageCard.setLayoutParams(layoutParams);
        secondImageCard.setLayoutParams(layoutParams);

        firstNameEdit = findViewById(R.id.et_first_person_name);
        secondNameEdit = findViewById(R.id.et_second_person_name);
        firstNameEdit.setTypeface(typeface);
        secondNameEdit.setTypeface(typeface);
        layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth / 3.5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        firstNameEdit.setLayoutParams(layoutParams);
        secondNameEdit.setLayoutParams(layoutParams);

        // The buttons row is the screen width divided by 1.35, or 800 px on a 1080 px screen.
        layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth / 1.35), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonsLayout.setLayoutParams(layoutParams);

        // The capture card is a square of width/1.1, or 981 px on a 1080 px screen, with 5 px
        // margins.
        layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth / 1.1), (int) (screenWidth / 1.1));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(5, 5, 5, 5);
        captureCard.setLayoutParams(layoutParams);

        charBufferA = new ArrayList<>();
        charBufferB = new ArrayList<>();

        FrameLayout cancelCard, submitCard;
        createOwnDialog = new Dialog(this);
        View createOwnDialogView = View.inflate(this, R.layout.create_own_results_dialog, null);
        createOwnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createOwnDialog.setContentView(createOwnDialogView);
        // Because the dialog is not cancelable, only the cancel and submit buttons close it.
        createOwnDialog.setCancelable(false);

        submitCard = createOwnDialog.findViewById(R.id.card_view_submit);
        cancelCard = createOwnDialog.findViewById(R.id.card_view_cancel);
        numberEdit = createOwnDialog.findViewById(R.id.et_enter_number);

        resetLists();

        rewardedDialog = new Dialog(this);
        rewardedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rewardedDialog.setCancelable(false);
        rewardedDialog.setContentView(R.layout.rewarded_video_dialog);

        RelativeLayout watchLayout, closeLayout;
        watchLayout = rewardedDialog.findViewById(R.id.watch_layout);
        closeLayout = rewardedDialog.findViewById(R.id.close_layout);

        // Picks the ad-close callback by resultMode. Genuine mode only shows the result. Fake mode
        // first copies enteredNumber into fakePercentage, which still holds the number even though
        // submit has already cleared the field. The result is shown on close whether or not a
        // reward was earned, and each callback loads a new ad afterwards.
        watchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardedDialog.dismiss();

                if (resultMode.equals("genuine")) {
                    rewardedCallback = new RewardedAdCallback() {

                        @Override
                        public void onRewardedAdClosed() {
                            showResult();
                            rewardedAd = loadRewardedAd();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                        }
                    };
                } else {
                    rewardedCallback = new RewardedAdCallback() {

                        @Override
                        public void onRewardedAdClosed() {
                            fakePercentage = enteredNumber;
                            showResult();
                            numberEdit.getText().clear();
                            createOwnDialog.dismiss();
                            rewardedAd = loadRewardedAd();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                        }
                    };
                }

                rewardedAd.show(PlayActivity.this, rewardedCallback);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardedDialog.dismiss();
            }
        });

        // Any editor action hides the keyboard and takes focus off both fields; returning false
        // lets the default action still run.
        firstNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard(PlayActivity.this);
                firstNameEdit.clearFocus();
                secondNameEdit.clearFocus();
                return false;
            }
        });

        secondNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard(PlayActivity.this);
                firstNameEdit.clearFocus();
                secondNameEdit.clearFocus();
                return false;
            }
        });

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayActivity.this.finish();
            }
        });

        // Request code 1 and "image1" tell onActivityResult and the picker which side to update;
        // the second card uses 2 and "image2".
        firstImageEditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, ImagePickerActivity.class);
                intent.putExtra("click_from", "image1");
                startActivityForResult(intent, 1);
            }
        });

        secondImageEditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, ImagePickerActivity.class);
                intent.putExtra("click_from", "image2");
                startActivityForResult(intent, 2);
            }
        });

        genuineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower-cases both names and removes all whitespace, so "Ann Lee" becomes
                // "annlee"; both must be non-empty.
                charBufferA.clear();
                charBufferB.clear();
                firstNameKey = firstNameEdit.getText().toString().toLowerCase().trim();
                firstNameKey = firstNameKey.replaceAll("\\s", "");
                firstPersonName = firstNameEdit.getText().toString().toLowerCase().trim();
                firstPersonName = firstPersonName.replaceAll("\\s", "");
                secondNameKey = secondNameEdit.getText().toString().toLowerCase().trim();
                secondNameKey = secondNameKey.replaceAll("\\s", "");
                secondPersonName = secondNameEdit.getText().toString().toLowerCase().trim();
                secondPersonName = secondPersonName.replaceAll("\\s", "");

                if (!firstNameKey.equals("") && !secondNameKey.equals("")) {
                    resultMode = "genuine";

                    // With a network and a loaded ad, the ad dialog opens and the result waits for
                    // the ad to close; otherwise showResult runs at once.
                    if(isNetworkAvailable() && rewardedAd.isLoaded())
                        rewardedDialog.show();
                    else
                        showResult();

                    firstNameEdit.clearFocus();
                    secondNameEdit.clearFocus();
                    hideKeyboard(PlayActivity.this);
                } else {
                    Toast.makeText(PlayActivity.this, "Enter Both fields", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberEdit.getText().clear();
                hideKeyboard(PlayActivity.this);
                createOwnDialog.dismiss();
            }
        });

        // Uses the same name handling as the genuine card, then opens the number dialog;
        // resultMode is set to "fake" even when a name is empty.
        createOwnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(PlayActivity.this);
                resultMode = "fake";
                firstNameKey = firstNameEdit.getText().toString().toLowerCase().trim();
                firstNameKey = firstNameKey.replaceAll("\\s", "");
                firstPersonName = firstNameEdit.getText().toString().toLowerCase().trim();
                firstPersonName = firstPersonName.replaceAll("\\s", "");
                secondNameKey = secondNameEdit.getText().toString().toLowerCase().trim();
                secondNameKey = secondNameKey.replaceAll("\\s", "");
                secondPersonName = secondNameEdit.getText().toString().toLowerCase().trim();
                secondPersonName = secondPersonName.replaceAll("\\s", "");

                if (!firstNameKey.equals("") && !secondNameKey.equals("")) {
                    createOwnDialog.show();
                } else {
                    Toast.makeText(PlayActivity.this, "Enter Both fields", Toast.LENGTH_SHORT).show();
                }
            }
        });

        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredNumber = numberEdit.getText().toString().trim();

                if (enteredNumber.equals("")) {
                    Toast.makeText(PlayActivity.this, "Please Enter a Valid Number", Toast.LENGTH_SHORT).show();
                } else {
                    // Numbers up to 100 pass. When the ad dialog opens, the number dialog is still
                    // dismissed and its field cleared straight away, and enteredNumber keeps the
                    // value for the ad-close callback.
                    if (Integer.parseInt(enteredNumber) <= 100) {
                        if(isNetworkAvailable() && rewardedAd.isLoaded())
                            rewardedDialog.show();
                        else {
                            fakePercentage = enteredNumber;
                            showResult();
                            numberEdit.getText().clear();
                            createOwnDialog.dismiss();
                        }

                        numberEdit.getText().clear();
                        createOwnDialog.dismiss();
                    } else {
                        Toast.makeText(PlayActivity.this, "Please Enter a Number b/w 1 to 100", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the longer name + "loves" + the shorter name (the first name on a tie), counts each
     * distinct character in first-seen order, and folds the counts with buildPairSums. For "ab"
     * and "cd" the phrase "ablovescd" has nine distinct letters, each counted once. The fold gives
     * [2,2,2,2,1], then [3,4,2], then [5,4], so the percentage is "54". The lists are only
     * appended to, so they must be empty on entry.
     */
    public void showResult() {
        String charSequence;

        if (firstNameKey.length() >= secondNameKey.length()) {
            charSequence = firstNameKey + "loves" + secondNameKey;
        } else {
            charSequence = secondNameKey + "loves" + firstNameKey;
        }

        for (int i = 0; i < charSequence.length(); i++) {
            combinedChars.add(charSequence.charAt(i));
        }

        // LinkedHashSet drops repeats but keeps first-seen order, and that order decides the order
        // of the counts and so the fold.
        LinkedHashSet<Character> linkedHashSet = new LinkedHashSet<>(combinedChars);
        uniqueChars.addAll(linkedHashSet);

        // The phrase always contains "loves", so there are at least five distinct characters and
        // the fold below runs at least once.
        for (int i = 0; i < uniqueChars.size(); i++) {
            for (int j = 0; j < combinedChars.size(); j++) {
                if (uniqueChars.get(i).equals(combinedChars.get(j))) {
                    currentCount++;
                }
            }

            letterCounts.add(currentCount);
            currentCount = 0;
        }

        // Counts how many times the number of counts can be halved before it drops under two: 9
        // gives 4, 2, 1, adding 3 to roundCount.
        int totalPairs = letterCounts.size();

        for (int i = 0; i < letterCounts.size(); i++) {
            if (totalPairs < 2)
                break;

            totalPairs /= 2;
            roundCount++;
        }

        buildPairSums();

        Intent resultIntent = new Intent(PlayActivity.this, ResultActivity.class);
        resultIntent.putExtra("first_person_name", firstPersonName);
        resultIntent.putExtra("second_person_name", secondPersonName);
        resultIntent.putExtra("clicked_theme_position", selectedThemePosition);

        // After folding, exactly one list holds two single digits, and they are joined as text;
        // because the pairSums check comes second, it wins if that list holds them.
        if (letterCounts.size() != 0)
            genuinePercentage = String.valueOf(letterCounts.get(0)) + String.valueOf(letterCounts.get(1));

        if (pairSums.size() != 0)
            genuinePercentage = String.valueOf(pairSums.get(0)) + String.valueOf(pairSums.get(1));

        // A cropped gallery picture is sent by its path; otherwise the sample index and source are
        // sent so the result screen can look up the same drawable.
        if (firstCropPath != null)
            resultIntent.putExtra("crop1_final_path", firstCropPath);
        else {
            resultIntent.putExtra("image1_position", firstImageIndex);
            resultIntent.putExtra("image1_from", firstImageSource);
        }

        if (secondCropPath != null)
            resultIntent.putExtra("crop2_final_path", secondCropPath);
        else {
            resultIntent.putExtra("image2_position", secondImageIndex);
            resultIntent.putExtra("image2_from", secondImageSource);
        }

        // Fake mode sends the typed number and shows the number dialog again as the result
        // activity starts.
        if (resultMode.equals("genuine")) {
            resultIntent.putExtra("final_percentage", genuinePercentage);
        } else {
            resultIntent.putExtra("final_percentage", fakePercentage);
            createOwnDialog.show();
        }

        PlayActivity.this.startActivity(resultIntent);
        // The percentage is already in the intent, so the lists can be emptied for the next
        // calculation.
        resetLists();
    }

    /**
     * Returns true when there is an active network that is connected or connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Must run before each showResult, because counting and folding only append to these lists.
     */
    public void resetLists() {
        combinedChars.clear();
        uniqueChars.clear();
        letterCounts.clear();
        pairSums.clear();
    }

    // Counterpart of buildPairSums working from pairSums back into letterCounts.
    public void buildCountSums() {
        // Uses the same pairing from both ends, reading pairSums and appending to letterCounts;
        // for example, [2,2,2,2,1] gives 2+1, 2+2 and the middle 2, so the result is [3,4,2].
        for (int i = 0; i < pairSums.size(); i++) {
            if (pairSums.size() % 2 == 0) {
                if (i < pairSums.size() / 2) {
                    letterCounts.add(pairSums.get(i) + pairSums.get(pairSums.size() - (i + 1)));
                } else {
                    break;
                }
            } else {
                if (i < pairSums.size() / 2) {
                    letterCounts.add(pairSums.get(i) + pairSums.get(pairSums.size() - (i + 1)));
                } else {
                    letterCounts.add(pairSums.get(pairSums.size() / 2));
                    break;
                }
            }
        }

        int countsSize = letterCounts.size();
        int tempPosition = 0;
        int tempDigit;

        // Splits values of 10 or more into their digits in place, as buildPairSums does, but here
        // on letterCounts.
        for (int i = 0; i < countsSize; i++) {
            if (letterCounts.get(i) >= 10) {
                digitChars = letterCounts.get(i).toString().toCharArray();
                tempPosition = i;

                for (char digit : digitChars) {
                    tempDigit = Integer.parseInt(Character.toString(digit));
                    letterCounts.add(tempPosition, tempDigit);
                    tempPosition++;
                }

                letterCounts.remove(tempPosition);
            }

            countsSize = letterCounts.size();
        }

        // Clears pairSums so only letterCounts holds this round, then hands back to buildPairSums
        // while more than two values remain.
        pairSums.clear();

        if (letterCounts.size() > 2)
            buildPairSums();
    }

    /**
     * Shows one coloured swatch for each entry in themeColors; tapping one records its position
     * and repaints the cards and name text in that colour.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = getLayoutInflater().inflate(R.layout.themes_arrange_style, viewGroup, false);
            return new ThemeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return themeColors.length;
        }

        class ThemeViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            RelativeLayout themeItem;
            ImageView selectedIcon;

            ThemeViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_view);
                themeItem = itemView.findViewById(R.id.theme_item);
                selectedIcon = itemView.findViewById(R.id.iv_selected);
            }
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder themeViewHolder, final int position) {
            // Each swatch is a square a 14th of the screen width, which is 77 px on a 1080 px
            // screen.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth / 14, screenWidth / 14);
            layoutParams.setMargins(8, 8, 8, 8);
            layoutParams.gravity = Gravity.CENTER;
            themeViewHolder.themeItem.setLayoutParams(layoutParams);
            themeViewHolder.cardView.setCardBackgroundColor(getResources().getColor(themeColors[position]));

            themeViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the row is bound; notifyDataSetChanged rebinds all
                    // rows so the selection mark moves to the tapped swatch.
                    selectedThemePosition = position;
                    secondImageEditCard.setCardBackgroundColor(getResources().getColor(themeColors[position]));
                    firstImageEditCard.setCardBackgroundColor(getResources().getColor(themeColors[position]));
                    captureCard.setCardBackgroundColor(getResources().getColor(themeColors[position]));
                    genuineCard.setCardBackgroundColor(getResources().getColor(themeColors[position]));
                    createOwnCard.setCardBackgroundColor(getResources().getColor(themeColors[position]));
                    firstNameEdit.setTextColor(getResources().getColor(themeColors[position]));
                    secondNameEdit.setTextColor(getResources().getColor(themeColors[position]));

                    notifyDataSetChanged();
                }
            });

            // Only the swatch at selectedThemePosition shows its mark; INVISIBLE keeps the icon's
            // space so the swatches do not shift.
            if(selectedThemePosition == position) {
                themeViewHolder.selectedIcon.setVisibility(ImageView.VISIBLE);
            } else {
                themeViewHolder.selectedIcon.setVisibility(ImageView.INVISIBLE);
            }
        }
    }
}
