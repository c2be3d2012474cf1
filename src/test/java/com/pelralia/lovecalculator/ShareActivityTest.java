/*
 * Tests ShareActivity against a placeholder saved image. Each share() call writes an empty file at
 * a fixed path under external storage and launches the activity with that path and an image_from
 * source. The checks cover sharing through a chooser with and without a network, deleting through
 * a yes/no dialog when opened from creations, going home, and going back. Only the path and the
 * file's existence are checked, so an empty file is enough.
 */
package com.pelralia.lovecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The fixed path is shared by all tests; share() recreates the file each time, so a deletion
     * in one test doesn't carry into the next.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "LoveCalculator/LoveCalculator1.png");

    private ShareActivity share(String from) throws Exception {
        saved.getParentFile().mkdirs();
        // mkdirs is harmless if the folder exists, and opening the stream creates or truncates the
        // file to zero bytes.
        new FileOutputStream(saved).close();
        return Robolectric.buildActivity(ShareActivity.class, new Intent()
                .putExtra("saved_image_path", saved.getPath()).putExtra("image_from", from)).setup().get();
    }

    private void assertChooserSharesTheFile(ShareActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(saved.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void shareShowsTheInterstitialThenTheChooser() throws Exception {
        ShareActivity activity = share("result_activity");
        activity.findViewById(R.id.share_layout).performClick();
        // The chooser opens 300 ms after the ad has closed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Advancing the clock 300 ms runs the delayed chooser start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertChooserSharesTheFile(activity);

        // With no active network, the second click is expected to open the chooser at once, with
        // no idling.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.share_layout).performClick();
        assertChooserSharesTheFile(activity);
    }

    @Test
    public void deleteFromCreationsAsksThenDeletesTheFileAndReturnsOk() throws Exception {
        ShareActivity activity = share("creations_activity");
        View delete = activity.findViewById(R.id.delete_layout);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no_layout).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(saved.exists());

        delete.performClick();
        // Clicking yes on the dialog captured from the first click relies on the activity showing
        // that same dialog again.
        dialog.findViewById(R.id.yes_layout).performClick();
        assertFalse(saved.exists());
        // A confirmed delete is expected to return RESULT_OK with isDeleted true and finish the
        // activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDeleted", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeOpensTheStartAndBackLeaves() throws Exception {
        ShareActivity activity = share("result_activity");
        activity.findViewById(R.id.home_layout).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second activity from the result screen; back should only finish it and leave the file
        // on disk.
        ShareActivity other = share("result_activity");
        other.findViewById(R.id.share_back_arrow_layout).performClick();
        assertTrue(other.isFinishing());
        assertTrue(saved.exists());
    }
}
