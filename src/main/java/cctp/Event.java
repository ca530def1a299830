package cctp;

import java.util.HashSet;
import java.util.UUID;

public class Event {
  public String id = UUID.randomUUID().toString();
  public String name;
  public String location = "";

  public boolean isExecuted = false;
  public double executedTime = 0;
  public double earliestTime = 0;
  public double latestTime = 0;

  /** Episodes that end at this event; rebuilt by CCTP.initialize(). */
  public HashSet<Episode> incomingEpisodes = new HashSet<Episode>();
  /** Episodes that start at this event; rebuilt by CCTP.initialize(). */
  public HashSet<Episode> outgoingEpisodes = new HashSet<Episode>();

  public Event(String _name) {
    name = _name;
  }

  public void setLocation(String _location) {
    location = _location;
  }
}
