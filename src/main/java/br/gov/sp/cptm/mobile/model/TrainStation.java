package br.gov.sp.cptm.mobile.model;

import java.util.List;

/**
 * Classe Modelo da Estação de Trem
 *
 */
public class TrainStation {

	private Integer stationId;
	private String name;
	private String shortName;
	private String street;
	private String district;
	private String city;
	private Integer position;
	private double lat;
	private double lon;
	/**
	 * 1 when the station has bikes.
	 */
	private Integer bike;
	/**
	 * The cost of reaching this station from its neighbour, used by the routing.
	 */
	private double weight;
	private Integer section;
	/**
	 * 1 when the station is accessible, 0 when it is not.
	 */
	private Integer accessible;
	private TrainLine trainLine;
	/**
	 * The other lines that stop at this station.
	 */
	private List<TrainLine> connections;

	public Integer getStationId() {
		return stationId;
	}
	public void setStationId(Integer stationId) {
		this.stationId = stationId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * For example "Praça da Luz, 1 - Luz, São Paulo".
	 */
	public String getFullAddress() {
		return street + " - " + district + ", " + city;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public Integer getBike() {
		return bike;
	}
	public void setBike(Integer bike) {
		this.bike = bike;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public Integer getSection() {
		return section;
	}
	public void setSection(Integer section) {
		this.section = section;
	}
	public Integer getAccessible() {
		return accessible;
	}
	public void setAccessible(Integer accessible) {
		this.accessible = accessible;
	}
	public TrainLine getTrainLine() {
		return trainLine;
	}
	public void setTrainLine(TrainLine trainLine) {
		this.trainLine = trainLine;
	}
	public List<TrainLine> getConnections() {
		return connections;
	}
	public void setConnections(List<TrainLine> connections) {
		this.connections = connections;
	}
}
