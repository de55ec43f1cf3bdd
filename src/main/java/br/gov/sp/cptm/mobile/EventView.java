/*
 * Shows one event's details: the Event passed in by the starting intent supplies title, location
 * and dates, and a GET to the events service fetches its description in the language stored under
 * "selectedLanguage" in the "CPTMMobile" preferences (default "pt"). loadEventDescription first
 * cancels any request and progress dialog, then starts a new request whose handler either fills
 * the view or swaps in the error layout. Pause, stop, back and destroy cancel the request. Resume
 * and restart reload it until requestSuccess records that a non-empty description arrived.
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

import br.gov.sp.cptm.mobile.model.Event;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EventView extends AppCompatActivity {

    /**
     * Replaced by each load; cancelRequest cancels every request this activity started through it.
     */
    private AsyncHttpClient client;
    // loopj 1.4.4 holds a response handler only weakly while its answer waits for the main
    // thread; this keeps the handler of the request in flight until then.
    private JsonHttpResponseHandler responseHandler;
    /**
     * The current loading dialog; cancelRequest and both callbacks dismiss it.
     */
    private ProgressDialog pdialog;
    private ViewGroup contentLayout;
    private ViewGroup errorLayout;
    private TextView txtError;

    /**
     * Supplies every shown field except the description; it is read once in onCreate and never
     * refreshed from the server.
     */
    private Event event;

    private TextView txtTitle;
    private TextView txtDescription;
    private TextView txtStartDate;
    private TextView txtEndDate;
    private TextView txtLocation;
    private TextView txtLanguageDescription;

    /**
     * Set only when a non-empty description is shown, so an empty or failed answer makes the next
     * onResume or onRestart load again.
     */
    private boolean requestSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is set on this activity's resources before setContentView, so the inflated
        // layout and later getString calls use the chosen language.
        String language = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

        setContentView(R.layout.event_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.events_title);

        // The key is EventsView.EVENT, which EventsView's list click uses for the selected Event.
        event = (Event) this.getIntent().getSerializableExtra(EventsView.EVENT);

        txtTitle = (TextView) findViewById(R.id.txtEventTitle);
        txtLocation = (TextView) findViewById(R.id.txtEventLocation);
        txtStartDate = (TextView) findViewById(R.id.txtEventStartDate);
        txtEndDate = (TextView) findViewById(R.id.txtEventEndDate);
        txtDescription = (TextView) findViewById(R.id.txtEventDescription);
        txtLanguageDescription = (TextView) findViewById(R.id.txtLanguageDescription);

        contentLayout = (ViewGroup) findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout = (ViewGroup) findViewById(R.id.errorLayout);
        errorLayout.setVisibility(View.GONE);
        txtError = (TextView) findViewById(R.id.txtError);
        txtError.setText(getString(R.string.error_event_msg));

        // Shows the note when the event's language differs from the chosen one, ignoring case:
        // "PT" against "pt" hides it, and "en" against "pt" shows it.
        if(event.getLanguage().equalsIgnoreCase(language)) {
            txtLanguageDescription.setVisibility(View.GONE);
        } else {
            txtLanguageDescription.setVisibility(View.VISIBLE);
        }

        loadEventDescription();
    }

	public void loadEventDescription() {

        cancelRequest();

        pdialog = new ProgressDialog(this);
        // Back can close this dialog, but that does not cancel the HTTP request, whose answer
        // still fills the view.
        pdialog.setCancelable(true);
        pdialog.setMessage(getString(R.string.loading_text));
        pdialog.show();

        String language = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
        
        // For event id 42 and language "en", this is the service URL followed by
        // "/42?idiomaId=en".
        String url = getString(R.string.EventsServiceUrl) + "/" + event.getEventId() + "?idiomaId=" + language;

        if(client != null)
			client.cancelRequests(this, true);
		
		client = new AsyncHttpClient();
		client.get(this, url, responseHandler = new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject event) {
				Log.w(getClass().getName(), "Got description for Event id:" + EventView.this.event.getEventId());
				if(pdialog != null) {
					pdialog.dismiss();
				}

				contentLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);

                String selectedLanguage = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
                // Dates use the ViewDateFormat pattern with the chosen language's locale, so month
                // and day names follow the app's language rather than the device's.
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.ViewDateFormat), new Locale(selectedLanguage));

                txtTitle.setText(EventView.this.event.getTitle());
                txtLocation.setText(EventView.this.event.getLocation());
                txtStartDate.setText(sdf.format(EventView.this.event.getStartDate()));
                txtEndDate.setText(sdf.format(EventView.this.event.getEndDate()));

                try {
                    Log.w(getClass().getName(), "JSON Result" + event.toString(3));

                    String description = "";
                    if (event != null) {
                        // A missing "Descricao" key throws JSONException, which skips the lines
                        // below, leaves the description text unchanged and keeps requestSuccess
                        // false.
                        description = event.getString("Descricao");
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
				Log.i(getClass().getName(), "Connecting to events webserver..");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(pdialog != null) {
					pdialog.dismiss();
				}

                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);

                Log.w(getClass().getName(), "Failed to connect to events webserver..", error);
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
        // Refresh reloads even after a success; home answers the up arrow enabled in onCreate.
        if(id == R.id.action_refresh) {
            loadEventDescription();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shared by refresh and every teardown hook; passing true to cancelRequests asks loopj to
	 * interrupt requests already running for this context.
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
     * Called on resume and restart; it skips the network once a description has been shown.
     */
    private void restartRequest() {
        if(!requestSuccess){
            loadEventDescription();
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
        // Cancelling here means a request cut short by leaving the screen is started again by
        // onResume.
        cancelRequest();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On first launch onResume follows onCreate with no success yet, so this starts a new
        // load, and loadEventDescription cancels the one that onCreate began.
        restartRequest();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        restartRequest();
        super.onRestart();
    }
}
