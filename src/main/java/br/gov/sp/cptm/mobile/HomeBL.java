package br.gov.sp.cptm.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Home screen. It hosts the line status and the lines fragments, showing one at a time, and opens
 * the other screens from its buttons.
 */
public class HomeBL extends BaseActivity implements View.OnClickListener {

	private StatusView statusView;
	private LinesView linesView;

	@Override
	View getView() {
		return findViewById(R.id.main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The saved language is applied before the layout and the fragments load their text.
		applySavedLanguage();
		setTitle(R.string.app_name);

		setContentView(R.layout.home);
		configPadding();

		// Both fragments are added once and then shown or hidden, so the loaded status list is
		// kept while the lines are shown.
		FragmentManager fm = getSupportFragmentManager();
		statusView = (StatusView) fm.findFragmentByTag("status");
		linesView = (LinesView) fm.findFragmentByTag("lines");
		if (statusView == null) {
			statusView = new StatusView();
			linesView = new LinesView();
			fm.beginTransaction()
					.add(R.id.content, statusView, "status")
					.add(R.id.content, linesView, "lines")
					.hide(linesView)
					.commit();
		}

		for (int id : new int[] { R.id.btnStatus, R.id.btnLines, R.id.btnRoutes, R.id.btnSms,
				R.id.btnIntervalos, R.id.btnWhereToGo, R.id.btnTermoUso }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * StatusView cancels its request when paused, so the list is asked for again on every return
	 * while it is showing and not yet loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!statusView.isHidden())
			statusView.showList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnStatus || id == R.id.btnLines) {
			boolean status = id == R.id.btnStatus;
			getSupportFragmentManager().beginTransaction()
					.show(status ? statusView : linesView)
					.hide(status ? linesView : statusView)
					.commitNow();
			if (status)
				statusView.showList();
		} else if (id == R.id.btnRoutes) {
			startActivity(new Intent(this, RoutesView.class));
		} else if (id == R.id.btnSms) {
			startActivity(new Intent(this, SmsView.class));
		} else if (id == R.id.btnIntervalos) {
			startActivity(new Intent(this, IntervalosActivity.class));
		} else if (id == R.id.btnWhereToGo) {
			startActivity(new Intent(this, WebViewWhereToGoActivity.class));
		} else if (id == R.id.btnTermoUso) {
			startActivity(new Intent(this, TermoDeUsoActivity.class));
		}
	}
}
