/*
 * Turns a CCTP into XML and back. writeCCTP emits the <CCTP> root and hands each section to
 * WriterUtils in a fixed order, passing the events that writeEpisodes returns on to writeEvents.
 * loadCCTPFromFile parses the file with the JDK's DOM parser and rebuilds the model in passes over
 * the root's direct children: events and header, variables and then their guards, episodes, global
 * constraints, assets, locations, conflicts and auxiliary marks, and last CCTP.initialize.
 * Cross-references are ids looked up in maps that earlier passes filled, so the pass order
 * matters.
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
import cctp.Goal;
import cctp.PathConstraint;
import cctp.ResourceProfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads and writes a CCTP in the XML format that WriterUtils writes.
 */
public class IO_CCTP {

	/**
	 * Writes every item, auxiliary ones included, and the AUX-ELEMENTS block that names the
	 * auxiliary ones.
	 */
	public static boolean writeCCTP(CCTP cctp, BufferedWriter writer, boolean asIs) throws IOException {

		writer.write("<CCTP>\n");

		WriterUtils.writeCCTPHeader(cctp, writer);
		WriterUtils.writeAuxElements(cctp, writer);
		WriterUtils.writeDecisionVariables(cctp.decisionVariables.values(), writer);
		WriterUtils.writeGlobalConstraints(cctp.globalConstraints.values(), writer);

		// The events returned here are passed on to writeEvents.
		HashSet<Event> activeEvents = WriterUtils.writeEpisodes(cctp.episodes.values(), writer, asIs);
		WriterUtils.writeEvents(cctp.events.values(), activeEvents, writer, asIs);

		WriterUtils.writeAsset(cctp.assetTypeMap, cctp.vehiclePerformanceMap, cctp.vehicleLocationMap, writer);
		WriterUtils.writeLocations(cctp.locationMap, writer);
		WriterUtils.writeConflicts(cctp.initialConflicts, writer);

		writer.write("</CCTP>");

		// The result is always true; a write failure reaches the caller as an IOException instead.
		return true;
	}

