/*
 * Opens the database once in onCreate and keeps it open for the life of the screen, because every
 * keystroke queries it again; onDestroy closes it. The adapter's rows are replaced in place on
 * each change, so a tap always reads the name at that position in the list as currently filtered.
 */
package br.gov.sp.cptm.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.helpers.Dialogs;

import java.io.IOException;

/**
 * Station picker of the route search. It lists the distinct station names, only accessible ones
 * when the "accessible" extra is set, narrows them as the user types, and returns the tapped name
 * as "selectedStation" with RESULT_OK.
 */
public class StationSelectionView extends BaseActivity {

	private DatabaseOperations db;
	private ArrayAdapter<String> adapter;

	@Override
	View getView() {
		return findViewById(R.id.main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applySavedLanguage();
		setTitle(R.string.select);
		setContentView(R.layout.station_selection_view);
		configPadding();

		// Read once and captured by the text watcher, so every later filtering keeps the same
		// accessibility choice.
		final boolean accessible = getIntent().getBooleanExtra("accessible", false);
		try {
			// Only the constructor can throw here; on failure db stays null and no list is built,
			// which is why onDestroy checks db for null.
			db = new DatabaseOperations(getApplicationContext());
		} catch (IOException e) {
			Dialogs.showDatabaseError(this, true);
			return;
		}
		db.open();

		// The first list uses an empty filter, the same call the watcher makes later with the
		// typed text.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				db.getDistinctTrainStations("", accessible));
		ListView lv = (ListView) findViewById(R.id.stationList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener((parent, view, position, id) -> {
			Intent result = new Intent();
			// getItem reads the adapter's current rows, so after filtering, position 0 is the
			// first match, not the first station overall.
			result.putExtra("selectedStation", adapter.getItem(position));
			setResult(RESULT_OK, result);
			finish();
		});

		((EditText) findViewById(R.id.txtSearch)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing before addAll keeps rows from earlier queries out of the list;
				// ArrayAdapter notifies the ListView of each change.
				adapter.clear();
				adapter.addAll(db.getDistinctTrainStations(s.toString(), accessible));
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
