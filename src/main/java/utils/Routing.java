package utils;

public class Routing {
  public static final double EARTH_RADIUS = 6371000; // metres

  /**
   * Returns {lower, upper} transit time between two {latitude, longitude} points in degrees: the
   * great-circle distance in metres divided by speed[1], the maximum velocity, for the lower bound
   * and by speed[0], the minimum velocity, for the upper bound. Metres per second give seconds.
   */
  public static double[] getDirectTransitTime(double[] startLoc, double[] endLoc, double[] speed) {
    double lat1 = Math.toRadians(startLoc[0]);
    double lat2 = Math.toRadians(endLoc[0]);
    double dLat = lat2 - lat1;
    double dLon = Math.toRadians(endLoc[1] - startLoc[1]);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    double distance = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    return new double[] {distance / speed[1], distance / speed[0]};
  }
}
