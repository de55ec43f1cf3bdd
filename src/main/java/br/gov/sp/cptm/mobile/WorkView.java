/*
 * Shows one work item's details: the Work passed in the intent supplies title and dates, and a GET
 * to the works service fetches its description in the language stored under "selectedLanguage" in
 * the "CPTMMobile" preferences (default "pt"). loadWorkDescription cancels any request and dialog,
 * then starts a request whose handler either fills the view or shows the error layout. Pause,
 * stop, back and destroy cancel the request. Resume and restart reload until requestSuccess
 * records a non-empty description.
 */
package br.gov.sp.cptm.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.model.Work;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkView extends AppCompatActivity {

    /**
     * Replaced by each load; cancelRequest cancels all requests this activity made through it.
     */
    private AsyncHttpClient client;
    // loopj 1.4.4 holds a response handler only weakly while its answer waits for the main
    // thread; this keeps the handler of the request in flight until then.
    private JsonHttpResponseHandler responseHandler;
    private ProgressDialog pdialog;
    private ViewGroup contentLayout;
    private ViewGroup errorLayout;
    private TextView txtError;

    /**
     * The source of the title and dates; only the description comes from the server.
     */
    private Work work;

    private TextView txtTitle;
    private TextView txtDescription;
    private TextView txtStartDate;
    private TextView txtEndDate;
    private TextView txtLanguageDescription;

    /**
     * True only after a non-empty description is shown; until then onResume and onRestart reload.
     */
    private boolean requestSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Set before setContentView, so the layout and later getString calls use the chosen
        // language.
        resources.updateConfiguration(configuration, displayMetrics);

        setContentView(R.layout.work_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reads the Work under a literal key, so a sender must use this exact string.
        work = (Work) this.getIntent().getSerializableExtra("br.gov.sp.cptm.mobile.worksview.work");

        txtTitle = (TextView) findViewById(R.id.txtWorkTitle);
        txtDescription = (TextView) findViewById(R.id.txtWorkDescription);
        txtStartDate = (TextView) findViewById(R.id.txtWorkStartDate);
        txtEndDate = (TextView) findViewById(R.id.txtWorkEndDate);
        txtLanguageDescription = (TextView) findViewById(R.id.txtLanguageDescription);

        contentLayout = (ViewGroup) findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout = (ViewGroup) findViewById(R.id.errorLayout);
        errorLayout.setVisibility(View.GONE);
        txtError = (TextView) findViewById(R.id.txtError);
        txtError.setText(getString(R.string.error_work_msg));

        // The note shows when the work's language differs from the chosen one, ignoring case, so
        // "PT" against "pt" hides it.
        if(work.getLanguage().equalsIgnoreCase(language)) {
            txtLanguageDescription.setVisibility(View.GONE);
        } else {
            txtLanguageDescription.setVisibility(View.VISIBLE);
        }

        loadWorkDescription();
    }
	
	public void loadWorkDescription() {

        // Dismisses any earlier dialog and cancels any earlier request before new ones are
        // created.
        cancelRequest();

        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(true);
        pdialog.setMessage(getString(R.string.loading_text));
        pdialog.show();

        String language = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
        
        // For work id 7 and language "en", this is the works URL followed by "/7?idiomaId=en".
        String url = getString(R.string.WorksServiceUrl) + "/" + work.getWorkId() + "?idiomaId=" + language;

		client = new AsyncHttpClient();
		client.get(this, url, responseHandler = new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject work) {
				Log.i(getClass().getName(), "Got description for Work id:" + WorkView.this.work.getWorkId());
				if(pdialog != null) {
					pdialog.dismiss();
				}

				contentLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                txtTitle.setText(WorkView.this.work.getTitle());

                String selectedLanguage = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
                // Dates use the ViewDateFormat pattern with the chosen language's locale, so month
                // names follow the app's language.
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.ViewDateFormat), new Locale(selectedLanguage));
                txtStartDate.setText(sdf.format(WorkView.this.work.getStartDate()));
                txtEndDate.setText(sdf.format(WorkView.this.work.getEndDate()));

                try {

				    String description = "";
				    if(work != null) {
                        // A missing "Descricao" key throws JSONException, which skips the lines
                        // below, so the description stays as it was and requestSuccess stays
                        // false.
                        description = work.getString("Descricao");
				    }
                    if(!description.isEmpty()) {
                        requestSuccess = true;
                    }
                    txtDescription.setText(description);

				} catch(JSONException e) {
					Log.e(getClass().getName(), "JSONException", e);
				}
			}
			
			@Override
			public void onStart() {
                Log.i(getClass().getName(), "Connecting to works webserver..");
            }
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(pdialog != null) {
					pdialog.dismiss();
				}

                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);

				Log.w(getClass().getName(), "Failed to connect to works webserver..", error);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(getClass().getSimpleName(), item.toString());

        int id = item.getItemId();
        if(id == R.id.action_refresh) {
            loadWorkDescription();
            return true;
        } if (id == android.R.id.home) {
            finish();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

    /**
     * Shared by refresh and every teardown hook; passing true asks loopj to interrupt requests
     * already running for this context.
     */
    private void cancelRequest() {
        if (client != null) {
            client.cancelRequests(this, true);
        }
        if (pdialog != null) {
            pdialog.dismiss();
        }
    }

    /**
     * Skips the network once a description has been shown.
     */
    private void restartRequest() {
        if(!requestSuccess){
            loadWorkDescription();
        }
    }
	
	@Override
	public void onBackPressed() {
		cancelRequest();
		super.onBackPressed();
	}

    @Override
    protected void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        cancelRequest();
        super.onStop();
    }

    @Override
    protected void onPause() {
        cancelRequest();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On first launch this follows onCreate with requestSuccess false, so a new load starts
        // and cancels the one that onCreate began.
        restartRequest();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        restartRequest();
        super.onRestart();
    }
}
