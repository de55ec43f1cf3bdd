package br.gov.sp.cptm.mobile.model;

import java.io.Serializable;

/**
 * Classe Modelo da Linha de Trem. Serializable, since a Work carries its line as an intent extra.
 */
public class TrainLine implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer lineId;
	private String number;
	private String name;
	private String fullname;
	private String lineColor;
	private String type;

	public Integer getLineId() {
		return lineId;
	}
	public void setLineId(Integer lineId) {
		this.lineId = lineId;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFullname() {
		return fullname;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	/**
	 * A color string such as "#RRGGBB", as stored by SQLiteHelper.
	 */
	public String getLineColor() {
		return lineColor;
	}
	public void setLineColor(String lineColor) {
		this.lineColor = lineColor;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
