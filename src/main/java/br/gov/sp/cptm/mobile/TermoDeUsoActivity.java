/*
 * Shows the terms of use and stores the user's choice in the private preferences file
 * "CPTMMobile". When the terms were already accepted, both buttons are hidden, so the screen only
 * displays the text. Accepting clears the file, stores versaoApp and termoAceito as true, then
 * opens HomeBL and finishes. Declining stores the same keys with false and closes the whole task.
 */
package br.gov.sp.cptm.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 *
 * Objetivo: Mostrar as informaçoes sobre o termo de uso do aplicativo
 *
 */
public class TermoDeUsoActivity extends BaseActivity {

    @Override
    View getView() {
        return findViewById(R.id.main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termo_de_uso);
        configPadding();
        setTitle(R.string.bt_termo_uso);

        final TextView concordoButton = (TextView) findViewById(R.id.btnConcordo);
        final TextView naoConcordoButton = (TextView) findViewById(R.id.btnNaoConcordo);


        final SharedPreferences prefs = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
        // An absent key reads as false, so on first launch both buttons are shown.
        Boolean termoAceito = prefs.getBoolean("termoAceito", false);

        if(termoAceito) {
            concordoButton.setVisibility(View.GONE);
            naoConcordoButton.setVisibility(View.GONE);
        }

        concordoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                @SuppressLint("CommitPrefEdits") final SharedPreferences.Editor editor = prefs.edit();
                // clear() removes every other key in this file before the two writes, so any other
                // setting saved there is lost on either choice.
                editor.clear();
                editor.putInt("versaoApp", 3331);

                editor.putBoolean("termoAceito", true);
                // commit writes before returning, so the acceptance is stored before HomeBL starts
                // and this activity finishes.
                editor.commit();

                startActivity(new Intent(getApplication(), HomeBL.class));
                finish();
            }
        });


        naoConcordoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                @SuppressLint("CommitPrefEdits") final SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.putInt("versaoApp", 3331);

                editor.putBoolean("termoAceito", false);
                editor.commit();

                // Finishes this activity and removes its whole task from the recent-apps list,
                // leaving the app instead of returning to an earlier screen.
                finishAndRemoveTask();

            }
        });
    }

}
