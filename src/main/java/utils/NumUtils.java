package utils;

public class NumUtils {
  /** Rounds to four decimals; an infinite value stays infinite. */
  public static double roundFourDecimals(double value) {
    if (Double.isInfinite(value))
      return value;
    return Math.round(value * 10000) / 10000.0;
  }
}
