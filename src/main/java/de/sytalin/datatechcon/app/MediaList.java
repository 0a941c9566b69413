/*
 * Serializable wrapper that keeps the given list itself, not a copy, and returns that same list.
 */
package de.sytalin.datatechcon.app;

import java.io.Serializable;
import java.util.List;

public class MediaList implements Serializable {
  private List<MediaItem> mediaList;

  public MediaList(List<MediaItem> mediaList) {
    this.mediaList = mediaList;
  }

  public List<MediaItem> getMediaList() {
    return mediaList;
  }

  @Override
  public String toString() {
    return "MediaList{" +
            "mediaList=" + mediaList +
            '}';
  }
}
