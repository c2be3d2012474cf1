/*
 * Robolectric checks of Play's two ways to a result: the genuine one, worked out from the two
 * names, and the user's own number. Each test types names into Play, taps a card and follows the
 * dialogs it opens. It then builds ResultActivity from the intent Play started and reads the
 * percentage shown. With a network, the genuine result passes through an ad dialog; without one,
 * it starts at once. Empty names and bad numbers get toasts and start nothing.
 */
package com.pelralia.lovecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private PlayActivity play(String first, String second) {
        // visible attaches the window, so the themes list lays out and its view holders can be
        // clicked.
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().visible().get();
        ((EditText) activity.findViewById(R.id.et_first_person_name)).setText(first);
        ((EditText) activity.findViewById(R.id.et_second_person_name)).setText(second);
        return activity;
    }

    /** The percentage that the result screen shows for the intent that Play started. */
    private String shownPercentage(Intent resultIntent) {
        // Reading the percentage from ResultActivity, built from Play's intent, covers the whole
        // hand-off.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        return ((TextView) result.findViewById(R.id.tv_final_result)).getText().toString();
    }

    private String genuineResult(String first, String second) {
        PlayActivity activity = play(first, second);
        activity.findViewById(R.id.card_View_get_genuine_results).performClick();
        // The latest dialog is the ad dialog, and its watch button leads on to the result.
        Dialog rewarded = ShadowDialog.getLatestDialog();
        rewarded.findViewById(R.id.watch_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        return shownPercentage(started);
    }

    @Test
    public void genuineResultWatchesTheAdThenShowsThePercentageFromTheNames() {
        // Each pair is checked both ways round, so swapping the names must not change the
        // percentage.
        assertEquals("65 %", genuineResult("Ann", "Bob"));
        assertEquals("65 %", genuineResult("Bob", "Ann"));
        assertEquals("88 %", genuineResult("Romeo", "Juliet"));
        assertEquals("88 %", genuineResult("Juliet", "Romeo"));
    }

    @Test
    public void withoutNetworkTheResultComesAtOnceAndCloseDismissesTheAdDialog() {
        PlayActivity activity = play("Ann", "Bob");
        activity.findViewById(R.id.card_View_get_genuine_results).performClick();
        Dialog rewarded = ShadowDialog.getLatestDialog();
        // By default Play finds a network and shows the ad dialog.
        assertTrue(rewarded.isShowing());
        rewarded.findViewById(R.id.close_layout).performClick();
        assertFalse(rewarded.isShowing());
        // Close only dismisses the dialog; no result screen starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without a network the same tap goes straight to the result screen.
        shadowOf(connectivity(activity)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.card_View_get_genuine_results).performClick();
        assertEquals("65 %", shownPercentage(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void anEmptyNameGivesAToastAndNoResult() {
        // A name of only spaces counts as empty.
        PlayActivity activity = play("Ann", "  ");
        activity.findViewById(R.id.card_View_get_genuine_results).performClick();
        assertEquals("Enter Both fields", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.card_View_create_your_own_results).performClick();
        // Both cards show the toast, two in all, and neither opens a dialog nor starts a screen.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ownResultAsksForANumberAndShowsIt() {
        PlayActivity activity = play("Ann", "Bob");
        activity.findViewById(R.id.card_View_create_your_own_results).performClick();
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        assertTrue(numberDialog.isShowing());
        ((EditText) numberDialog.findViewById(R.id.et_enter_number)).setText("42");
        // Submit closes the number dialog and opens the ad dialog, whose watch button starts the
        // result.
        numberDialog.findViewById(R.id.card_view_submit).performClick();
        assertFalse(numberDialog.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_layout).performClick();
        assertFalse(numberDialog.isShowing());
        assertEquals("42 %", shownPercentage(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void ownResultRefusesAnEmptyOrTooLargeNumberAndCancelCloses() {
        PlayActivity activity = play("Ann", "Bob");
        activity.findViewById(R.id.card_View_create_your_own_results).performClick();
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        // Submitting with no text gives the first toast and leaves the dialog open.
        numberDialog.findViewById(R.id.card_view_submit).performClick();
        assertEquals("Please Enter a Valid Number", ShadowToast.getTextOfLatestToast());
        EditText number = numberDialog.findViewById(R.id.et_enter_number);
        // 101 lies outside 1 to 100 and gets the range toast.
        number.setText("101");
        numberDialog.findViewById(R.id.card_view_submit).performClick();
        assertEquals("Please Enter a Number b/w 1 to 100", ShadowToast.getTextOfLatestToast());
        assertTrue(numberDialog.isShowing());
        // Cancel closes the dialog and clears the number.
        numberDialog.findViewById(R.id.card_view_cancel).performClick();
        assertFalse(numberDialog.isShowing());
        assertEquals("", number.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aChosenThemeColoursTheResult() {
        PlayActivity activity = play("Ann", "Bob");
        RecyclerView themes = activity.findViewById(R.id.themes_recycler_view);
        // Thirteen themes; tapping position 2 selects the third.
        assertEquals(13, themes.getAdapter().getItemCount());
        themes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view).performClick();
        // Offline, so the result starts without the ad dialog.
        shadowOf(connectivity(activity)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.card_View_get_genuine_results).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The default -1 makes a missing extra fail rather than match.
        assertEquals(2, started.getIntExtra("clicked_theme_position", -1));
    }

    private ConnectivityManager connectivity(PlayActivity activity) {
        return activity.getSystemService(ConnectivityManager.class);
    }
}
