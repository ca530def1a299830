package cctp;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/** A temporal constraint from startEvent to endEvent, active only when all of its guards hold. */
public class Episode extends Constraint {
  public String name;
  public double lb, ub;
  /** Equal to lb and ub until a relaxation sets them. */
  public double relaxedLB, relaxedUB;
  public boolean isLBRelaxed = false, isUBRelaxed = false;
  public boolean lbRelaxable, ubRelaxable;
  public double lbRelaxRatio = 0, ubRelaxRatio = 0;
  public boolean isActivated = true;

  public HashSet<Assignment> guards = new HashSet<Assignment>();
  public Event startEvent, endEvent;

  /** Null unless the episode is a goal. */
  public Goal goal = null;
  /** Null unless the episode uses resources; keyed by resource name. */
  public HashMap<String, ResourceProfile> resource = null;

  public String asset = "", type = "", notes = "", instruction = "", path = "";
  public double cost = 0, mean = 0, variance = 0;
  public String distribution = "";
  public boolean isExecuting = false, isExecuted = false, isDisabled = false;

  public Episode(String _name, double _lb, double _ub, boolean _lbRelaxable, boolean _ubRelaxable, Event _startEvent, Event _endEvent, String _type) {
    name = _name;
    lb = _lb;
    ub = _ub;
    relaxedLB = _lb;
    relaxedUB = _ub;
    lbRelaxable = _lbRelaxable;
    ubRelaxable = _ubRelaxable;
    startEvent = _startEvent;
    endEvent = _endEvent;
    type = _type;
  }

  public void setLBRelaxable(boolean relaxable) {
    lbRelaxable = relaxable;
  }

  public void setUBRelaxable(boolean relaxable) {
    ubRelaxable = relaxable;
  }

  public void addGuard(Assignment guard) {
    guards.add(guard);
  }

  public void addGuards(Collection<Assignment> _guards) {
    guards.addAll(_guards);
  }

  /** The relaxed lower bound when it is relaxed, else lb. */
  public double getLB() {
    return isLBRelaxed ? relaxedLB : lb;
  }

  /** The relaxed upper bound when it is relaxed, else ub. */
  public double getUB() {
    return isUBRelaxed ? relaxedUB : ub;
  }
}
