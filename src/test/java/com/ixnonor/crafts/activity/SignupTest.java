/*
 * Drives the signup form through Robolectric. fill builds a fresh activity, types a user name and
 * an email, clicks the verify checkbox and then the signup button. Each test then checks what the
 * form shows and what a StandIn server logged or served. Sending disables the signup button until
 * the attempt ends. Success closes the form, while a failed attempt leaves it open with a Login
 * failed toast.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixnonor.crafts.MainLooper;
import com.ixnonor.crafts.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import animedrawing.tutorial.stepbystep.R;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    /**
     * Log line the server should record for a good signup: the user field arrives as
     * categoryRequest, the email arrives without its surrounding spaces, and newsletter is "1".
     */
    static final String SENT = "stand-in: signup {\"action\": \"signup\", \"appname\": \"animedrawing.tutorial.stepbystep\", "
            + "\"categoryRequest\": \"Mecha\", \"email\": \"ann@mail.example\", \"newsletter\": \"1\"}";

    static SignupActivity fill(String user, String email) {
        SignupActivity form = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.user_name)).setText(user);
        ((EditText) form.findViewById(R.id.input_email)).setText(email);
        // Clicked before signup, so the form is submitted with the box toggled from its layout
        // state.
        form.findViewById(R.id.checkbox_verify).performClick();
        form.findViewById(R.id.btn_signup).performClick();
        return form;
    }

    @Test
    public void aGoodSignupIsSentTrimmedAndClosesTheForm() throws Exception {
        try (StandIn server = StandIn.start(null)) {
            SignupActivity form = fill("Mecha", "  ann@mail.example ");
            // Checked right after the click, before the looper idles: the button is disabled while
            // the request runs and should be enabled again once the form has finished.
            assertFalse(form.findViewById(R.id.btn_signup).isEnabled());
            // Idling the main looper lets the reply arrive and be handled, so the log is only read
            // after the form is finishing.
            MainLooper.idleUntil(form::isFinishing, 15000);
            assertTrue(server.log.contains(SENT));
            assertTrue(form.findViewById(R.id.btn_signup).isEnabled());
        }
    }

    @Test
    public void invalidInputIsRefusedAndNothingIsSent() throws Exception {
        try (StandIn server = StandIn.start(null)) {
            SignupActivity badEmail = fill("Mecha", "ann@");
            assertEquals("enter a valid email address", ((EditText) badEmail.findViewById(R.id.input_email)).getError().toString());
            assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
            assertTrue(badEmail.findViewById(R.id.btn_signup).isEnabled());
            SignupActivity blankUser = fill("   ", "ann@mail.example");
            assertEquals("Cannot be empty", ((EditText) blankUser.findViewById(R.id.user_name)).getError().toString());
            // The email in this form is valid, so only the user field carries an error.
            assertNull(((EditText) blankUser.findViewById(R.id.input_email)).getError());
            // Gives both forms time on the looper, so a late send or close would show up in the
            // checks below.
            MainLooper.idleFor(500);
            assertFalse(badEmail.isFinishing() || blankUser.isFinishing());
            assertFalse(server.served("signup"));
        }
    }

    @Test
    public void theFormStaysOpenAndSaysSoWhenTheServerIsDown() {
        SignupActivity form = fill("Mecha", "ann@mail.example");
        MainLooper.idleUntil(() -> form.findViewById(R.id.btn_signup).isEnabled(), 15000);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
