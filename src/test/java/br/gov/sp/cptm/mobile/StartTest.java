package br.gov.sp.cptm.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;


import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Locale device = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(device);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
    }

    private static Intent startSplash(String storedLanguage) {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        assertEquals(storedLanguage, prefs().getString("selectedLanguage", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse("the splash waits 2 s", splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstRunStoresDeviceLanguageAndOpensTerms() {
        Locale.setDefault(new Locale("es", "ES"));
        Intent next = startSplash("es");
        assertEquals(TermoDeUsoActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().getBoolean("termoAceito", true));
    }

    @Test
    public void acceptedTermsGoStraightHome() {
        prefs().edit().putBoolean("isFirstLoad", false).putString("selectedLanguage", "en")
                .putInt("versaoApp", 3331).putBoolean("termoAceito", true).commit();
        Intent next = startSplash("en");
        assertEquals(HomeBL.class.getName(), next.getComponent().getClassName());
    }
}
