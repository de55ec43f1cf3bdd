package br.gov.sp.cptm.mobile.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Classe Modelo de Evento. Serializable, since it travels to EventView as an intent extra.
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;
	private int eventId;
	private String title;
	private String location;
	private Date startDate;
	private Date endDate;
	/**
	 * The language the service answered in, which can differ from the one asked for.
	 */
	private String language;

	public int getEventId() {
		return eventId;
	}
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
}
