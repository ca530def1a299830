/*
 * Contract for producing semantic relaxations: a root per decision variable, and sets of similar
 * ones.
 */
package relaxation;

import cctp.DecisionVariable;
import cctp.SemanticRelaxation;

import java.util.HashSet;

public interface SemanticRelaxationGenerator {
	
	/**
	 * The result is a HashSet, so equal relaxations appear only once.
	 */
	HashSet<SemanticRelaxation> getSimilarRelaxations(SemanticRelaxation semanticRelaxation);
	
	SemanticRelaxation getRootRelaxation(DecisionVariable variable);

}
