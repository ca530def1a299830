package cctp;

import java.util.HashMap;
import java.util.HashSet;

/** A conditional temporal problem, with the assets and places that a routing structure needs. */
public class CCTP {
  public String name;
  public Event startEvent, endEvent;
  public double riskBound = 0, riskBoundRelaxCost = 0;
  public String eventUnit, durationUnit;

  // by id
  public HashMap<String, DecisionVariable> decisionVariables = new HashMap<String, DecisionVariable>();
  public HashMap<String, Episode> episodes = new HashMap<String, Episode>();
  public HashMap<String, Event> events = new HashMap<String, Event>();
  public HashMap<String, GlobalConstraint> globalConstraints = new HashMap<String, GlobalConstraint>();

  // auxiliary items, made by a routing structure and rebuilt when a problem is loaded
  public HashSet<DecisionVariable> aux_variables = new HashSet<DecisionVariable>();
  public HashSet<Constraint> aux_constraints = new HashSet<Constraint>();
  public HashSet<Event> aux_events = new HashSet<Event>();

  /** asset to its type */
  public HashMap<String, String> assetTypeMap = new HashMap<String, String>();
  /** asset to {min velocity, max velocity} */
  public HashMap<String, double[]> vehiclePerformanceMap = new HashMap<String, double[]>();
  /** asset to {start place, end place} */
  public HashMap<String, String[]> vehicleLocationMap = new HashMap<String, String[]>();
  /** place to {latitude, longitude[, altitude]} */
  public HashMap<String, double[]> locationMap = new HashMap<String, double[]>();
  public HashSet<Conflict> initialConflicts = new HashSet<Conflict>();

  public void addDecisionVariable(DecisionVariable variable) {
    decisionVariables.put(variable.id, variable);
  }

  public void removeDecisionVariable(DecisionVariable variable) {
    decisionVariables.remove(variable.id);
  }

  public void addEpisode(Episode episode) {
    episodes.put(episode.id, episode);
  }

  public void removeEpisode(Episode episode) {
    episodes.remove(episode.id);
  }

  public void addGlobalConstraint(GlobalConstraint constraint) {
    globalConstraints.put(constraint.id, constraint);
  }

  /**
   * Registers every episode's start and end event in events, and rebuilds every event's incoming
   * and outgoing episodes.
   */
  public void initialize() {
    for (Episode episode : episodes.values()) {
      events.put(episode.startEvent.id, episode.startEvent);
      events.put(episode.endEvent.id, episode.endEvent);
    }
    for (Event event : events.values()) {
      event.incomingEpisodes.clear();
      event.outgoingEpisodes.clear();
    }
    for (Episode episode : episodes.values()) {
      episode.startEvent.outgoingEpisodes.add(episode);
      episode.endEvent.incomingEpisodes.add(episode);
    }
  }

  /** Drops each event that no episode starts or ends at, but the problem's start and end events. */
  public void clearUnusedEvents() {
    HashSet<Event> used = new HashSet<Event>();
    used.add(startEvent);
    used.add(endEvent);
    for (Episode episode : episodes.values()) {
      used.add(episode.startEvent);
      used.add(episode.endEvent);
    }
    events.values().retainAll(used);
  }
}
