/*
 * Lets the user pick an origin and a destination station, then starts a route search. Each station
 * button opens StationSelectionView with request code 1 (origin) or 2 (destination), passing the
 * current accessibility flag. onActivityResult stores the returned name in stationFrom or
 * stationTo and shows it on the matching button. The search button checks both names and either
 * shows a warning dialog or starts RouteResults. Checking the accessibility box drops both
 * choices, so they must be picked again under the filter.
 */
package br.gov.sp.cptm.mobile;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Locale;

public class RoutesView extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Supplies the root layout view, found by the id main, to BaseActivity.
	 */
	@Override
	View getView() {
		return this.findViewById(R.id.main);
	}
	
	Button btnSelectStationFrom, btnSelectStationTo;
	
	/**
	 * Both are null until a station comes back from StationSelectionView. onCheckedChanged sets
	 * them to null again when the accessibility box is checked.
	 */
	String stationFrom, stationTo;
	
	/**
	 * Mirrors the checkbox state. It is sent both to the station picker and to RouteResults.
	 */
	boolean accessible = false;
	
	CheckBox chkAccessible;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The saved language, "pt" by default, is applied to the resources before setTitle and
        // setContentView, so the title and the inflated layout resolve their strings in that
        // language.
        SharedPreferences shared = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
        
        String lang = shared.getString("selectedLanguage", "pt");
        
        Locale locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        
        setTitle(R.string.routes_home_title); 
        
        setContentView(R.layout.routes_view);
        
        this.configPadding();
        
        this.setupActionBar();
        
        Button btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSelectStationFrom = (Button) findViewById(R.id.btnSelectStationFrom);
        btnSelectStationTo = (Button) findViewById(R.id.btnSelectStationTo);
        chkAccessible = (CheckBox) findViewById(R.id.chkAccessible);
        
        btnSearch.setOnClickListener(this);
        btnSelectStationFrom.setOnClickListener(this);
        btnSelectStationTo.setOnClickListener(this);
        chkAccessible.setOnCheckedChangeListener(this);
    }
    
    
    private void setupActionBar() {
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true); //'Up' Navigation
    }
    
    /**
     * Returning true with no items inflated still lets the action bar show; the Up arrow is
     * handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
    	// The Up arrow closes this screen and returns to whatever started it.
    	if (itemId == android.R.id.home) {
    		this.finish();
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }
    

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		// The checks run in a fixed order: both names set, neither empty, not the same station,
		// not the Consolação/Paulista pair. Only when all pass is RouteResults started.
		if (id == R.id.btnSearch) {
			
			Intent searchResult = new Intent(getApplicationContext(), RouteResults.class);
			
			// A null name means that side was never chosen or was reset by the accessibility box.
			// That case drops to the same "select station" dialog at the end.
			if (stationFrom != null && stationTo != null) {
			
				// An empty name is treated like a missing one and gets the same "select station"
				// dialog.
				if (stationFrom.isEmpty() || stationTo.isEmpty()) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(RoutesView.this);					
					
					builder.setMessage(R.string.routes_selectstationmodal_text);
					
					builder.setTitle(R.string.routes_selectstationmodal_title);
					
					builder.setCancelable(true);
					
					// The OK handler does nothing on purpose, because the builder's button
					// dismisses the dialog on its own.
					builder.setPositiveButton("Ok", 
						new DialogInterface.OnClickListener() 
						{							
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{										
								return;								
								}                   
							});					
								
					AlertDialog alert = builder.create();					
					alert.show();
					
				} else if (stationFrom.equalsIgnoreCase(stationTo)) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(RoutesView.this);					
					
					builder.setMessage(R.string.routes_equalstationmodal_text);
					
					builder.setTitle(R.string.routes_equalstationmodal_title);
					
					builder.setCancelable(true);
					
					builder.setPositiveButton("Ok", 
						new DialogInterface.OnClickListener() 
						{							
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{										
								return;								
								}                   
							});					
								
					AlertDialog alert = builder.create();					
					alert.show();
					
				} else if ((stationFrom.toLowerCase().contains("consola") || stationTo.toLowerCase().contains("consola")) &&
						(stationFrom.toLowerCase().equalsIgnoreCase("paulista") || stationTo.toLowerCase().equalsIgnoreCase("paulista"))) {
					
					// Consolação and Paulista are treated as the same station
					AlertDialog.Builder builder = new AlertDialog.Builder(RoutesView.this);					
					
					// This branch reuses the equal-station texts. It is reached when one name
					// contains "consola" and the other is "paulista" in any case; for example,
					// "Consolação" to "Paulista" is refused.
					builder.setMessage(R.string.routes_equalstationmodal_text);
					
					builder.setTitle(R.string.routes_equalstationmodal_title);
					
					builder.setCancelable(true);
					
					builder.setPositiveButton("Ok", 
						new DialogInterface.OnClickListener() 
						{							
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{										
								return;								
								}                   
							});					
								
					AlertDialog alert = builder.create();					
					alert.show();
					
				} else {
				
					// RouteResults receives both names and the accessibility flag under these
					// extra keys.
					searchResult.putExtra("stationFrom", stationFrom);
					
					searchResult.putExtra("stationTo", stationTo);
					
					searchResult.putExtra("accessible", accessible);
					
					startActivity(searchResult);				
					
				}
				
			} else {
				
				// Reached when either name is still null.
				AlertDialog.Builder builder = new AlertDialog.Builder(RoutesView.this);					
				
				builder.setMessage(R.string.routes_selectstationmodal_text);
				
				builder.setTitle(R.string.routes_selectstationmodal_title);
				
				builder.setCancelable(true);
				
				builder.setPositiveButton("Ok", 
					new DialogInterface.OnClickListener() 
					{							
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{										
							return;								
							}                   
						});					
							
				AlertDialog alert = builder.create();					
				alert.show();
				
			}			
			
		}
		
		// These are separate ifs rather than else-ifs, but the view ids are distinct, so at most
		// one branch runs per click.
		if (id == R.id.btnSelectStationFrom) {
			
			Intent searchStationList = new Intent(getApplicationContext(), StationSelectionView.class);
			
			searchStationList.putExtra("accessible", accessible);
			
			// Request code 1 marks the origin, and onActivityResult uses it to decide which field
			// and button to update.
			startActivityForResult(searchStationList, 1);
			
		}
		
		if (id == R.id.btnSelectStationTo) {
			
			Intent searchStationList = new Intent(getApplicationContext(), StationSelectionView.class);
			
			searchStationList.putExtra("accessible", accessible);
			
			// Request code 2 marks the destination.
			startActivityForResult(searchStationList, 2);
			
		}
		
	}
	
	/**
	 * Only RESULT_OK updates a selection. A cancelled picker leaves the previous name and button
	 * text unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// see which activity contains the requestCode
        if (requestCode == 1) {
            // check for result
            if (resultCode == RESULT_OK) {
                // extract result
                String station = data.getStringExtra("selectedStation");
                // The stored name and the button text are kept in step, so the button always shows
                // the current origin.
                stationFrom = station;
                btnSelectStationFrom.setText(station);
            }
        }
        
      // see which activity contains the requestCode
        if (requestCode == 2) {
            // check for result
            if (resultCode == RESULT_OK) {
                // extract result
                String station = data.getStringExtra("selectedStation");
                // Same as the origin case, but for the destination field and button.
                stationTo = station;
                btnSelectStationTo.setText(station);
            }
        }
        
	}


	@Override
	public void onCheckedChanged(CompoundButton button, boolean status) {
	
		// Only the accessibility checkbox is handled here.
		if (button == chkAccessible) {

			if (status) {
				
				// Only checking the box clears the choices: names picked without the filter are
				// dropped and both buttons return to the select label. Unchecking keeps the
				// current choices.
				stationFrom = stationTo = null;
				
				btnSelectStationFrom.setText(getResources().getString(R.string.select));
				btnSelectStationTo.setText(getResources().getString(R.string.select));
			}
			
			// The flag is updated after the reset, so the next station picker and search receive
			// the new value.
			this.accessible = status;

		}
		
	}
    
    
}
