/*
 * Checks the settings screen's login, logout and topic handling, with stubs.dir pointed at a
 * temporary folder. Subscriptions are read back from topics.txt there, and saved switch states
 * from the locations preference, parsed with Gson.
 */
package de.sytalin.datatechcon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private SharedPreferences pref;

  @Before
  public void setUp() {
    System.setProperty("stubs.dir", folder.getRoot().getPath());
    pref = RuntimeEnvironment.getApplication().getSharedPreferences("pref_wa_data", Context.MODE_PRIVATE);
  }

  private SettingsActivity openSettings(Intent intent) {
    return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
  }

  private List<String> subscribedTopics() throws Exception {
    // Throws if topics.txt was never written.
    return Files.readAllLines(new File(folder.getRoot(), "topics.txt").toPath());
  }

  private Topic[] savedTopics() {
    // Gson gives null for the empty default, so a missing locations entry shows up as a null
    // array.
    return new Gson().fromJson(pref.getString("locations", ""), Topic[].class);
  }

  @Test
  public void loginStoresThePartnerAndClosesSettings() throws Exception {
    SettingsActivity settings = openSettings(LauncherTest.openFromLauncher(R.id.btn_settings));
    settings.findViewById(R.id.btn_login_partner).performClick();
    // Settings starts the login screen for a result; the test builds LoginActivity from that same
    // intent.
    Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    ((EditText) login.findViewById(R.id.txt_partner_id)).setText("P-17");
    ((EditText) login.findViewById(R.id.txt_name)).setText("Anna");
    ((EditText) login.findViewById(R.id.txt_surname)).setText("Müller");
    login.findViewById(R.id.btn_login).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    assertTrue(login.isFinishing());
    assertEquals("P-17", pref.getString("partner_id", null));
    assertEquals("Anna", pref.getString("name", null));
    assertEquals("Müller", pref.getString("surname", null));
    // Feeds the login's RESULT_OK back to settings, which is expected to pass it on and finish.
    shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
    assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    assertTrue(settings.isFinishing());
  }

  @Test
  public void emptyPartnerIdIsRefused() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    EditText partnerId = login.findViewById(R.id.txt_partner_id);
    // Only spaces, which the login trims to an empty ID.
    partnerId.setText("  ");
    ((EditText) login.findViewById(R.id.txt_name)).setText("Anna");
    login.findViewById(R.id.btn_login).performClick();

    assertNotNull(partnerId.getError());
    assertFalse(login.isFinishing());
    // The filled name field is not stored either: a refused login writes nothing.
    assertTrue(pref.getAll().isEmpty());
  }

  @Test
  public void logoutRemovesThePartnerId() throws Exception {
    pref.edit().putString("partner_id", "P-17").commit();
    SettingsActivity settings = openSettings(LauncherTest.openFromLauncher(R.id.btn_settings));
    settings.findViewById(R.id.btn_logout_partner).performClick();

    // The key is removed, not set to an empty string.
    assertFalse(pref.contains("partner_id"));
    assertTrue(settings.isFinishing());
  }

  @Test
  public void backKeepsStoredStatesAndAppliesTheSwitches() throws Exception {
    Topic hamburg = new Topic("Hamburg", "Hamburg");
    hamburg.setEnabled(true);
    Topic gone = new Topic("Köln", "Köln");
    gone.setEnabled(true);
    // Hamburg and Köln are stored as enabled, and Berlin and Koln are already subscribed, before
    // the screen opens.
    pref.edit().putString("locations", new Gson().toJson(Arrays.asList(hamburg, gone))).commit();
    Files.write(new File(folder.getRoot(), "topics.txt").toPath(), Arrays.asList("Berlin", "Koln"));

    SettingsActivity settings = openSettings(LauncherTest.openFromLauncher(R.id.btn_settings));
    RecyclerView list = settings.findViewById(R.id.container_settings_topics);
    assertEquals(4, list.getChildCount());
    Switch first = (Switch) list.getChildAt(0);
    assertEquals("Hamburg", first.getText().toString());
    // Hamburg's stored enabled state shows as a checked switch.
    assertTrue(first.isChecked());
    Switch dusseldorf = (Switch) list.getChildAt(2);
    assertEquals("Düsseldorf", dusseldorf.getText().toString());
    // Turning Düsseldorf on is the only change made through the UI.
    dusseldorf.performClick();
    // A holder recycled from Hamburg to Berlin must leave Hamburg's state alone.
    SettingsListAdapter adapter = (SettingsListAdapter) list.getAdapter();
    // Binding one holder to row 0 and then row 1 reuses its switch. saved[0] still being enabled
    // at the end shows the rebinding did not write into row 0's topic.
    SettingsListAdapter.SettingsListItemHolder recycled = adapter.createViewHolder(list, 0);
    adapter.bindViewHolder(recycled, 0);
    adapter.bindViewHolder(recycled, 1);
    // Leaving the screen applies the switches and saves all rows.
    settings.onBackPressed();

    // Berlin's switch is off, so it is dropped; Koln, already subscribed, stays; names appear
    // without umlauts.
    assertEquals(Arrays.asList("Dusseldorf", "Hamburg", "Koln"), subscribedTopics());
    Topic[] saved = savedTopics();
    // All four rows are saved, with their states in row order.
    assertEquals(4, saved.length);
    assertTrue(saved[0].isEnabled());
    assertTrue(saved[2].isEnabled());
    assertFalse(saved[3].isEnabled());
  }

  @Test
  public void invalidTopicNameIsSkippedAndTheOthersApplied() throws Exception {
    Topic berlin = new Topic("Berlin", "Berlin");
    berlin.setEnabled(true);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
            .putExtra("location_list", new TopicList(Arrays.asList(new Topic("Bad Homburg", "Bad Homburg"), berlin)));
    openSettings(intent).onBackPressed();

    // Bad Homburg contains a space, which messaging topic names can't hold; the test expects it to
    // be skipped while Berlin is still subscribed.
    assertEquals(Arrays.asList("Berlin"), subscribedTopics());
    // Both topics are still saved.
    assertEquals(2, savedTopics().length);
  }
}
