/*
 * Holds one app-specific permission name as a string constant in a nested class.
 */
package br.gov.sp.cptm.mobile;

public final class Manifest
{
	public static final class permission
	{
		public static final String MAPS_RECEIVE = "br.gov.sp.cptm.mobile.permission.MAPS_RECEIVE";
	}
}
