package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.app;
import static br.gov.sp.cptm.mobile.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    private final SharedPreferences prefs = app().getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);

    @Test
    public void acceptStoresItAndOpensHome() {
        TermoDeUsoActivity terms = Robolectric.setupActivity(TermoDeUsoActivity.class);
        terms.findViewById(R.id.btnConcordo).performClick();
        assertTrue(prefs.getBoolean("termoAceito", false));
        assertEquals(3331, prefs.getInt("versaoApp", 0));
        started(terms, HomeBL.class);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void declineStoresItAndClosesTheTask() {
        TermoDeUsoActivity terms = Robolectric.setupActivity(TermoDeUsoActivity.class);
        terms.findViewById(R.id.btnNaoConcordo).performClick();
        assertFalse(prefs.getBoolean("termoAceito", true));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void onceAcceptedTheTermsShowWithoutChoices() {
        prefs.edit().putBoolean("termoAceito", true).commit();
        TermoDeUsoActivity terms = Robolectric.setupActivity(TermoDeUsoActivity.class);
        assertEquals(View.GONE, terms.findViewById(R.id.btnConcordo).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.btnNaoConcordo).getVisibility());
    }
}
