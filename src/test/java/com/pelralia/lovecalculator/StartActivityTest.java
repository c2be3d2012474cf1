/*
 * Checks that the manifest's launcher intent resolves to StartActivity, then launches it with that
 * intent and clicks both cards, expecting PlayActivity and CreationsActivity in turn. Each
 * getNextStartedActivity call consumes one start, so each check must directly follow its click.
 */
package com.pelralia.lovecalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void theLauncherOpensTheStartWhichLeadsToPlayAndCreations() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the merged manifest's MAIN/LAUNCHER entry; without one, the result would
        // be null and the next line would throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        start.findViewById(R.id.play_card_view).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.creations_card_view).performClick();
        assertEquals(CreationsActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
