/*
 * Lets the user switch push-notification topics on and off and log the partner account in or out.
 * onCreate merges the topic list saved in shared preferences with the current list passed in the
 * intent. It shows the result in a SettingsListAdapter whose switches edit the Topic objects in
 * place, and shows the login or the logout button depending on whether a partner id is saved.
 * Leaving by back or up navigation subscribes or unsubscribes each topic with Firebase Cloud
 * Messaging and saves the list. A successful login and a logout both return RESULT_OK to the
 * caller.
 */
package de.sytalin.datatechcon.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

  /**
   * Request code that ties the LoginActivity result back in onActivityResult.
   */
  private final int REQUEST_CODE_LOGIN_ACTIVITY = 14;

  private SharedPreferences pref;
  /**
   * Shared with the adapter, which edits its Topic objects, and read back by updateSubscriptions.
   */
  private List<Topic> mergedList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setHomeButtonEnabled(true);
      supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
    List<Topic> list = new ArrayList<>();
    pref = getSharedPreferences("pref_wa_data", MODE_PRIVATE);
    // Saved topics as JSON with their enabled flags; on first run this is empty and the list stays
    // empty.
    String json = pref.getString("locations", "");
    if (json != null && !json.isEmpty()) {
      Gson gson = new Gson();
      Type type = new TypeToken<ArrayList<Topic>>() {}.getType();
      list = gson.fromJson(json, type);
    }

    List<Topic> intentList = new ArrayList<>();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // The current topic list, sent by the caller as a TopicList; without it intentList stays
      // empty.
      TopicList topicList = (TopicList) extras.get("location_list");
      if (topicList != null) {
        intentList = topicList.getTopicList();
      }
    }

    RecyclerView recyclerView = findViewById(R.id.container_settings_topics);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    SettingsListAdapter adapter = new SettingsListAdapter(SettingsActivity.this);
    recyclerView.setAdapter(adapter);

    // The saved list goes first, so topics already saved keep their saved enabled state.
    mergedList = mergeList(list, intentList);
    adapter.addAll(mergedList);

    String partnerId = pref.getString("partner_id", "");
    Button loginButton = findViewById(R.id.btn_login_partner);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN_ACTIVITY);
      }
    });

    Button logoutButton = findViewById(R.id.btn_logout_partner);
    logoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the partner id is removed; the other entries in the preferences file stay.
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("partner_id");
        editor.apply();
        setResult(RESULT_OK);
        finish();
      }
    });

    // partnerId is read once here, so the buttons show the state as it was when the screen was
    // created.
    if (partnerId != null && !partnerId.isEmpty()) {
      loginButton.setVisibility(View.GONE);
      logoutButton.setVisibility(View.VISIBLE);
    } else {
      loginButton.setVisibility(View.VISIBLE);
      logoutButton.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  public void onBackPressed() {
    updateSubscriptions();
    super.onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_LOGIN_ACTIVITY) {
      // Any other result keeps this screen open.
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  private void updateSubscriptions() {
    for (Topic topic : mergedList) {
      // If an IllegalArgumentException is thrown, only that topic is left unchanged; the loop goes
      // on with the remaining topics. The list is still saved below.
      try {
        // Topic names without diacritics
        String topicName = Normalizer.normalize(topic.getOriginalName(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // Runs for every topic each time, not only changed ones, so unchanged topics are
        // subscribed or unsubscribed again.
        if (topic.isEnabled()) {
          FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        } else if (!topic.isEnabled()) {
          FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
        }
      } catch (IllegalArgumentException e){ }
    }

    // Saves the merged list, with the flags set in this session, as the new stored list.
    Gson gson = new Gson();
    String json = gson.toJson(mergedList);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("locations", json);
    editor.apply();
  }

  /**
   * contains and remove use Topic.equals. Saved topics come first and new ones are appended, then
   * saved topics absent from the current list are dropped. For example, saved A and B with current
   * B and C: the list starts as A, B, gains C, then loses A, giving B, C, where B keeps its saved
   * flag. An empty current list therefore empties the result.
   */
  private List<Topic> mergeList(List<Topic> fromEnabledList, List<Topic> fromAllList) {
    List<Topic> mergedList = new ArrayList(fromEnabledList);
    for (Topic topic: fromAllList) {
      if (!fromEnabledList.contains(topic)){
        mergedList.add(topic);
      }
    }

    for (Topic topic: fromEnabledList) {
      if (!fromAllList.contains(topic)) {
        mergedList.remove(topic);
      }
    }
    return mergedList;
  }

}
