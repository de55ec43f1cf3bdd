/*
 * Shows a screen of tappable entries, each of which opens the PDF viewer for one fixed remote
 * document with its own title. Every listener goes through goToPdf, which builds the PdfActivity
 * intent, so the download and display happen in that activity. This screen keeps no state of its
 * own.
 */
package br.gov.sp.cptm.mobile;

import android.os.Bundle;
import android.view.View;

public class IntervalosActivity extends BaseActivity {
    @Override
    View getView() {
        // Looked up by id, so it resolves only after setContentView has installed a layout that
        // contains R.id.main.
        return findViewById(R.id.main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intervalos_e_aeroportos);
        // Runs after setContentView, once the layout's views exist.
        configPadding();

        setTitle(getString(R.string.bt_intervalos_e_aeroportos));


        // The second argument becomes the viewer's screen title and is also handed to the download
        // loader.
        findViewById(R.id.view_l10).setOnClickListener(v -> {
            goToPdf(
                    "https://www.cptm.sp.gov.br/dx/api/dam/v1/collections/05321fd9-3791-4689-a8ac-9e2adde39c4b/" +
                    "items/b6e68f57-4f4f-444d-b483-075f910e2c1b/renditions/" +
                    "4298df26-497c-47fd-a480-0b1812d6bb66?binary=true", "10 - Turquesa"
            );
        });

        findViewById(R.id.view_l11).setOnClickListener(v -> {
            goToPdf(
                    "https://www.cptm.sp.gov.br/dx/api/dam/v1/collections/05321fd9-3791-4689-a8ac-9e2adde39c4b/" +
                    "items/a3f44abf-6e70-49f7-bb3b-97bdc864f5c6/renditions/" +
                    "46d4c0bf-cb38-490d-b7c5-cb23ba496cc6?binary=true", "11 - Coral"
            );
        });

        findViewById(R.id.view_l12).setOnClickListener(v -> {
            goToPdf(
                    "https://www.cptm.sp.gov.br/dx/api/dam/v1/collections/05321fd9-3791-4689-a8ac-9e2adde39c4b/" +
                    "items/6b5636e0-3384-43bf-8941-6d1f8e43b8e3/renditions/" +
                    "aa6a03df-e9fc-4190-89db-e4a8781b8555?binary=true", "12 - Safira"
            );
        });

        // One listener object is shared by two views below, so both entries open the same document
        // and editing it changes both.
        View.OnClickListener clickL13 = v -> {
            goToPdf(
                    "https://www.cptm.sp.gov.br/dx/api/dam/v1/collections/05321fd9-3791-4689-a8ac-9e2adde39c4b/" +
                    "items/a5767f09-3864-4b2a-930b-627adfd84220/renditions/" +
                    "f9c0493c-46d2-4224-8a80-c24dd88b2529?binary=true", "13 - Jade"
            );
        };

        findViewById(R.id.view_l13).setOnClickListener(clickL13);
        findViewById(R.id.view_aeroporto_l13).setOnClickListener(clickL13);

        findViewById(R.id.view_aeroporto_expresso).setOnClickListener(v -> {
            goToPdf(
                    "https://www.cptm.sp.gov.br/dx/api/dam/v1/collections/2113d426-4e6e-4e86-ba8e-a98967745765/" +
                    "items/8c6dd5ec-7b17-49fb-b593-21a66cca7461/renditions/" +
                    "becdd92c-55a2-451c-9717-5be26a3e39ee?binary=true", "Expresso Aeroporto"
            );
        });

    }

    /**
     * PdfActivity.newIntent stores the URL and title as extras under the keys that activity reads
     * back in its onCreate.
     */
    private void goToPdf(String url, String title) {
        startActivity(PdfActivity.newIntent(IntervalosActivity.this, url, title));
    }
}
