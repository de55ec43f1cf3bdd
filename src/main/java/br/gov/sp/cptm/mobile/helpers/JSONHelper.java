/*
 * Turns arrays from the line-status, events and works services into model objects, in array order.
 * The line-status and works parsers open a DatabaseOperations on the context to resolve each line
 * number to a TrainLine, close it after the loop, and drop entries whose line is not found. Dates
 * use the pattern yyyy-MM-dd'T'HH:mm:ss. parseLinesStatus leaves an unreadable date unset, while
 * parseEvents and parseWorks fail with a JSONException. A missing or mistyped field throws
 * JSONException out of any of the three.
 */
package br.gov.sp.cptm.mobile.helpers;

import android.content.Context;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.model.Event;
import br.gov.sp.cptm.mobile.model.LineStatus;
import br.gov.sp.cptm.mobile.model.Work;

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
	 * Builds one LineStatus per element and keeps those whose LinhaId matches a line in the
	 * database. One DatabaseOperations stays open across the whole loop for every lookup.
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
			// Parsing starts at the beginning of the text and stops after the seconds field, so
			// trailing text such as fractional seconds or a zone is ignored rather than rejected.
			SimpleDateFormat sdf = new SimpleDateFormat(
			        "yyyy-MM-dd'T'HH:mm:ss", new Locale("PT", "br"));
			// An unreadable date only prints the stack trace and leaves dateUpdated null. The
			// entry is still kept.
			try {
				Date date = sdf.parse(lineJS.getString(LineStatus.DATEUPDATE_FIELD));
				lineStatus.setDateUpdated(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Filtering happens only after every field is read, so an element for an unknown line
			// still needs valid fields, or the whole parse throws.
			if (lineStatus.getTrainLine() != null)
				trainLines.add(lineStatus);
		}
		dbOps.close();
		return trainLines;
	}

	/**
	 * Builds the events of the events service's list, in the order given.
	 */
	public static List<Event> parseEvents(JSONArray json, Context context) throws IOException, JSONException {
		List<Event> events = new ArrayList<Event>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject eventJS = json.getJSONObject(i);
			Event event = new Event();
			// Any missing key throws JSONException and discards the events already built.
			event.setEventId(eventJS.getInt("Id"));
			event.setTitle(eventJS.getString("Titulo"));
			event.setLocation(eventJS.getString("Local"));
			event.setStartDate(parseDate(eventJS, "DataInicio"));
			event.setEndDate(parseDate(eventJS, "DataFim"));
			event.setLanguage(eventJS.getString("IdiomaId"));
			events.add(event);
		}
		return events;
	}

	/**
	 * Builds the works of the works service's list. As in parseLinesStatus, a work whose line
	 * number has no line in the database is dropped.
	 */
	public static List<Work> parseWorks(JSONArray json, Context context) throws IOException, JSONException {
		DatabaseOperations dbOps = new DatabaseOperations(context);
		dbOps.open();
		List<Work> works = new ArrayList<Work>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject workJS = json.getJSONObject(i);
			Work work = new Work();
			work.setWorkId(workJS.getInt("Id"));
			work.setTitle(workJS.getString("Titulo"));
			// Works read their line number under the same key as line statuses.
			work.setTrainLine(dbOps.getLineByNumber(workJS.getString(LineStatus.LINENUMBER_FIELD)));
			work.setStartDate(parseDate(workJS, "DataInicio"));
			work.setEndDate(parseDate(workJS, "DataFim"));
			work.setLanguage(workJS.getString("IdiomaId"));
			// The dates are parsed before this check, so a work for an unknown line that has a bad
			// date still fails the whole call.
			if (work.getTrainLine() != null)
				works.add(work);
		}
		dbOps.close();
		return works;
	}

	/**
	 * Reads a date in the services' format; an unreadable one fails the parse like a missing field.
	 */
	private static Date parseDate(JSONObject json, String field) throws JSONException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("PT", "br"));
		try {
			return sdf.parse(json.getString(field));
		} catch (ParseException e) {
			// Wrapping keeps callers to the single checked JSONException, with the field name
			// prefixed to the parse message.
			throw new JSONException(field + ": " + e.getMessage());
		}
	}
	
}
