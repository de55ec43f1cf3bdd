package br.gov.sp.cptm.mobile.helpers;

import android.content.Context;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.model.LineStatus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe de auxílio para o tratamento de JSON
 *
 */
public class JSONHelper {
	
	/**
	 * Any missing JSON field throws JSONException and stops the whole parse.
	 */
	public static List<LineStatus> parseLinesStatus(JSONArray json, Context context) throws IOException, JSONException {
		DatabaseOperations dbOps = new DatabaseOperations(context);
		dbOps.open();
		List<LineStatus> trainLines = new ArrayList<LineStatus>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject lineJS = json.getJSONObject(i);
			LineStatus lineStatus = new LineStatus();
			lineStatus.setTrainLine(dbOps.getLineByNumber(lineJS.getString(LineStatus.LINENUMBER_FIELD)));
			lineStatus.setStatusText(lineJS.getString(LineStatus.STATUSTEXT_FIELD));
			lineStatus.setDescription(lineJS.getString(LineStatus.DESCRIPTION_FIELD));
			// Pattern has no zone, so the value is read in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat(
			        "yyyy-MM-dd'T'HH:mm:ss", new Locale("PT", "br"));
			try {
				Date date = sdf.parse(lineJS.getString(LineStatus.DATEUPDATE_FIELD));
				lineStatus.setDateUpdated(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Entries whose number has no line in the database are dropped, so the list can be
			// shorter than the array.
			if (lineStatus.getTrainLine() != null)
				trainLines.add(lineStatus);
		}
		dbOps.close();
		return trainLines;
	}
	
}
