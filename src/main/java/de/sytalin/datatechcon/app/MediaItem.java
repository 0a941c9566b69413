/*
 * Holds one storage file's display strings, already formatted by the caller, plus the storage
 * reference that a click later turns into a URL.
 */
package de.sytalin.datatechcon.app;

import com.google.firebase.storage.StorageReference;

public class MediaItem {

  private String name;
  private String size;
  private String time;
  private String type;
  /**
   * Not set by the constructor; it stays null until setReference is called, and the click handler
   * passes it on as is.
   */
  private StorageReference reference;

  public MediaItem(String name, String size, String time, String type) {
    this.name = name;
    this.size = size;
    this.time = time;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getSize() {
    return size;
  }

  public String getTime() {
    return time;
  }

  public String getType() {
    return type;
  }

  public void setReference(StorageReference reference) {
    this.reference = reference;
  }

  public StorageReference getReference() {
    return reference;
  }

  /**
   * Used for the debug log line when an item is added; the reference is left out.
   */
  @Override
  public String toString() {
    return "MediaItem{" +
            "name='" + name + '\'' +
            ", size='" + size + '\'' +
            ", time='" + time + '\'' +
            ", type='" + type + '\'' +
            '}';
  }
}
