/*
 * Describes one step of a route: its position in the sequence, the station and line it concerns, a
 * transfer station and target line, and a free-text type.
 */
package br.gov.sp.cptm.mobile.model;

public class RouteStep {
	/**
	 * Defaults to 0 until set. Unlike the other fields, it is reachable only through its
	 * accessors.
	 */
	private int sequence;
	public TrainStation station;
	public TrainStation transferStation; 
	public TrainLine line;
	public TrainLine transferTo;
	/**
	 * Free text. Nothing here restricts its values.
	 */
	public String type;
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getSequence() {
		return sequence;
	}
	
	public void setTrainStation(TrainStation station) {
		this.station = station;
	}
	
	public TrainStation getTrainStation() {
		return station;
	}
	
	public void setTransferStation(TrainStation transferStation) {
		this.transferStation = transferStation;
	}
	
	public TrainStation getTransferStation() {
		return transferStation;
	}
	
	public void setTrainLine(TrainLine line) {
		this.line = line;
	}
	
	public TrainLine getTrainLine() {
		return line;
	}
	
	public void setTransferTo(TrainLine transferTo) {
		this.transferTo = transferTo;
	}
	
	public TrainLine getTransferTo() {
		return transferTo;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
}
