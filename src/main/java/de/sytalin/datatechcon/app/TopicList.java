/*
 * Wraps a Topic list so the whole list can travel as a single Serializable intent extra.
 */
package de.sytalin.datatechcon.app;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for a topic list, handed to SettingsActivity as the extra location_list. The
 * list is kept by reference, not copied.
 */
public class TopicList implements Serializable {
  private List<Topic> topicList;

  public TopicList(List<Topic> topicList) {
    this.topicList = topicList;
  }

  public List<Topic> getTopicList() {
    return topicList;
  }
}
