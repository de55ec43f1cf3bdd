/*
 * Creates the local station database and fills it from bundled JSON raw resources.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the version passed in is higher
 * than the stored one. onUpgrade drops all three tables and runs onCreate again, so the data is
 * rebuilt from the bundled files. onCreate creates train_line, train_station and
 * train_station_connection, then loads lines, stations and connections in that order. Each JSON
 * file is parsed by getJSONArray and inserted row by row through a reused ContentValues.
 */
package br.gov.sp.cptm.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.gov.sp.cptm.mobile.R;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "cptm.db";
	private static final String DB_CREATE_TRAIN_LINE =
			"CREATE TABLE train_line ("
			+ "LineId INTEGER PRIMARY KEY, "
			+ "Number TEXT, "
			+ "Name TEXT, "
			+ "FullName TEXT, "
			+ "LineColor TEXT, "
			+ "Type TEXT "
			+ ");";
	/**
	 * The column order here sets the indices that getConnectedTrainStations reads through ts2.*.
	 */
	private static final String DB_CREATE_TRAIN_STATION =
			"CREATE TABLE train_station ("
			+ "StationId INTEGER PRIMARY KEY, "
			+ "Name TEXT, "
			+ "ShortName TEXT, "
			+ "Street TEXT, "
			+ "District TEXT, "
			+ "City TEXT, "
			+ "Position INTEGER, "
			+ "LineId INTEGER, "
			+ "Lat FLOAT, "
			+ "Lon FLOAT, "
			+ "Bike INTEGER, "
			+ "Weight FLOAT, "
			+ "Section INTEGER, "
			+ "Accessible INTEGER, "
			+ "FOREIGN KEY(LineId) REFERENCES train_line (LineId)"
			+ ");";
	
	private static final String DB_UPDATESCHEMA_TRAIN_STATION_BIKE =
			"ALTER TABLE train_station"
			+ " ADD COLUMN Bike INTEGER ";
	
	private static final String DB_UPDATESCHEMA_TRAIN_STATION_LAT =
			"ALTER TABLE train_station"
			+ " ADD COLUMN Lat FLOAT ";
	
	private static final String DB_UPDATESCHEMA_TRAIN_STATION_LON =
			"ALTER TABLE train_station"
			+ " ADD COLUMN Lon FLOAT ";
	
	private static final String DB_UPDATESCHEMA_TRAIN_STATION_SECTION =
			"ALTER TABLE train_station"
			+ " ADD COLUMN Section INTEGER ";
	
	private static final String DB_UPDATESCHEMA_TRAIN_STATION_WEIGHT =
			"ALTER TABLE train_station"
			+ " ADD COLUMN Weight FLOAT ";
	
	/**
	 * The composite key allows each station and line pair only once.
	 */
	private static final String DB_CREATE_CONNECTIONS =
			"CREATE TABLE train_station_connection ("
			+ "StationId INTEGER, "
			+ "LineId INTEGER, "
			+ "PRIMARY KEY(StationId,LineId)"
			+ ");";
		
	/**
	 * Kept so the populate methods can open raw resources during onCreate.
	 */
	private Context context;
	
    public SQLiteHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
        this.context = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
    	createTables(database);
    	// JSON or IO failures are logged and not rethrown. Rows inserted before the failure stay,
    	// and onCreate still returns normally, so the data is not reloaded until the version
    	// rises.
    	try {
			populateTables(database);
		} catch (JSONException e) {
			Log.e(getClass().getName(), "populateTables", e);
		} catch (IOException e) {
			Log.e(getClass().getName(), "populateTables", e);
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(SQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // All three tables are dropped, so every old row is discarded before onCreate rebuilds
        // them.
        database.execSQL("DROP TABLE IF EXISTS train_line");
        database.execSQL("DROP TABLE IF EXISTS train_station");
        database.execSQL("DROP TABLE IF EXISTS train_station_connection");
        onCreate(database);
    }    
    
    public void createTables(SQLiteDatabase database){
    	Log.i(SQLiteHelper.class.getName(), "Creating tables");
    	database.execSQL(DB_CREATE_TRAIN_LINE);
    	database.execSQL(DB_CREATE_TRAIN_STATION);
    	database.execSQL(DB_CREATE_CONNECTIONS);
    }
    
    public void populateTables(SQLiteDatabase database) throws JSONException, IOException{
    	Log.i(SQLiteHelper.class.getName(), "Populating tables...");    	
    	// Lines are loaded before stations, matching the station table's foreign key on LineId.
    	this.populateTrainLine(database);
    	this.populateTrainStation(database);
    	this.populateConnections(database);
    }
    
    private void populateTrainLine(SQLiteDatabase database) throws JSONException, IOException{
    	// One instance serves every row. Each iteration puts every key again, so no value carries
    	// over from the previous row.
    	ContentValues contentValues = new ContentValues();    	
		JSONArray linesArray = this.getJSONArray(R.raw.train_line);
		String fullname;
		for(int i = 0;i < linesArray.length();i++){
			JSONObject tempLine = linesArray.getJSONObject(i);
			// For Number "10" and Name "X", FullName becomes "10 - X".
			fullname = tempLine.getString("Number")+ " - " +tempLine.getString("Name");
			contentValues.put("LineId", tempLine.getInt("LineId"));
			contentValues.put("Number", tempLine.getString("Number"));
			contentValues.put("Name", tempLine.getString("Name"));
			contentValues.put("FullName", fullname);
			// A stored color such as FF0000 is saved as #FF0000.
			contentValues.put("LineColor", "#"+tempLine.getString("LineColor"));
			contentValues.put("Type", tempLine.getString("Type"));
			// insert returns -1 instead of throwing on failure, such as a duplicate LineId, so
			// that row is skipped.
			database.insert("train_line", null, contentValues);
		}
    }
    
    private void populateTrainStation(SQLiteDatabase database) throws JSONException, IOException{
    	
    	ContentValues contentValues = new ContentValues();    	
		JSONArray stationsArray = this.getJSONArray(R.raw.train_station);
		for(int i = 0;i < stationsArray.length();i++){
			JSONObject tempStation = stationsArray.getJSONObject(i);
			contentValues.put("StationId", tempStation.getInt("StationId"));
			// Uppercased so that the name lookups and the uppercase search filter in
			// DatabaseOperations match.
			contentValues.put("Name", tempStation.getString("Name").toUpperCase());
			contentValues.put("ShortName", tempStation.getString("ShortName"));
			contentValues.put("Street", tempStation.getString("Street"));
			contentValues.put("District", tempStation.getString("District"));
			contentValues.put("City", tempStation.getString("City"));
			// Position is put as text, but the column's INTEGER affinity stores numeric text as an
			// integer, so sorting by Position is numeric.
			contentValues.put("Position", tempStation.getString("Position"));
			contentValues.put("LineId", tempStation.getInt("LineId"));
			contentValues.put("Lat", tempStation.getDouble("Lat"));
			contentValues.put("Lon", tempStation.getDouble("Lon"));
			contentValues.put("Bike", tempStation.getInt("Bike"));
			contentValues.put("Weight", tempStation.getDouble("Weight"));
			contentValues.put("Section", tempStation.getInt("Section"));
			contentValues.put("Accessible", tempStation.getInt("Accessible"));
			database.insert("train_station", null, contentValues);
		}
		
    }
    
	private void populateConnections(SQLiteDatabase database) throws JSONException,IOException{
		
    	ContentValues contentValues = new ContentValues();    	
		JSONArray connectionsArray = this.getJSONArray(R.raw.train_station_connections);
		for(int i = 0;i < connectionsArray.length();i++){
			JSONObject tempConnection = connectionsArray.getJSONObject(i);
			contentValues.put("StationId", tempConnection.getInt("StationId"));
			contentValues.put("LineId", tempConnection.getInt("LineId"));
			// A repeated StationId and LineId pair fails the primary key, and insert skips it by
			// returning -1.
			database.insert("train_station_connection", null, contentValues);
		}
	}

	private JSONArray getJSONArray(int jsonResource) throws IOException, JSONException{
		InputStream rawResource = context.getResources().openRawResource(jsonResource);
    	// Reads available() bytes in a single read and decodes them with the platform default
    	// charset.
    	byte[] b = new byte[rawResource.available()];
        rawResource.read(b);
        rawResource.close();
        String jsonString = new String(b);
        // Writes the whole JSON text to the debug log.
        Log.d(this.getClass().getName(), jsonString);
        return new JSONArray(jsonString);
	}
}
