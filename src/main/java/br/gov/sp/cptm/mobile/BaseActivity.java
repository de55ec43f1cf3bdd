package br.gov.sp.cptm.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

/**
 * Base of the app's screens: each one names its root view, which configPadding keeps clear of the
 * system bars.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The screen's root view; it exists only after setContentView.
     */
    abstract View getView();

    /**
     * Pads the root view by the system bars' insets and passes the insets on unconsumed.
     */
    protected void configPadding() {
        ViewCompat.setOnApplyWindowInsetsListener(getView(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Applies the saved language, or "pt" when none is saved, to this screen's resources. Called
     * before setContentView, so the layout's text resolves in that language.
     */
    protected void applySavedLanguage() {
        String lang = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
