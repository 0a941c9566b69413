/*
 * Holds a shared helper and one test for the launcher. The helper finds the launcher activity
 * through the package manager, runs it through setup and returns the intent its button click
 * starts; the other test classes reuse it to open their screens.
 */
package de.sytalin.datatechcon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

  /** Starts the manifest's launcher activity, taps a button and returns the intent it starts. */
  static Intent openFromLauncher(int buttonId) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(context.getPackageName());
    // Resolving the MAIN/LAUNCHER intent ties the test to the manifest rather than to a named
    // activity class.
    String name = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
    Activity launcher = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
            .setup().get();
    launcher.findViewById(buttonId).performClick();
    // Returns null if the click started nothing, so callers then fail with a NullPointerException.
    return shadowOf(launcher).getNextStartedActivity();
  }

  @Test
  public void launcherOpensEachScreenAndOffersLocations() throws Exception {
    assertEquals(ScannerActivity.class.getName(),
            openFromLauncher(R.id.btn_scanner).getComponent().getClassName());
    assertEquals(MediaActivity.class.getName(),
            openFromLauncher(R.id.btn_media).getComponent().getClassName());
    Intent intent = openFromLauncher(R.id.btn_settings);
    assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

    // The settings intent is fed to a real SettingsActivity to check that the locations arrive as
    // switches.
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    RecyclerView list = settings.findViewById(R.id.container_settings_topics);
    assertEquals(4, list.getChildCount());
    Switch row = (Switch) list.getChildAt(1);
    assertEquals("Düsseldorf", row.getText().toString());
    // Offered locations start unchecked, as no stored states exist here.
    assertFalse(row.isChecked());
  }
}
