/*
 * Writes a CCTP model as tab-indented, XML-style tagged text, one static method per section, each
 * appending to a caller-supplied BufferedWriter. No root element is opened or closed here.
 * writeEpisodes returns the start and end events of activated episodes. writeEvents takes that set
 * to decide which events to write and which get time windows, so episodes must be written first.
 * writeEvents also changes episodes next to executed events in memory; episodes that were already
 * written keep the bounds they had when written.
 */
package io;

import cctp.AllDiffConstraint;
import cctp.Assignment;
import cctp.CCTP;
import cctp.Conflict;
import cctp.Constraint;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.Event;
import cctp.GlobalConstraint;
import cctp.PathConstraint;
import cctp.ResourceProfile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class WriterUtils {

	/**
	 * Writes the problem-level fields by string concatenation, so a null value appears as the text
	 * "null". Unlike episode names, the problem name gets no ampersand escaping.
	 */
	public static void writeCCTPHeader(CCTP p, BufferedWriter writer)
			throws IOException {
		writer.write("\t<NAME>" + p.name + "</NAME>\n");
		writer.write("\t<START>" + p.startEvent.id + "</START>\n");
		writer.write("\t<END>" + p.endEvent.id + "</END>\n");
		writer.write("\t<RISK-BOUND>" + p.riskBound + "</RISK-BOUND>\n");
		writer.write("\t<RISK-BOUND-RELAX-COST>" + p.riskBoundRelaxCost
				+ "</RISK-BOUND-RELAX-COST>\n");
		writer.write("\t<EVENT-UNIT>" + p.eventUnit + "</EVENT-UNIT>\n");
		writer.write("\t<DURATION-UNIT>" + p.durationUnit
				+ "</DURATION-UNIT>\n");
	}

	/**
	 * Writes only the ids of auxiliary events, constraints and variables. The enclosing
	 * AUX-ELEMENTS block is written even when all three collections are empty.
	 */
	public static void writeAuxElements(CCTP p, BufferedWriter writer)
			throws IOException {
		writer.write("\t<AUX-ELEMENTS>\n");
		for (Event ae : p.aux_events) {
			writer.write("\t\t<EVENT>" + ae.id + "</EVENT>\n");
		}
		for (Constraint ac : p.aux_constraints) {
			writer.write("\t\t<CONSTRAINT>" + ac.id + "</CONSTRAINT>\n");
		}
		for (DecisionVariable av : p.aux_variables) {
			writer.write("\t\t<VARIABLE>" + av.id + "</VARIABLE>\n");
		}
		writer.write("\t</AUX-ELEMENTS>\n");
	}

	/**
	 * Each variable block refers to other variables only by id, through each guard's variable.
	 * Guards come before domain values, and each domain value carries its utility.
	 */
	public static void writeDecisionVariables(Collection<DecisionVariable> DECISION_VARIABLES, BufferedWriter writer)
			throws IOException {
		for (DecisionVariable dv : DECISION_VARIABLES) {
			writer.write("\t<DECISION-VARIABLE>\n");
			writer.write("\t\t<ID>" + dv.id + "</ID>\n");
			writer.write("\t\t<DECISION-NAME>" + dv.name + "</DECISION-NAME>\n");
			writer.write("\t\t<CONTROLLABLE>" + dv.isControllable + "</CONTROLLABLE>\n");
			for (Assignment guard : dv.guards) {
				writer.write("\t\t<GUARD>\n");
				writer.write("\t\t\t<ID>" + guard.id + "</ID>\n");
				writer.write("\t\t\t<GUARD-VARIABLE>" + guard.variable.id + "</GUARD-VARIABLE>\n");
				writer.write("\t\t\t<GUARD-VALUE>" + guard.value + "</GUARD-VALUE>\n");
				writer.write("\t\t</GUARD>\n");
			}
			for (Assignment da : dv.domainAssignments) {
				writer.write("\t\t<VALUE>\n");
				writer.write("\t\t\t<ID>" + da.id + "</ID>\n");
				writer.write("\t\t\t<VALUE-NAME>" + da.value + "</VALUE-NAME>\n");
				writer.write("\t\t\t<VALUE-UTILITY>" + da.utility + "</VALUE-UTILITY>\n");
				writer.write("\t\t</VALUE>\n");
			}
			writer.write("\t</DECISION-VARIABLE>\n");
		}
	}

	/**
	 * Dispatches on the runtime subtype. An unrecognised subtype only prints to stderr and writes
	 * nothing, so that constraint is absent from the output while the loop continues.
	 */
	public static void writeGlobalConstraints(Collection<GlobalConstraint> GLOBAL_CONSTRAINTS, BufferedWriter writer)
			throws IOException {
		for (GlobalConstraint gc : GLOBAL_CONSTRAINTS) {
			if (gc instanceof AllDiffConstraint) {
				writer.write("\t<ALLDIFF-CONSTRAINT>\n");
				writer.write("\t\t<ID>" + gc.id + "</ID>\n");
				for (DecisionVariable v : gc.variables) {
					writer.write("\t\t<VARIABLE>" + v.id + "</VARIABLE>\n");
				}
				writer.write("\t</ALLDIFF-CONSTRAINT>\n");
			} else if (gc instanceof PathConstraint) {
				writer.write("\t<PATH-CONSTRAINT>\n");
				writer.write("\t\t<ID>" + gc.id + "</ID>\n");
				writer.write("\t\t<START-VARIABLE>" + ((PathConstraint) gc).start_variable.id + "</START-VARIABLE>\n");
				for (DecisionVariable v : gc.variables) {
					writer.write("\t\t<VARIABLE>" + v.id + "</VARIABLE>\n");
				}
				// Each pair is written as the assignment's variable id and value followed by the
				// target variable. The assignment's own id is not written, and pairs follow the
				// map's key iteration order.
				for (Assignment a : ((PathConstraint) gc).assignment_variable_map.keySet()) {
					writer.write("\t\t<ASSIGNMENT-VARIABLE-PAIR>\n");
					DecisionVariable tv = ((PathConstraint) gc).assignment_variable_map.get(a);
					writer.write("\t\t\t<ASSIGNMENT-VARIABLE>" + a.variable.id + "</ASSIGNMENT-VARIABLE>\n");
					writer.write("\t\t\t<ASSIGNMENT-VALUE>" + a.value + "</ASSIGNMENT-VALUE>\n");
					writer.write("\t\t\t<TARGET-VARIABLE>" + tv.id + "</TARGET-VARIABLE>\n");
					writer.write("\t\t</ASSIGNMENT-VARIABLE-PAIR>\n");
				}
				// This map is keyed the other way round from the one above: the key is the target
				// variable and the value is the guard assignment.
				for (DecisionVariable v : ((PathConstraint) gc).additional_guard_map.keySet()) {
					writer.write("\t\t<ADDITIONAL-GUARD>\n");
					Assignment g = ((PathConstraint) gc).additional_guard_map.get(v);
					writer.write("\t\t\t<GUARD-VARIABLE>" + g.variable.id + "</GUARD-VARIABLE>\n");
					writer.write("\t\t\t<GUARD-VALUE>" + g.value + "</GUARD-VALUE>\n");
					writer.write("\t\t\t<TARGET-VARIABLE>" + v.id + "</TARGET-VARIABLE>\n");
					writer.write("\t\t</ADDITIONAL-GUARD>\n");
				}
				writer.write("\t</PATH-CONSTRAINT>\n");
			} else {
				System.err.println("Unknown global constraint type");
			}
		}
	}

	/**
	 * In static mode, deactivated episodes are skipped, bounds come from getLB and getUB, and
	 * guards are left out. In dynamic mode every episode is written with its raw lb and ub fields
	 * and its guards. The returned set is filled from activated episodes in both modes.
	 */
	public static HashSet<Event> writeEpisodes(Collection<Episode> EPISODES, BufferedWriter writer, boolean isStatic)
			throws IOException {
		HashSet<Event> activeEvents = new HashSet<Event>();
		for (Episode e : EPISODES) {
			if (!e.isActivated && isStatic) 
			   continue;
			writer.write("\t<CONSTRAINT>\n");
			writer.write("\t\t<START>" + e.startEvent.id + "</START>\n");
			writer.write("\t\t<END>" + e.endEvent.id + "</END>\n");
			writer.write("\t\t<ID>" + e.id + "</ID>\n");
			// replaceAll takes a regex, and '&' has no special meaning there, so each ampersand
			// becomes &amp;.
			writer.write("\t\t<NAME>" + e.name.replaceAll("&", "&amp;") + "</NAME>\n");
			// Static output uses the values returned by the getters, while dynamic output writes
			// the stored fields, so the two modes can disagree on the same episode.
			if (isStatic) {
				writer.write("\t\t<LOWERBOUND>" + e.getLB() + "</LOWERBOUND>\n");
				writer.write("\t\t<UPPERBOUND>" + e.getUB() + "</UPPERBOUND>\n");
			} else {
				writer.write("\t\t<LOWERBOUND>" + e.lb + "</LOWERBOUND>\n");
				writer.write("\t\t<UPPERBOUND>" + e.ub + "</UPPERBOUND>\n");			
			}
			if (e.goal != null) {
				writer.write("\t\t<GOAL>\n");
				writer.write("\t\t\t<ID>" + e.goal.id + "</ID>\n");
				writer.write("\t\t\t<NAME>" + e.goal.name + "</NAME>\n");
				writer.write("\t\t\t<REWARD>" + e.goal.utility + "</REWARD>\n");
				writer.write("\t\t\t<STARTLOCATION>" + e.goal.startLocation + "</STARTLOCATION>\n");
				writer.write("\t\t\t<ENDLOCATION>" + e.goal.endLocation + "</ENDLOCATION>\n");
				writer.write("\t\t\t<LOWERBOUND>" + e.goal.lb + "</LOWERBOUND>\n");
				writer.write("\t\t\t<UPPERBOUND>" + e.goal.ub + "</UPPERBOUND>\n");
				writer.write("\t\t\t<ACHIEVED>" + e.goal.isAchieved + "</ACHIEVED>\n");
				writer.write("\t\t</GOAL>\n");
			}
			if (e.resource != null) {
				writer.write("\t\t<RESOURCES>\n");
				for (String r : e.resource.keySet()) {
					ResourceProfile rp = e.resource.get(r);
					writer.write("\t\t\t<RESOURCE>\n");
					writer.write("\t\t\t\t<NAME>" + rp.resource + "</NAME>\n");
					writer.write("\t\t\t\t<LB>" + rp.lb + "</LB>\n");
					writer.write("\t\t\t\t<UB>" + rp.ub + "</UB>\n");
					writer.write("\t\t\t</RESOURCE>\n");
				}
				writer.write("\t\t</RESOURCES>\n");
			}

			// The flags are written only when true, as the literal "T"; an absent tag stands for
			// false.
			if (e.lbRelaxable) {
				writer.write("\t\t<LBRELAXABLE>T</LBRELAXABLE>\n");
			}
			if (e.ubRelaxable) {
				writer.write("\t\t<UBRELAXABLE>T</UBRELAXABLE>\n");
			}
			// A relaxation value appears only when the matching relaxed flag is set, whatever the
			// relaxable flags say.
			if (e.isLBRelaxed) {
				writer.write("\t\t<LB-RELAXATION>" + e.relaxedLB + "</LB-RELAXATION>\n");
			}
			if (e.isUBRelaxed) {
				writer.write("\t\t<UB-RELAXATION>" + e.relaxedUB + "</UB-RELAXATION>\n");
			}
			// Guards are written only in dynamic mode, so static output carries no guard
			// information for episodes.
			if (!isStatic) {
				for (Assignment a : e.guards) {
					writer.write("\t\t<GUARD>\n");
					writer.write("\t\t\t<ID>" + a.id + "</ID>\n");
					writer.write("\t\t\t<GUARD-VARIABLE>" + a.variable.id + "</GUARD-VARIABLE>\n");
					writer.write("\t\t\t<GUARD-VALUE>" + a.value + "</GUARD-VALUE>\n");
					writer.write("\t\t</GUARD>\n");
				}
			}
			writer.write("\t\t<LB-RELAX-COST-RATIO>" + e.lbRelaxRatio + "</LB-RELAX-COST-RATIO>\n");
			writer.write("\t\t<UB-RELAX-COST-RATIO>" + e.ubRelaxRatio + "</UB-RELAX-COST-RATIO>\n");
			writer.write("\t\t<COST>" + e.cost + "</COST>\n");
			writer.write("\t\t<TYPE>" + e.type + "</TYPE>\n");
			// asset, notes, instruction and path must be non-null, because isEmpty is called on
			// each; empty strings suppress their tags. The status flags below are likewise written
			// only when true.
			if (!e.asset.isEmpty()) 
			   writer.write("\t\t<ASSET>" + e.asset + "</ASSET>\n");
			if (e.isExecuting) 
			   writer.write("\t\t<EXECUTING>" + e.isExecuting + "</EXECUTING>\n");
		    if (e.isExecuted)   
			   writer.write("\t\t<EXECUTED>" + e.isExecuted + "</EXECUTED>\n");
			if (e.isDisabled)
			   writer.write("\t\t<DISABLED>" + e.isDisabled + "</DISABLED>\n");
			// Both endpoints of every activated episode are collected, so an event shared by
			// several episodes is stored once in the set.
			if (e.isActivated) {
			   activeEvents.add(e.startEvent);
			   activeEvents.add(e.endEvent);
			}   
			writer.write("\t\t<MEAN>" + e.mean + "</MEAN>\n");
			// The match is a case-sensitive substring test: a type "Uncontrollable" or
			// "SetUncontrollable" writes distribution and variance, while "uncontrollable" does
			// not.
			if (e.type.contains("Uncontrollable")) {
				writer.write("\t\t<DISTRIBUTION>" + e.distribution + "</DISTRIBUTION>\n");
				writer.write("\t\t<VARIANCE>" + e.variance + "</VARIANCE>\n");
			}
			if (!e.notes.isEmpty())
				writer.write("\t\t<NOTES>" + e.notes.replaceAll("&","&amp;") + "</NOTES>\n");
			if (!e.instruction.isEmpty())
				writer.write("\t\t<INSTRUCTION>" + e.instruction.replaceAll("&", "&amp;") + "</INSTRUCTION>\n");
			if (!e.path.isEmpty()) 
			   writer.write("\t\t<PATH>" + e.path + "</PATH>\n");	
			writer.write("\t</CONSTRAINT>\n");
		}
		return activeEvents;
	}

	/**
	 * activeEvents is expected to be the set returned by writeEpisodes. For an executed event, its
	 * time is written and activated neighbouring episodes are finalised in memory. For example,
	 * start executed at 10 and end at 25 pin lb, ub, relaxedLB and relaxedUB to 15.
	 */
	public static void writeEvents(Collection<Event> EVENTS,
			HashSet<Event> activeEvents, BufferedWriter writer,
			boolean isStatic) throws IOException {
		for (Event t : EVENTS) {
			// In static mode, only events that touch an activated episode are written. In dynamic
			// mode, every event is written.
			if (!(activeEvents.contains(t) || !isStatic))
				continue;
			writer.write("\t<EVENT>\n");
			writer.write("\t\t<ID>" + t.id + "</ID>\n");
			writer.write("\t\t<NAME>" + t.name.replaceAll("&", "&amp;") + "</NAME>\n");
			if (!t.location.isEmpty()) 
			   writer.write("\t\t<LOCATION>" + t.location.replaceAll("&", "&amp;") + "</LOCATION>\n");	
			if (t.isExecuted) {
			   writer.write("\t\t<EXECUTED>" + t.isExecuted + "</EXECUTED>\n");
			   writer.write("\t\t<EXECUTED-TIME>" + t.executedTime + "</EXECUTED-TIME>\n");
			   // An incoming episode is finalised only once its start event has also executed. The
			   // duration is taken from the episode's own endpoints rather than from t.
			   for (Episode e : t.incomingEpisodes) {
				 if (e.startEvent.isExecuted && e.isActivated) {
					 e.isExecuted = true;
					 e.isExecuting = false;
					 // Relaxation is switched off, so a finished episode's pinned duration is no
					 // longer offered for relaxation.
					 e.setLBRelaxable(false);
					 e.setUBRelaxable(false);
					 e.lb = e.endEvent.executedTime - e.startEvent.executedTime;
					 e.ub = e.endEvent.executedTime - e.startEvent.executedTime;
					 e.relaxedLB = e.endEvent.executedTime - e.startEvent.executedTime;
					 e.relaxedUB = e.endEvent.executedTime - e.startEvent.executedTime;
				 }
			   }
			   // The mirror case: an outgoing episode is finalised only when its end event has
			   // executed too. When both endpoints are written, an episode may be finalised twice
			   // with the same values.
			   for (Episode e : t.outgoingEpisodes) {
				 if (e.endEvent.isExecuted && e.isActivated) {
					 e.isExecuted = true;
					 e.isExecuting = false;
					 e.setLBRelaxable(false);
					 e.setUBRelaxable(false);
					 e.lb = e.endEvent.executedTime - e.startEvent.executedTime;
					 e.ub = e.endEvent.executedTime - e.startEvent.executedTime;
					 e.relaxedLB = e.endEvent.executedTime - e.startEvent.executedTime;
					 e.relaxedUB = e.endEvent.executedTime - e.startEvent.executedTime;
				 }  
			   }
			}   
			else {
			    // An unexecuted event gets a time window only if it lies on an activated episode.
			    // In dynamic mode, inactive events are written with just id, name and optional
			    // location.
			    if (activeEvents.contains(t)) {
			    	writer.write("\t\t<EARLIEST-TIME>" + t.earliestTime + "</EARLIEST-TIME>\n");
			    	writer.write("\t\t<LATEST-TIME>" + t.latestTime + "</LATEST-TIME>\n");
			    }
			}   
			writer.write("\t</EVENT>\n");
		}
	}

	/**
	 * Iterates the asset-type map, so assets missing from it are never written. Velocities and
	 * locations appear only when both other maps have an entry for the asset. Those arrays must
	 * hold at least two elements: index 0 is min or start, and index 1 is max or end.
	 */
	public static void writeAsset(HashMap<String, String> ASSET_TYPE_MAP,
			HashMap<String, double[]> VEHICLE_PERFORMANCE_MAP,
			HashMap<String, String[]> VEHICLE_LOCATION_MAP, 
			BufferedWriter writer) throws IOException {
		for (String a : ASSET_TYPE_MAP.keySet()) {
			writer.write("\t<ASSET>\n");
			// Name and type are escaped, but the location strings below are written as they are.
			writer.write("\t\t<NAME>" + a.replaceAll("&", "&amp;") + "</NAME>\n");
			writer.write("\t\t<TYPE>" + ASSET_TYPE_MAP.get(a).replaceAll("&", "&amp;") + "</TYPE>\n");
			double[] speed = VEHICLE_PERFORMANCE_MAP.get(a);
			String[] locations = VEHICLE_LOCATION_MAP.get(a);
			if (speed != null && locations != null) {
				writer.write("\t\t<MIN-VELOCITY>" + speed[0] + "</MIN-VELOCITY>\n");
				writer.write("\t\t<MAX-VELOCITY>" + speed[1] + "</MAX-VELOCITY>\n");
				writer.write("\t\t<START-LOCATION>" + locations[0] + "</START-LOCATION>\n");
				writer.write("\t\t<END-LOCATION>" + locations[1] + "</END-LOCATION>\n");
			}
			writer.write("\t</ASSET>\n");
		}
	}

	/**
	 * Each coordinate array must be non-null. Two elements give latitude and longitude, and a
	 * third adds altitude. A one-element array writes an empty LOCATION with only its name.
	 */
	public static void writeLocations(HashMap<String, double[]> LOCATION_MAP,
			BufferedWriter writer) throws IOException {
		for (String l : LOCATION_MAP.keySet()) {
			writer.write("\t<LOCATION>\n");
			writer.write("\t\t<NAME>" + l.replaceAll("&", "&amp;") + "</NAME>\n");
			double[] latlon = LOCATION_MAP.get(l);
			if (latlon.length >= 2) {
				writer.write("\t\t<LATITUDE>" + latlon[0] + "</LATITUDE>\n");
				writer.write("\t\t<LONGITUDE>" + latlon[1] + "</LONGITUDE>\n");
			}
			if (latlon.length >= 3) {
				writer.write("\t\t<ALTITUDE>" + latlon[2] + "</ALTITUDE>\n");
			}
			writer.write("\t</LOCATION>\n");
		}
	}

	/**
	 * Each conflict is written as the list of its assignments, each given by its id, variable id
	 * and value. A conflict with no assignments still produces an empty CONFLICT element.
	 */
	public static void writeConflicts(Collection<Conflict> CONFLICTS,
			BufferedWriter writer) throws IOException {
		for (Conflict c : CONFLICTS) {
			writer.write("\t<CONFLICT>\n");
			for (Assignment a : c.assignments) {
				writer.write("\t\t<ASSIGNMENT>\n");
				writer.write("\t\t\t<ID>" + a.id + "</ID>\n");
				writer.write("\t\t\t<VARIABLE>" + a.variable.id + "</VARIABLE>\n");
				writer.write("\t\t\t<VALUE>" + a.value + "</VALUE>\n");
				writer.write("\t\t</ASSIGNMENT>\n");
			}
			writer.write("\t</CONFLICT>\n");
		}
	}

}
