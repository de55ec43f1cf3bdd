/*
 * Drives the home screen in Spanish, checking that the lines button is labelled in that language
 * and that the status and lines fragments swap visibility when their two buttons are tapped. It
 * then checks that each of the other buttons starts its own screen. Both fragments are found by
 * their "status" and "lines" tags, so these checks rely on the home screen adding them under those
 * names.
 */
package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.home;
import static br.gov.sp.cptm.mobile.TestSupport.savedLanguage;
import static br.gov.sp.cptm.mobile.TestSupport.started;
import static br.gov.sp.cptm.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeSwitchesBetweenStatusAndLinesAndOpensTheOtherScreens() {
        // Saved before home() builds the screen, so the label checked below is expected in
        // Spanish.
        savedLanguage("es");
        HomeBL home = home();
        assertEquals("Líneas", ((android.widget.Button) home.findViewById(R.id.btnLines)).getText().toString());
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment status = fm.findFragmentByTag("status");
        Fragment lines = fm.findFragmentByTag("lines");
        // The same two fragment references are checked again after each click, so the screen is
        // expected to show and hide these instances rather than replace them.
        assertTrue(status instanceof StatusView && status.isVisible() && lines.isHidden());

        home.findViewById(R.id.btnLines).performClick();
        assertTrue(status.isHidden() && lines.isVisible());
        home.findViewById(R.id.btnStatus).performClick();
        assertTrue(status.isVisible() && lines.isHidden());
        // The list did not load (no server), so showing it again asks for it again.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Waiting for the dialog to close lets the failed load end before the buttons below are
        // pressed.
        waitUntil(() -> !loading.isShowing());

        Map<Integer, Class<?>> screens = Map.of(R.id.btnRoutes, RoutesView.class, R.id.btnSms, SmsView.class,
                R.id.btnIntervalos, IntervalosActivity.class, R.id.btnWhereToGo, WebViewWhereToGoActivity.class,
                R.id.btnTermoUso, TermoDeUsoActivity.class);
        // Map.of iterates in no fixed order, so each click is checked straight away against its
        // own screen rather than relying on a sequence.
        screens.forEach((button, screen) -> {
            home.findViewById(button).performClick();
            started(home, screen);
        });
    }
}