	/**
	 * Reads the direct children of <CCTP>. Events and variables are read first, so that an item may
	 * refer to one later in the file. Returns null, after printing the stack trace, when the file
	 * cannot be read or parsed.
	 */
	public static CCTP loadCCTPFromFile(String filename) {
		Element root;
		try {
			// A missing file or malformed XML throws here and is caught below; nothing is
			// half-built when null is returned.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filename)).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException ex) {
			ex.printStackTrace();
			return null;
		}

		CCTP cctp = new CCTP();

		// Events come first because the header's START and END, and each episode's endpoints, are
		// looked up by id in cctp.events.
		for (Element e : children(root, "EVENT")) {
			Event event = new Event(text(e, "NAME"));
			// The file's id replaces the random one, so that references to this event in later
			// passes resolve.
			event.id = text(e, "ID");
			event.setLocation(text(e, "LOCATION"));
			// parseBoolean is true only for "true", ignoring case; an absent tag reads as "" and
			// gives false.
			event.isExecuted = Boolean.parseBoolean(text(e, "EXECUTED"));
			event.executedTime = number(e, "EXECUTED-TIME");
			event.earliestTime = number(e, "EARLIEST-TIME");
			event.latestTime = number(e, "LATEST-TIME");
			cctp.events.put(event.id, event);
		}

		cctp.name = text(root, "NAME");
		// An id that no EVENT carries gives null here.
		cctp.startEvent = cctp.events.get(text(root, "START"));
		cctp.endEvent = cctp.events.get(text(root, "END"));
		cctp.riskBound = number(root, "RISK-BOUND");
		cctp.riskBoundRelaxCost = number(root, "RISK-BOUND-RELAX-COST");
		cctp.eventUnit = text(root, "EVENT-UNIT");
		cctp.durationUnit = text(root, "DURATION-UNIT");

		for (Element v : children(root, "DECISION-VARIABLE")) {
			DecisionVariable variable = new DecisionVariable(text(v, "DECISION-NAME"));
			variable.id = text(v, "ID");
			variable.isControllable = Boolean.parseBoolean(text(v, "CONTROLLABLE"));
			for (Element value : children(v, "VALUE")) {
				Assignment assignment = new Assignment(variable, text(value, "VALUE-NAME"), number(value, "VALUE-UTILITY"));
				// Assignment ids come from the file too, so the AUX and conflict passes can rely
				// on stable objects.
				assignment.id = text(value, "ID");
				variable.addDomainAssignment(assignment);
			}
			cctp.addDecisionVariable(variable);
		}
		// guards are read once every variable's values are known
		for (Element v : children(root, "DECISION-VARIABLE")) {
			// assignment() looks each guard's variable up by id, so every variable must already be
			// registered; a guard may therefore name a variable that appears later in the file.
			cctp.decisionVariables.get(text(v, "ID")).addGuards(guards(cctp, v));
		}

		for (Element c : children(root, "CONSTRAINT")) {
			// Any non-empty LBRELAXABLE or UBRELAXABLE text makes that bound relaxable, whatever
			// it says; an absent or empty tag leaves the bound fixed.
			Episode episode = new Episode(text(c, "NAME"), number(c, "LOWERBOUND"), number(c, "UPPERBOUND"),
					!text(c, "LBRELAXABLE").isEmpty(), !text(c, "UBRELAXABLE").isEmpty(),
					cctp.events.get(text(c, "START")), cctp.events.get(text(c, "END")), text(c, "TYPE"));
			episode.id = text(c, "ID");
			// Each GOAL child overwrites the previous one, so the last one wins; with none, goal
			// stays null.
			for (Element g : children(c, "GOAL")) {
				episode.goal = new Goal();
				episode.goal.id = text(g, "ID");
				episode.goal.name = text(g, "NAME");
				episode.goal.utility = number(g, "REWARD");
				episode.goal.startLocation = text(g, "STARTLOCATION");
				episode.goal.endLocation = text(g, "ENDLOCATION");
				episode.goal.lb = number(g, "LOWERBOUND");
				episode.goal.ub = number(g, "UPPERBOUND");
				episode.goal.isAchieved = Boolean.parseBoolean(text(g, "ACHIEVED"));
			}
			// Each RESOURCES block starts a new map, so only the last block's resources remain,
			// and a repeated resource NAME keeps its last profile.
			for (Element resources : children(c, "RESOURCES")) {
				episode.resource = new HashMap<String, ResourceProfile>();
				for (Element r : children(resources, "RESOURCE")) {
					ResourceProfile profile = new ResourceProfile();
					profile.resource = text(r, "NAME");
					profile.lb = number(r, "LB");
					profile.ub = number(r, "UB");
					episode.resource.put(profile.resource, profile);
				}
			}
			// A present LB-RELAXATION marks the bound relaxed. For example, LOWERBOUND 10 with
			// LB-RELAXATION 7 gives lb 10 and getLB() 7. Without it, relaxedLB keeps the
			// constructor's copy of lb.
			if (!text(c, "LB-RELAXATION").isEmpty()) {
				episode.isLBRelaxed = true;
				episode.relaxedLB = number(c, "LB-RELAXATION");
			}
			if (!text(c, "UB-RELAXATION").isEmpty()) {
				episode.isUBRelaxed = true;
				episode.relaxedUB = number(c, "UB-RELAXATION");
			}
			// Guards are resolved to the variables' own domain assignments, the same objects the
			// variables hold.
			episode.addGuards(guards(cctp, c));
			episode.lbRelaxRatio = number(c, "LB-RELAX-COST-RATIO");
			episode.ubRelaxRatio = number(c, "UB-RELAX-COST-RATIO");
			episode.cost = number(c, "COST");
			episode.asset = text(c, "ASSET");
			episode.isExecuting = Boolean.parseBoolean(text(c, "EXECUTING"));
			episode.isExecuted = Boolean.parseBoolean(text(c, "EXECUTED"));
			episode.isDisabled = Boolean.parseBoolean(text(c, "DISABLED"));
			episode.mean = number(c, "MEAN");
			episode.distribution = text(c, "DISTRIBUTION");
			episode.variance = number(c, "VARIANCE");
			episode.notes = text(c, "NOTES");
			episode.instruction = text(c, "INSTRUCTION");
			episode.path = text(c, "PATH");
			// Keyed by id, so an episode whose ID repeats replaces the earlier one.
			cctp.addEpisode(episode);
		}

		for (Element a : children(root, "ALLDIFF-CONSTRAINT")) {
			AllDiffConstraint alldiff = new AllDiffConstraint();
			alldiff.id = text(a, "ID");
			for (Element v : children(a, "VARIABLE")) {
				// A VARIABLE element holds a bare variable id as its text, not a nested tag.
				alldiff.addVariable(cctp.decisionVariables.get(v.getTextContent().trim()));
			}
			cctp.addGlobalConstraint(alldiff);
		}

		for (Element p : children(root, "PATH-CONSTRAINT")) {
			PathConstraint path = new PathConstraint();
			path.id = text(p, "ID");
			// The path's start, its member variables and each pair's target are all variable ids
			// resolved against the variables read above.
			path.set_start_variable(cctp.decisionVariables.get(text(p, "START-VARIABLE")));
			for (Element v : children(p, "VARIABLE")) {
				path.addVariable(cctp.decisionVariables.get(v.getTextContent().trim()));
			}
			for (Element pair : children(p, "ASSIGNMENT-VARIABLE-PAIR")) {
				// The pair's source is a variable id plus a value name, turned into that
				// variable's domain assignment.
				path.add_assignment_variable_mapping(assignment(cctp, pair, "ASSIGNMENT-VARIABLE", "ASSIGNMENT-VALUE"),
						cctp.decisionVariables.get(text(pair, "TARGET-VARIABLE")));
			}
			for (Element guard : children(p, "ADDITIONAL-GUARD")) {
				path.add_additional_guard(cctp.decisionVariables.get(text(guard, "TARGET-VARIABLE")),
						assignment(cctp, guard, "GUARD-VARIABLE", "GUARD-VALUE"));
			}
			cctp.addGlobalConstraint(path);
		}

		// Every asset gets a type, but only one with MIN-VELOCITY gets velocity and place entries.
		// A missing MAX-VELOCITY then reads as 0.
		for (Element a : children(root, "ASSET")) {
			String asset = text(a, "NAME");
			cctp.assetTypeMap.put(asset, text(a, "TYPE"));
			if (!text(a, "MIN-VELOCITY").isEmpty()) {
				cctp.vehiclePerformanceMap.put(asset, new double[] {number(a, "MIN-VELOCITY"), number(a, "MAX-VELOCITY")});
				cctp.vehicleLocationMap.put(asset, new String[] {text(a, "START-LOCATION"), text(a, "END-LOCATION")});
			}
		}

		for (Element l : children(root, "LOCATION")) {
			double[] latlon = new double[0];
			// ALTITUDE picks three coordinates, else LATITUDE picks two, else the place maps to an
			// empty array. For example, an altitude with no latitude gives {0, 0, altitude}.
			if (!text(l, "ALTITUDE").isEmpty()) {
				latlon = new double[] {number(l, "LATITUDE"), number(l, "LONGITUDE"), number(l, "ALTITUDE")};
			} else if (!text(l, "LATITUDE").isEmpty()) {
				latlon = new double[] {number(l, "LATITUDE"), number(l, "LONGITUDE")};
			}
			cctp.locationMap.put(text(l, "NAME"), latlon);
		}

		// Each CONFLICT's ASSIGNMENT entries are resolved to existing domain assignments, so a
		// conflict shares objects with the variables.
		for (Element c : children(root, "CONFLICT")) {
			Conflict conflict = new Conflict();
			for (Element a : children(c, "ASSIGNMENT")) {
				conflict.assignments.add(assignment(cctp, a, "VARIABLE", "VALUE"));
			}
			cctp.initialConflicts.add(conflict);
		}

		// The AUX-ELEMENTS block only marks items already read above; it creates none.
		for (Element aux : children(root, "AUX-ELEMENTS")) {
			for (Element e : children(aux, "EVENT")) {
				cctp.aux_events.add(cctp.events.get(e.getTextContent().trim()));
			}
			for (Element c : children(aux, "CONSTRAINT")) {
				String id = c.getTextContent().trim();
				// an episode left out of an as-is file is not there to be marked
				Constraint constraint = cctp.episodes.containsKey(id) ? cctp.episodes.get(id) : cctp.globalConstraints.get(id);
				// An id found in neither map is skipped rather than added as null.
				if (constraint != null) {
					cctp.aux_constraints.add(constraint);
				}
			}
			for (Element v : children(aux, "VARIABLE")) {
				cctp.aux_variables.add(cctp.decisionVariables.get(v.getTextContent().trim()));
			}
		}

		// Run after every episode exists: it adds each episode's endpoints to events and rebuilds
		// their incoming and outgoing sets.
		cctp.initialize();

		return cctp;
	}

