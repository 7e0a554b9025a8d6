/*
 * Validates the contact form on submit, checking the email first and then the message. It stops at
 * the first failing field, with an inline error and focus on that field. When both pass, it shows
 * the shared confirmation dialog from FeedbackActivity and empties both fields.
 */
package com.pelbeno.vidplay.ContctaFeedback;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;

/**
 * Contact form (reply e-mail and message); sending shows a confirmation dialog and clears the form.
 */
public class ContactUsActivity extends AppCompatActivity {

    private Activity activity;
    private EditText etEmail, etMessage;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        activity = ContactUsActivity.this;

        Methods.toolbar(activity, getResources().getString(R.string.contactUs));
        etEmail = findViewById(R.id.etEmail);
        etMessage = findViewById(R.id.etMessage);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Keeps the keyboard hidden when the screen opens, until a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()) {
                    etEmail.setError("Please enter a valid email");
                    etEmail.requestFocus();
                } else if (etMessage.getText().toString().trim().isEmpty()) {
                    etMessage.setError("Please enter message");
                    etMessage.requestFocus();
                } else {
                    // Callable here because showMessageSent is package-private and both screens
                    // are in this package.
                    FeedbackActivity.showMessageSent(activity, "Your message is sent. We will get back to you soon.");

                    // The fields are cleared after the dialog is shown, so a second tap on submit
                    // fails validation on the empty email.
                    etEmail.setText("");
                    etMessage.setText("");
                }
            }
        });
    }
}
