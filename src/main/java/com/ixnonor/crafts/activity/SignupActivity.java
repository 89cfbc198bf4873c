/*
 * Collects a user name and an email address, checks them, and posts a sign-up request with Ion.
 * The button listener set in onCreate calls submitSignup. submitSignup runs validateInputs first
 * and calls onLoginFailed when a check fails. Otherwise it disables the button and sends the two
 * fields, a newsletter flag and the package name as POST body parameters. The asynchronous
 * callback then either reports failure or re-enables the button and closes the activity.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import animedrawing.tutorial.stepbystep.R;

import com.koushikdutta.ion.Ion;

/**
 * Activity to sign up with a user name and an email address.
 */
public class SignupActivity extends AppCompatActivity {

    EditText userName, name, secondName, address, email, mobile, password, reEnterPassword;
    /**
     * Disabled while a request is in flight so repeated taps cannot send duplicates; onLoginFailed
     * and the success callback turn it back on.
     */
    Button signupButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is requested first, before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        userName = findViewById(R.id.user_name);
        name = findViewById(R.id.input_name);
        secondName = findViewById(R.id.input_second_name);
        address = findViewById(R.id.input_address);
        email = findViewById(R.id.input_email);
        mobile = findViewById(R.id.input_mobile);
        password = findViewById(R.id.input_password);
        reEnterPassword = findViewById(R.id.input_reEnterPassword);
        signupButton = findViewById(R.id.btn_signup);
        TextView loginLink = findViewById(R.id.link_login);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSignup();
            }
        });
    }

    /**
     * Shown when validation or the request fails; re-enables the button so the user can submit again.
     */
    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        signupButton.setEnabled(true);
    }

    public void submitSignup() {


        // A failed check returns here, before the button is disabled, so no request is sent.
        if (!validateInputs()) {
            onLoginFailed();
            return;
        }

        signupButton.setEnabled(false);

        String userNameTxt = userName.getText().toString().trim();
        String emailIdTxt = email.getText().toString().trim();

        // setBodyParameters takes a list of values per key, so each field is wrapped as a one-item
        // list; the user name is sent under the key categoryRequest.
        final Map<String, List<String>> params = new HashMap<>();
        params.put("action", Arrays.asList("signup"));
        params.put("email", Arrays.asList(emailIdTxt));
        params.put("categoryRequest", Arrays.asList(userNameTxt));

        CheckBox checkBox = findViewById(R.id.checkbox_verify);
        // The checkbox is sent as the string 1 when ticked and 0 otherwise.
        if (checkBox.isChecked()) {
            params.put("newsletter", Arrays.asList("1"));
        } else {
            params.put("newsletter", Arrays.asList("0"));
        }

        params.put("appname", Arrays.asList(getPackageName()));
        String actualUrl = "https://feeds.example/otherapps/videoFeeds/makeup_json.php";
        Ion.with(getApplicationContext())
                .load("POST", actualUrl)
                .setHeader("bolton", getString(R.string.colour))
                .setBodyParameters(params)
                .asJsonObject()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // A failed request keeps the form open and says so; result is not read.
                        if (e != null) {
                            onLoginFailed();
                            return;
                        }
                        try {
                            // Each step has its own guard so an exception while re-enabling the
                            // button still lets finish run.
                            signupButton.setEnabled(true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Only the email and user name fields are checked. Both are trimmed, as submitSignup sends
     * them, so blank input counts as empty and surrounding spaces around the email are accepted.
     */
    public boolean validateInputs() {
        boolean validated = false;

        String usernameStr = userName.getText().toString().trim();
        String emailIdStr = email.getText().toString().trim();

        if (emailIdStr.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailIdStr).matches()) {
            email.setError("enter a valid email address");

        } else {
            // setError(null) clears an error left from an earlier attempt.
            email.setError(null);
            validated = true;
        }

        if (usernameStr.isEmpty()) {
            userName.setError("Cannot be empty");
            validated = false;

        } else {
            userName.setError(null);
        }

        return validated;
    }
}
