/*
 * A named choice with an ordered list of domain values and a set of guard assignments. IO_CCTP
 * fills every variable's values first and its guards in a second pass.
 */
package cctp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class DecisionVariable {
  public String id = UUID.randomUUID().toString();
  public String name;
  /**
   * The reader sets this with Boolean.parseBoolean, so a missing CONTROLLABLE tag gives false, not
   * this default.
   */
  public boolean isControllable = true;

  /** The variable is only relevant when all of its guards hold. */
  public HashSet<Assignment> guards = new HashSet<Assignment>();
  public ArrayList<Assignment> domainAssignments = new ArrayList<Assignment>();

  public DecisionVariable(String _name) {
    name = _name;
  }

  public void addDomainAssignment(Assignment assignment) {
    domainAssignments.add(assignment);
  }

  public void addGuards(Collection<Assignment> _guards) {
    guards.addAll(_guards);
  }
}
