package cctp;

import java.util.HashMap;

/**
 * A path through its variables: it starts at start_variable, and an assignment in
 * assignment_variable_map leads on to the variable it maps to. A variable in additional_guard_map
 * belongs to the path only when that assignment holds.
 */
public class PathConstraint extends GlobalConstraint {
  public DecisionVariable start_variable;
  public HashMap<Assignment, DecisionVariable> assignment_variable_map = new HashMap<Assignment, DecisionVariable>();
  public HashMap<DecisionVariable, Assignment> additional_guard_map = new HashMap<DecisionVariable, Assignment>();

  public PathConstraint() {
  }

  public void set_start_variable(DecisionVariable variable) {
    start_variable = variable;
  }

  public void add_assignment_variable_mapping(Assignment assignment, DecisionVariable variable) {
    assignment_variable_map.put(assignment, variable);
  }

  public void add_additional_guard(DecisionVariable variable, Assignment guard) {
    additional_guard_map.put(variable, guard);
  }
}
