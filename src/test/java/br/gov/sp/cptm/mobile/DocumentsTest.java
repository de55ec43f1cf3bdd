/*
 * Drives the interval screen, PdfActivity and the where-to-go web view under Robolectric, with
 * Portuguese saved as the language. The PDF tests serve the document from a local HttpServer on a
 * free port, so the download goes through real sockets, and waitUntil polls until the background
 * work shows its result. Together they cover the hand-off from interval rows to PdfActivity, the
 * loading and shareable states, a refused connection, and a transfer that breaks off midway, which
 * must leave no cached file.
 */
package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.app;
import static br.gov.sp.cptm.mobile.TestSupport.savedLanguage;
import static br.gov.sp.cptm.mobile.TestSupport.started;
import static br.gov.sp.cptm.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Each test starts in Portuguese, so titles and strings match the Portuguese resources.
     */
    @Before
    public void portuguese() {
        savedLanguage("pt");
    }

    @Test
    public void intervalRowsOpenTheirDocuments() {
        IntervalosActivity intervals = Robolectric.setupActivity(IntervalosActivity.class);
        // rows, titles and urls are parallel arrays: index i in each of them refers to the same
        // row.
        int[] rows = { R.id.view_l10, R.id.view_l11, R.id.view_l12, R.id.view_l13, R.id.view_aeroporto_l13, R.id.view_aeroporto_expresso };
        String[] titles = { "10 - Turquesa", "11 - Coral", "12 - Safira", "13 - Jade", "13 - Jade", "Expresso Aeroporto" };
        String[] urls = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            intervals.findViewById(rows[i]).performClick();
            // Each click must launch PdfActivity; its title and URL extras are read from that
            // row's own intent.
            Intent pdf = started(intervals, PdfActivity.class);
            assertEquals(titles[i], pdf.getStringExtra("pdf_title"));
            urls[i] = pdf.getStringExtra("pdf_url");
        }
        assertEquals("the line 13 rows share one document", urls[3], urls[4]);
        assertNotEquals(urls[2], urls[3]);
    }

    @Test
    public void pdfIsDownloadedShownAndShared() throws Exception {
        byte[] document;
        try (InputStream in = getClass().getResourceAsStream("/intervalos.pdf")) {
            document = in.readAllBytes();
        }
        // The server answers only once the screen has been seen waiting for the document.
        CountDownLatch seenLoading = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Holding the answer until the latch opens keeps the screen in its loading state
                // for the assertions that follow.
                seenLoading.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, document.length);
            exchange.getResponseBody().write(document);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/intervalos.pdf";
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, PdfActivity.newIntent(app(), url, "13 - Jade")).setup().get();
        // Calling onCreateOptionsMenu on a RoboMenu gives the test the share item, item 0, to
        // inspect and click.
        RoboMenu menu = new RoboMenu(pdf);
        pdf.onCreateOptionsMenu(menu);
        RoboMenuItem share = (RoboMenuItem) menu.getItem(0);
        assertEquals("13 - Jade", pdf.getTitle().toString());
        // While the answer is held back, the progress bar shows and the share action stays hidden.
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pb_loading).getVisibility());
        assertFalse(share.isVisible());
        seenLoading.countDown();

        waitUntil(() -> pdf.findViewById(R.id.pdf_view).getVisibility() == View.VISIBLE);
        // The server is stopped once the view is visible, so nothing else can reach it before the
        // file is checked.
        server.stop(0);
        assertEquals(View.GONE, pdf.findViewById(R.id.pb_loading).getVisibility());
        // The cached file is named after the title given to newIntent and must hold exactly the
        // bytes that were served.
        File file = new File(pdf.getCacheDir(), "13 - Jade.pdf");
        assertArrayEquals(document, Files.readAllBytes(file.toPath()));

        assertTrue(share.isVisible());
        share.click();
        Intent chooser = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The subject is the intervalos_aeroporto string, not the document's title.
        assertEquals(pdf.getString(R.string.intervalos_aeroporto), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's provider, with read permission granted, so
        // the receiving app can open the cached file.
        assertEquals("br.gov.sp.cptm.mobile.provider", stream.getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("/pdf/13 - Jade.pdf", stream.getPath());
    }

    @Test
    public void failedDownloadShowsTheErrorAndOkCloses() throws Exception {
        int port;
        // Binding port 0 and then closing the socket gives a port that nothing listens on, so the
        // download is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class,
                PdfActivity.newIntent(app(), "http://localhost:" + port + "/intervalos.pdf", "13 - Jade")).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pdf.getString(R.string.error_connection_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the dialog's OK button must close the screen as well as the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void aDownloadCutShortLeavesNoFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Part of a chunked answer, then the connection drops before its end.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        server.start();
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, PdfActivity.newIntent(app(),
                "http://localhost:" + server.getAddress().getPort() + "/intervalos.pdf", "13 - Jade")).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        server.stop(0);
        // The partial download must not stay in the cache under the document's name.
        assertFalse(new File(pdf.getCacheDir(), "13 - Jade.pdf").exists());
    }

    @Test
    public void whereToGoLoadsItsPageWithProgress() {
        WebViewWhereToGoActivity where = Robolectric.setupActivity(WebViewWhereToGoActivity.class);
        // The title comes from the routes_home_title string and is checked on the action bar.
        assertEquals(where.getString(R.string.routes_home_title), where.getSupportActionBar().getTitle().toString());
        WebView web = where.findViewById(R.id.webview);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.endsWith("/app/para_onde_voce_vai.asp"));
        View progress = where.findViewById(R.id.progressBar);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView only records the URL, so the page callbacks are called by hand to
        // see the progress bar toggle.
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
