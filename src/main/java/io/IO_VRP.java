/*
 * Turns a loaded CCTP problem into a vehicle routing encoding, and writes such a problem back out
 * without the parts that encoding added. initializeCCTPVRP first strips any earlier auxiliary
 * items. It then groups goal episodes that compete over one guard variable. For each group it adds
 * an asset-choice variable and a successor variable. For each asset it adds start and end events
 * with reference episodes, guarded transit and buffer episodes linking homes and goals, one
 * all-different constraint and one path constraint per asset. The add_aux_* helpers put each new
 * item into both the problem and its aux collections; writeVRP subtracts those collections to save
 * the compact form, and a repeat call to initializeCCTPVRP uses them to remove the items. The
 * problem's initialize runs once on the stripped problem and again after everything is added.
 */
package io;

import cctp.AllDiffConstraint;
import cctp.Assignment;
import cctp.CCTP;
import cctp.Constraint;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.Event;
import cctp.GlobalConstraint;
import cctp.PathConstraint;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import utils.Routing;

public class IO_VRP {

	/**
	 * Parses the file with IO_CCTP and converts the result in place, so the returned object is the
	 * one the loader produced.
	 */
	public static CCTP loadVRPFromFile(String filename) {

		CCTP cctp = IO_CCTP.loadCCTPFromFile(filename);

		initializeCCTPVRP(cctp);
		
		return cctp;
	}

	/**
	 * Uses asIs false and expanded false, which gives the compact form without auxiliary items.
	 */
	public static boolean saveVRP(CCTP cctp, String filename) {
		return saveVRP(cctp, filename, false, false);
	}

