package cctp;

import java.util.HashSet;

/** A constraint over several decision variables. */
public class GlobalConstraint extends Constraint {
  public HashSet<DecisionVariable> variables = new HashSet<DecisionVariable>();

  public void addVariable(DecisionVariable variable) {
    variables.add(variable);
  }
}
