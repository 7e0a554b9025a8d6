/*
 * Checks the feedback text on submit, and either flags the field or shows the confirmation dialog
 * and clears the field. showMessageSent builds that dialog from a layout and shows it. Only then
 * does it fill in the message and wire OK, since the dialog's views exist only once it has been
 * shown.
 */
package com.pelbeno.vidplay.ContctaFeedback;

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

/**
 * Screen for writing feedback; submitting shows a confirmation dialog and clears the field.
 */
public class FeedbackActivity extends AppCompatActivity {

    private Activity activity;
    private EditText etFeedback;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        activity = FeedbackActivity.this;

        Methods.toolbar(activity, getResources().getString(R.string.feedback));
        etFeedback = findViewById(R.id.etFeedback);
        btnSubmit = findViewById(R.id.btnSubmit);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text counts as empty because it is trimmed before the check.
                if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
                    etFeedback.setError("Please enter feedback");
                    etFeedback.requestFocus();
                } else {
                    showMessageSent(activity, "Thank you, your feedback is submitted.");
                    etFeedback.setText("");
                }
            }
        });
    }

    /**
     * The confirmation dialog that SuggestSongActivity shows, with the given text; only OK closes it.
     */
    static void showMessageSent(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.layout_dialog_message_sent, null));
        // Back presses and taps outside do not close the dialog; only the OK button dismisses it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // Window settings are applied before show, so the first appearance already uses the custom
        // animation. The transparent background lets the layout's own shape show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyDialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // These lookups must follow show(), because an AlertDialog installs its content during
        // show and before that they return null.
        TextView tvDescription = dialog.findViewById(R.id.tvDescription);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        // The caller's message replaces the layout's own text, so one layout serves both
        // confirmation texts.
        tvDescription.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
