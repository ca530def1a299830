package cctp;

import java.util.UUID;

/**
 * The base of episodes and global constraints. A new constraint gets a fresh unique id; a reader
 * sets the id it reads.
 */
public class Constraint {
  public String id = UUID.randomUUID().toString();
}
