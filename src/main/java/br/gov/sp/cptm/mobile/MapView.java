/*
 * Decodes the network map drawable and passes it to BitmapUtils.resizeBitmap, bounded by the
 * display's pixel width and height, then shows it in the image view; the action bar's up arrow
 * closes the screen.
 */
package br.gov.sp.cptm.mobile;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import br.gov.sp.cptm.mobile.utils.BitmapUtils;

/**
 * Shows the network map, scaled down to fit the screen.
 */
public class MapView extends BaseActivity {

	@Override
	View getView() {
		return findViewById(R.id.main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applySavedLanguage();
		setTitle(R.string.bt_mapa);
		setContentView(R.layout.map_view);
		configPadding();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The display's size bounds the bitmap, not the image view's, because the view has not
		// been laid out yet during onCreate.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		((ImageView) findViewById(R.id.mapImage)).setImageBitmap(BitmapUtils.resizeBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.mapa_rede), dm.widthPixels, dm.heightPixels));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in onCreate; finishing this screen goes back
		// to the one beneath it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
