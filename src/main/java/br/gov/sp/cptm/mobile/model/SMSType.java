package br.gov.sp.cptm.mobile.model;

/**
 * A complaint type: the value goes into the SMS text, the localized value is what the spinner
 * shows.
 */
public class SMSType {

	private String typeValue;
	private String localizedValue;

	public String getTypeValue() {
		return typeValue;
	}
	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
	public void setLocalizedValue(String localizedValue) {
		this.localizedValue = localizedValue;
	}

	/**
	 * The spinner's ArrayAdapter shows this text.
	 */
	@Override
	public String toString() {
		return localizedValue;
	}
}
