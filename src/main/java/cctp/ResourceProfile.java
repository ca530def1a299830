package cctp;

/** The bounds of one resource that an episode uses. */
public class ResourceProfile {
  public String resource;
  public double lb = 0;
  public double ub = 0;
}
