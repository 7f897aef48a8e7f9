/*
 * Runs ADMainActivity under Robolectric with real TabHost and TabSpec shadows so tab switching
 * actually changes the shown content. The tests check that it opens on Training with four tabs,
 * that the Gym Center tab swaps its fragment when its buttons are clicked, and that a "tabIndex"
 * extra picks the tab both at launch and through onNewIntent. shownTab identifies a tab by the
 * resource entry name of its content view, so the assertions compare id names rather than indexes.
 */
package com.cynovia.iconsoleplusforphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start activity hosts the four tabs and opens the one a returning page asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class})
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    private static String shownTab(ADMainActivity activity) {
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        // getCurrentView is the selected tab's content view, and the entry name of its id (for
        // example "tabTraining") tells which tab is showing.
        return activity.getResources().getResourceEntryName(tabs.getCurrentView().getId());
    }

    private static int getId(ADMainActivity activity, String name) {
        // Resolves an id from its name at run time so the loop can go from an expected name to its
        // view; getIdentifier returns 0 when no id has that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void opensOnTrainingWithFourTabs() {
        ADMainActivity activity = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        assertEquals("tabTraining", shownTab(activity));
        assertTrue(activity.findViewById(R.id.home_quick_start_button).isShown());
        assertEquals(4, ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());

        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        String[] expected = {"tabTraining", "tabGymCenter", "tabSetting", "tabInformation"};
        for (int i = 0; i < expected.length; i++) {
            // Index i must match expected[i]: 0 is Training, 1 is Gym Center, 2 is Setting and 3
            // is Information; isShown then checks that tab's content is visible.
            tabs.setCurrentTab(i);
            assertEquals(expected[i], shownTab(activity));
            assertTrue(activity.findViewById(getId(activity, expected[i])).isShown());
        }
        // the Gym Center tab is filled with the store list
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tabGymCenter) instanceof ADGymCenterFragment);
    }

    @Test
    public void gymCenterTabSwitchesBetweenStoreAndPurchased() {
        ADMainActivity activity = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);

        activity.findViewById(R.id.button_purchased).performClick();
        // The click's fragment transaction is committed asynchronously, so it is executed here
        // before findFragmentById reads the container.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tabGymCenter) instanceof ADGymCenterPurchasedFragment);

        activity.findViewById(R.id.button_store).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tabGymCenter) instanceof ADGymCenterFragment);
    }

    @Test
    public void tabIndexOpensInformation() {
        Intent intent = new Intent().putExtra("tabIndex", 3);
        ADMainActivity activity = Robolectric.buildActivity(ADMainActivity.class, intent).setup().get();
        assertEquals("tabInformation", shownTab(activity));

        // Called on the already running activity, so index 2 must switch to Setting without the
        // activity being rebuilt.
        activity.onNewIntent(new Intent().putExtra("tabIndex", 2));
        assertEquals("tabSetting", shownTab(activity));
    }
}
