/*
 * Shows a form where the user types a song suggestion, with the toolbar title passed to
 * Methods.toolbar. On submit it rejects blank text with an error on the field. Otherwise it shows
 * a confirmation dialog that only its OK button closes, then clears the field.
 */
package com.pelbeno.vidplay.CommonActivity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;

public class SuggestSongActivity extends AppCompatActivity {

    private Activity activity;
    private EditText etEnterSong;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_song);

        activity = SuggestSongActivity.this;

        Methods.toolbar(activity, getResources().getString(R.string.suggestSong));
        etEnterSong = findViewById(R.id.etEnterSong);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Keeps the keyboard hidden when the screen opens, until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes text of only spaces count as empty, so it gets the error and
                // focus instead of the dialog.
                if (TextUtils.isEmpty(etEnterSong.getText().toString().trim())) {
                    etEnterSong.setError("Please enter suggestion");
                    etEnterSong.requestFocus();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(activity.getLayoutInflater().inflate(R.layout.layout_dialog_message_sent, null));
                    // Not cancelable, so back presses and outside taps leave it open; only btnOk
                    // dismisses it.
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.MyDialogTheme;
                    // The transparent background lets the inflated layout's own shape show instead
                    // of the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // Looked up after show(), because AlertDialog installs its content view when
                    // shown and findViewById finds nothing before that.
                    TextView tvDescription = dialog.findViewById(R.id.tvDescription);
                    Button btnOk = dialog.findViewById(R.id.btnOk);

                    tvDescription.setText("Your suggestion is submited.");

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Clearing the field means a second press without new text hits the empty
                    // check again.
                    etEnterSong.setText("");
                }
            }
        });
    }
}
