/*
 * Shows one train line's stations. It reads the line id from the launching intent, then loads the
 * line and its stations from the local database. It fills a ListView with a header, a footer and a
 * map button, all tinted or driven by the line's stored color. Tapping a station starts the map
 * dispatcher with that station's id, and the map button opens MapView. The database connection is
 * opened once in onCreate and closed after the adapter is set, or in the branch for a missing
 * line.
 */
package br.gov.sp.cptm.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.helpers.Dialogs;
import br.gov.sp.cptm.mobile.model.TrainLine;
import br.gov.sp.cptm.mobile.model.TrainStation;
import br.gov.sp.cptm.mobile.view.StationHolder;
import br.gov.sp.cptm.mobile.view.StationListAdapter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The Class LineView.
 */
public class LineView extends BaseActivity implements OnClickListener {

	/**
	 * Extra key for the tapped station's id. RouteResults defines the same string, so the
	 * dispatcher activity receives a station id the same way from both screens.
	 */
	public final static String STATION_ID = "br.gov.sp.cptm.mobile.lineview.stationid";

	@Override
	View getView() {
		return findViewById( R.id.main );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		// The stored language code, "pt" by default, is forced onto the resources before setTitle
		// and setContentView, so the title and the inflated text come out in that language.
		SharedPreferences sharedpreferences = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
		String selectedLanguage = sharedpreferences.getString("selectedLanguage", "pt");

		Locale locale = new Locale(selectedLanguage);

		Resources resources = getResources();

		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		Configuration configuration = resources.getConfiguration();

		configuration.locale = locale;

		resources.updateConfiguration(configuration, displayMetrics);

		// Placeholder only: it is replaced by the line's full name once the line loads.
		super.setTitle(R.string.sms_title);

		super.setContentView( R.layout.line_view );
		configPadding();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );

		// load the db objects
		DatabaseOperations dbOperations = null; 
		// Uses 0 when the extra is missing. What getLineById returns for that id decides the
		// outcome, and a null line lands in the error branch below.
		final int lineId = getIntent().getIntExtra( LinesView.LINE_ID, 0 );
		TrainLine line = null;
		try {
			dbOperations = new DatabaseOperations( this.getApplicationContext());
			dbOperations.open();
			line = dbOperations.getLineById( lineId );
		} catch ( IOException e ) {
			// Shows the database error and stops setup here, so no list is built.
			Dialogs.showDatabaseError( this, true );
			return;
		}

		if ( line != null ) {
			setTitle( line.getFullname() );
			// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
			// for anything else, so the stored line color must use such a form.
			final ColorDrawable bgColor = new ColorDrawable( Color.parseColor( line.getLineColor()));
			actionBar.setBackgroundDrawable( bgColor );
			// Looks up the platform's own action bar title view by name. When the id or the view
			// is absent, the title keeps its default color.
			int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		    if ( actionBarTitleId > 0 ) {
		        TextView title = (TextView) findViewById(actionBarTitleId);
		        if ( title != null ) {
		            title.setTextColor( Color.WHITE );
		        }
		    }
		} else {
			Dialogs.showDatabaseError( this, true );
			dbOperations.close();
			return;
		}

		final List<TrainStation> lineStations = dbOperations.getLineStations( line );

		final ListView stationList = (ListView) findViewById( R.id.stationList );
		stationList.setItemsCanFocus(false);
	
		// add header
		View header = getLayoutInflater().inflate( R.layout.line_view_header, null );
		// Marked not selectable, so header taps never reach the item listener. That listener reads
		// the station from the row's tag rather than from position, so the header's offset of one
		// row has no effect.
		stationList.addHeaderView( header, null, false );
		final ImageView lineIcon = (ImageView) findViewById(R.id.lineIconHeader);
		final GradientDrawable imageDrawable = (GradientDrawable) lineIcon.getDrawable();
		// The icon's drawable must be a GradientDrawable shape for this cast to succeed; setColor
		// then tints it with the line color.
		imageDrawable.setColor( Color.parseColor( line.getLineColor()));

		// add footer
		View footer = getLayoutInflater().inflate( R.layout.line_view_footer, null );
		stationList.addFooterView( footer, null, false );
		final ImageView footerIcon = (ImageView) findViewById(R.id.lineIconFooter);
		final GradientDrawable imageDrawableFooter = (GradientDrawable) footerIcon.getDrawable();
		imageDrawableFooter.setColor(Color.parseColor( line.getLineColor() ));

		// add map button
		View mapBtn = getLayoutInflater().inflate( R.layout.map_button_line, null );
		// Added after the line footer, so the map button sits below it.
		stationList.addFooterView( mapBtn, null, false );
		Button btn = (Button) findViewById(R.id.btnMap);
		btn.setOnClickListener(this);

		final TextView stationInfo = (TextView) findViewById(R.id.stationInfo);
		// getLineId is compared with equals against the Integer 7; only that line shows the extra
		// station info view.
		if(line.getLineId().equals(7)) {
			stationInfo.setVisibility(View.VISIBLE);
		}else {
			stationInfo.setVisibility(View.GONE);
		}
		
		// add the adapter
		final StationListAdapter adapter = new StationListAdapter( getApplicationContext(), R.layout.line_view_row, lineStations );
		stationList.setAdapter( adapter );			
		// Closed only after getLineStations has run and the adapter holds the list.
		dbOperations.close();

		stationList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The row tag is the StationHolder set by the adapter, and its stationid is the
				// value forwarded to the map dispatcher.
				StationHolder holder = (StationHolder) view.getTag();
				Intent intent = new Intent( getApplicationContext(), AreaOpenStreetMapDispatcherActivity.class );
				intent.putExtra( STATION_ID, holder.stationid );
				startActivity(intent);
			}
		});
	}	

	@Override
	public void onClick(View v) {

		// Only the map button registers this activity as its listener, so any other id does
		// nothing.
		if (v.getId() == R.id.btnMap) {
			Intent intent = new Intent(getApplicationContext(), MapView.class);
			startActivity(intent);
		}

	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch (item.getItemId()){
		// The up arrow enabled in onCreate simply finishes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected( item );
		}
	}

}
