/*
 * Computes and shows a route between two stations named in the launching intent, optionally
 * limited to accessible paths. onCreate forces the stored language onto the resources and resolves
 * both station names through the database into fromStation and toStation. It may swap the start
 * between two fixed station ids depending on the destination's line, then calls searchRoute.
 * searchRoute runs the A* search on its own connection. It then either shows an alert and closes,
 * or fills a list of steps with the cost, the transfer count and accessibility notes. Tapping a
 * step opens the map dispatcher for that step's station.
 */
package br.gov.sp.cptm.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.helpers.Dialogs;
import br.gov.sp.cptm.mobile.model.Route;
import br.gov.sp.cptm.mobile.model.RouteStep;
import br.gov.sp.cptm.mobile.model.TrainStation;
import br.gov.sp.cptm.mobile.routing.AStarRouting;
import br.gov.sp.cptm.mobile.view.RouteResultListAdapter;

import java.io.IOException;
import java.util.Locale;

/**
 * The Class RouteResults.
 */
public class RouteResults extends BaseActivity {

	@Override
	View getView() {
		return findViewById(R.id.main);
	}

	/**
	 * Same string as LineView.STATION_ID, so the dispatcher activity gets a station id the same
	 * way from both screens.
	 */
	public final static String STATION_ID = "br.gov.sp.cptm.mobile.lineview.stationid";
	private RouteResultListAdapter adapter;
	private ListView lv;
	/**
	 * Set in onCreate and read by searchRoute, which is therefore called only after both are
	 * resolved.
	 */
	TrainStation fromStation, toStation;
	/**
	 * Passed both to the station lookups and to the route search, so both follow the same
	 * accessibility choice.
	 */
	boolean accessible;

	@SuppressLint("StringFormatMatches")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate( savedInstanceState);

		// Same language setup as LineView, done before setTitle and setContentView so the title
		// and the layout use the stored language ("pt" by default).
		SharedPreferences sharedpreferences = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
		String selectedLanguage = sharedpreferences.getString("selectedLanguage", "pt");

		Locale locale = new Locale(selectedLanguage);

		Resources resources = getResources();

		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		Configuration configuration = resources.getConfiguration();

		configuration.locale = locale;

		resources.updateConfiguration(configuration, displayMetrics);

		// Fixed title for this screen; unlike in LineView it is not replaced later.
		super.setTitle(R.string.title_activity_route_results);

		super.setContentView( R.layout.route_results_view );
		configPadding();

		setupActionBar();

