/*
 * Checks the validation and confirmation of three form screens. Blank or whitespace-only text, and
 * an email with nothing after the @, must set an error on the field and show no dialog. Valid
 * input must show the shared confirmation dialog with a text specific to each screen; the
 * suggestion and contact forms are also cleared. assertConfirmedAndClosed reads the newest dialog
 * and closes it with its OK button.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbeno.vidplay.CommonActivity.SuggestSongActivity;
import com.pelbeno.vidplay.ContctaFeedback.ContactUsActivity;
import com.pelbeno.vidplay.ContctaFeedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SuggestSongTest {

    @Test
    public void aBlankSuggestionIsRefused() {
        Activity activity = Robolectric.buildActivity(SuggestSongActivity.class).setup().get();
        EditText song = activity.findViewById(R.id.etEnterSong);
        // Whitespace-only text must be refused just like empty text.
        song.setText("   ");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(song.getError());
        // No latest dialog means the confirmation was never shown in this test's sandbox.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSuggestionIsConfirmedAndTheFieldCleared() {
        Activity activity = Robolectric.buildActivity(SuggestSongActivity.class).setup().get();
        EditText song = activity.findViewById(R.id.etEnterSong);
        song.setText("Kesariya");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("", song.getText().toString());
        // The expected text is matched exactly, spelling included, against the dialog's
        // description view.
        assertConfirmedAndClosed("Your suggestion is submited.");
    }

    @Test
    public void feedbackIsRefusedBlankAndConfirmedWhenWritten() {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText feedback = activity.findViewById(R.id.etFeedback);
        // Submitting with the field never filled covers the empty case.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(feedback.getError());
        assertNull(ShadowDialog.getLatestDialog());

        feedback.setText("Nice app");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertConfirmedAndClosed("Thank you, your feedback is submitted.");
    }

    @Test
    public void contactUsNeedsAValidEmailAndAMessage() {
        Activity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.etEmail);
        EditText message = activity.findViewById(R.id.etMessage);
        // An address with nothing after the @ is refused even though the message is valid.
        email.setText("someone@");
        message.setText("Hello");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(email.getError());

        email.setText("someone@example.com");
        // With a valid email, a single space as the message is the next thing refused.
        message.setText(" ");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(message.getError());
        assertNull(ShadowDialog.getLatestDialog());

        message.setText("Hello");
        activity.findViewById(R.id.btnSubmit).performClick();
        // After a successful send, only the email field is checked for clearing.
        assertEquals("", email.getText().toString());
        assertConfirmedAndClosed("Your message is sent. We will get back to you soon.");
    }

    /** The "message sent" dialog shows the text, and its OK button closes it. */
    private static void assertConfirmedAndClosed(String text) {
        // getLatestDialog returns the most recently shown dialog, so this must run right after the
        // submit that showed it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }
}