	/**
	 * Returns false after printing the stack trace on any IOException. Because close sits inside
	 * the outer try, a failing close after a successful write also ends in false.
	 */
	public static boolean saveVRP(CCTP cctp, String filename, boolean asIs, boolean expanded) {
		try {



			BufferedWriter writer = new BufferedWriter(new FileWriter(filename));

			try {
				return writeVRP(cctp, writer, asIs, expanded);
			} finally {
				writer.close();
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return false;

	}

	/**
	 * With expanded set, the full problem, auxiliary items included, goes through IO_CCTP.
	 * Otherwise each collection is copied and its aux items are removed before writing.
	 */
	public static boolean writeVRP(CCTP cctp, BufferedWriter writer, boolean asIs, boolean expanded) throws IOException {


		if (expanded) {
			return IO_CCTP.writeCCTP(cctp, writer, asIs);
		}


		writer.write("<CCTP>\n");

		WriterUtils.writeCCTPHeader(cctp, writer);

		// Copying into a new set keeps removeAll from changing the problem's own maps.
		HashSet<DecisionVariable> original_variables =
				new HashSet<DecisionVariable>(cctp.decisionVariables.values());
		original_variables.removeAll(cctp.aux_variables); 
		WriterUtils.writeDecisionVariables(original_variables, writer);

		HashSet<GlobalConstraint> original_gcs = 
				new HashSet<GlobalConstraint>(cctp.globalConstraints.values());
		original_gcs.removeAll(cctp.aux_constraints);
		WriterUtils.writeGlobalConstraints(original_gcs, writer);

		HashSet<Episode> original_episodes = 
				new HashSet<Episode>(cctp.episodes.values());
		// Subtracting aux_constraints from the episodes works because add_aux_episode records
		// every auxiliary episode there.
		original_episodes.removeAll(cctp.aux_constraints);

		// The events returned here are passed to writeEvents together with asIs.
		HashSet<Event> activeEvents = WriterUtils.writeEpisodes(original_episodes, writer, asIs);

		HashSet<Event> original_events = 
				new HashSet<Event>(cctp.events.values());
		original_events.removeAll(cctp.aux_events);

		WriterUtils.writeEvents(original_events, activeEvents, writer, asIs);

		WriterUtils.writeAsset(cctp.assetTypeMap, cctp.vehiclePerformanceMap, cctp.vehicleLocationMap, writer);
		WriterUtils.writeLocations(cctp.locationMap, writer);
		WriterUtils.writeConflicts(cctp.initialConflicts, writer);

		writer.write("</CCTP>");

		return true;
	}

	/**
	 * Removing the previous run's auxiliary items first keeps a second call from stacking a second
	 * routing encoding on top of the first.
	 */
	public static void initializeCCTPVRP(CCTP problem) {

		// remove auxiliary variables and constraints
		for (DecisionVariable variable : problem.aux_variables) {
			problem.removeDecisionVariable(variable);
		}
		for (Constraint constraint : problem.aux_constraints) {
			if (constraint instanceof Episode) {
				problem.removeEpisode((Episode) constraint);
			} else if (constraint instanceof GlobalConstraint) {
				// Global constraints are dropped straight from the map by id; episodes go through
				// removeEpisode.
				problem.globalConstraints.remove(constraint.id);
			}
		}
		
		// Clearing here means that afterwards the aux sets hold only what this call adds.
		problem.aux_variables.clear();
		problem.aux_constraints.clear();
		problem.aux_events.clear();

		// remove unused events
		problem.clearUnusedEvents();

		// This first initialize runs on the stripped problem, before goals and guards are read
		// below.
		problem.initialize();

		// Identify "competing goal" groups: goal episodes whose guards assign different
		// values to the same variable (i.e. they cannot both be active) -> competition

		HashSet<Episode> goal_episodes = new HashSet<Episode>();

		for (Episode episode : problem.episodes.values()) {
			if (episode.goal != null) {
				goal_episodes.add(episode);
			}
		}

		HashMap<HashSet<Episode>, DecisionVariable> competingGoalGroups = 
				new HashMap<HashSet<Episode>, DecisionVariable>();  // episodes with mutually-exclusive activity

		// group names, just used for naming variables and constraints
		HashMap<HashSet<Episode>, String> goalGroupNames = new HashMap<HashSet<Episode>, String>();
		// guards for each group for variable creation
		HashMap<HashSet<Episode>, HashSet<Assignment>> goalGroupGuards 
		= new HashMap<HashSet<Episode>, HashSet<Assignment>>();

		// Each goal joins the first group it fits, or else starts its own. A group that has a
		// variable takes the goal only if the goal guards that variable and no member already
		// holds the same assignment. A group without one takes it if consistentAssignments finds a
		// variable both guard sets assign. Example: A{x=1}, B{x=2}, C{x=1} gives {A}, then {A,B}
		// with variable x, then C is refused because A holds x=1, so {C} is formed.
		for (Episode goal : goal_episodes) {

			boolean grouped = false;

			for (HashSet<Episode> competingGoalGroup : competingGoalGroups.keySet()) {

				DecisionVariable groupVariable = competingGoalGroups.get(competingGoalGroup);

				if (groupVariable != null) { // if group variable exists, search for it
					Assignment competing_assignment = null;

					for (Assignment guard : goal.guards) {
						if (guard.variable.equals(groupVariable)) {
							competing_assignment = guard;
							break;
						}
					}

					// A goal with no guard on the group's variable cannot be shown exclusive with
					// its members.
					if (competing_assignment == null) continue;

					boolean consistent = false;
					for (Episode competingGoal : competingGoalGroup) {
						if (competingGoal.guards.contains(competing_assignment)) {
							consistent = true;
							break;
						}
					}

					if (!consistent) {

						// The set is a HashMap key, and adding a goal changes its hash, so it is
						// removed from all three maps before the change and put back after it. The
						// break that follows stops the keySet iteration before the map's change
						// can disturb it.
						competingGoalGroups.remove(competingGoalGroup);
						goalGroupNames.remove(competingGoalGroup);
						goalGroupGuards.remove(competingGoalGroup);

						competingGoalGroup.add(goal);
						competingGoalGroups.put(competingGoalGroup, groupVariable);
						// Once a group has a variable, its name and guards become that variable's
						// name and guards.
						goalGroupNames.put(competingGoalGroup, groupVariable.name);
						goalGroupGuards.put(competingGoalGroup, groupVariable.guards);

						grouped = true;
						break;
					}

				} else { // if var does not exist, create it: just check with first episode in the group

					// Only a group without a variable reaches this branch, and the loop reads just
					// its first member.
					for (Episode competingGoal : competingGoalGroup) {

						DecisionVariable competingVariable = consistentAssignments(goal.guards, competingGoal.guards); 
						if (competingVariable != null) {
							groupVariable = competingVariable;
						}

						break; // just check with the first episode
					}

					// No shared guard variable means this group cannot take the goal, so the next
					// group is tried.
					if (groupVariable == null) continue;

					competingGoalGroups.remove(competingGoalGroup);
					goalGroupNames.remove(competingGoalGroup);
					goalGroupGuards.remove(competingGoalGroup);

					competingGoalGroup.add(goal);
					competingGoalGroups.put(competingGoalGroup, groupVariable);
					goalGroupNames.put(competingGoalGroup, groupVariable.name);
					goalGroupGuards.put(competingGoalGroup, groupVariable.guards);

					grouped = true;
					break;

				}
			}

			if (!grouped) { // form a new group
				HashSet<Episode> competingGoalGroup = new HashSet<Episode>();
				competingGoalGroup.add(goal);
				competingGoalGroups.put(competingGoalGroup, null);
				// A new single-goal group takes the goal's name and guards until a competitor
				// joins.
				goalGroupNames.put(competingGoalGroup, goal.name);
				goalGroupGuards.put(competingGoalGroup, goal.guards);
			}
		}

		// for each group, create an asset decision variable 
		// Asset-(group name)?

		HashMap<HashSet<Episode>, HashMap<String, Assignment>> goalGroupAssetAssignmentMap =
				new HashMap<HashSet<Episode>, HashMap<String,Assignment>>();

		for (HashSet<Episode> goalGroup : competingGoalGroups.keySet()) {

			HashMap<String, Assignment> assetAssignmentMap = new HashMap<String, Assignment>(); 

			// create a variable to represent the desired asset
			DecisionVariable goalAsset = add_aux_variable(problem, 
					new DecisionVariable("Asset-" + goalGroupNames.get(goalGroup) + "?"));

			// create the domain values to represent the individual assets
			for (String asset : problem.assetTypeMap.keySet()) {

				// Each asset in assetTypeMap becomes one value of this group's asset variable, all
				// with cost 0.
				Assignment assetAssignment = new Assignment(goalAsset, asset, 0.);
				goalAsset.addDomainAssignment(assetAssignment);
				assetAssignmentMap.put(asset, assetAssignment);
			}

			// Sharing the group's guards means the asset choice only applies when the group's
			// goals can be active.
			goalAsset.addGuards(goalGroupGuards.get(goalGroup)); // the same guards as the goal(s)
			goalGroupAssetAssignmentMap.put(goalGroup,  assetAssignmentMap);

		}

		// create reference events and decision variables to denote the order that each asset 
		// goes to each goal.
		HashMap<String, DecisionVariable> assetStartSuccessorVariableMap = new HashMap<String, DecisionVariable>();
		HashMap<String, Event> assetStartEventMap = new HashMap<String, Event>();
		HashMap<String, Event> assetEndEventMap = new HashMap<String, Event>();

		// Each asset gets its own FirstVisit variable, start and end events, reference episodes
		// and a direct home route.
		for (String asset : problem.assetTypeMap.keySet()) {

			// variable to denote which goal group the asset goes to,
			// after starting at the home location
			DecisionVariable afterStart = add_aux_variable(problem, 
					new DecisionVariable(asset + "-FirstVisit?"));
			assetStartSuccessorVariableMap.put(asset, afterStart);

			Event assetStart = create_aux_event(problem, new Event(asset + "-Start"));
			Event assetEnd = create_aux_event(problem, new Event(asset + "-End"));
			// Index 0 holds the asset's start location and index 1 its end location.
			String[] locations = problem.vehicleLocationMap.get(asset);
			assetStart.setLocation(locations[0]);
			assetEnd.setLocation(locations[1]);

			// start reference
			add_aux_episode(problem, new Episode ("Start Reference-" + asset, 
					0., Double.POSITIVE_INFINITY, false, false, problem.startEvent, assetStart, "Controllable;Constraint"));
			// end reference
			add_aux_episode(problem, new Episode("End Reference-" + asset, 
					0., Double.POSITIVE_INFINITY, false, false, assetEnd, problem.endEvent, "Controllable;Constraint"));

			assetStartEventMap.put(asset, assetStart);
			assetEndEventMap.put(asset, assetEnd);

			// create a nominal assignment (denoting that the asset goes home)
			Assignment startToEnd = new Assignment(afterStart, asset + "-" + locations[1], 0.);
			afterStart.addDomainAssignment(startToEnd);

			// When the two homes differ, an uncontrollable transit with the computed bounds ends
			// at a buffer event. A controllable [0, infinity) buffer episode then reaches the end
			// event, so waiting can absorb an uncertain arrival. When they match, a zero-minimum
			// sequencing constraint only orders start before end.
			if (!locations[0].equals(locations[1])) {
				double[] transitTime = 
						getTransitTime(assetStart.location, assetEnd.location, asset, problem);

				Event buffer_event = new Event("Buffer"); // buffer event for recourse
				String episodeName = locations[0] + "->" + locations[1];
				Episode transitStartEnd = 
						add_aux_episode(problem, 
								new Episode(episodeName, 
										transitTime[0], transitTime[1], false, false, assetStart, buffer_event, "Uncontrollable;Activity"));

				Episode transitStartEndBuffer = 
						add_aux_episode(problem, 
								new Episode(episodeName + " Buffer", 
										0., Double.POSITIVE_INFINITY, false, false, buffer_event, assetEnd, "Controllable;Activity"));

				// The asset is set only on the uncontrollable transit episodes, not on buffers or
				// seq constraints.
				transitStartEnd.asset = asset;
				transitStartEnd.addGuard(startToEnd);
				transitStartEndBuffer.addGuard(startToEnd);
			} else {
				Episode seq = add_aux_episode(problem, new Episode("seq", 
						0., Double.POSITIVE_INFINITY, false, false, assetStart, assetEnd, "Controllable;Constraint"));
				seq.addGuard(startToEnd);
			}
			
		}

		// create a variable that represents the next goal that the asset goes to (if any)
		// after servicing any other goals

		HashMap<HashSet<Episode>, HashSet<Assignment>> goalIncomingAssignmentMap = 
				new HashMap<HashSet<Episode>, HashSet<Assignment>>();

		HashMap<HashSet<Episode>, DecisionVariable> goalSuccessorVariableMap = 
				new HashMap<HashSet<Episode>, DecisionVariable>(); 

		// For each group, the successor variable's values are go home (one per asset) or go to
		// each other group.
		for (HashSet<Episode> goalGroup : competingGoalGroups.keySet()) {

			// variable to represent to the next goal after servicing the current goal
			DecisionVariable afterThisGoalGroup = add_aux_variable(problem, 
					new DecisionVariable("Successor-" + goalGroupNames.get(goalGroup) + "?"));

			afterThisGoalGroup.addGuards(goalGroupGuards.get(goalGroup)); // irrelevant if asset doesn't go to it...
			goalSuccessorVariableMap.put(goalGroup, afterThisGoalGroup);

			HashMap<String, Assignment> assetAssignmentMap = goalGroupAssetAssignmentMap.get(goalGroup);

			// add an episode for each goal that goes from the asset's home location
			// to the next goal, if it is needed
			for (String asset : problem.assetTypeMap.keySet()) {

				String[] locations = problem.vehicleLocationMap.get(asset);

				DecisionVariable assetStart = assetStartSuccessorVariableMap.get(asset);
				Event assetStartEvent = assetStartEventMap.get(asset);
				Event assetEndEvent = assetEndEventMap.get(asset);

				// Each group adds a value named after itself to every asset's FirstVisit variable.
				// It is also recorded as an incoming assignment of the group, which is later tied
				// to the group's successor variable in the path constraints.
				Assignment fromAssetStart2Goal = new Assignment(assetStart, goalGroupNames.get(goalGroup), 0.);
				assetStart.addDomainAssignment(fromAssetStart2Goal);
				Assignment goToAssetEnd = new Assignment(afterThisGoalGroup, asset + "-" + locations[1], 0.);
				afterThisGoalGroup.addDomainAssignment(goToAssetEnd);

				if (goalIncomingAssignmentMap.containsKey(goalGroup)) {
					goalIncomingAssignmentMap.get(goalGroup).add(fromAssetStart2Goal);
				} else {
					HashSet<Assignment> incomingAssignments = new HashSet<Assignment>();
					incomingAssignments.add(fromAssetStart2Goal);
					goalIncomingAssignmentMap.put(goalGroup, incomingAssignments);
				}

				Assignment assetAssignment = assetAssignmentMap.get(asset);

				// create an episode to represent going from the start location
				// to the current goal
				for (Episode episode : goalGroup) {

					double[] fromStartTime = getTransitTime(locations[0], 
							episode.goal.startLocation, asset, problem);
					double[] toEndTime = getTransitTime(episode.goal.endLocation, 
							locations[1], asset, problem);

					// Compares the start home with the goal's start location; if they match, a seq
					// constraint replaces transit and buffer.
					if (!locations[0].equals(episode.goal.startLocation)) {

						Event start_buffer_event = new Event("Buffer"); // buffer event for recourse
						String fromStartEpisodeName = locations[0] + "->" + episode.goal.name;
						Episode fromStart = 
								add_aux_episode(problem, 
										new Episode(fromStartEpisodeName, 
												fromStartTime[0], fromStartTime[1], false, false, assetStartEvent, start_buffer_event, "Uncontrollable;Activity"));

						Episode fromStartBuffer = 
								add_aux_episode(problem, 
										new Episode(fromStartEpisodeName + " Buffer", 
												0., Double.POSITIVE_INFINITY, false, false, start_buffer_event, episode.startEvent, "Controllable;Activity"));

						fromStart.addGuard(fromAssetStart2Goal);
						fromStart.addGuard(assetAssignment);
						fromStart.addGuards(episode.guards);

						fromStartBuffer.addGuard(fromAssetStart2Goal);
						fromStartBuffer.addGuard(assetAssignment);
						fromStartBuffer.addGuards(episode.guards);

						fromStart.asset = asset;
					} else {
						Episode seq = add_aux_episode(problem, 
								new Episode("seq", 0., Double.POSITIVE_INFINITY, false, false, assetStartEvent, episode.startEvent, "Controllable;Constraint"));
						seq.addGuard(fromAssetStart2Goal);
						seq.addGuard(assetAssignment);
						seq.addGuards(episode.guards);
					}


					// Compares the end home with the goal's end location, in the same way as the
					// outgoing leg.
					if (!locations[1].equals(episode.goal.endLocation)) {
						
						Event end_buffer_event = new Event("Buffer"); // buffer event for recourse
						String toEndEpisodeName = episode.goal.name + "->" + locations[1];
						Episode toEnd = 
								add_aux_episode(problem, 
										new Episode(toEndEpisodeName, 
												toEndTime[0], toEndTime[1], false, false, episode.endEvent, end_buffer_event, "Uncontrollable;Activity"));

						Episode toEndBuffer = 
								add_aux_episode(problem, 
										new Episode(toEndEpisodeName + " Buffer", 
												0., Double.POSITIVE_INFINITY, false, false, end_buffer_event, assetEndEvent, "Controllable;Activity"));

						toEnd.addGuard(goToAssetEnd);
						toEnd.addGuard(assetAssignment);
						toEnd.addGuards(episode.guards);

						toEndBuffer.addGuard(goToAssetEnd);
						toEndBuffer.addGuard(assetAssignment);
						toEndBuffer.addGuards(episode.guards);

						toEnd.asset = asset;
					} else {

						Episode seq = add_aux_episode(problem, 
								new Episode("seq", 0., Double.POSITIVE_INFINITY, false, false, episode.endEvent, assetEndEvent, "Controllable;Constraint"));
						seq.addGuard(goToAssetEnd);
						seq.addGuard(assetAssignment);
						seq.addGuards(episode.guards);
					}

				}
			}

			// for each possible other goal, create an episode that represents the time
			// it takes to go from the end of the one goal to the start of another goal

			for (HashSet<Episode> next_group : competingGoalGroups.keySet()) {

				if (!next_group.equals(goalGroup)) {
					Assignment nextGoalGroupAssignment = new Assignment(afterThisGoalGroup, goalGroupNames.get(next_group), 0.);
					afterThisGoalGroup.addDomainAssignment(nextGoalGroupAssignment);

					if (goalIncomingAssignmentMap.containsKey(next_group)) {
						goalIncomingAssignmentMap.get(next_group).add(nextGoalGroupAssignment);
					} else {
						HashSet<Assignment> incomingAssignments = new HashSet<Assignment>();
						incomingAssignments.add(nextGoalGroupAssignment);
						goalIncomingAssignmentMap.put(next_group, incomingAssignments);
					}

					for (String asset : problem.assetTypeMap.keySet()) {

						Assignment assetAssignment = assetAssignmentMap.get(asset);

						for (Episode from_episode : goalGroup) {

							for (Episode to_episode : next_group) {

								// Goal ends and starts at the same place need no travel, only an
								// ordering constraint.
								if (!from_episode.goal.endLocation.equals(to_episode.goal.startLocation)) {

									double[] transitTime = 
											getTransitTime(from_episode.goal.endLocation, 
													to_episode.goal.startLocation, asset, problem);

									Event buffer_event = new Event("Buffer"); // buffer event for recourse
									String episodeName = from_episode.goal.endLocation + "->" + to_episode.goal.startLocation;
									Episode transitEpisode = 
											add_aux_episode(problem, 
													new Episode(episodeName, 
															transitTime[0], transitTime[1], false, false, 
															from_episode.endEvent, buffer_event, "Uncontrollable;Activity"));

									Episode buffer = 
											add_aux_episode(problem, 
													new Episode(episodeName + " Buffer", 
															0., Double.POSITIVE_INFINITY, false, false, 
															buffer_event, to_episode.startEvent, "Controllable;Activity"));

									// Both guard sets are added, so the transition applies only
									// when both goals can be active.
									transitEpisode.addGuard(nextGoalGroupAssignment);
									transitEpisode.addGuard(assetAssignment);
									transitEpisode.addGuards(from_episode.guards);
									transitEpisode.addGuards(to_episode.guards);

									buffer.addGuard(nextGoalGroupAssignment);
									buffer.addGuard(assetAssignment);
									buffer.addGuards(from_episode.guards);
									buffer.addGuards(to_episode.guards);

									transitEpisode.asset = asset;
								} else {
									Episode seq = add_aux_episode(problem, 
											new Episode("seq", 0., Double.POSITIVE_INFINITY, false, false, from_episode.endEvent, to_episode.startEvent, "Controllable;Constraint"));
									seq.addGuard(nextGoalGroupAssignment);
									seq.addGuard(assetAssignment);
									seq.addGuards(from_episode.guards);
									seq.addGuards(to_episode.guards);
								}
							}
						}
					}
				}
			}
		}

		// make sure that each goal goes to a different successor
		AllDiffConstraint alldiff = 
				(AllDiffConstraint) add_aux_global_constraint(problem, 
						new AllDiffConstraint());
		
		// The FirstVisit values and the successor values use the same group-name labels, and all
		// of these variables share one all-different constraint.
		for (DecisionVariable asset_start : assetStartSuccessorVariableMap.values()) {
			alldiff.addVariable(asset_start);
		}
		for (DecisionVariable successor_variable : goalSuccessorVariableMap.values()) {
			alldiff.addVariable(successor_variable);
		}

		problem.aux_constraints.add(alldiff);

		// create a path constraint for each asset

		for (String asset : problem.assetTypeMap.keySet()) {

			PathConstraint path = 
					(PathConstraint) add_aux_global_constraint(problem, 
							new PathConstraint());

			// The asset's FirstVisit variable is where its path begins.
			DecisionVariable source_variable = assetStartSuccessorVariableMap.get(asset);
			path.set_start_variable(source_variable);
			path.addVariable(source_variable);

			// A group is a key here once at least one asset exists, since the first asset already
			// adds its FirstVisit value.
			for (HashSet<Episode> goalGroup : goalIncomingAssignmentMap.keySet()) {

				HashSet<Assignment> incomingAssignments = goalIncomingAssignmentMap.get(goalGroup);

				DecisionVariable goalSuccessorVariable = goalSuccessorVariableMap.get(goalGroup);

				path.addVariable(goalSuccessorVariable);

				// Each assignment that leads into the group is mapped to that group's successor
				// variable, the next step along the path.
				for (Assignment incomingAssignment : incomingAssignments) {
					path.add_assignment_variable_mapping(incomingAssignment, 
							goalSuccessorVariable);
				}
				Assignment assetAssignment = goalGroupAssetAssignmentMap.get(goalGroup).get(asset);
				
				// Within this asset's path, the successor variable also carries the group's
				// Asset=asset value as a guard.
				path.add_additional_guard(goalSuccessorVariable, assetAssignment);

			}

			problem.aux_constraints.add(path);
		}

		// redo all initialization so the newly added auxiliary
		// variables and episodes are processed
		problem.initialize();

	}
	
	/**
	 * The variable goes into both the problem and aux_variables, which lets writeVRP and the next
	 * initializeCCTPVRP find it. The same instance is returned so callers can keep using it.
	 */
	public static DecisionVariable add_aux_variable(CCTP problem, 
			DecisionVariable variable) {
		problem.addDecisionVariable(variable);
		problem.aux_variables.add(variable);
		return variable;
	}

	/**
	 * Registers the episode exactly as add_aux_episode does.
	 */
	public static Episode add_transit_episode(CCTP problem, 
			Episode episode) {
		problem.addEpisode(episode);
		problem.aux_constraints.add(episode);
		return episode;
	}

	public static Episode add_aux_episode(CCTP problem, 
			Episode episode) {
		problem.addEpisode(episode);
		problem.aux_constraints.add(episode);
		return episode;
	}

	public static GlobalConstraint add_aux_global_constraint(CCTP problem, 
			GlobalConstraint constraint) {
		problem.addGlobalConstraint(constraint);
		problem.aux_constraints.add(constraint);
		return constraint;
	}

	/**
	 * Unlike the other helpers, this records the event only in aux_events and calls no add method
	 * on the problem.
	 */
	public static Event create_aux_event(CCTP problem, Event event) {
		problem.aux_events.add(event);
		return event;
	}
	
	/**
	 * Returns the first variable met twice in the union of both collections, or null when none
	 * repeats, including when either is empty. Identical assignments merge in the HashSet, so a
	 * repeat means two assignments the set keeps apart. Example: {x=1} and {x=2} give x. With
	 * several candidates, hash order decides which one is returned.
	 */
	public static DecisionVariable consistentAssignments (Collection<Assignment> assignments1, 
			Collection<Assignment> assignments2) {

			HashSet<Assignment> allAssignments = new HashSet<Assignment>(assignments1);
			allAssignments.addAll(assignments2);

			HashSet<DecisionVariable> assignedVariables = new HashSet<DecisionVariable>();
			for (Assignment assignment : allAssignments) {
				if (assignedVariables.contains(assignment.variable)) {
					return assignment.variable;
				}
				assignedVariables.add(assignment.variable);
			}

			return null;
		}

	/**
	 * Gives {lower, upper} transit bounds for the asset between two named places, which callers
	 * use as the episode's duration bounds.
	 */
	public static double[] getTransitTime(String startLocation, String endLocation, String asset, CCTP problem) {


		// Missing speed or either location leaves these fallback bounds, after a message on
		// standard error.
		double[] transitTime = {0, 0.1}; // default in case speed or location data is missing
		double[] speed = problem.vehiclePerformanceMap.get(asset);
		double[] startLoc = problem.locationMap.get(startLocation);
		double[] endLoc = problem.locationMap.get(endLocation);
		if (speed != null) {
			if (startLoc == null) {
				System.err.println("Cannot find location data for place " + startLocation);
				return transitTime;
			} else {
				if (endLoc == null) {
					System.err.println("Cannot find location data for place " + endLocation);
					return transitTime;
				} else {
					// Only when speed and both coordinates are present does Routing compute the
					// bounds.
					transitTime = Routing.getDirectTransitTime(startLoc, endLoc, speed);
				}
			}
		} else {
			System.err.println("Cannot find speed data for asset " + asset);
		}


		return transitTime;

	}

}
