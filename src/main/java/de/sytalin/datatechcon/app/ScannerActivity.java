/*
 * Scans a barcode with the camera and, once the user adds a note, writes the value together with
 * the stored partner's name to the Firebase Realtime Database. onCreate reads the partner id and
 * name from shared preferences, closes the screen when no partner id is saved, and creates the
 * camera source if camera permission is held, requesting it otherwise. The barcode callback stores
 * the value in mValue and shows the note panel. Send writes a ScanData record, shows the success
 * panel and stops the camera, while Rescan restarts the preview. onResume, onPause and onDestroy
 * start, stop and release the camera along the lifecycle.
 */
package de.sytalin.datatechcon.app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.sytalin.datatechcon.app.custom.BarcodeScanningProcessor;
import de.sytalin.datatechcon.app.libs.barcode.CameraSource;
import de.sytalin.datatechcon.app.libs.barcode.CameraSourcePreview;
import de.sytalin.datatechcon.app.libs.barcode.GraphicOverlay;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ScannerActivity extends AppCompatActivity {

    /**
     * Top-level database node; records land at scans, then the partner id, then a timestamp.
     */
    private static final String SCANS_KEY = "scans";
    /**
     * Request code for the camera permission request; results with any other code are ignored in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUESTS = 1;

    /**
     * Stays null until createCameraSource runs, which happens only once camera permission is held,
     * and goes back to null when starting the preview fails.
     */
    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;
    private EditText mNote;
    private Button mButtonSend;
    private Button mButtonRescan;
    private ConstraintLayout mContainerSuccess;
    private ConstraintLayout mContainerNote;

    private SharedPreferences pref;
    private String partnerId;
    /**
     * Latest barcode value; each detection overwrites it, so Send stores whatever was read last.
     */
    private String mValue;
    private String name;
    private String surname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // This is the same preferences file that SettingsActivity reads and writes.
        pref = getSharedPreferences("pref_wa_data", MODE_PRIVATE);
        // Each value defaults to an empty string and is read only here, so changes made while this
        // screen is open are not picked up.
        partnerId = pref.getString("partner_id", "");
        name = pref.getString("name", "");
        surname = pref.getString("surname", "");
        // finish() only schedules the close and onCreate keeps running, which is why the send
        // handler checks partnerId again.
        if (partnerId == null || partnerId.isEmpty()){
            finish();
        }

        preview = findViewById(R.id.firePreview);
        graphicOverlay = findViewById(R.id.fireFaceOverlay);

        mContainerSuccess = findViewById(R.id.containerScanSuccess);
        mContainerNote = findViewById(R.id.containerNote);
        mNote = findViewById(R.id.txt_note);
        mButtonSend = findViewById(R.id.btnSend);
        mButtonRescan = findViewById(R.id.btnRescan);

        // Without permission the source is created later, in onRequestPermissionsResult.
        if (hasCameraPermissions()) {
            createCameraSource(preview);
        } else {
            requestCameraPermission();
        }

        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = mNote.getText().toString();
                String app = getString(R.string.app_flavour_key);
                // The app_flavour_key string tags each record with the app flavour it came from.
                ScanData scanData = new ScanData(app, name, surname, mValue, note);
                if (partnerId != null && !partnerId.isEmpty()) {
                    // The key has one-second resolution, so two sends in the same second get the
                    // same key and setValue replaces the first record with the second.
                    String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).format(new Date());
                    FirebaseDatabase db = FirebaseDatabase.getInstance();
                    DatabaseReference ref = db.getReference();
                    ref.child(SCANS_KEY).child(partnerId).child(currentDateTime).setValue(scanData);
                    // The success panel replaces the note panel, and the camera stays stopped
                    // until Rescan.
                    mContainerSuccess.setVisibility(View.VISIBLE);
                    mContainerNote.setVisibility(View.INVISIBLE);
                    cameraSource.stop();
                }
            }
        });
        // Only hides the success panel; the note panel stays hidden until the next detection shows
        // it again.
        mButtonRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerSuccess.setVisibility(View.GONE);
                startCameraSource();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also runs right after onCreate, so the preview starts on first launch as well as on
        // return.
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview but keeps the source, which onDestroy releases.
        preview.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUESTS) {
            return;
        }

        // CAMERA defaults to granted, so an empty result, which the system delivers when the
        // request is interrupted, takes the granted branch.
        Map<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(preview);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            showMessageOKCancel(getString(R.string.dialog_msg_camera_permission_denied),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ActivityCompat.requestPermissions(ScannerActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUESTS);
                            }
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                finish();
                            }
                        }
                    });
        } else {
            // Reached when no rationale is due, either because the permission is permanently
            // denied or because it was granted meanwhile; the current permission state decides
            // which.
            if (hasCameraPermissions()) {
                createCameraSource(preview);
            } else {
                showMessageOKCancel(getString(R.string.dialog_msg_camera_permission_permanently_denied),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Opens this app's system settings page so the user can grant
                                    // the permission by hand; the scanner closes because it cannot
                                    // scan meanwhile.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                    finish();
                                }
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Asynchronous; the answer arrives in onRequestPermissionsResult under PERMISSION_REQUESTS.
     */
    private void requestCameraPermission() {
        if (!hasCameraPermissions()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUESTS);
        }
    }

    private boolean hasCameraPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the source only once, but attaches a new barcode processor on every call.
     */
    private void createCameraSource(CameraSourcePreview preview) {
        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
        }

        cameraSource.setMachineLearningFrameProcessor(
                new BarcodeScanningProcessor(new BarcodeScanningProcessor.OnBarcodeDetected() {
                    @Override
                    public void detected(String value) {
                        // Each detection shows the note panel again, even when it is already
                        // visible, and the value can still change until Send is tapped.
                        mValue = value;
                        mContainerNote.setVisibility(View.VISIBLE);
                    }
                }));

        preview.setCameraSource(cameraSource);
    }

    /**
     * After a failure the source is released and cleared, so the next createCameraSource call
     * builds a fresh one.
     */
    private void startCameraSource() {
        try {
            preview.start(graphicOverlay);
        } catch (IOException e) {
            Log.e("VOGEL_APP", "Unable to start camera source.", e);
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * One listener handles both buttons and tells them apart by the which argument; closing the
     * dialog any other way runs neither branch.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }
}
