/*
 * Fragment that lists the train lines from the local database under a map button header, leaving
 * out the line whose id is 7. Picking a row opens LineView with that row's line id under LINE_ID,
 * and the map button opens MapView. The database is opened and closed inside onCreateView, so the
 * adapter works on an in-memory list.
 */
package br.gov.sp.cptm.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.model.TrainLine;
import br.gov.sp.cptm.mobile.view.LineHolder;
import br.gov.sp.cptm.mobile.view.LinesListAdapter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The Class LinesView.
 */
public class LinesView extends Fragment implements OnClickListener {

	/**
	 * LineView reads this key with getIntExtra and falls back to 0 when the extra is absent.
	 */
	public static final String LINE_ID = "br.gov.sp.cptm.mobile.linesview.lineid";

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.lines_view, container, false );
		
		final ListView lv = (ListView) view.findViewById( R.id.lineList );
		List<TrainLine> lines = null;
		
		// Add the map button
		View mapBtn = inflater.inflate( R.layout.map_button, null );
		lv.addHeaderView( mapBtn );
		Button btn = (Button) view.findViewById(R.id.btnMap);
		btn.setOnClickListener(this);

		try {
			DatabaseOperations db = new DatabaseOperations( getActivity().getApplicationContext());
			db.open();
			lines = db.getLines();
			// Removal goes through the iterator, because calling List.remove inside a for-each
			// loop would throw ConcurrentModificationException.
			for(Iterator<TrainLine> iter = lines.iterator();iter.hasNext();) {
				TrainLine l = iter.next();
				if(l.getLineId().intValue() == 7) {
					iter.remove();
				}
			}
			db.close();
		} catch ( IOException e ) {
			// On failure only a log entry is written, and the adapter below is still built.
			Log.e( this.getClass().getName(), "IOException", e);
		}

		final LinesListAdapter adapter = new LinesListAdapter( getActivity(), R.layout.lines_view_row, lines );
		lv.setAdapter( adapter );			
				
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The line id comes from the tapped row's LineHolder tag rather than from
				// position, so the header row does not shift which line opens.
				LineHolder holder = (LineHolder) view.getTag();
				Intent intent = new Intent( getActivity().getApplicationContext(), LineView.class );
				intent.putExtra( LINE_ID, holder.lineId );
				startActivity( intent );
			}
		});
		
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnMap) {
			Intent intent = new Intent(getActivity().getApplicationContext(), MapView.class);
			startActivity(intent);
		}
	}

}
