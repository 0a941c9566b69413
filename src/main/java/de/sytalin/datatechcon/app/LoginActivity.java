/*
 * Reads the three login fields when the login button is tapped and trims them. It then either
 * marks the partner ID field with an error, or writes all three values to the private pref_wa_data
 * preferences and finishes with RESULT_OK for whoever started it.
 */
package de.sytalin.datatechcon.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Logs a partner in: stores partner_id, name and surname in pref_wa_data and answers RESULT_OK.
 * An empty partner ID is refused and nothing is stored.
 */
public class LoginActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    final EditText partnerId = findViewById(R.id.txt_partner_id);
    final EditText name = findViewById(R.id.txt_name);
    final EditText surname = findViewById(R.id.txt_surname);
    findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Trimming means an ID made only of spaces counts as empty and is refused.
        String id = partnerId.getText().toString().trim();
        if (id.isEmpty()) {
          partnerId.setError(getString(R.string.error_partner_id_empty));
          return;
        }
        SharedPreferences.Editor editor = getSharedPreferences("pref_wa_data", MODE_PRIVATE).edit();
        editor.putString("partner_id", id);
        // Name and surname are not checked, so an empty one is stored as an empty string.
        editor.putString("name", name.getText().toString().trim());
        editor.putString("surname", surname.getText().toString().trim());
        editor.apply();
        setResult(RESULT_OK);
        finish();
      }
    });
  }
}
