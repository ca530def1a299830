/*
 * The goal that an episode carries, with its reward, places, bounds and whether it was achieved.
 */
package cctp;

import java.util.UUID;

public class Goal {
  public String id = UUID.randomUUID().toString();
  public String name;
  public double utility = 0;
  public String startLocation;
  public String endLocation;
  public double lb = 0;
  public double ub = 0;
  public boolean isAchieved = false;
}
