package cctp;

/**
 * The type that relaxation.SemanticRelaxationGenerator hands around. Its content is up to the
 * caller that implements the generator.
 */
public class SemanticRelaxation {
}
