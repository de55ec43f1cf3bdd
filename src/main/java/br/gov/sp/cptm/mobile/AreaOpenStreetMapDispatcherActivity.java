package br.gov.sp.cptm.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.helpers.Dialogs;
import br.gov.sp.cptm.mobile.model.TrainStation;

import java.io.IOException;
import java.util.Locale;

/**
 * Hands the area of the station given by LineView.STATION_ID on to OpenStreetMap, as a view of
 * its coordinates, then finishes without showing anything.
 */
public class AreaOpenStreetMapDispatcherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TrainStation station;
		try {
			DatabaseOperations db = new DatabaseOperations(getApplicationContext());
			db.open();
			station = db.getStationById(getIntent().getIntExtra(LineView.STATION_ID, 0));
			db.close();
		} catch (IOException e) {
			Dialogs.showDatabaseError(this, true);
			return;
		}

		// Locale.US keeps the decimal point in the coordinates whatever the device language.
		String url = String.format(Locale.US, "https://www.openstreetmap.org/?mlat=%1$.6f&mlon=%2$.6f#map=17/%1$.6f/%2$.6f",
				station.getLat(), station.getLon());
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		finish();
	}
}