		// load the db objects
		DatabaseOperations dbOperations = null; 
		try {
			dbOperations = new DatabaseOperations( this.getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
			Dialogs.showDatabaseError(this, true);
			return;
		}

		dbOperations.open();

		Intent intent = getIntent();
		// A missing extra means a normal search without the accessibility limit.
		accessible = intent.getBooleanExtra("accessible", false);
		// Names come from the "stationFrom" and "stationTo" extras, and the accessible flag is
		// also passed to the lookup.
		fromStation = dbOperations.getStationByName(intent.getStringExtra("stationFrom"), accessible);
		toStation = dbOperations.getStationByName(intent.getStringExtra("stationTo"), accessible);

		// switch between station ids 4158 and 2127 depending on the destination line
        if ((fromStation.getStationId() == 4158)
                && (toStation.getTrainLine().getLineId().compareTo(2) == 0)) {
			// A second connection on the activity context is opened only for this lookup. If it
			// throws, the original fromStation is kept.
			try {
				DatabaseOperations dbOperationsFix = new DatabaseOperations(this);
				dbOperationsFix.open();
				fromStation = dbOperationsFix.getStationById(2127);
				dbOperationsFix.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        if ((fromStation.getStationId() == 2127) && (toStation.getTrainLine().getLineId().compareTo(4) == 0))
		{
			try {
				DatabaseOperations dbOperationsFix = new DatabaseOperations(this);
				dbOperationsFix.open();
				fromStation = dbOperationsFix.getStationById(4158);
				dbOperationsFix.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		// The first connection stays open across both lookups and closes only here; searchRoute
		// opens its own.
		dbOperations.close();

		searchRoute();
	}

	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void searchRoute(){

		AStarRouting aStarRouting = new AStarRouting();
		
		DatabaseOperations dbOperations = null;

		try {
			dbOperations = new DatabaseOperations( this.getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
			Dialogs.showDatabaseError(this, true);
			return;
		}

		dbOperations.open();
        // A null result takes the alert branch below.
        Route route = aStarRouting.GeographyAStar(dbOperations, fromStation, toStation, accessible );
		dbOperations.close();
		
		// The alert reuses the accessibility message text. Its OK button finishes the activity, so
		// no list is built.
		if(route == null) {
			android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this).create();
			alert.setMessage(getResources().getString(R.string.routes_accessibility_alert_text));
			alert.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(final DialogInterface dialog, int whichButton) {
	                    	finish();
	                        dialog.dismiss();
	                    }
	                }
	   
	        );
	
			alert.show();
			return;
		}

		lv = (ListView) findViewById(R.id.stepList);
		// Made visible only here, once a route exists.
		lv.setVisibility(View.VISIBLE);
		
		View footer = getLayoutInflater().inflate( R.layout.route_results_view_footer, null );
		TextView txtHeaderTotalCost = (TextView)findViewById(R.id.txtHeaderTotalCost);
		TextView txtHeaderTotalTransfer = (TextView)findViewById(R.id.txtHeaderTotalTransfer);
		TextView txtAccessible = (TextView)findViewById(R.id.lblAccessible);

		// In accessible mode the label is always shown. It gets the warning text only when the
		// route has an inaccessible transfer; otherwise it keeps its layout text.
		if(accessible)
		{
			if(!route.getHasInaccessibleTransfer())
			{
				txtAccessible.setVisibility(View.VISIBLE);
			}
			else
			{
				txtAccessible.setVisibility(View.VISIBLE);
				txtAccessible.setText(getResources().getString(R.string.routes_accessibility_alert_text));
			}			
		}
		else
			txtAccessible.setVisibility(View.GONE);
		
		TextView txtFooterPaidTransfer = (TextView) footer.findViewById(R.id.txtFooterPaidTransfer);
		// Every letter "d" in the currency string is replaced by the cost formatted to two
		// decimals. For example, a cost of 4.4 puts "4.40" in place of each "d".
		txtHeaderTotalCost.setText(getString(R.string.currencyFormat).replace("d", String.format("%.2f", route.getTotalCost())));
		txtHeaderTotalTransfer.setText(String.valueOf(route.getTransfers()));
		if(!route.getHasPaidTransfer())
		{
			txtFooterPaidTransfer.setVisibility(View.GONE);
		}
		
		// add footer
		lv.addFooterView( footer, null, false );
		
		// The stored language is applied again to the application's resources, because the adapter
		// below is built with the application context rather than this activity.
		final Configuration config = getApplication().getResources().getConfiguration();

		SharedPreferences sharedpreferences = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
		String selectedLanguage = sharedpreferences.getString("selectedLanguage", "pt");

		config.locale = new Locale(selectedLanguage);

		getApplication().getResources().updateConfiguration(config, getApplication().getResources().getDisplayMetrics());
		adapter = new RouteResultListAdapter(getApplication(), R.layout.route_results_row_transfer, route.getSteps());
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Each row's tag holds its RouteStep, so the id sent is that step's station.
				RouteStep routeStep = (RouteStep) view.getTag();
				Intent intent = new Intent( getApplicationContext(), AreaOpenStreetMapDispatcherActivity.class );
				intent.putExtra( STATION_ID, routeStep.getTrainStation().getStationId() );
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch (item.getItemId()){
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected( item );
		}
	}

	/**
	 * Returning true without adding items gives an empty options menu, while the up arrow still
	 * works through onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
