/*
 * Builds an incident report as an SMS text and opens the device's messaging app with it filled in.
 * onCreate loads the train lines from DatabaseOperations into the line spinner and fills the
 * complaint-type spinner with fixed SMSType entries. Picking a line loads that line's stations and
 * rebuilds the next-station and direction spinners. Every spinner keeps a placeholder at position
 * 0, so list index = spinner position - 1. onClick relies on lineList and stationList still
 * matching what the spinners show.
 */
package br.gov.sp.cptm.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.model.SMSType;
import br.gov.sp.cptm.mobile.model.TrainLine;
import br.gov.sp.cptm.mobile.model.TrainStation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmsView extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Supplies the scroll view, found by its id, to BaseActivity.
	 */
	@Override
	View getView() {
		return this.findViewById(R.id.scrollSMSVIew);
	}
	
	Spinner spinLines, spinDirection, spinNextStation, spinTypes;
	/**
	 * Stays null if the database read in onCreate fails; otherwise it is in the same order as the
	 * line spinner entries after the placeholder.
	 */
	List<TrainLine> lineList = null;
	/**
	 * Holds the stations of the currently selected line, in database order. Both the direction and
	 * next-station choices are resolved by indexing into it.
	 */
	List<TrainStation> stationList = null;
	/**
	 * Display names for the line spinner: the placeholder first, then one full name per line.
	 */
	List<String> spinLineList = new ArrayList<String>();
	List<String> spinDirectionList = new ArrayList<String>();
	/**
	 * Display names for the next-station spinner: the placeholder, then one name per station in
	 * stationList.
	 */
	List<String> spinStationList = new ArrayList<String>();
	/**
	 * Direction choices: the placeholder plus up to three station names, built in onItemSelected.
	 */
	List<String> directionList = new ArrayList<String>();
	
	Button btnEnviar;
	LinearLayout layoutSMSVIew;
	EditText txtCarNumber, txtComment;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The saved language, "pt" by default, is applied to the resources before the title and
        // layout load, so their strings come out in that language.
        SharedPreferences shared = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
        
        String lang = shared.getString("selectedLanguage", "pt");
              
        Locale locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        
        setTitle(R.string.sms_title);
        
        // Keeps the keyboard closed when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        setContentView(R.layout.sms_view);
        
        this.configPadding();
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        spinLines = (Spinner) findViewById(R.id.spinLine);
        spinDirection = (Spinner) findViewById(R.id.spinDirection);
        spinNextStation = (Spinner) findViewById(R.id.spinNextStation);
        txtCarNumber = (EditText) findViewById(R.id.txtCarNumber);
        spinTypes = (Spinner) findViewById(R.id.spinType);
        txtComment = (EditText) findViewById(R.id.txtCommment);
        
        btnEnviar = (Button) findViewById(R.id.btnSend);        
         
        DatabaseOperations db;
        try {
        	
			// The database is opened, read once and closed. On IOException the trace is printed
			// and lineList stays null.
			db = new DatabaseOperations(getApplicationContext());
			
			db.open();
			
	    	lineList = db.getLines();

	    	db.close();
	    	
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
        
        
        // If the lines could not be read, no placeholder is added either, so the line spinner is
        // empty. onClick's <= 0 check catches that case.
        if (lineList != null) {
    		
        	// The placeholder at position 0 is why every lookup into lineList uses position - 1.
        	spinLineList.add(getString(R.string.select));
    		
    		for (TrainLine line : lineList) {
    			
    			spinLineList.add(line.getFullname());
    			
    		}
    		
    	}
        
        
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SmsView.this, android.R.layout.simple_spinner_item, spinLineList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
        
        spinLines.setAdapter(dataAdapter);
        // Only the line spinner gets this listener, so onItemSelected always concerns a line
        // choice.
        spinLines.setOnItemSelectedListener(this);
        
		// Each SMSType pairs the value written after "T:" in the message with a localized text.
		// The first entry is the placeholder, whose value is the select text itself.
		List<SMSType> spinTypeList = new ArrayList<SMSType>();
        
        SMSType type = new SMSType();
        type.setTypeValue(getString(R.string.select));
        type.setLocalizedValue(getString(R.string.select));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint01Value));
        type.setLocalizedValue(getString(R.string.complaint01Text));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint02Value));
        type.setLocalizedValue(getString(R.string.complaint02Text));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint02bValue));
        type.setLocalizedValue(getString(R.string.complaint02bText));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint02cValue));
        type.setLocalizedValue(getString(R.string.complaint02cText));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint03Value));
        type.setLocalizedValue(getString(R.string.complaint03Text));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint04Value));
        type.setLocalizedValue(getString(R.string.complaint04Text));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint05Value));
        type.setLocalizedValue(getString(R.string.complaint05Text));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint06Value));
        type.setLocalizedValue(getString(R.string.complaint06Text));
        spinTypeList.add(type);
        
        type = new SMSType();
        type.setTypeValue(getString(R.string.complaint07Value));
        type.setLocalizedValue(getString(R.string.complaint07Text));
        spinTypeList.add(type);
        
		ArrayAdapter<SMSType> typeAdapter = new ArrayAdapter<SMSType>(SmsView.this, android.R.layout.simple_spinner_item, spinTypeList);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
        
		spinTypes.setAdapter(typeAdapter);
        
        btnEnviar.setOnClickListener(this);
        
        layoutSMSVIew = (LinearLayout) this.findViewById(R.id.layoutSMSVIew);
		
		// A touch on the form background closes the keyboard through onTouch.
		layoutSMSVIew.setOnTouchListener(this);
        
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// The event is consumed only for the background layout; touches on other views return
		// false and are handled normally.
		if (view == layoutSMSVIew) {
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Any view's window token works here because all fields share one window, so the
			// keyboard closes whichever field has focus.
			imm.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);
			
			return true;
			
        }
        
        return false;
        
	}
	
	public void hideSoftKeyboard(Activity activity) {
	    
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	    
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
			// Position 0 is the placeholder; any other position maps to lineList entry pos - 1.
			if (pos != 0) {
				
				TrainLine lineSelected = lineList.get(pos - 1);
		        
		        // Emptied first so a failed query cannot leave an earlier line's stations in
		        // place.
		        stationList = new ArrayList<TrainStation>();
		        
				DatabaseOperations db;
		        try {
		        	
					db = new DatabaseOperations(getApplicationContext());
					
					db.open();
					
					stationList = db.getLineStations(lineSelected);

			    	db.close();
			    	
				} catch (IOException e) {
					e.printStackTrace();
				}
		        
		        if (stationList != null) {
		    		
		        	// The list is refilled in place. This is harmless because a new adapter is
		        	// built below in any case.
		        	spinStationList.clear();
		        	
		        	spinStationList.add(getString(R.string.select));
		    		
		    		for (TrainStation station : stationList) {
		    			
		    			spinStationList.add(station.getName());
		    			
		    		}
		    		
		    	}
		        
		        if (directionList != null) {
		    		
		        	directionList.clear();
		        	
		        	directionList.add(getString(R.string.select));
		    		
		        	// Direction choices in order are: 1 is the first station, 2 is the first
		        	// station of section 2, and then the last station. onClick maps positions back
		        	// to stations by the same rule.
		        	// A line without stations gets the placeholder alone.
		        	if (!stationList.isEmpty()) directionList.add(stationList.get(0).getName());
					
					// first station of section 2 is the intermediate direction
					boolean containOnce = false;
					
					// Only the first station with section 2 is added; containOnce keeps later
					// section-2 stations out. For example, sections [1,1,2,2,3] give directions:
					// select, station 1, station 3, station 5.
					for (int index = 0; index < stationList.size(); index++) {			
						
						if (!containOnce && stationList.get(index).getSection() == 2) {
							
							directionList.add(stationList.get(index).getName());
				        	
							containOnce = true;
							
						}			
						
					}
		    		
					// Adding the last station completes the list: four entries when the line has a
					// section-2 station, three when it has none.
					if (!stationList.isEmpty()) directionList.add(stationList.get(stationList.size() - 1).getName());
		    		
		    	}
		        
			} else {
				
				// Going back to the line placeholder leaves both dependent spinners with only
				// their placeholder, so onClick refuses to send.
				spinStationList = new ArrayList<String>();
				
				spinStationList.add(getString(R.string.select));
				
				directionList = new ArrayList<String>();
				
				directionList.add(getString(R.string.select));
				
			}
		
		
		// Adapters are rebuilt on every line selection, which puts the next-station and direction
		// spinners back at position 0.
		ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(SmsView.this, android.R.layout.simple_spinner_item, spinStationList);
		stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
		spinNextStation.setAdapter(stationAdapter);
		
		ArrayAdapter<String> directionAdapter = new ArrayAdapter<String>(SmsView.this, android.R.layout.simple_spinner_item, directionList);
		directionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
		spinDirection.setAdapter(directionAdapter);
		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Any spinner left on position 0 blocks the message and shows an error dialog, as does a
		// line spinner with no entries at all (position -1).
		if (spinLines.getSelectedItemPosition() <= 0 ||
				spinDirection.getSelectedItemPosition() == 0 ||
						spinNextStation.getSelectedItemPosition() == 0 ||
								spinTypes.getSelectedItemPosition() == 0) {
					
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    
			alert.setMessage(getString(R.string.sms_error));
		    
			alert.setPositiveButton(R.string.ok, null);
		    
			alert.create().show();
			
			return;
			
		}
		
		// The saved language code is sent at the end of the message after "Lg:".
		SharedPreferences shared = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
        
        String lang = shared.getString("selectedLanguage", "pt");
		
		// The message starts with the line number, looked up at position - 1 because of the
		// placeholder.
		String smsMessage = "L: " + lineList.get(spinLines.getSelectedItemPosition() - 1).getNumber();
		
		// Position 1 is the first station, 2 is the first section-2 station where the line has one
		// (then the spinner holds four entries), and anything else is the last station.
		if (spinDirection.getSelectedItemPosition() == 1) {
			smsMessage += ", S: " + stationList.get(0).getShortName();
		} else if (spinDirection.getSelectedItemPosition() == 2 && spinDirection.getCount() == 4) {
			boolean containOnce = false;
			for (int index = 0; index < stationList.size(); index++) {
				if (!containOnce && stationList.get(index).getSection() == 2) {
					smsMessage += ", S: " + stationList.get(index).getShortName();
					containOnce = true;
				}
			}
		} else {
			// With only three direction entries, position 2 is the last station, matching the
			// spinner text. For example, with [select, A, Z] and position 2, the message uses Z.
			smsMessage += ", S: " + stationList.get(stationList.size() - 1).getShortName();
		}
		
		// The next station is resolved in the same stationList as the direction, at position - 1.
		smsMessage += ", P: " + stationList.get(spinNextStation.getSelectedItemPosition() - 1).getShortName();
		// The car number and comment are taken exactly as typed and may be empty. A full result
		// looks like "L: n, S: x, P: y, C: car, T: type, Cm: text, Lg: pt".
		smsMessage += ", C: " + txtCarNumber.getText().toString();
		smsMessage += ", T: " + ((SMSType) spinTypes.getSelectedItem()).getTypeValue();
		smsMessage += ", Cm: " + txtComment.getText().toString();
		smsMessage += ", Lg: " + lang;
		
		// The message is built on every click, but only the send button hands it on; that button
		// is also the only view this listener is set on.
		if (v.getId() == R.id.btnSend) {
			
		    final String 	smsNumber 		= "999990000";
		    // ACTION_SENDTO with an smsto URI opens a messaging app with the recipient set and
		    // sms_body as the draft text. The user still sends it from there.
		    Uri mSmsUri 			= Uri.parse("smsto:" + smsNumber);
			Intent intent 	= new Intent(Intent.ACTION_SENDTO, mSmsUri);
			
			intent.putExtra("sms_body", smsMessage);
			startActivity(intent);
			
		}
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
    	// The Up arrow closes this screen.
    	if (itemId == android.R.id.home) {
    		finish();
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }

}
