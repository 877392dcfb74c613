package com.action;

// Declare the Manifest file as a class, with each of the
// properties accessible as Strings
public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.action.permission.MAPS_RECEIVE";
	}
}
