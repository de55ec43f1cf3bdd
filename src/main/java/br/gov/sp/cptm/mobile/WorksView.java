package br.gov.sp.cptm.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import br.gov.sp.cptm.mobile.helpers.WorkLineComparator;
import br.gov.sp.cptm.mobile.model.Work;
import br.gov.sp.cptm.mobile.view.WorkLineHolder;
import br.gov.sp.cptm.mobile.view.WorkListAdapter;
import br.gov.sp.cptm.mobile.view.WorkListRow;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity that manages the works view, that shows all works in the selected language.
 */
public class WorksView extends AppCompatActivity {

	/**
	 * Intent key to pass the {@link Work} object to the next activity
	 */
	public final static String WORK = "br.gov.sp.cptm.mobile.worksview.work";

	private ListView lv;

	private ViewGroup errorLayout;
	private TextView txtError;
	private TextView txtErrorDesc;

	private ProgressDialog pdialog;
	private AsyncHttpClient client;
	// loopj 1.4.4 holds a response handler only weakly while its answer waits for the main
	// thread; this keeps the handler of the request in flight until then.
	private JsonHttpResponseHandler responseHandler;

	private List<Work> workList;
	private List<WorkListRow> adapterList;
	private WorkListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Changing activity language
		SharedPreferences sharedPrefs = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
		String language = sharedPrefs.getString("selectedLanguage", "pt");
		// Applied before setTitle and setContentView so titles and layout strings resolve in the
		// saved language; "pt" is used when none was saved.
		Locale locale = new Locale(language);
		Resources res = this.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);

		setTitle(R.string.works_title);

		setContentView(R.layout.works_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		lv = (ListView) findViewById(R.id.worksList);
		lv.setVisibility(View.VISIBLE);

		errorLayout = (ViewGroup) findViewById(R.id.errorLayout);
		errorLayout.setVisibility(View.GONE);

		txtError = (TextView) findViewById(R.id.txtError);
		txtError.setText(getString(R.string.error_works_msg));

		txtErrorDesc = (TextView) findViewById(R.id.txtErrorDescription);

		loadWorks();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Only content rows carry a WorkLineHolder tag; header rows are disabled by
				// WorkListAdapter.isEnabled, so clicks never reach here with a header.
				WorkLineHolder holder = (WorkLineHolder) view.getTag();

				Intent newIntent = new Intent(getApplicationContext(), WorkView.class);

				newIntent.putExtra(WorksView.WORK, holder.work);

				startActivity(newIntent);
			}
		});
	}

	/**
	 * Replaces any running request and dialog with a fresh one, and rebuilds the rows from
	 * scratch, so repeated refreshes do not stack rows.
	 */
	public void loadWorks() {
		// Canceling eventually already started clients and resetting the object
		cancelRequest();
		// Cleared so a failed or throwing parse leaves it null and falls into the empty-list
		// branch instead of showing stale works.
		workList = null;

		// Create the list adapter..
		adapterList = new ArrayList<WorkListRow>();

		// Start loading progress..
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(true);
		pdialog.setMessage(this.getString(R.string.loading_text));
		pdialog.show();

		// Retrieve the current language
		String language = this.getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE)
				.getString("selectedLanguage", "pt");

		client = new AsyncHttpClient();
		String url = this.getString(R.string.WorksServiceUrl) + "?idiomaId=" + language;
		client.get(this, url, responseHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray response) {
				Log.w(WorksView.class.getName(), "Got " + response.length() + " Works entries");
				if (pdialog != null) {
					pdialog.dismiss();
				}

				// Parsing JSON response..
				if (response != null) {
					try {
						workList = JSONHelper.parseWorks(response, getApplication());
					} catch (JSONException e) {
						Log.e(getClass().getName(), "JSONException", e);
					} catch (IOException e) {
						Log.e(getClass().getName(), "IOException", e);
					} catch (Exception e) {
						Log.e(getClass().getName(), "Exception", e);
					}
				}
				// Both a null result and an empty list show the empty-data message, with the
				// description line hidden.
				if (workList != null && !workList.isEmpty()) {
					lv.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);

					// Grouping relies on this sort: works of one line must be adjacent so each
					// line gets a single header.
					Collections.sort(workList, new WorkLineComparator());

					// The answer of a request cancelled by a reload can still arrive, so each
					// answer starts its rows anew.
					adapterList = new ArrayList<WorkListRow>();

					// Create the section header and work rows
					int lastLineId = 0;
					// Example: sorted line ids 1, 1, 3 give rows header 1, work, work, header 3,
					// work. A header is added whenever the id differs from the previous one,
					// starting from 0.
					for (Work work : workList) {
						// Check if is still the same line
						if (work.getTrainLine().getLineId().intValue() != lastLineId) {
							// If not, add a new section header
							WorkListRow workLine = new WorkListRow();
							workLine.line = work.getTrainLine();
							adapterList.add(workLine);
							lastLineId = work.getTrainLine().getLineId();
						}
						// Create the normal work row
						WorkListRow workLine = new WorkListRow();
						workLine.work = work;
						adapterList.add(workLine);
					}

					// Inflate the list
					adapter = new WorkListAdapter(getApplicationContext(), R.layout.work_view_row,
							R.layout.work_list_section_header, adapterList);
					lv.setAdapter(adapter);
				} else {
					// If no works were created, show the empty data error
					txtError.setText(getString(R.string.empty_list_works));
					txtErrorDesc.setVisibility(View.GONE);

					lv.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStart() {
				Log.i(getClass().getName(), "Connecting to works webserver..");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (pdialog != null) {
					pdialog.dismiss();
				}

				// Puts back the connection error text that an empty answer may have replaced.
				txtError.setText(getString(R.string.error_works_msg));
				txtErrorDesc.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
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
		Log.d(this.getClass().getSimpleName(), item.toString());

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_refresh:
			loadWorks();
			return true;
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Cancels requests started with this context, interrupting them, and closes the dialog so it
	 * does not outlive the activity.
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
	 * Reloads only when nothing was loaded, so returning to the activity keeps an already shown
	 * list and does not refetch.
	 */
	private void restartRequest() {
		if (workList == null || workList.isEmpty()) {
			loadWorks();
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
		// Canceling here means a load interrupted by pausing is retried in onResume, since
		// workList is then still null.
		cancelRequest();
		super.onPause();
	}

	@Override
	protected void onResume() {
		restartRequest();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		restartRequest();
		super.onRestart();
	}

}
