/*
 * Holds a display name, the original name that identifies the topic, and an enabled flag that only
 * setEnabled changes.
 */
package de.sytalin.datatechcon.app;

import java.io.Serializable;

/**
 * A location topic for push messages. Stored with Gson as part of the saved topic list. Two topics
 * are equal when their original names are, whatever their enabled flags, so that a stored topic
 * matches the same location when it is offered again.
 */
public class Topic implements Serializable {
  private String name;
  private String originalName;
  /**
   * False until setEnabled is called, since the constructor leaves it at its default.
   */
  private boolean enabled;

  public Topic(String name, String originalName) {
    this.name = name;
    this.originalName = originalName;
  }

  public String getName() {
    return name;
  }

  public String getOriginalName() {
    return originalName;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Topic && originalName.equals(((Topic) o).originalName);
  }

  @Override
  public int hashCode() {
    // Hashes only originalName, matching equals; originalName must be non-null or both methods
    // throw.
    return originalName.hashCode();
  }
}
