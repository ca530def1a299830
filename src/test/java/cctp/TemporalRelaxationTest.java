/*
 * Tests TemporalRelaxation against one episode built by episode(). The cases cover the cost of
 * each relaxed bound, apply and undo on the episode's fields, the one-argument suspension form,
 * refusal on an inactive episode, and the text of showRelaxation.
 */
package cctp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TemporalRelaxationTest {

  private static Episode episode(double lb, double ub) {
    Episode episode = new Episode("Survey", lb, ub, true, true, new Event("start"), new Event("end"), "Controllable;Activity");
    // The two ratios differ, so a cost total shows which bound's move was counted.
    episode.lbRelaxRatio = 2;
    episode.ubRelaxRatio = 0.5;
    return episode;
  }

  @Test
  public void costAddsTheMoveOfEachRelaxedBound() {
    // lb 10 -> 7 at ratio 2, ub 20 -> 30 at ratio 0.5
    assertEquals(6 + 5, new TemporalRelaxation(episode(10, 20), true, true, 7, 30).cost, 1e-9);
    // With only the lower flag set, just |10 - 7| * 2 = 6 counts.
    assertEquals(6, new TemporalRelaxation(episode(10, 20), true, false, 7, 30).cost, 1e-9);
  }

  @Test
  public void applyThenUndoOnActiveEpisode() {
    Episode episode = episode(10, 20);
    TemporalRelaxation relaxation = new TemporalRelaxation(episode, true, true, 7, 30);

    assertTrue(relaxation.applyRelaxation());
    assertEquals(7, episode.getLB(), 0);
    assertEquals(30, episode.getUB(), 0);
    // The relaxation goes into relaxedLB and the relaxed flags; lb itself keeps 10.
    assertEquals(10, episode.lb, 0);

    relaxation.undoRelaxation();
    assertFalse(episode.isLBRelaxed || episode.isUBRelaxed);
    // Undo clears both flags and resets the relaxed fields to the original bounds.
    assertEquals(10, episode.relaxedLB, 0);
    assertEquals(20, episode.relaxedUB, 0);
    assertEquals(20, episode.getUB(), 0);
  }

  @Test
  public void suspensionOpensBothBounds() {
    Episode episode = episode(10, 20);

    assertTrue(new TemporalRelaxation(episode, true).applyRelaxation());
    assertEquals(Double.NEGATIVE_INFINITY, episode.getLB(), 0);
    assertEquals(Double.POSITIVE_INFINITY, episode.getUB(), 0);
  }

  @Test
  public void applyOnInactiveEpisodeChangesNothing() {
    Episode episode = episode(10, 20);
    episode.isActivated = false;

    assertFalse(new TemporalRelaxation(episode, true, true, 7, 30).applyRelaxation());
    assertFalse(episode.isLBRelaxed || episode.isUBRelaxed);
    assertEquals(10, episode.getLB(), 0);
    assertEquals(20, episode.getUB(), 0);
  }

  @Test
  public void showRelaxationRoundsAndKeepsInfiniteBound() {
    Episode episode = episode(10.5, Double.POSITIVE_INFINITY);
    // Ratio 0 makes the cost 0.0. The expected text keeps the original [10.5,Infinity], rounds
    // 7.12345678 to 7.1235 and leaves the unrelaxed upper side blank.
    episode.lbRelaxRatio = 0;

    assertEquals("Survey [10.5,Infinity] -- [7.1235, ] (0.0)",
        new TemporalRelaxation(episode, true, false, 7.12345678, 0).showRelaxation());
  }
}
