/*
 * One value in a decision variable's domain, with its utility. A reader replaces the random id
 * with the one in the file.
 */
package cctp;

import java.util.UUID;

/** One value of a decision variable. */
public class Assignment {
  public String id = UUID.randomUUID().toString();
  public DecisionVariable variable;
  public String value;
  public double utility;

  public Assignment(DecisionVariable _variable, String _value, double _utility) {
    variable = _variable;
    value = _value;
    utility = _utility;
  }
}
