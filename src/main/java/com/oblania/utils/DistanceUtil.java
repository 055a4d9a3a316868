package com.oblania.utils;

/**
 * Distances between two places on the earth, given as longitude and latitude in degrees.
 */
public class DistanceUtil {

	private static final double EARTH_RADIUS = 6378137;

	/** The great-circle distance in metres. */
	public static double distance(double longitude1, double latitude1, double longitude2, double latitude2) {
		double lat1 = Math.toRadians(latitude1);
		double lat2 = Math.toRadians(latitude2);
		double a = Math.sin((lat2 - lat1) / 2);
		double b = Math.sin(Math.toRadians(longitude2 - longitude1) / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a + Math.cos(lat1) * Math.cos(lat2) * b * b));
	}

	/** Metres under 1 km ("850m"), else kilometres with one decimal ("12.3km"). */
	public static String formatDistance(double distance) {
		if (distance < 1000) {
			return (int) distance + "m";
		}
		return String.format("%.1fkm", distance / 1000);
	}
}
