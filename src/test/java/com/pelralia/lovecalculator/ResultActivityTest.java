/*
 * Drives ResultActivity under Robolectric with native graphics, built fresh for each test from an
 * intent carrying two names, a percentage, a theme position and two image picks. One test checks
 * the rendered card. The others follow the storage-permission path: askForStorage clicks download
 * and consumes the system permission screen, then answer feeds back a grant or denial and drains
 * the main looper. A grant is expected to save a PNG and open ShareActivity. A denial is expected
 * to show a toast or a settings dialog, depending on whether a rationale should be shown.
 */
package com.pelralia.lovecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {

    /**
     * The single permission the download click is expected to request; the save test also grants
     * it to the application.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Built in a field initializer, so JUnit makes a new activity for every test method. setup()
     * runs create, start and resume, and visible() attaches the window so views are laid out and
     * have the width the save test compares. Theme position 4 is expected to give theme_color_5.
     */
    private final ResultActivity result = Robolectric.buildActivity(ResultActivity.class, new Intent()
            .putExtra("first_person_name", "ann").putExtra("second_person_name", "bob")
            .putExtra("final_percentage", "65").putExtra("clicked_theme_position", 4)
            .putExtra("image1_position", 0).putExtra("image1_from", "boys")
            .putExtra("image2_position", 7).putExtra("image2_from", "girls")).setup().visible().get();

    /**
     * Getting the next started activity consumes the permission screen, so any later call sees
     * only what the activity starts after answering.
     */
    private PermissionsRequest askForStorage() {
        result.findViewById(R.id.download_layout).performClick();
        PermissionsRequest request = shadowOf(result).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);
        // The system's permission screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(result).getNextStartedActivity().getAction());
        return request;
    }

    private void answer(PermissionsRequest request, int grant) {
        // One result entry matches the one requested permission.
        result.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
        // Idling runs whatever the activity posted in response, such as the save, the toast or the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCardShowsNamesPercentageAndThemeColour() {
        // The lowercase extras "ann" and "bob" are expected to appear capitalised, and "65" to
        // appear as "65 %".
        assertEquals("Ann", ((TextView) result.findViewById(R.id.tv_first_person_name)).getText().toString());
        assertEquals("Bob", ((TextView) result.findViewById(R.id.tv_second_person_name)).getText().toString());
        assertEquals("65 %", ((TextView) result.findViewById(R.id.tv_final_result)).getText().toString());
        int themeColour = result.getResources().getColor(R.color.theme_color_5);
        assertEquals(themeColour, ((ColorDrawable) result.findViewById(R.id.result_color_layout).getBackground()).getColor());
    }

    @Test
    public void downloadSavesTheCardAsAPngAndOpensShareWithoutDelete() throws Exception {
        PermissionsRequest request = askForStorage();
        // Robolectric records granted permissions apart from the result array, so the grant is
        // registered on the application as well as passed as GRANTED.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        answer(request, PackageManager.PERMISSION_GRANTED);

        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("saved_image_path"));
        // Expected path: a LoveCalculator folder under external storage, holding a file such as
        // LoveCalculator1.png (digits between the prefix and ".png").
        assertEquals(new File(Environment.getExternalStorageDirectory(), "LoveCalculator"), saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches("LoveCalculator\\d+\\.png"));
        Bitmap card = result.loadBitmap(saved.getPath());
        // Matching widths show the bitmap is drawn from the card view at its laid-out size; native
        // graphics mode makes the decoded bitmap real.
        assertEquals(result.findViewById(R.id.card_view_download).getWidth(), card.getWidth());

        // Launching ShareActivity with the exact intent ResultActivity sent checks that a card
        // arriving from the result screen keeps delete hidden.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals(android.view.View.INVISIBLE, shareActivity.findViewById(R.id.delete_layout).getVisibility());
    }

    @Test
    public void aDenialShowsAToastWhileTheSystemWouldStillAsk() {
        // The flag is set for READ_EXTERNAL_STORAGE while WRITE is the one requested; with it
        // true, a denial is expected to toast and start nothing.
        shadowOf(result.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answer(askForStorage(), PackageManager.PERMISSION_DENIED);
        assertEquals("Please allow us to access your device so that we can better serve you", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void aFinalDenialLeadsThroughTheDialogToTheAppsSettings() {
        // Without the rationale flag, the denial is treated as final and an AlertDialog is
        // expected.
        answer(askForStorage(), PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper must idle before the settings intent appears.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(result).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" followed by the app id.
        assertEquals("package:com.pelralia.lovecalculator", settings.getDataString());
    }
}
