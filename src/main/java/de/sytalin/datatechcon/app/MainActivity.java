/*
 * Wires the three launcher buttons to start the scanner, media and settings screens. Only the
 * settings button passes data, a list built from the locations string array.
 */
package de.sytalin.datatechcon.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: opens the scanner, the media list and the settings. Settings gets the offered
 * locations, each as a disabled topic.
 */
public class MainActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    findViewById(R.id.btn_scanner).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, ScannerActivity.class));
      }
    });
    findViewById(R.id.btn_media).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, MediaActivity.class));
      }
    });
    findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        List<Topic> locations = new ArrayList<>();
        // The list is rebuilt on every tap, so each settings screen gets new Topic objects
        // straight from the resources.
        for (String location : getResources().getStringArray(R.array.locations)) {
          // Each location serves as both name and original name, and a new Topic starts with
          // enabled false.
          locations.add(new Topic(location, location));
        }
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        // Wrapped in TopicList because the extra must be Serializable.
        intent.putExtra("location_list", new TopicList(locations));
        startActivity(intent);
      }
    });
  }
}
