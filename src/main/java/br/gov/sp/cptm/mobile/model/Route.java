/*
 * Holds a computed route: its ordered steps, the transfer count, the total cost, and two flags for
 * whether any transfer is paid or inaccessible. Steps can be set as a whole list or appended one
 * at a time.
 */
package br.gov.sp.cptm.mobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Modelo da Linha de Rota
 *
 */
public class Route {
	/**
	 * Null until setSteps or the first addStep, so getSteps can return null for a route with no
	 * steps.
	 */
	public List<RouteStep> steps;
	/**
	 * Boxed, so it stays null until setTransfers is called.
	 */
	public Integer transfers;
	public double totalCost;
	private boolean hasInaccessibleTransfer;
	private boolean hasPaidTransfer;

	public void setSteps(List<RouteStep> steps) {
		this.steps = steps;
	}

	/**
	 * The list is created lazily on the first step. After setSteps, this appends to the caller's
	 * list itself rather than to a new one.
	 */
	public void addStep(RouteStep step) {
		if (steps != null) {
			steps.add(step);
		} else {
			steps = new ArrayList<RouteStep>();
			steps.add(step);
		}
	}
	
	public List<RouteStep> getSteps() {
		return steps;
	}

	public void setTransfers(Integer transfers) {
		this.transfers = transfers;
	}
	
	public Integer getTransfers() {
		return transfers;
	}

	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}
	
	public double getTotalCost() {
		return totalCost;
	}
	
	public void setHasPaidTransfer(boolean hasPaidTransfer) {
		this.hasPaidTransfer = hasPaidTransfer;
	}
	
	public boolean getHasPaidTransfer() {
		return hasPaidTransfer;
	}

	public boolean getHasInaccessibleTransfer() {
		return hasInaccessibleTransfer;
	}

	public void setHasInaccessibleTransfer(boolean hasInaccessibleTransfer) {
		this.hasInaccessibleTransfer = hasInaccessibleTransfer;
	}
}
