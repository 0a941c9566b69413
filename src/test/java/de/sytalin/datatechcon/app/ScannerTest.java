/*
 * Drives the scanner screen end to end. setUp points stubs.dir at a temporary folder and stores a
 * logged-in partner, and frames go straight into the camera's preview callback, so the real
 * decoder, note form and send path run. Other tests cover a missing partner ID and both kinds of
 * denied camera permission.
 */
package de.sytalin.datatechcon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() {
    System.setProperty("stubs.dir", folder.getRoot().getPath());
    RuntimeEnvironment.getApplication().getSharedPreferences("pref_wa_data", Context.MODE_PRIVATE).edit()
            .putString("partner_id", "P-17").putString("name", "Anna").putString("surname", "Müller").commit();
  }

  private ScannerActivity openScanner() throws Exception {
    return Robolectric.buildActivity(ScannerActivity.class, LauncherTest.openFromLauncher(R.id.btn_scanner))
            .setup().get();
  }

  /** Delivers one 640x480 NV21 preview frame holding the given QR code, or an empty one for null. */
  private void deliverFrame(ScannerActivity activity, String code) throws Exception {
    // An NV21 frame holds a full-size luminance plane plus half as many chroma bytes: 640*480 =
    // 307200, times 3/2 gives 460800.
    byte[] nv21 = new byte[640 * 480 * 3 / 2];
    // 128 is neutral chroma; the next fill then makes the whole luminance plane white.
    Arrays.fill(nv21, (byte) 128);
    Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
    if (code != null) {
      BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
      for (int y = 0; y < 400; y++) {
        for (int x = 0; x < 400; x++) {
          // The 400x400 code sits centred: (640-400)/2 = 120 across and (480-400)/2 = 40 down, so
          // module (0,0) lands at index 40*640+120 = 25720. Set modules become black.
          nv21[(y + 40) * 640 + x + 120] = matrix.get(x, y) ? 0 : (byte) 255;
        }
      }
    }
    // Reads the private fields cameraSource and camera by name, so renaming either breaks these
    // tests. camera stays null until the surface callback has started it.
    Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraSource"), "camera");
    shadowOf(camera).invokePreviewCallback(nv21);
    // The decoder posts its result to the main looper, so idling is needed before the note's
    // visibility changes.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void scanSendAndRescan() throws Exception {
    // Granted before opening, unlike in the denial tests, where the scanner requests the
    // permission on open.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    ScannerActivity activity = openScanner();
    // The device creates the preview surface.
    SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.firePreview)).getChildAt(0);
    // Calling surfaceCreated on every registered callback sets the preview's surface flag, so the
    // pending start opens the camera that deliverFrame reaches.
    for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(surface.getHolder());
    }
    View note = activity.findViewById(R.id.containerNote);
    deliverFrame(activity, null);
    // An empty frame decodes to nothing, so nothing is posted and the note stays hidden.
    assertEquals(View.INVISIBLE, note.getVisibility());
    deliverFrame(activity, "CODE-42");
    assertEquals(View.VISIBLE, note.getVisibility());

    ((EditText) activity.findViewById(R.id.txt_note)).setText("Call back");
    activity.findViewById(R.id.btnSend).performClick();
    View success = activity.findViewById(R.id.containerScanSuccess);
    assertEquals(View.VISIBLE, success.getVisibility());
    String json = new String(Files.readAllBytes(new File(folder.getRoot(), "database.json").toPath()),
            StandardCharsets.UTF_8);
    // The scan lands under scans, then under the partner ID stored in setUp.
    JsonObject scans = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("scans")
            .getAsJsonObject("P-17");
    assertEquals(1, scans.size());
    Map.Entry<String, com.google.gson.JsonElement> scan = scans.entrySet().iterator().next();
    // The key is a timestamp shaped like yyyy-MM-dd HH:mm:ss.
    assertTrue(scan.getKey().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    // The record joins the decoded text, both stored names and the note typed above.
    assertEquals(JsonParser.parseString("{\"app\":\"partner\",\"data\":\"CODE-42\",\"vorname\":\"Anna\","
            + "\"nachname\":\"Müller\",\"gesprächsnotizen\":\"Call back\"}"), scan.getValue());

    activity.findViewById(R.id.btnRescan).performClick();
    // Rescan hides the success view, and the next frame shows the note again, so decoding is live
    // once more.
    assertEquals(View.GONE, success.getVisibility());
    deliverFrame(activity, "CODE-43");
    assertEquals(View.VISIBLE, note.getVisibility());
  }

  @Test
  public void withoutPartnerIdTheScannerCloses() throws Exception {
    RuntimeEnvironment.getApplication().getSharedPreferences("pref_wa_data", Context.MODE_PRIVATE).edit().clear().commit();
    // With no partner_id stored, the scanner finishes during setup.
    assertTrue(openScanner().isFinishing());
  }

  /** Reports the camera permission as denied and presses the button of the dialog that follows. */
  private void denyAndAnswer(ScannerActivity activity, int button) {
    // Calls the result handler directly with request code 1 and a denial, as the system would
    // after its dialog.
    activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
            new int[]{PackageManager.PERMISSION_DENIED});
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void deniedPermissionWithRationaleAsksAgainOrCloses() throws Exception {
    ScannerActivity activity = openScanner();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    // With a rationale to show, the denial counts as temporary, so the dialog offers to ask again.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    denyAndAnswer(activity, DialogInterface.BUTTON_POSITIVE);
    assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    assertFalse(activity.isFinishing());
    denyAndAnswer(activity, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void permanentlyDeniedPermissionOpensTheAppSettings() throws Exception {
    ScannerActivity activity = openScanner();
    // The system's permission request is the first activity that the scanner starts.
    shadowOf(activity).getNextStartedActivity();
    // The rationale flag is left false here, so the denial is treated as permanent and the
    // positive button leads to the app's settings page.
    denyAndAnswer(activity, DialogInterface.BUTTON_POSITIVE);

    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    assertEquals("package:de.sytalin.datatechcon.app", intent.getDataString());
    assertTrue(activity.isFinishing());
  }
}
