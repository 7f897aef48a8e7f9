package com.cynovia.iconsoleplusforphone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's application class hands its context to the helpers every screen uses. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void preferencesGoThroughTheApplicationContext() {
        PreferenceHelper.getInstance().setName("Rider");
        PreferenceHelper.getInstance().setIsMetric(false);

        assertEquals("Rider", PreferenceHelper.getInstance().getName());
        assertEquals(false, PreferenceHelper.getInstance().isMetric());
    }
}
