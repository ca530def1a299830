package cctp;

/** Its variables take pairwise different values. */
public class AllDiffConstraint extends GlobalConstraint {
  public AllDiffConstraint() {
  }
}
