/*
 * Shows one switch per Topic, labelled with its name. Flipping a switch writes the new state
 * straight into the Topic object, so the list passed to addAll is the one that changes, and the
 * caller reads the states back from its own reference.
 */
package de.sytalin.datatechcon.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends RecyclerView.Adapter<SettingsListAdapter.SettingsListItemHolder> {

  private LayoutInflater mInflater;
  /**
   * After addAll this is the caller's list, not a copy.
   */
  private List<Topic> mList;

  public SettingsListAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
    mList = new ArrayList();
  }

  @Override
  public SettingsListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = mInflater.inflate(R.layout.settings_topic_item, parent, false);
    return new SettingsListItemHolder(view);
  }

  @Override
  public void onBindViewHolder(SettingsListItemHolder holder, int position) {
    final Topic topic = mList.get(position);
    holder.topicSwitch.setText(topic.getName());
    // A recycled holder still has the listener of its previous topic, which setChecked would fire.
    holder.topicSwitch.setOnCheckedChangeListener(null);
    holder.topicSwitch.setChecked(topic.isEnabled());
    holder.topicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes only the in-memory Topic; nothing is saved or subscribed until the owning screen
        // does it.
        topic.setEnabled(isChecked);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  /**
   * Null is ignored, and the given list replaces the current one by reference.
   */
  public void addAll(List<Topic> list) {
    if (list != null) {
      mList = list;
      notifyDataSetChanged();
    }
  }

  class SettingsListItemHolder extends RecyclerView.ViewHolder {
    private Switch topicSwitch;

    private SettingsListItemHolder(@NonNull View itemView) {
      super(itemView);
      topicSwitch = itemView.findViewById(R.id.switch_topic);
    }
  }

}
