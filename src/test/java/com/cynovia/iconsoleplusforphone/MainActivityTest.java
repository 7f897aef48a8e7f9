package com.cynovia.iconsoleplusforphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start activity hosts the four tabs and opens the one a returning page asks for. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String shownTab(ADMainActivity activity) {
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        return activity.getResources().getResourceEntryName(tabs.getCurrentView().getId());
    }

    @Test
    public void opensOnTrainingWithFourTabs() {
        ADMainActivity activity = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        assertEquals("tabTraining", shownTab(activity));
        assertTrue(activity.findViewById(R.id.home_quick_start_button).isShown());

        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        String[] expected = {"tabTraining", "tabGymCenter", "tabSetting", "tabInformation"};
        for (int i = 0; i < expected.length; i++) {
            tabs.setCurrentTab(i);
            assertEquals(expected[i], shownTab(activity));
        }
        // the Gym Center tab is filled with the store list
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tabGymCenter) instanceof ADGymCenterFragment);
    }

    @Test
    public void tabIndexOpensInformation() {
        Intent intent = new Intent().putExtra("tabIndex", 3);
        ADMainActivity activity = Robolectric.buildActivity(ADMainActivity.class, intent).setup().get();
        assertEquals("tabInformation", shownTab(activity));

        activity.onNewIntent(new Intent().putExtra("tabIndex", 2));
        assertEquals("tabSetting", shownTab(activity));
    }
}
