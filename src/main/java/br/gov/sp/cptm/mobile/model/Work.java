package br.gov.sp.cptm.mobile.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Classe Modelo de Obra. Serializable, since it travels to WorkView as an intent extra.
 */
public class Work implements Serializable {

	private static final long serialVersionUID = 1L;
	private int workId;
	private String title;
	private TrainLine trainLine;
	private Date startDate;
	private Date endDate;
	/**
	 * The language the service answered in, which can differ from the one asked for.
	 */
	private String language;

	public int getWorkId() {
		return workId;
	}
	public void setWorkId(int workId) {
		this.workId = workId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public TrainLine getTrainLine() {
		return trainLine;
	}
	public void setTrainLine(TrainLine trainLine) {
		this.trainLine = trainLine;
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
