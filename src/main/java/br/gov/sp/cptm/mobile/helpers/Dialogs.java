/*
 * Shows modal error dialogs on the given activity for a failed database access or a failed
 * connection, and logs the same message at error level with the activity's class name as tag. When
 * finish is true, the dismissing button also finishes the activity; otherwise it only closes the
 * dialog. The connection dialog also has a retry button driven by the caller's listener.
 */
package br.gov.sp.cptm.mobile.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import br.gov.sp.cptm.mobile.R;

public class Dialogs {

	public static void showDatabaseError(final Activity activity, boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.error_title)
				.setMessage(R.string.error_database_msg);
		
		if (finish) {
			// Each dialog finishes its own activity.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
		        }
			});
		} else {
			// A null listener leaves the button to close the dialog without any further action.
			builder.setPositiveButton(R.string.ok, null);
		}
		
		Log.e(activity.getClass().getName(),
				activity.getString(R.string.error_database_msg));
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void showConnectionError(final Activity activity, boolean finish,DialogInterface.OnClickListener onAcceptClick, DialogInterface.OnClickListener onCancelClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.error_title)
				.setMessage(R.string.error_connection_msg);
				// Retry does only what onAcceptClick does, and nothing else.
				builder.setPositiveButton(R.string.retry, onAcceptClick);
			
		
		// The cancel button, not retry, is the one that can finish the activity.
		if (finish) {
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
		        }
			});
		} else {
			builder.setNegativeButton(R.string.cancel, null);
		}
		
		Log.e(activity.getClass().getName(),
				activity.getString(R.string.error_connection_msg));
		
		builder.create().show();
	}
}
