/*
 * Holds one line's status from the status service: its train line, raw status text, description
 * and update time, plus the JSON keys used to read them. The status text is classified by
 * substring, testing whether the trimmed text contains the short fragments held in the STATUS
 * constants. One chain of checks picks a color resource and another picks a string resource.
 * Matching is case-sensitive and the first matching branch wins, so the order of checks decides
 * overlapping cases.
 */
package br.gov.sp.cptm.mobile.model;

import br.gov.sp.cptm.mobile.R;

import java.io.Serializable;
import java.util.Date;

/**
 * Classe Modelo para as Linhas de Status
 *
 */
public class LineStatus implements Serializable {
	
	private static final long serialVersionUID = 5333288249133388153L;
	/**
	 * Each fragment is tested with contains against the trimmed text, never compared with the
	 * whole text.
	 */
	public static final String STATUS_NORMAL = "ormal";
	public static final String STATUS_SLOW = "eduzida";
	public static final String STATUS_PARTIAL = "arcial";
	public static final String Status_Train_Circulation = "Trens";
	public static final String STATUS_PARALYZED = "arali";
	public static final String STATUS_NOT_AVAILABLE = "ndispon";
	public static final String STATUS_ENDED = "ncerrada";
	public static final String STATUS_SCHEDULE_ACTIVITY = "rogramada";
	public static final String STATUS_LOCALIZED_IMPACT = "mpacto";
	public static final String STATUS_SPECIAL_OPERATION = "special";
	public static final String Status_Paralyzed_Operation  = "lisada";
	public static final String Status_Differentiated_Operation  = "enciada";
	public static final String Status_Unavailable_Data  = "on\u00edveis";
	/**
	 * These are the keys of a status entry in the service JSON. parseWorks also reads its line
	 * number through LINENUMBER_FIELD.
	 */
	public static final String LINENUMBER_FIELD = "LinhaId";
	public static final String STATUSTEXT_FIELD = "Status";
	public static final String DESCRIPTION_FIELD = "Descricao";
	public static final String DATEUPDATE_FIELD = "DataGeracao";
	private TrainLine trainLine;
	/**
	 * Must be non-null before either classifier runs, or trim throws NullPointerException.
	 */
	private String statusText;
	private String description;
	/**
	 * Stays null when the service date could not be parsed.
	 */
	private Date dateUpdated;
	
	public TrainLine getTrainLine() {
		return trainLine;
	}
	public void setTrainLine(TrainLine trainLine) {
		this.trainLine = trainLine;
	}
	public String getStatusText() {
		return statusText;
	}
	
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Metodo para retornar a cor do status.
	 */
	public int getStatusColor() {
		//  *Paralisada* = Vermelho
        //  Operacao Lisada = Vermelho
		//  *Encerrada* = Cinza
		//  *Circulacao de Trens como veiculos na via* = Amarelo
		//  *Programada* = Amarelo OK
		//  *Impacto Localizado* = Amarelo OK
		
		if ( (statusText.trim().contains(STATUS_NORMAL) 
				|| statusText.trim().contains(STATUS_SPECIAL_OPERATION)) ) {
			// Green is tested first, so a text that contains both a green fragment and a yellow or
			// red one shows green.
			return R.color.status_green;
		} else if (statusText.trim().contains(STATUS_SLOW)
				   || statusText.trim().contains(STATUS_PARTIAL)
				   || statusText.trim().contains(Status_Train_Circulation)
				   || statusText.trim().contains(STATUS_SCHEDULE_ACTIVITY)
			       || statusText.trim().contains(STATUS_LOCALIZED_IMPACT)  ) {
			return R.color.status_yellow;
		} else if (statusText.trim().contains(STATUS_PARALYZED)
				   || statusText.trim().contains(STATUS_NOT_AVAILABLE)
				   || statusText.trim().contains(Status_Unavailable_Data)
				   || statusText.trim().contains(Status_Paralyzed_Operation)) {
				return R.color.status_red;
			}
		// Anything unmatched is gray, including a text that matches only STATUS_ENDED or
		// Status_Differentiated_Operation, since no color branch tests either one.
		return R.color.status_gray;
	}
	
	/**
	 * Picks the string resource with its own order of checks, separate from getStatusColor. For
	 * example, STATUS_PARTIAL is tested before Status_Train_Circulation, so a text containing both
	 * gets the partial string.
	 */
	public int getStatusLocalizedText() {
		if (statusText.trim().contains(STATUS_NORMAL)) {
			return R.string.status_operating;
		} else if (statusText.trim().contains(STATUS_SLOW)) {
			return R.string.status_reduced;
		} else if (statusText.trim().contains(STATUS_PARTIAL)) {
			return R.string.status_partial;
		} else if (statusText.trim().contains(STATUS_PARALYZED)) {
			return R.string.status_stopped;
		} else if (statusText.trim().contains(STATUS_ENDED)) {
			return R.string.status_endofoperation;
		} else if (statusText.trim().contains(Status_Paralyzed_Operation)) {
			return R.string.status_paralyzed_operation;
		} else if (statusText.trim().contains(Status_Differentiated_Operation)) {
			return R.string.status_differentiated_operation;
		} else if (statusText.trim().contains(Status_Train_Circulation)) {
			return R.string.status_train_circulation;
		} else if (statusText.trim().contains(Status_Unavailable_Data)
				   || statusText.trim().contains(STATUS_NOT_AVAILABLE)) {
			// Both unavailable fragments share the no-information string.
			return R.string.status_noinfo;
		} else if (statusText.trim().contains(STATUS_SPECIAL_OPERATION)) {
			return R.string.status_special_operation;
		} else if (statusText.trim().contains(STATUS_SCHEDULE_ACTIVITY)) {
			return R.string.schedule_activity;
		} else if (statusText.trim().contains(STATUS_LOCALIZED_IMPACT)) {
			return R.string.localized_impact;
		}
		// Returned when no fragment matches, which includes an empty or blank text.
		return R.string.status_empty;
	}
	
	public Date getDateUpdated() {
		return dateUpdated;
	}
	
	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}
	
}
