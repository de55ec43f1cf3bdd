/*
 * Read-only query layer over the station database that SQLiteHelper builds. The constructor reads
 * the schema version from a raw resource and passes it to the helper. open() must be called before
 * any query, because every query uses the database it stores, and close() releases it. Each query
 * copies cursor columns by index into TrainLine or TrainStation objects, so each column array and
 * its getter indices must stay in step. Station lookups chain into further queries: a built
 * station gets its line from getLineById and its connecting lines from getConnections.
 */
package br.gov.sp.cptm.mobile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.gov.sp.cptm.mobile.R;
import br.gov.sp.cptm.mobile.model.TrainLine;
import br.gov.sp.cptm.mobile.model.TrainStation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseOperations {
	
	/**
	 * Null until open() is called; every query method reads it.
	 */
	private SQLiteDatabase dataBase;

    private SQLiteHelper dbHelper;
    
    /**
     * Read from the version raw resource; raising it makes SQLiteHelper.onUpgrade drop and rebuild
     * all tables.
     */
    private int dbVersion;

    /**
     * Throws IOException if the version resource cannot be read, and NumberFormatException if its
     * text is not a plain integer.
     */
    public DatabaseOperations(Context context) throws IOException{
    	this.dbVersion = this.getDbVersion(context);
        dbHelper = new SQLiteHelper(context, this.dbVersion);
    }

    public void open() throws SQLException {
        // The first call creates or upgrades the database, so it can run onCreate or onUpgrade and
        // load all the JSON data before returning.
        dataBase = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }
    /**
     * Retrieve a list of Train Lines.
     */
    public List<TrainLine> getLines(){
    	List<TrainLine> lines = new ArrayList<TrainLine>();
    	// Cursor indices 0 to 4 below follow this array's order, not the table's declaration
    	// order.
    	String[] columns = new String[]{"LineId","FullName","LineColor","Type","Number"};
    	// Only lines whose Type is CPTM are returned, sorted by LineId.
    	String[] selectionArgs = new String[] { "CPTM" };
    	Cursor cursor = dataBase.query("train_line", columns, "Type = ?", selectionArgs, null, null, "LineId");
    	// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
    	// skipped and an empty list is returned.
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		TrainLine newTrainLine = new TrainLine();
    		newTrainLine.setLineId(cursor.getInt(0));
    		newTrainLine.setFullname(cursor.getString(1));
    		newTrainLine.setLineColor(cursor.getString(2));
    		newTrainLine.setType(cursor.getString(3));
    		newTrainLine.setNumber(cursor.getString(4));
    		lines.add(newTrainLine);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return lines;
    }

    /**
     * Get a Train Line by ID.
     * @param lineId
     */
    public TrainLine getLineById(int lineId){
    	TrainLine line = new TrainLine();
    	String[] columns = new String[]{"LineId","FullName","LineColor","Type", "Name","Number"};
    	String[] selectionArgs = new String[] { String.valueOf(lineId) };
    	// LineId is the primary key, so at most one row matches; with none, null is returned to
    	// the caller.
    	Cursor cursor = dataBase.query("train_line", columns, "LineId = ?", selectionArgs, null, null, null);    	
    	if (cursor.getCount() == 0 ) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();    	
		line.setLineId(cursor.getInt(0));
		line.setFullname(cursor.getString(1));
		line.setLineColor(cursor.getString(2));
		line.setType(cursor.getString(3));
		line.setName(cursor.getString(4));
		line.setNumber(cursor.getString(5));
    	cursor.close();
    	return line;
    }

    /**
     * Get a Train Line by Number.
     * @param lineNumber
     */
    public TrainLine getLineByNumber(String lineNumber){
    	TrainLine line = new TrainLine();
    	String[] columns = new String[]{"LineId","FullName","LineColor","Type","Name","Number"};
    	String[] selectionArgs = new String[] { lineNumber };
    	// Number is not declared unique, so if several rows match, only the first row the cursor
    	// returns is used.
    	Cursor cursor = dataBase.query("train_line", columns, "Number = ?", selectionArgs, null, null, null);    	
    	if (cursor.getCount() == 0 ) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();    	
		line.setLineId(cursor.getInt(0));
		line.setFullname(cursor.getString(1));
		line.setLineColor(cursor.getString(2));
		line.setType(cursor.getString(3));
		line.setName(cursor.getString(4));
		line.setNumber(cursor.getString(5));
    	cursor.close();
    	return line;
    }
    
    /**
     * Retrieve a list of Stations on the given line.
     * @param line
     */
    public List<TrainStation> getLineStations(TrainLine line){
    	List<TrainStation> stations = new ArrayList<TrainStation>();
    	String[] columns = new String[]{"StationId","Name","Street","District",
    			"City","Position","ShortName","Lat","Lon",
    			"Bike","Weight","Section","Accessible"};
    	String[] selectionArgs = new String[] { String.valueOf(line.getLineId()) };
    	// Sorting by Position gives the stations in their order along the line.
    	Cursor cursor = dataBase.query("train_station", columns, "LineId = ?", selectionArgs, null, null, "Position");
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		TrainStation station = new TrainStation();
    		station.setStationId(cursor.getInt(0));
    		station.setName(cursor.getString(1));
    		station.setStreet(cursor.getString(2));
    		station.setDistrict(cursor.getString(3));
    		station.setCity(cursor.getString(4));
    		station.setPosition(cursor.getInt(5));
    		station.setShortName(cursor.getString(6));
    		station.setLat(cursor.getDouble(7));
    		station.setLon(cursor.getDouble(8));
    		station.setBike(cursor.getInt(9));
    		station.setWeight(cursor.getDouble(10));
    		station.setSection(cursor.getInt(11));
    		station.setAccessible(cursor.getInt(12));
    		// Reuses the caller's line object instead of querying it again.
    		station.setTrainLine(line);
    		// Adds one query per station, plus one getLineById query for each connection row.
    		station.setConnections(this.getConnections(station));
    		stations.add(station);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return stations;
    }

    /**
     * Get a Train Station by ID.
     * @param stationId
     * @return TrainStation
     */
    public TrainStation getStationById(int stationId){
    	TrainStation station = new TrainStation();
    	String[] columns = new String[]{"StationId","Name","Street","District",
    			"City","Position","ShortName","Lat","Lon",
    			"Bike","LineId","Weight","Section", "Accessible"};
    	String[] selectionArgs = new String[] { String.valueOf(stationId) };
    	// StationId is the primary key, so at most one row matches and the Position ordering has
    	// no effect.
    	Cursor cursor = dataBase.query("train_station", columns, "StationId = ?", selectionArgs, null, null, "Position");
    	if (cursor.getCount() == 0 ) {
			cursor.close();
			return null;
		}
    	cursor.moveToFirst();
		station.setStationId(cursor.getInt(0));
		station.setName(cursor.getString(1));
		station.setStreet(cursor.getString(2));
		station.setDistrict(cursor.getString(3));
		station.setCity(cursor.getString(4));
		station.setPosition(cursor.getInt(5));
		station.setShortName(cursor.getString(6));
		station.setLat(cursor.getDouble(7));
		station.setLon(cursor.getDouble(8));
		station.setBike(cursor.getInt(9));
		// The line is loaded by a second query; if no train_line row has that LineId, the
		// station's line is null.
		station.setTrainLine(this.getLineById(cursor.getInt(10)));
		station.setWeight(cursor.getDouble(11));
		station.setSection(cursor.getInt(12));
		station.setAccessible(cursor.getInt(13));
		station.setConnections(this.getConnections(station));
		cursor.moveToNext();
    	cursor.close();
    	return station;
    }

    /**
     * Get a Train Station by Name and Line ID.
     * @param stationName
     * @param lineId
     * @return TrainStation
     */
    public TrainStation getStationByNameAndLineId(String stationName, int lineId){
    	TrainStation station = new TrainStation();
    	String[] columns = new String[]{"StationId","Name","Street","District",
    			"City","Position","ShortName","Lat","Lon","Bike",
    			"LineId","Weight","Section", "Accessible"};
    	// Argument order matches the placeholders: LineId first, then Name. Names are stored in
    	// uppercase, so stationName must be uppercase to match.
    	String[] selectionArgs = new String[] { String.valueOf(lineId), stationName };
    	Cursor cursor = dataBase.query("train_station", columns, "LineId = ? AND Name = ?",
    			selectionArgs, null, null, "Position");
    	cursor.moveToFirst();
    	if (cursor.getCount() == 0 ) {
			cursor.close();
			return null;
		}
		station.setStationId(cursor.getInt(0));
		station.setName(cursor.getString(1));
		station.setStreet(cursor.getString(2));
		station.setDistrict(cursor.getString(3));
		station.setCity(cursor.getString(4));
		station.setPosition(cursor.getInt(5));
		station.setShortName(cursor.getString(6));
		station.setLat(cursor.getDouble(7));
		station.setLon(cursor.getDouble(8));
		station.setBike(cursor.getInt(9));
		station.setTrainLine(this.getLineById(cursor.getInt(10)));
		station.setWeight(cursor.getDouble(11));
		station.setSection(cursor.getInt(12));
		station.setAccessible(cursor.getInt(13));
		station.setConnections(this.getConnections(station));
		cursor.moveToNext();
    	cursor.close();
    	return station;
    }      
    
    /**
     * Get a Train Station by Name.
     * @param stationName
     * @param isAccessible
     * @return TrainStation
     */
    public TrainStation getStationByName(String stationName,boolean isAccessible){
    	TrainStation station = new TrainStation();
    	String[] columns = new String[]{"StationId","Name","Street","District",
    			"City","Position","ShortName","Lat","Lon","Bike",
    			"LineId","Weight","Section", "Accessible"};
    	String[] selectionArgs = new String[] { stationName };
    	Cursor cursor;
    	
    	if(isAccessible){
    		cursor = dataBase.query("train_station", columns, "Name = ? and Accessible = 1",
        			selectionArgs, null, null, "LineId");
    	}else{
    		cursor = dataBase.query("train_station", columns, "Name = ?",
        			selectionArgs, null, null, "LineId");
    	}
    	
    	cursor.moveToFirst();
    	if (cursor.getCount() == 0 ) {
			cursor.close();
			return null;
		}
		station.setStationId(cursor.getInt(0));
		station.setName(cursor.getString(1));
		station.setStreet(cursor.getString(2));
		station.setDistrict(cursor.getString(3));
		station.setCity(cursor.getString(4));
		station.setPosition(cursor.getInt(5));
		station.setShortName(cursor.getString(6));
		station.setLat(cursor.getDouble(7));
		station.setLon(cursor.getDouble(8));
		station.setBike(cursor.getInt(9));
		station.setTrainLine(this.getLineById(cursor.getInt(10)));
		station.setWeight(cursor.getDouble(11));
		station.setSection(cursor.getInt(12));
		station.setAccessible(cursor.getInt(13));
		station.setConnections(this.getConnections(station));
		cursor.moveToNext();
    	cursor.close();
    	return station;
    }

    /**
     * Retrieve a list of Distinct Train Station names matching the given text.
     */
    public List<String> getDistinctTrainStations(String text, boolean isAccessible){
    	List<String> stations = new ArrayList<String>();
    	String[] columns = new String[]{"Name"};
    	// Names are stored in uppercase, so the filter is uppercased too. For text "luz", the
    	// arguments become "%LUZ%" and "LUZ". A null text throws NullPointerException here.
    	String filter = text.toUpperCase();
    	// An empty filter matches every station
    	String[] selectionArgs = new String[] { "%" + filter + "%", filter };
    	String rawQuery = "SELECT DISTINCT Name"
    			+ " from train_station where Name like ? or ? = '' "
    			+ "ORDER BY Name asc ";
    	
    	if(isAccessible){
    		// The OR is wrapped in parentheses so the Accessible condition applies to both
    		// branches, including the empty-filter case.
    		rawQuery = "SELECT DISTINCT Name"
        			+ " from train_station where (Name like ? or ? = '') and Accessible=1 "
        			+ "ORDER BY Name asc ";
    	}

    	Cursor cursor = dataBase.rawQuery(rawQuery, selectionArgs);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		stations.add(cursor.getString(0));
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return stations;
    }

    /**
     * Returns the stations one step away from the given station: its neighbours by Position on the
     * same line, then the station of the same name on each line it connects to.
     */
    public List<TrainStation> getConnectedTrainStations(int stationId){
    	List<TrainStation> stations = new ArrayList<TrainStation>();
    	// Stations adjacent (position differs by 1) on the same line, excluding the station itself
    	String raw = "SELECT ts2.* FROM train_station ts1 inner join train_line tl1 on ts1.LineId=tl1.LineId  inner join train_station ts2 on ts2.LineId = tl1.LineId where ts1.StationId = ? and ts2.StationId <> ? and  ABS((ts2.Position - ts1.Position)) = 1";    	
    	// The same id is bound twice, once for each placeholder.
    	String[] selectionArgs = new String[] { String.valueOf(stationId), String.valueOf(stationId) };
    	Cursor cursor = dataBase.rawQuery(raw, selectionArgs);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		TrainStation station = new TrainStation();
    		// ts2.* returns columns in the order the train_station table declares them (StationId,
    		// Name, ShortName, Street, ...), so these indices differ from the explicit column
    		// lists used elsewhere and shift if that declaration changes.
    		station.setStationId(cursor.getInt(0));
    		station.setName(cursor.getString(1));
    		station.setShortName(cursor.getString(2));
    		station.setStreet(cursor.getString(3));
    		station.setDistrict(cursor.getString(4));
    		station.setCity(cursor.getString(5));
    		station.setPosition(cursor.getInt(6));    		
    		station.setTrainLine(this.getLineById(cursor.getInt(7)));
    		station.setLat(cursor.getDouble(8));
    		station.setLon(cursor.getDouble(9));
    		station.setBike(cursor.getInt(10));
    		station.setWeight(cursor.getDouble(11));
    		station.setSection(cursor.getInt(12));
    		station.setAccessible(cursor.getInt(13));
    		station.setConnections(this.getConnections(station));
    		stations.add(station);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	// The station itself is reloaded to get its name and its connecting lines.
    	TrainStation currentStation = this.getStationById(stationId);
    	if(currentStation.getConnections().size()> 0){
    		for(TrainLine line : currentStation.getConnections()){
    			// Looks up the station on the connecting line by the same stored uppercase name.
    			TrainStation connectedStation = this.getStationByNameAndLineId(currentStation.getName(),line.getLineId());
    			if(connectedStation == null){
    				Log.e("","null connection");
    			}
    			
    			// Stations 2127 and 4158 are linked explicitly
    			if(line.getLineId().compareTo(4)==0 && currentStation.getStationId().compareTo(2127) == 0){
    				connectedStation = this.getStationById(4158);
    			}else if(line.getLineId().compareTo(2)== 0 && currentStation.getStationId().compareTo(4158) ==0){
    				connectedStation = this.getStationById(2127);
    			}
    			
    			// Lines with no matching station add nothing, so the list holds only stations that
    			// were found.
    			if(connectedStation != null){
    				stations.add(connectedStation);
    			}
    		}
    	}
    	
    	return stations;
    }

    /**
     * Get a Train Station Connections.
     * @param station
     * @return List <TrainLine>
     */
    public List<TrainLine> getConnections(TrainStation station){
    	List<TrainLine> connections = new ArrayList<TrainLine>();
    	String[] columns = new String[]{"LineId"};
    	String[] selectionArgs = new String[] { String.valueOf(station.getStationId()) };
    	// Each train_station_connection row for the station yields one TrainLine through
    	// getLineById; with no rows, an empty list is returned.
    	Cursor cursor = dataBase.query("train_station_connection", columns, "StationId = ?", selectionArgs, null, null, null);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		connections.add(this.getLineById(cursor.getInt(0)));
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return connections;
    }
    
    private int getDbVersion(Context context) throws IOException{
    	// Reads the whole resource as text and parses it as one integer. A trailing newline or
    	// space makes parseInt throw NumberFormatException.
    	InputStream rawResource = context.getResources().openRawResource(R.raw.version);
    	byte[] b = new byte[rawResource.available()];
        rawResource.read(b);
        rawResource.close();
        String versionText = new String(b);
        return Integer.parseInt(versionText);
    }
}
