/*
 * Tests IO_VRP against examples/vrp.xml: the decision variables, transit bounds and global
 * constraints it builds on load, and its saves. A compact save must leave auxiliary items out; an
 * expanded save must reload with no extra events; an as-is save writes the edited state. The tests
 * also cover fallbacks when a place is missing and the results of failed I/O. Helpers find
 * variables and transits by name and compare sets of names or values, because ids other than the
 * file's are random.
 */
package io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cctp.AllDiffConstraint;
import cctp.Assignment;
import cctp.CCTP;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.Event;
import cctp.GlobalConstraint;
import cctp.PathConstraint;
import cctp.TemporalRelaxation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IO_VRPTest {

	/**
	 * A relative path, so the tests run from the project root, like the example.
	 */
	private static final String PROBLEM = "examples/vrp.xml";

	// one degree of a great circle on a 6,371 km sphere, in metres
	private static final double DEGREE = 111194.93;

	/**
	 * JUnit gives each test a fresh temporary directory and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the first variable with that name, or null; the assertions rely on names being
	 * unique.
	 */
	private static DecisionVariable variable(CCTP problem, String name) {
		for (DecisionVariable variable : problem.decisionVariables.values()) {
			if (variable.name.equals(name)) return variable;
		}
		return null;
	}

	private static HashSet<String> values(DecisionVariable variable) {
		HashSet<String> values = new HashSet<String>();
		for (Assignment assignment : variable.domainAssignments) values.add(assignment.value);
		return values;
	}

	private static HashSet<String> names(Iterable<DecisionVariable> variables) {
		HashSet<String> names = new HashSet<String>();
		for (DecisionVariable variable : variables) names.add(variable.name);
		return names;
	}

	private static HashSet<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}

	/**
	 * A transit leg exists once per asset, so the name alone does not pick one.
	 */
	private static Episode transit(CCTP problem, String name, String asset) {
		for (Episode episode : problem.episodes.values()) {
			if (episode.name.equals(name) && episode.asset.equals(asset)) return episode;
		}
		return null;
	}

	private String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Only counts are compared; the other assertions check content.
	 */
	private static void assertSameStructure(CCTP expected, CCTP actual) {
		assertEquals(expected.decisionVariables.size(), actual.decisionVariables.size());
		assertEquals(expected.episodes.size(), actual.episodes.size());
		assertEquals(expected.events.size(), actual.events.size());
		assertEquals(expected.globalConstraints.size(), actual.globalConstraints.size());
	}

	@Test
	public void loadBuildsTheRoutingStructure() {
		CCTP problem = IO_VRP.loadVRPFromFile(PROBLEM);

		// the two competing goals form the group named by their variable
		assertEquals(set("Survey", "Asset-Survey?", "Asset-Inspect-East?", "Boat-A-FirstVisit?", "Boat-B-FirstVisit?",
				"Successor-Survey?", "Successor-Inspect-East?"), names(problem.decisionVariables.values()));
		// The group's variable offers one value per asset that could take the goal.
		assertEquals(set("Boat-A", "Boat-B"), values(variable(problem, "Asset-Survey?")));
		assertEquals(set("Boat-A-Dock", "Survey", "Inspect-East"), values(variable(problem, "Boat-A-FirstVisit?")));
		assertEquals(set("Boat-A-Dock", "Boat-B-Port", "Inspect-East"), values(variable(problem, "Successor-Survey?")));

		// a guard read from the file is the variable's own value
		assertTrue(variable(problem, "Survey").domainAssignments.containsAll(problem.episodes.get("ep-north").guards));

		Episode leg = transit(problem, "Port->Survey-North", "Boat-A"); // at 5 to 10 m/s
		// At most 10 m/s, one degree takes 111194.93 / 10 ≈ 11119.49 s as the lower bound. At
		// least 5 m/s gives about 22238.99 s as the upper bound.
		assertEquals(DEGREE / 10, leg.lb, 0.01);
		assertEquals(DEGREE / 5, leg.ub, 0.01);
		Episode home = transit(problem, "Dock->Port", "Boat-B"); // at 2 to 4 m/s
		// The same rule with Boat-B's speeds: 111194.93 / 4 and 111194.93 / 2.
		assertEquals(DEGREE / 4, home.lb, 0.01);
		assertEquals(DEGREE / 2, home.ub, 0.01);

		int alldiffs = 0;
		HashSet<String> pathStarts = new HashSet<String>();
		for (GlobalConstraint constraint : problem.globalConstraints.values()) {
			if (constraint instanceof AllDiffConstraint) {
				alldiffs++;
				assertEquals(set("Boat-A-FirstVisit?", "Boat-B-FirstVisit?", "Successor-Survey?", "Successor-Inspect-East?"),
						names(constraint.variables));
			} else {
				// A constraint that is not an AllDiffConstraint is cast to PathConstraint, so any
				// other kind would fail the test here.
				pathStarts.add(((PathConstraint) constraint).start_variable.name);
			}
		}
		assertEquals(1, alldiffs);
		// One path per asset, starting at that asset's first-visit variable.
		assertEquals(set("Boat-A-FirstVisit?", "Boat-B-FirstVisit?"), pathStarts);
	}

	@Test
	public void compactSaveLeavesAuxiliaryItemsOutAndReloads() throws IOException {
		CCTP problem = IO_VRP.loadVRPFromFile(PROBLEM);
		File file = folder.newFile("compact.xml");

		assertTrue(IO_VRP.saveVRP(problem, file.getPath()));

		String text = read(file);
		// Checks the raw text for each id, so an auxiliary item must not appear anywhere in a
		// compact file.
		for (DecisionVariable variable : problem.aux_variables) assertFalse(text.contains(variable.id));
		for (cctp.Constraint constraint : problem.aux_constraints) assertFalse(text.contains(constraint.id));
		for (Event event : problem.aux_events) assertFalse(text.contains(event.id));
		CCTP reloaded = IO_VRP.loadVRPFromFile(file.getPath());
		assertSameStructure(problem, reloaded);
		// Resource bounds survive the compact round trip.
		assertEquals(20, reloaded.episodes.get("ep-east").resource.get("fuel").ub, 0);
	}

	@Test
	public void expandedSaveReloadsWithoutDoubling() throws IOException {
		CCTP problem = IO_VRP.loadVRPFromFile(PROBLEM);
		File file = folder.newFile("expanded.xml");

		// The call with false and true is the expanded form, which writes the AUX-ELEMENTS block
		// that marks the auxiliary items.
		assertTrue(IO_VRP.saveVRP(problem, file.getPath(), false, true));
		assertTrue(read(file).contains("<AUX-ELEMENTS>"));

		CCTP reloaded = IO_VRP.loadVRPFromFile(file.getPath());
		assertSameStructure(problem, reloaded);
		HashSet<Event> used = new HashSet<Event>(Arrays.asList(reloaded.startEvent, reloaded.endEvent));
		for (Episode episode : reloaded.episodes.values()) {
			used.add(episode.startEvent);
			used.add(episode.endEvent);
		}
		// After reload, events holds exactly the start, end and episode endpoints, so loading
		// rebuilt no event twice.
		assertEquals(used, new HashSet<Event>(reloaded.events.values()));
	}

	@Test
	public void asIsSaveWritesTheCurrentState() throws IOException {
		CCTP problem = IO_VRP.loadVRPFromFile(PROBLEM);
		problem.episodes.get("ep-south").isActivated = false;
		// Relaxes ep-north's upper bound to 2400 before saving.
		new TemporalRelaxation(problem.episodes.get("ep-north"), false, true, 0, 2400).applyRelaxation();
		Episode east = problem.episodes.get("ep-east");
		// Executing ep-east from 10 to 25 makes the as-is save fix its duration at 25 - 10 = 15.
		east.startEvent.isExecuted = true;
		east.startEvent.executedTime = 10;
		east.endEvent.isExecuted = true;
		east.endEvent.executedTime = 25;
		File file = folder.newFile("asis.xml");

		assertTrue(IO_VRP.saveVRP(problem, file.getPath(), true, false));

		String text = read(file);
		// The deactivated episode is left out of the as-is file.
		assertFalse(text.contains("<ID>ep-south</ID>"));
		// Both UPPERBOUND and UB-RELAXATION carry the relaxed 2400.
		assertTrue(text.contains("<UPPERBOUND>2400.0</UPPERBOUND>"));
		assertTrue(text.contains("<UB-RELAXATION>2400.0</UB-RELAXATION>"));
		assertTrue(east.isExecuted);
		// The save changes the episode in memory: marked executed, bounds at 15, upper bound no
		// longer relaxable.
		assertEquals(15, east.lb, 0);
		assertEquals(15, east.relaxedUB, 0);
		assertFalse(east.ubRelaxable);
	}

	@Test
	public void missingDataFallsBackAndFailedIOIsReported() {
		CCTP problem = IO_VRP.loadVRPFromFile(PROBLEM);
		problem.locationMap.remove("East");
		// Rebuilds the routing structure from the edited maps.
		IO_VRP.initializeCCTPVRP(problem);

		Episode leg = transit(problem, "Port->Inspect-East", "Boat-A");
		// With the East place gone, the leg to it expects the fallback bounds [0, 0.1].
		assertEquals(0, leg.lb, 0);
		assertEquals(0.1, leg.ub, 0);

		String missing = new File(folder.getRoot(), "no/such/dir.xml").getPath();
		// The target's parent directories do not exist, so the save reports false, and loading the
		// same path returns null.
		assertFalse(IO_VRP.saveVRP(problem, missing));
		assertNull(IO_CCTP.loadCCTPFromFile(missing));
	}
}
