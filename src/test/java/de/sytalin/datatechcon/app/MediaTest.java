/*
 * Builds a media folder under a temporary stubs.dir and opens the media screen through the
 * launcher. Checks each row's name, type, size and date, then that tapping a row starts a view
 * intent for that file.
 */
package de.sytalin.datatechcon.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String label(RecyclerView list, int row, int id) {
    return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
  }

  @Test
  public void listsTheFolderAndOpensATappedFile() throws Exception {
    System.setProperty("stubs.dir", folder.getRoot().getPath());
    File media = new File(folder.getRoot(), "storage/partner");
    new File(media, "old").mkdirs();
    // Three top-level files and one inside the old subfolder, each 2048 zero bytes.
    for (String name : new String[]{"clip.mp4", "notes", "photo.jpg", "old/earlier.jpg"}) {
      Files.write(new File(media, name).toPath(), new byte[2048]);
    }
    MediaActivity activity = Robolectric.buildActivity(MediaActivity.class,
            LauncherTest.openFromLauncher(R.id.btn_media)).setup().get();
    // Runs work posted to the main looper, so the list is filled before it is read.
    shadowOf(Looper.getMainLooper()).idle();

    RecyclerView list = activity.findViewById(R.id.container_media_list);
    // Three rows: neither the old folder nor the file inside it is listed.
    assertEquals(3, list.getChildCount());
    // Types follow the extension: .mp4 is Video, .jpg is Image, and a file without one is
    // Document. Rows come in this name order.
    String[][] rows = {{"clip.mp4", "Video"}, {"notes", "Document"}, {"photo.jpg", "Image"}};
    for (int row = 0; row < rows.length; row++) {
      assertEquals(rows[row][0], label(list, row, R.id.lbl_media_name));
      assertEquals(rows[row][1], label(list, row, R.id.lbl_media_type));
      // 2048 bytes show as 2.05 kB: 2048 / 1000 = 2.048, rounded to two places.
      assertEquals("Size: 2.05 kB", label(list, row, R.id.lbl_media_size));
      assertEquals(DateFormat.getDateFormat(activity).format(new Date(new File(media, rows[row][0]).lastModified())),
              label(list, row, R.id.lbl_media_time));
    }
    list.getChildAt(2).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.fromFile(new File(media, "photo.jpg")), intent.getData());
    assertEquals("image/jpeg", intent.getType());
  }
}