	/**
	 * Only direct children, in document order. Deeper elements with the same tag are skipped, so
	 * text(root, "NAME") reads the problem's name and never an event's or a goal's.
	 */
	private static ArrayList<Element> children(Element parent, String tag) {
		ArrayList<Element> children = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tag)) {
				children.add((Element) n);
			}
		}
		return children;
	}

	/**
	 * The text of the first direct child with this tag, or "" when there is none.
	 */
	private static String text(Element parent, String tag) {
		ArrayList<Element> children = children(parent, tag);
		// An empty element and a missing element both give "".
		return children.isEmpty() ? "" : children.get(0).getTextContent().trim();
	}

	/**
	 * The number in the first direct child with this tag, or 0 when there is none.
	 */
	private static double number(Element parent, String tag) {
		String text = text(parent, tag);
		// parseDouble also accepts "Infinity" and "-Infinity". Other non-numeric text throws
		// NumberFormatException, which loadCCTPFromFile does not catch.
		return text.isEmpty() ? 0 : Double.parseDouble(text);
	}

	private static HashSet<Assignment> guards(CCTP cctp, Element parent) {
		HashSet<Assignment> guards = new HashSet<Assignment>();
		for (Element g : children(parent, "GUARD")) {
			// One entry for each GUARD child, resolved through assignment().
			guards.add(assignment(cctp, g, "GUARD-VARIABLE", "GUARD-VALUE"));
		}
		return guards;
	}

	/**
	 * Resolves a variable's id and a value to that variable's own domain assignment, so that one
	 * choice is one object everywhere.
	 */
	private static Assignment assignment(CCTP cctp, Element e, String variableTag, String valueTag) {
		String value = text(e, valueTag);
		// Linear search of the variable's domain; when two values share a name, the first wins.
		for (Assignment a : cctp.decisionVariables.get(text(e, variableTag)).domainAssignments) {
			if (a.value.equals(value)) {
				return a;
			}
		}
		// Reached when the variable has no value with this name.
		return null;
	}
}
