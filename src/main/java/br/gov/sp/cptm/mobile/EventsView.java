/*
 * Lists events from the events service in the chosen language and opens EventView for a tapped
 * row. loadEvents cancels any request and dialog, then GETs the list with the "idiomaId" query and
 * parses it through JSONHelper.parseEvents. It then either fills the ListView through
 * EventListAdapter or shows the error layout with an empty-list or connection message. eventList
 * is the shared state: it starts null, is replaced on each parse that succeeds, and decides
 * whether onResume and onRestart load again. Pause, stop, back and destroy cancel the request and
 * dismiss the dialog.
 */
package br.gov.sp.cptm.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.helpers.JSONHelper;
import br.gov.sp.cptm.mobile.model.Event;
import br.gov.sp.cptm.mobile.view.EventLineHolder;
import br.gov.sp.cptm.mobile.view.EventListAdapter;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class EventsView extends AppCompatActivity {

	/**
	 * Recreated by each loadEvents; cancelRequest cancels the requests made for this activity.
	 */
	private AsyncHttpClient client;
	// loopj 1.4.4 holds a response handler only weakly while its answer waits for the main
	// thread; this keeps the handler of the request in flight until then.
	private JsonHttpResponseHandler responseHandler;
	private ProgressDialog pdialog;

	private ListView lv;
	private EventListAdapter adapter;
	/**
	 * Null until a parse succeeds. A failed parse keeps the previous list, so a refresh whose
	 * answer cannot be parsed shows the old events again if there were any.
	 */
	private List<Event> eventList;

    private ViewGroup errorLayout;
    private TextView txtError;
    /**
     * Hidden for an empty answer and shown again on a connection failure.
     */
    private TextView txtErrorDesc;

    /**
     * The intent extra key for the tapped Event; EventView reads it through this same constant.
     */
    public final static String EVENT = "br.gov.sp.cptm.mobile.eventsview.event";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        String selectedLanguage = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
        Locale locale = new Locale(selectedLanguage);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Applied before setTitle and setContentView, so the title and the inflated layout use the
        // chosen language.
        resources.updateConfiguration(configuration, displayMetrics);

		setTitle(R.string.events_title);
		setContentView(R.layout.events_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lv = (ListView) findViewById(R.id.evensList);
        lv.setVisibility(View.VISIBLE);
        errorLayout = (ViewGroup) findViewById(R.id.errorLayout);
        errorLayout.setVisibility(View.GONE);
        txtError = (TextView) findViewById(R.id.txtError);
        txtError.setText(getString(R.string.error_events_msg));
        txtErrorDesc = (TextView) findViewById(R.id.txtErrorDescription);
        eventList = null;
        loadEvents();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Reapplies the chosen locale to the application's resources before opening
                // EventView. The adapter, built from getApplication(), reads these same resources.
                String languageActual = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");
                Configuration cactual = getApplication().getResources().getConfiguration();
                Locale localactual = new Locale(languageActual);
                cactual.locale = localactual;
                getApplication().getResources().updateConfiguration(cactual, getApplication().getResources().getDisplayMetrics());

                // The row view's tag is cast to EventLineHolder; its event field is the Event sent
                // to EventView.
                EventLineHolder holder = (EventLineHolder) v.getTag();
                Intent i = new Intent(getApplication(), EventView.class);
                i.putExtra(EVENT, holder.event);
                startActivity(i);
            }
        });
	}

	public void loadEvents() {

        // Dismisses the previous dialog and cancels the previous request before new ones are made,
        // so a refresh does not stack two dialogs.
        cancelRequest();

        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(true);
        pdialog.setMessage(getString(R.string.loading_text));
        pdialog.show();

        client = new AsyncHttpClient();

        // Final, so the handler sets the same language it requested even if the preference changes
        // while the request is running.
        final String language = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).getString("selectedLanguage", "pt");

        // For language "en", this is the service URL followed by "?idiomaId=en"; EventView's
        // per-event URL adds "/id" before the query.
        String url = getString(R.string.EventsServiceUrl) + "?idiomaId=" + language;

        client.get(this, url, responseHandler = new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONArray result) {
				if(pdialog != null) {
					pdialog.dismiss();
				}

                try{

                    Log.w(StatusView.class.getName(), "Got " + result.length() + " Events entries");
                    // Any exception from parsing is logged and leaves eventList as it was.
                    eventList = JSONHelper.parseEvents(result, getApplication());

                } catch(JSONException  e) {
                    Log.e(getClass().getName(), "JSONException", e);
                }
                catch(IOException e) {
                    Log.e(getClass().getName(), "IOException", e);
                }
                catch(Exception e) {
                    Log.e(getClass().getName(), "Exception", e);
                }

                // A null or empty list goes to the else branch, which shows the empty-list message
                // instead of a blank ListView.
                if(eventList != null && !eventList.isEmpty()) {
                    lv.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);

                    //Seta idioma específica para a descrição
                    Configuration configuration = getApplication().getResources().getConfiguration();
                    configuration.locale = new Locale(language);
                    getApplication().getResources().updateConfiguration(configuration, getApplication().getResources().getDisplayMetrics());

                    // Each successful load replaces the adapter with a new one instead of updating
                    // the old one.
                    adapter = new EventListAdapter(getApplication(), R.layout.events_view_row, eventList);
                    lv.setAdapter(adapter);

                } else {
                    txtError.setText(getString(R.string.empty_list_events));

                    // Hidden for an empty answer, where only txtError's message applies.
                    txtErrorDesc.setVisibility(View.GONE);

                    lv.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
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

                // Puts back the connection error text that an empty answer may have replaced.
                txtError.setText(getString(R.string.error_events_msg));
                txtErrorDesc.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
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
        if(id == R.id.action_refresh) {
            loadEvents();
            return true;
        } if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Used by refresh and every teardown hook; passing true asks loopj to interrupt requests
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
     * Reloads only when nothing has been listed yet, so returning from EventView keeps the list
     * already shown.
     */
    private void restartRequest() {
        if(eventList == null || eventList.isEmpty()){
            loadEvents();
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
        // A load cut short here is started again by onResume if no list had arrived.
        cancelRequest();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On first launch onResume follows onCreate with eventList still null, so this starts a
        // new load, and loadEvents cancels the one that onCreate began.
        restartRequest();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        restartRequest();
        super.onRestart();
    }
}
