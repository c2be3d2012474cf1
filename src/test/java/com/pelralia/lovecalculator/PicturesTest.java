/*
 * Robolectric walk through picking pictures for the two people. Play's picture card starts
 * ImagePickerActivity, which returns a bundled sample or sends a gallery pick to CropActivity; the
 * saved JPEG path travels back to Play and on to ResultActivity. Started activities are not run,
 * so each step builds the next activity from the recorded intent and hands results back with
 * receiveResult. A generated two-colour PNG is served under a media content Uri; the crop's size
 * and colours show whether it was turned, framed and saved. Synthetic drags exercise
 * CropImageView's touch handling.
 */
package com.pelralia.lovecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** Pictures for the two people: samples, and gallery pictures through the crop screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    /**
     * JUnit makes a new instance for each test, so every test starts from a fresh Play screen.
     */
    private final PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().visible().get();

    /** Taps the picture card of person 1 or 2 in Play and opens the picker that it asks for. */
    private IntentForResult openPicker(int person) {
        play.findViewById(person == 1 ? R.id.first_image_edit_card_view : R.id.second_image_edit_card_view).performClick();
        IntentForResult picker = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker;
    }

    private Intent resultOfGenuine() {
        ((EditText) play.findViewById(R.id.et_first_person_name)).setText("Ann");
        ((EditText) play.findViewById(R.id.et_second_person_name)).setText("Bob");
        // With no active network, Play starts the result screen at once, without the ad dialog, as
        // PlayActivityTest also shows.
        shadowOf(play.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        play.findViewById(R.id.card_View_get_genuine_results).performClick();
        return shadowOf(play).getNextStartedActivity();
    }

    @Test
    public void aTappedSampleBecomesThePictureInPlayAndResult() {
        IntentForResult picker = openPicker(2);
        ImagePickerActivity pickerActivity = Robolectric.buildActivity(ImagePickerActivity.class, picker.intent).setup().visible().get();
        RecyclerView boys = pickerActivity.findViewById(R.id.boys_recycler_view);
        // Eight samples in each list.
        assertEquals(8, boys.getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) pickerActivity.findViewById(R.id.girls_recycler_view)).getAdapter().getItemCount());
        // Position 3 is the fourth boy sample, the one expected below.
        boys.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_view).performClick();
        assertTrue(pickerActivity.isFinishing());

        // Hands the picker's result code and data back to Play, as the system would.
        shadowOf(play).receiveResult(picker.intent, shadowOf(pickerActivity).getResultCode(), shadowOf(pickerActivity).getResultIntent());
        ImageView second = play.findViewById(R.id.second_image_view);
        // Play shows a sample as a resource drawable, recognised here by its resource id.
        assertEquals(R.drawable.boy_sample_image4, shadowOf(second.getDrawable()).getCreatedFromResId());

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultOfGenuine()).setup().get();
        ImageView shown = result.findViewById(R.id.second_image_view);
        // The result screen gets the same sample through the intent Play built.
        assertEquals(R.drawable.boy_sample_image4, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    /** A 120 x 80 picture, red above and blue below, served as a gallery content Uri. */
    private Uri galleryPicture() {
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 120, 40, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 40, 120, 80, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG keeps the colours exact; only the later JPEG save shifts them, which assertNear
        // allows for.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier gives a new stream on every open, which CropImageView needs because it
        // reads the Uri once to load and again to crop.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Picks the gallery picture for person 1 and opens the crop screen that the picker starts. */
    private CropActivity cropScreen(ImagePickerActivity pickerActivity, Uri uri) {
        pickerActivity.findViewById(R.id.gallery_card_view).performClick();
        IntentForResult pick = shadowOf(pickerActivity).getNextStartedActivityForResult();
        // The gallery card asks for any image in external media storage.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Returns the Uri as the gallery would; the picker answers by starting the crop screen.
        shadowOf(pickerActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        IntentForResult crop = shadowOf(pickerActivity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CropActivity.class, crop.intent).setup().visible().get();
    }

    private static int pixel(Bitmap bitmap, float x, float y) {
        // Samples by fraction of width and height, so it works for any size: 0.25 of 80 is pixel
        // 20.
        return bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
    }

    private static void assertNear(int expected, int actual) {
        // Red and blue must each be within 40 of the expected value, allowing for JPEG loss. Green
        // is not compared, and the failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void aGalleryPictureIsTurnedCroppedSavedAndShownInPlayAndResult() {
        IntentForResult picker = openPicker(1);
        ImagePickerActivity pickerActivity = Robolectric.buildActivity(ImagePickerActivity.class, picker.intent).setup().visible().get();
        CropActivity crop = cropScreen(pickerActivity, galleryPicture());
        // A quarter turn right makes the 120 x 80 picture 80 x 120, with the red half now on the
        // right.
        crop.findViewById(R.id.buttonRotateRight).performClick();
        crop.findViewById(R.id.buttonDone).performClick();
        assertTrue(crop.isFinishing());

        File saved = new File(Environment.getExternalStorageDirectory(), "LoveCalculator/.crop/.crop1.jpeg");
        // The crop for person 1 is saved as .crop1.jpeg and reported under crop1_final_path.
        assertEquals(saved.getAbsolutePath(), shadowOf(crop).getResultIntent().getStringExtra("crop1_final_path"));
        Bitmap cropped = play.loadBitmap(saved.getAbsolutePath());
        // The largest centred square of the turned 80 x 120 picture: blue on the left, red on the right.
        assertEquals(80, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        assertNear(Color.BLUE, pixel(cropped, 0.25f, 0.5f));
        assertNear(Color.RED, pixel(cropped, 0.75f, 0.5f));

        // The crop screen's result goes to the picker, which passes it on and finishes.
        shadowOf(pickerActivity).receiveResult(new Intent(pickerActivity, CropActivity.class), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(pickerActivity.isFinishing());
        shadowOf(play).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pickerActivity).getResultIntent());
        Bitmap inPlay = ((BitmapDrawable) ((ImageView) play.findViewById(R.id.first_image_view)).getDrawable()).getBitmap();
        // Play shows the turned crop, red on the right.
        assertNear(Color.RED, pixel(inPlay, 0.75f, 0.5f));

        Intent resultIntent = resultOfGenuine();
        // Play passes the saved path on to the result screen.
        assertEquals(saved.getAbsolutePath(), resultIntent.getStringExtra("crop1_final_path"));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        Bitmap inResult = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.first_image_view)).getDrawable()).getBitmap();
        assertNear(Color.BLUE, pixel(inResult, 0.25f, 0.5f));
    }

    @Test
    public void anUnturnedCropKeepsTheColoursAboveAndBelowAndCloseLeaves() {
        ImagePickerActivity pickerActivity = Robolectric.buildActivity(ImagePickerActivity.class, openPicker(2).intent).setup().get();
        CropActivity crop = cropScreen(pickerActivity, galleryPicture());
        // Without a turn the centred square spans x 20 to 100 and keeps red above blue.
        crop.findViewById(R.id.buttonDone).performClick();
        // Person 2's crop comes back under crop2_final_path.
        Bitmap cropped = play.loadBitmap(shadowOf(crop).getResultIntent().getStringExtra("crop2_final_path"));
        assertTrue(cropped.getWidth() == 80 && cropped.getHeight() == 80);
        assertNear(Color.RED, pixel(cropped, 0.5f, 0.25f));
        assertNear(Color.BLUE, pixel(cropped, 0.5f, 0.75f));

        // A second gallery pick from the same picker opens a new crop screen.
        CropActivity closed = cropScreen(pickerActivity, galleryPicture());
        closed.findViewById(R.id.buttonClose).performClick();
        assertTrue(closed.isFinishing());
        // Closing finishes without setting any result.
        assertNull(shadowOf(closed).getResultIntent());
    }

    /** Drags on the crop view between two points given in the picture's pixels. */
    private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        float[] points = {fromX, fromY, toX, toY};
        // getImageMatrix gives view positions without padding, while CropImageView adds padding
        // when it maps touches. The two agree only while the view has no padding.
        view.getImageMatrix().mapPoints(points);
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        // A single move makes the whole drag one step.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[2], points[3], 0));
    }

    @Test
    public void theFrameMovesWithinThePictureAndACornerResizesItAsASquare() {
        ImagePickerActivity pickerActivity = Robolectric.buildActivity(ImagePickerActivity.class, openPicker(1).intent).setup().get();
        CropActivity crop = cropScreen(pickerActivity, galleryPicture());
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The centred 80 x 80 frame is dragged far to the left and stops at the picture's edge.
        drag(view, 60, 40, -100, 40);
        // Its lower right corner, now at (80, 80), is pulled in to (30, 60): a 60 x 60 square.
        drag(view, 80, 80, 30, 60);
        crop.findViewById(R.id.buttonDone).performClick();
        Bitmap cropped = play.loadBitmap(shadowOf(crop).getResultIntent().getStringExtra("crop1_final_path"));
        assertEquals(60, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
        // The 60 x 60 crop covers rows 0 to 60, red down to row 40. At 0.6 of 60, row 36 is red;
        // at 0.7, row 42 is blue.
        assertNear(Color.RED, pixel(cropped, 0.5f, 0.6f));
        assertNear(Color.BLUE, pixel(cropped, 0.5f, 0.7f));
    }

    @Test
    public void anUnreadablePictureIsNotCropped() {
        ImagePickerActivity pickerActivity = Robolectric.buildActivity(ImagePickerActivity.class, openPicker(1).intent).setup().get();
        Uri missing = Uri.parse("content://media/external/images/media/404");
        // Three bytes that BitmapFactory cannot decode, so the crop view's load fails.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(missing, () -> new ByteArrayInputStream(new byte[] {1, 2, 3}));
        CropActivity crop = cropScreen(pickerActivity, missing);
        crop.findViewById(R.id.buttonDone).performClick();
        // With no picture loaded, Done neither finishes the screen nor sets a result.
        assertTrue(!crop.isFinishing());
        assertNull(shadowOf(crop).getResultIntent());
    }
}
