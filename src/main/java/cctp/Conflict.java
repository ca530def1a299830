package cctp;

import java.util.HashSet;

/** A set of assignments that cannot all hold together. */
public class Conflict {
  public HashSet<Assignment> assignments = new HashSet<Assignment>();
}
