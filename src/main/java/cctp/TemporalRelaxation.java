/*
 * Models a change to an Episode's temporal bounds: it holds a new lower and/or upper bound plus a
 * cost weighted by the episode's relax ratios. applyRelaxation copies these values onto the
 * episode only when it is activated, undoRelaxation restores the episode's original bounds, and
 * showRelaxation renders a text summary.
 */
package cctp;

import utils.NumUtils;

public class TemporalRelaxation extends Relaxation {
  public Episode constraint;
  public double relaxedLB = 0;
  public double relaxedUB = 0;
  public boolean isLBRelaxed = false, isUBRelaxed = false;

  public double cost = 0;

  /**
   * use to resolve
   * 
   * @param _constraint
   */
  public TemporalRelaxation(Episode _constraint) {
    constraint = _constraint;
  }

  /**
   * 
   * @param _constraint
   * @param ubRelaxed
   * @param lbRelaxed
   * @param new_ub
   * @param new_lb
   */
  public TemporalRelaxation(Episode _constraint, boolean lbRelaxed, boolean ubRelaxed, double new_lb, double new_ub) {
    constraint = _constraint;

    isLBRelaxed = lbRelaxed;
    isUBRelaxed = ubRelaxed;

    // Cost adds up over both sides, e.g. lb=5, new_lb=3, lbRelaxRatio=2 gives 4; a relaxed upper
    // side adds its own weighted distance.
    if (isLBRelaxed) {
      relaxedLB = new_lb;
      cost += Math.abs(relaxedLB - constraint.lb) * constraint.lbRelaxRatio;
    }

    if (isUBRelaxed) {
      relaxedUB = new_ub;
      cost += Math.abs(constraint.ub - relaxedUB) * constraint.ubRelaxRatio;
    }
  }

  /**
   * construct a relaxation that suspend a link
   * 
   * @param _constraint
   * @param suspended
   */
  public TemporalRelaxation(Episode _constraint, boolean suspended) {
    constraint = _constraint;
    // Suspension opens both bounds to infinity and leaves cost at 0.
    isLBRelaxed = isUBRelaxed = suspended;
    relaxedLB = Double.NEGATIVE_INFINITY;
    relaxedUB = Double.POSITIVE_INFINITY;
  }

  @Override
  public boolean applyRelaxation() {
    // An inactive episode is left untouched and false is returned.
    if (this.constraint.isActivated == false)
      return false;
    else {
      if (isLBRelaxed) {
        constraint.isLBRelaxed = true;
        constraint.relaxedLB = relaxedLB;
      }

      if (isUBRelaxed) {
        constraint.isUBRelaxed = true;
        constraint.relaxedUB = relaxedUB;
      }
    }

    return true;
  }

  @Override
  public void undoRelaxation() {
    // Both sides are cleared, whichever this relaxation set, so the bounds go back to lb and ub.
    constraint.isLBRelaxed = false;
    constraint.isUBRelaxed = false;
    constraint.relaxedLB = constraint.lb;
    constraint.relaxedUB = constraint.ub;
  }

  @Override
  public String showRelaxation() {
    StringBuilder relaxation = new StringBuilder();
    if (isLBRelaxed) {
      relaxation.append(constraint.name + " [" + NumUtils.roundFourDecimals(constraint.lb) + "," + NumUtils.roundFourDecimals(constraint.ub) + "] -- [" + NumUtils.roundFourDecimals(relaxedLB) + ", ] (" + cost + ")");
    }
    // With both flags set, the two segments are appended back to back.
    if (isUBRelaxed) {
      relaxation.append(constraint.name + " [" + NumUtils.roundFourDecimals(constraint.lb) + "," + NumUtils.roundFourDecimals(constraint.ub) + "] -- [ ," + NumUtils.roundFourDecimals(relaxedUB) + "] (" + cost + ")");
    }

    return relaxation.toString();
  }
}
