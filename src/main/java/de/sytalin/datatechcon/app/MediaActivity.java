/*
 * Lists the files stored under one folder of the default Firebase Storage bucket and opens a
 * chosen file in another app; the folder is named by the app_flavour_key string. onCreate wires a
 * RecyclerView to a MediaListAdapter, whose click callback turns a storage reference into a
 * download URL and fires a view intent, and then starts the listing. The listing runs in two async
 * stages: listAll fetches the file references, then each file gets its own metadata request, and
 * each reply adds one row to the shared adapter.
 */
package de.sytalin.datatechcon.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.text.DateFormat;
import java.util.Date;

public class MediaActivity extends AppCompatActivity {
    /**
     * Created in onCreate before getMediaStorage runs, so the async metadata callbacks always find
     * it set.
     */
    private MediaListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = findViewById(R.id.container_media_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The callback gets the item's storage reference and stored content type; nothing is
        // downloaded here, only a URL handed to another app.
        mAdapter = new MediaListAdapter(this, new MediaListAdapter.RecyclerViewClickListener() {
            @Override
            public void onClick(final StorageReference reference, final String mime) {
                reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // The stored content type is tried first so an app registered for that
                        // MIME type can take the file.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, mime);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // A failed URL lookup is only logged and the user sees no message.
                        Log.e("VOGEL_APP", "getDownloadUrl Failed", exception);
                    }
                });
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Runs on every onCreate, so a recreated activity, for example after rotation, lists the
        // folder again into its new adapter.
        getMediaStorage();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Rows arrive in the order the metadata requests complete, not in listing order, so they can
     * appear in any order.
     */
    private void getMediaStorage() {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference listRef = storage.getReference().child(getString(R.string.app_flavour_key));
        listRef.listAll()
                .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                    @Override
                    public void onSuccess(ListResult listResult) {
                        // getItems holds only files; subfolders are reported separately as
                        // prefixes, so nested folders are not shown.
                        for (final StorageReference item : listResult.getItems()) {
                            item.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                @Override
                                public void onSuccess(StorageMetadata resultStorageMetadata) {
                                    String contentType = resultStorageMetadata.getContentType();
                                    long sizeBytes = resultStorageMetadata.getSizeBytes();
                                    // Formats bytes with the device's locale and units; for
                                    // example 1536 bytes becomes roughly 1.5 kB.
                                    String size = Formatter.formatFileSize(MediaActivity.this, sizeBytes);
                                    String name = resultStorageMetadata.getName();
                                    long millis = resultStorageMetadata.getCreationTimeMillis();
                                    Date date = new Date(millis);
                                    // Uses the user's date format, so the time string holds only a
                                    // date, not a time of day.
                                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
                                    String time = dateFormat.format(date);

                                    MediaItem mediaItem = new MediaItem(name, size, time, contentType);
                                    mediaItem.setReference(item);
                                    Log.d("VOGEL_APP", "Item is: " + mediaItem);
                                    // Listeners added without an executor run on the main thread,
                                    // so the adapter is changed on the UI thread.
                                    mAdapter.add(mediaItem);
                                }
                            });
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("VOGEL_APP", "Failed to read storage.", e);
                    }
                });
    }
}
