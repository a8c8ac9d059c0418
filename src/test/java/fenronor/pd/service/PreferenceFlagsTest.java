package fenronor.pd.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fenronor.mobility.internal.PreferenceFlags;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The opt-out check that StartOnBoot and StartOnUser start the service behind. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFlagsTest {

    @Test
    public void startsByDefaultAndNotAfterTheFlagIsCleared() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        assertFalse(PreferenceFlags.isOptedOut(null));
        assertTrue(PreferenceFlags.isOptedOut(prefs));
        PreferenceFlags.setFlag(prefs, false);
        assertFalse(PreferenceFlags.isOptedOut(prefs));
        PreferenceFlags.setFlag(prefs, true);
        assertTrue(PreferenceFlags.isOptedOut(prefs));
    }
}
