/*
 * Holds the MAPS_RECEIVE permission name as a string constant.
 */
package com.garvatro.citibike;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE="com.garvatro.citibike.permission.MAPS_RECEIVE";
	}
}
