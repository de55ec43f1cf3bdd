/*
 * Downloads a PDF from a URL given in the launch intent and displays it, with a share action once
 * the file is ready. newIntent packs the URL and title as extras. onCreate reads them, shows a
 * progress view and starts loader 0 with DownloadPdfLoader. The loader's result arrives in
 * onLoadFinished as either a File or a Throwable. A File is rendered in PDFView and reveals the
 * share item, which passes the file to other apps through a FileProvider URI.
 */
package br.gov.sp.cptm.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import br.gov.sp.cptm.mobile.io.DownloadPdfLoader;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfActivity extends BaseActivity {

    @Override
    View getView() {
        return findViewById(R.id.main);
    }

    /**
     * These keys are private, so callers must go through newIntent to set them.
     */
    private static final String PDF_URL = "pdf_url";
    private static final String PDF_TITLE = "pdf_title";

    private PDFView pdfView;
    /**
     * Created hidden in onCreateOptionsMenu and made visible by showPdfFile after a successful
     * download.
     */
    private MenuItem share;
    private View pbLoading;

    public static Intent newIntent(Context context, String pdfUrl, String pdfTitle) {
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra(PDF_URL, pdfUrl);
        intent.putExtra(PDF_TITLE, pdfTitle);
        return intent;
    }

    private LoaderManager.LoaderCallbacks<Object> loaderCallback = new LoaderManager.LoaderCallbacks<Object>() {
        @NonNull
        @Override
        public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
            // args is the bundle built by DownloadPdfLoader.args in onCreate.
            return new DownloadPdfLoader(PdfActivity.this, args);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
            // Destroyed once its result is consumed, so a later initLoader with id 0 starts a
            // fresh download instead of redelivering this result.
            LoaderManager.getInstance(PdfActivity.this).destroyLoader(0);
            // The loader reports failure by returning the Throwable itself as data. The dialog's
            // OK button closes the screen.
            if (data instanceof Throwable) {
                new AlertDialog.Builder(PdfActivity.this)
                        .setMessage(R.string.error_connection_msg)
                        .setPositiveButton("Ok", (dialog, which) -> finish())
                        .show();
                return;
            }

            showPdfFile((File) data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Object> loader) {}
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added in code rather than from a menu resource, and kept hidden until there is a file to
        // share.
        share = menu.add("Compartilhar");
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        share.setIcon(R.drawable.share_24px);
        share.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    private void showPdfFile(File file) {
        pdfView.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        pdfView.fromFile(file).load();

        pdfView.setMinZoom(1f);
        pdfView.setMidZoom(1.75f);
        pdfView.setMaxZoom(3f);

        share.setVisible(true);
        // The listener captures this file, so sharing sends the document that is on screen.
        share.setOnMenuItemClickListener(item -> {
            sharePdf(file);
            return true;
        });
    }

    private void sharePdf(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        // The authority must match a FileProvider declared in the app manifest, and the file must
        // lie in a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri pdfUri = FileProvider.getUriForFile(this,
                "br.gov.sp.cptm.mobile.provider",
                file);

        intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        // Gives the receiving app temporary read access to the content URI; without it the target
        // could not open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.intervalos_aeroporto));

        // The chooser asks the user to pick the target app on each share.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        configPadding();
        setTitle(getIntent().getStringExtra(PDF_TITLE));

        pbLoading = findViewById(R.id.pb_loading);
        pdfView = findViewById(R.id.pdf_view);
        // The viewer stays hidden behind the progress indicator until showPdfFile swaps their
        // visibility.
        pdfView.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);


        // Id 0 matches the loader destroyed in onLoadFinished. initLoader reuses a live loader
        // with that id across configuration changes instead of starting a second download.
        LoaderManager.getInstance(this)
                .initLoader(0,
                        DownloadPdfLoader.args(
                                getIntent().getStringExtra(PDF_URL),
                                getIntent().getStringExtra(PDF_TITLE)),
                        loaderCallback);
    }
}
