/*
 * Shows MediaItem rows in a RecyclerView and reports taps back to the owning screen. Each bound
 * row gets the item's name, a prefixed size, its date and a coarse type label chosen from the MIME
 * type. It also gets a click listener that hands the item's storage reference and MIME type to the
 * RecyclerViewClickListener given at construction. Items arrive one at a time through add, or
 * through addAll, which swaps in a whole list.
 */
package de.sytalin.datatechcon.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaListItemHolder> {

  /**
   * Implemented by the owning screen; the adapter does no storage or intent work itself.
   */
  public interface RecyclerViewClickListener {
    void onClick(StorageReference reference, String mime);
  }

  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Backing list; its size is the row count and its indices are the adapter positions.
   */
  private List<MediaItem> mList;
  private RecyclerViewClickListener mListener;

  public MediaListAdapter(Context context, RecyclerViewClickListener listener) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mList = new ArrayList();
    mListener = listener;
  }

  @Override
  public MediaListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = mInflater.inflate(R.layout.media_item, parent, false);
    return new MediaListItemHolder(view);
  }

  @Override
  public void onBindViewHolder(MediaListItemHolder holder, int position) {
    // Final so the click listener below captures the item bound now, not whatever later sits at
    // this position.
    final MediaItem mediaItem = mList.get(position);
    holder.mMediaName.setText(mediaItem.getName());
    // Read on every bind; the prefix is joined directly to the size with no separator added here.
    String prefix = mContext.getString(R.string.lbl_file_size_prefix);
    holder.mMediaSize.setText(prefix + mediaItem.getSize());
    holder.mMediaTime.setText(mediaItem.getTime());

    // A null type (no content type stored) is switched as "null", because a switch on a null String
    // throws NullPointerException. Any type not listed, including other image or video types, is
    // labelled as a document.
    switch (String.valueOf(mediaItem.getType())) {
      case "image/jpeg":
      case "image/png":
      case "image/tiff":
        holder.mMediaType.setText(mContext.getString(R.string.lbl_file_type_image));
        break;
      case "video/mp4":
        holder.mMediaType.setText(mContext.getString(R.string.lbl_file_type_video));
        break;
      default:
        holder.mMediaType.setText(mContext.getString(R.string.lbl_file_type_document));
        break;
    }

    // A new listener replaces the recycled holder's old one, so a tap always reports the item
    // bound last.
    holder.view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.onClick(mediaItem.getReference(), mediaItem.getType());
      }
    });
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  /**
   * Replaces the list by reference, so later changes the caller makes to that list show up in the
   * adapter; null is ignored and the current rows stay.
   */
  public void addAll(List<MediaItem> list) {
    if (list != null) {
      mList = list;
      notifyDataSetChanged();
    }
  }

  /**
   * Appends and redraws every row, and null is ignored. Must run on the main thread, as the
   * activity's Firebase callbacks do.
   */
  public void add(MediaItem item) {
    if (item != null) {
      mList.add(item);
      notifyDataSetChanged();
    }
  }

  /**
   * Looks up the four labels once per inflated row so binding does not search the view tree again.
   */
  class MediaListItemHolder extends RecyclerView.ViewHolder {
    private View view;
    private TextView mMediaName;
    private TextView mMediaType;
    private TextView mMediaSize;
    private TextView mMediaTime;

    private MediaListItemHolder(@NonNull View itemView) {
      super(itemView);
      view = itemView;
      mMediaName = itemView.findViewById(R.id.lbl_media_name);
      mMediaType = itemView.findViewById(R.id.lbl_media_type);
      mMediaSize = itemView.findViewById(R.id.lbl_media_size);
      mMediaTime = itemView.findViewById(R.id.lbl_media_time);
    }
  }

}
