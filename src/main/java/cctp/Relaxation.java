package cctp;

/** A change to a problem that can be applied, undone and shown. */
public abstract class Relaxation {
  public abstract boolean applyRelaxation();

  public abstract void undoRelaxation();

  public abstract String showRelaxation();
}
