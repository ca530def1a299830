// Loads a VRP problem, prints its routing structure, relaxes one goal's upper bound and saves the
// problem compact and expanded. Run from the project's root after `mvn -B package`:
//   java -cp target/classes examples/VrpExample.java examples/vrp.xml OUT_DIR

import cctp.Assignment;
import cctp.CCTP;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.TemporalRelaxation;

import io.IO_VRP;

import java.io.File;

public class VrpExample {

	public static void main(String[] args) {
		CCTP problem = IO_VRP.loadVRPFromFile(args[0]);

		System.out.println("Decision variables:");
		for (DecisionVariable variable : problem.decisionVariables.values()) {
			StringBuilder values = new StringBuilder();
			for (Assignment assignment : variable.domainAssignments) {
				values.append(" ").append(assignment.value);
			}
			System.out.println("  " + variable.name + ":" + values);
		}

		// transit episodes take the travel time (seconds) at the asset's speeds
		System.out.println("Transits:");
		for (Episode episode : problem.episodes.values()) {
			if (episode.type.equals("Uncontrollable;Activity")) {
				System.out.println("  " + episode.name + " by " + episode.asset + ": [" + episode.lb + ", " + episode.ub + "] s");
			}
		}

		for (Episode episode : problem.episodes.values()) {
			if (episode.goal != null && episode.ubRelaxable) {
				TemporalRelaxation relaxation = new TemporalRelaxation(episode, false, true, 0, episode.ub + 600);
				relaxation.applyRelaxation();
				System.out.println("Relaxed: " + relaxation.showRelaxation());
				break;
			}
		}

		new File(args[1]).mkdirs();
		String compact = new File(args[1], "vrp-compact.xml").getPath();
		String expanded = new File(args[1], "vrp-expanded.xml").getPath();
		if (IO_VRP.saveVRP(problem, compact) && IO_VRP.saveVRP(problem, expanded, false, true)) {
			System.out.println("Saved " + compact + " and " + expanded);
		}
	}
}
