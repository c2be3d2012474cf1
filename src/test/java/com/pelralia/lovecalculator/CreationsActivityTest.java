/*
 * Robolectric checks of the saved-creations screen. Each test writes empty files into the
 * LoveCalculator folder on external storage, builds CreationsActivity over them and drives its
 * grid by tapping, long-pressing, scrolling and pressing back. Started activities are not run:
 * their intents are read from the shadow, and answers are fed back with receiveResult. The outcome
 * shows in the grid's item count, the empty-state picture, the delete bar and the files left on
 * disk.
 */
package com.pelralia.lovecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CreationsActivityTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "LoveCalculator");

    /** Saves empty cards under these names, and a crop, which is no creation. */
    private CreationsActivity creationsOf(String... names) throws Exception {
        // mkdirs also creates the LoveCalculator folder itself, which the creation files written
        // below need.
        new File(folder, ".crop").mkdirs();
        // A file in the hidden .crop folder; the item counts in each test show the grid leaves it
        // out.
        new FileOutputStream(new File(folder, ".crop/.crop1.jpeg")).close();
        for (String name : names)
            new FileOutputStream(new File(folder, name)).close();
        // visible attaches the window, so the grid lays out and view holders exist to click.
        return Robolectric.buildActivity(CreationsActivity.class).setup().visible().get();
    }

    private static View item(CreationsActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.creations_recycler_view);
        // findViewHolderForAdapterPosition gives null for positions not laid out, so only items on
        // screen can be reached.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.creation_item_card_view);
    }

    private static int count(CreationsActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.creations_recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void theNewestNameComesFirstAndATapOpensShareWhoseDeleteDropsTheItem() throws Exception {
        // Written out of order; the expected list shows the grid sorts them by name, highest
        // first.
        CreationsActivity activity = creationsOf("LoveCalculator100.png", "LoveCalculator300.png", "LoveCalculator200.png");
        assertEquals(3, count(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_no_images).getVisibility());
        String[] expected = {"LoveCalculator300.png", "LoveCalculator200.png", "LoveCalculator100.png"};
        for (int i = 0; i < 3; i++) {
            item(activity, i).performClick();
            // Each call takes the next unread started intent, so every pass sees the intent from
            // its own tap.
            IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(new File(folder, expected[i]).getPath(), share.intent.getStringExtra("saved_image_path"));
            assertEquals("creations_activity", share.intent.getStringExtra("image_from"));
        }

        item(activity, 0).performClick();
        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // Answers as if the share screen had deleted the file, which must drop the first item.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("isDeleted", true));
        assertEquals(2, count(activity));
        // Runs pending main-thread work so the grid is laid out again before position 0 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        item(activity, 0).performClick();
        assertEquals(new File(folder, expected[1]).getPath(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("saved_image_path"));
    }

    @Test
    public void withNoCreationsTheEmptyPictureShows() throws Exception {
        CreationsActivity activity = creationsOf();
        assertEquals(0, count(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_images).getVisibility());
    }

    @Test
    public void aLongPressSelectsAndYesDeletesOnlyTheTickedFiles() throws Exception {
        CreationsActivity activity = creationsOf("a.png", "b.png", "c.png");
        View deleteBar = activity.findViewById(R.id.main_delete_layout);
        // The long press turns on selection mode and shows the delete bar.
        item(activity, 0).performLongClick();
        // A long press that isn't consumed ends as a tap, which ticks the item.
        item(activity, 0).performClick();
        item(activity, 2).performClick();
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        deleteBar.performClick();
        // Confirms in the dialog that the delete bar opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_layout).performClick();

        assertFalse(new File(folder, "c.png").exists());
        assertTrue(new File(folder, "b.png").exists());
        // a and c were ticked, so only b survives, on disk and in the grid.
        assertFalse(new File(folder, "a.png").exists());
        assertEquals(1, count(activity));
        assertEquals(View.INVISIBLE, deleteBar.getVisibility());
    }

    @Test
    public void backLeavesSelectionFirstAndThenTheScreen() throws Exception {
        CreationsActivity activity = creationsOf("a.png");
        item(activity, 0).performLongClick();
        View deleteBar = activity.findViewById(R.id.main_delete_layout);
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        item(activity, 0).performClick();
        // The first back only leaves selection mode; the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, deleteBar.getVisibility());
        assertFalse(activity.isFinishing());
        // Selecting again starts with nothing ticked.
        item(activity, 0).performLongClick();
        // findViewById returns the first checkbox in the window, that of the only item.
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_delete)).isChecked());
        activity.onBackPressed();
        activity.onBackPressed();
        // With nothing selected, the second back finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTickStaysWithItsImageWhenTheGridScrolls() throws Exception {
        String[] names = new String[24];
        for (int i = 0; i < names.length; i++)
            names[i] = (char) ('a' + i) + ".png";
        CreationsActivity activity = creationsOf(names);
        item(activity, 0).performLongClick();
        for (int i = 0; i < 6; i++)
            item(activity, i).performClick();
        RecyclerView grid = activity.findViewById(R.id.creations_recycler_view);
        // Scrolls far enough that the views of ticked items are reused for other positions; a tick
        // carried over by a reused view would show here.
        grid.scrollBy(0, 3 * grid.getHeight());
        for (int i = 0; i < grid.getChildCount(); i++)
            assertFalse(((CheckBox) grid.getChildAt(i).findViewById(R.id.cb_delete)).isChecked());
    }
}
