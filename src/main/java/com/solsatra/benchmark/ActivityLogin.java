/*
 * Shows a login form that can switch into a registration form, colours itself from
 * ActivityMain.nightMode, and sends the entered fields to a remote API through Volley. The
 * register button flips the isRegister flag and shows or hides the mail field, and the login
 * button reads that flag to call either registerRequest or loginRequest. Both requests
 * Base64-encode the typed text into query parameters of a GET URL, build their own request queue,
 * and stop it in whichever callback fires. A successful login stores the encoded credentials and
 * the returned profile through saveUserPass and closes the screen, while registration outcomes are
 * mostly recognised from the text of Volley parse errors.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    /**
     * Mode flag: false means the form logs in, true means it registers; the register button
     * toggles it, a recognised successful registration resets it, and the login button reads it to
     * pick the request.
     */
    Boolean isRegister = false;
    /**
     * Holds the username returned by the login reply; the literal text "null" is what the login
     * check treats as a failed login.
     */
    String user = "null";

    /**
     * Static, so every instance shares it; saveUserPass writes its current value rather than
     * taking it as a parameter, so it must be set before that call.
     */
    static Boolean isLogin = false;

    /**
     * Filled from the "avatar" field of the login reply, with backslashes removed before it is
     * saved.
     */
    String avatarUrl = "";
    String userID = "";

    Toolbar mToolbar;
    RelativeLayout rootLayout;
    ScrollView scrollView;

    EditText usernameEditText;
    EditText passwordEditText;
    EditText mailEditText;
    TextInputLayout mailInputLayout;

    ImageView appBarImage;

    AppCompatButton loginButton;
    AppCompatButton registerButton;

    View mailView;
    CardView cardView;

    /**
     * Binds every view first, then applies one of two colour schemes, then wires the two buttons;
     * the listeners rely on the fields bound here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mToolbar = (Toolbar) findViewById(R.id.login_AppBar);
        rootLayout = (RelativeLayout) findViewById(R.id.login_rootLayout);

        appBarImage = (ImageView) findViewById(R.id.login_AppBar_image);

        passwordEditText = (EditText) findViewById(R.id.login_passwordEditText);
        usernameEditText = (EditText) findViewById(R.id.login_usernameEditText);
        mailEditText = (EditText) findViewById(R.id.login_mailEditText);

        loginButton = (AppCompatButton) findViewById(R.id.login_loginButton);
        mailInputLayout = (TextInputLayout) findViewById(R.id.login_mailEditLayout);

        registerButton = (AppCompatButton) findViewById(R.id.login_registerButton);

        mailView = findViewById(R.id.logn_mailView);
        cardView = (CardView) findViewById(R.id.login_cardView);

        scrollView = (ScrollView) findViewById(R.id.login_scrollView);

        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (ActivityMain.nightMode == true) {
            // Window.setStatusBarColor exists only from API 21, so older devices keep their
            // default status bar colour.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            scrollView.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            appBarImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar_white));
            usernameEditText.setBackgroundColor(getResources().getColor(R.color.colorCard_Night));
            passwordEditText.setBackgroundColor(getResources().getColor(R.color.colorCard_Night));
            mailEditText.setBackgroundColor(getResources().getColor(R.color.colorCard_Night));
            usernameEditText.setTextColor(getResources().getColor(R.color.colorText_Night));
            passwordEditText.setTextColor(getResources().getColor(R.color.colorText_Night));
            usernameEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));
            passwordEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));
            mailEditText.setTextColor(getResources().getColor(R.color.colorText_Night));
            mailEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorCard_Night));
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            scrollView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back));
            appBarImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar));
            usernameEditText.setTextColor(getResources().getColor(R.color.colorText));
            passwordEditText.setTextColor(getResources().getColor(R.color.colorText));
            mailEditText.setTextColor(getResources().getColor(R.color.colorText));
            usernameEditText.setBackgroundColor(getResources().getColor(R.color.colorCard));
            passwordEditText.setBackgroundColor(getResources().getColor(R.color.colorCard));
            usernameEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));
            passwordEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));
            mailEditText.setBackgroundColor(getResources().getColor(R.color.colorCard));
            mailEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));
            cardView.setCardBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        }

        // Button tints are the same in both schemes, so they are set after the branch.
        registerButton.setSupportBackgroundTintList(getResources().getColorStateList(R.color.button_accent));
        loginButton.setSupportBackgroundTintList(getResources().getColorStateList(R.color.button_primary));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In registration mode this button is labelled for registering, so the same button
                // submits whichever form is showing.
                if(isRegister) registerRequest();
                else loginRequest();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving registration mode hides the mail field and its divider view and restores
                // the labels; entering it swaps the labels so this button offers the way back to
                // login.
                if(isRegister) {
                    isRegister = false;
                    mailInputLayout.setVisibility(View.GONE);
                    mailView.setVisibility(View.GONE);
                    registerButton.setText("Registracija");
                    loginButton.setText("Login");
                } else {
                    registerButton.setText("Login");
                    loginButton.setText("Registruj se");
                    isRegister = true;
                    mailInputLayout.setVisibility(View.VISIBLE);
                    mailView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A new RequestQueue is created on every click and stopped again in the callbacks, so no queue
     * outlives its single request.
     */
    public void registerRequest() {
        final RequestQueue queue = Volley.newRequestQueue(this);
        String url = "";

        // NO_WRAP keeps the encoded output on one line, so each value fits into the URL without
        // embedded line breaks.
        byte[] usernameEncoded = Base64.encode(usernameEditText.getText().toString().getBytes(), Base64.NO_WRAP);
        byte[] passwordEncoded = Base64.encode(passwordEditText.getText().toString().getBytes(), Base64.NO_WRAP);
        byte[] mailEncoded = Base64.encode(mailEditText.getText().toString().getBytes(), Base64.NO_WRAP);

        String username = new String(usernameEncoded);
        String password = new String(passwordEncoded);
        String mail = new String(mailEncoded);

        url = "http://www.portal.example/api/registration?username=" + username + "&password=" + password + "&email=" + mail;

        // The reply is expected as a JSON object; when the server sends a JSON string instead,
        // Volley routes it to the error listener rather than here.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        String s = null;
                        try {
                            // A reply without a "message" key throws JSONException and ends in the
                            // generic error toast instead.
                            s = response.getString("message");
                            Toast.makeText(ActivityLogin.this, s, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(ActivityLogin.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
                        }
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                error.printStackTrace();
                // The server's replies arrive as JSON strings, so Volley reports them as parse errors
                if(error.toString().equals("com.android.volley.ParseError: org.json.JSONException: Value {\"message\":\"Korisni\\u010dko ime je zauzeto. Molimo izaberite drugo korisni\\u010dko ime.\",\"status\":false} of type java.lang.String cannot be converted to JSONObject")) {
                    Toast.makeText(ActivityLogin.this, "Korisničko ime je već zauzeto. Molimo izaberite drugo korisničko ime.", Toast.LENGTH_SHORT).show();
                } else if (error.toString().equals("com.android.volley.ParseError: org.json.JSONException: Value {\"message\":\"Proverite unete podatke i poku\\u0161ajte ponovo.\",\"status\":false} of type java.lang.String cannot be converted to JSONObject")) {
                    Toast.makeText(ActivityLogin.this, "Proverite unete podatke i pokušajte ponovo.", Toast.LENGTH_SHORT).show();
                } else if (error.toString().equals("com.android.volley.ParseError: org.json.JSONException: Value {\"message\":\"Uspe\\u0161no ste se registrovali. Dobi\\u0107ete aktivacioni mail.\",\"status\":true} of type java.lang.String cannot be converted to JSONObject")) {
                    Toast.makeText(ActivityLogin.this, "Uspešno ste se registrovali. Uskoro ćete dobiti aktivacioni mail.", Toast.LENGTH_SHORT).show();
                    // Only this successful-registration match switches the form back to login
                    // mode, mirroring the register button's toggle.
                    isRegister = false;
                    mailInputLayout.setVisibility(View.GONE);
                    mailView.setVisibility(View.GONE);
                    registerButton.setText("Registracija");
                    loginButton.setText("Login");
                } else {
                    Toast.makeText(ActivityLogin.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        queue.add(jsonRequest);
    }

    /**
     * Follows the same pattern as registerRequest: a fresh queue, Base64-encoded query values, a
     * GET request, and a queue stopped in either callback.
     */
    public void loginRequest() {
        final RequestQueue queue = Volley.newRequestQueue(this);
        String url = "";

        byte[] usernameEncoded = Base64.encode(usernameEditText.getText().toString().getBytes(), Base64.NO_WRAP);
        byte[] passwordEncoded = Base64.encode(passwordEditText.getText().toString().getBytes(), Base64.NO_WRAP);

        String username = new String(usernameEncoded);
        String password = new String(passwordEncoded);

        url = "http://www.portal.example/api/login?username=" + username + "&password=" + password;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            // Keys are read in order, so if a later key is missing, the earlier
                            // fields keep their new values when the JSONException is caught.
                            user = response.getString("username");
                            avatarUrl = response.getString("avatar");
                            userID = response.getString("userid");

                            // Strip backslashes from the avatar URL
                            StringBuffer buf = new StringBuffer(avatarUrl.length());
                            // The buffer is pre-sized to the input length so setCharAt is valid at
                            // every index curr_pos can reach; curr_pos counts the characters kept.
                            // For "a\/b" (4 chars) the loop keeps 'a', '/', 'b', leaving curr_pos
                            // at 3.
                            buf.setLength(avatarUrl.length());
                            int curr_pos = 0;

                            for (int i=0; i < avatarUrl.length(); i++)
                            {
                                char curr_char = avatarUrl.charAt(i);
                                switch (curr_char)
                                {
                                    case '\\':
                                        break;
                                    default :
                                        buf.setCharAt(curr_pos++, curr_char);
                                        break;
                                }
                            }
                            // Truncating to curr_pos drops the unused tail left by skipped
                            // backslashes, so the example above becomes "a/b".
                            buf.setLength(curr_pos);

                            avatarUrl = buf.toString();

                            // A username of "null" is treated as rejected credentials; any other
                            // value counts as a successful login.
                            if (!user.equals("null")) {
                                Toast.makeText(ActivityLogin.this, "Zdravo "+user+".", Toast.LENGTH_LONG).show();
                                // Set before saveUserPass so the stored "isLogin" flag is true.
                                isLogin = true;
                                // The stored username and password are the Base64-encoded forms
                                // sent in the URL, not the typed text.
                                saveUserPass(ActivityLogin.this, username, password, userID, user, avatarUrl);
                                // Closing the activity returns to whatever screen started the
                                // login.
                                finish();
                            } else {
                                Toast.makeText(ActivityLogin.this, "GREŠKA! Korisničko ime ili lozinka koje ste uneli, nisu tačni.", Toast.LENGTH_LONG).show();
                                isLogin = false;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityLogin.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
                        }

                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                error.printStackTrace();
                // Clears the in-memory flag only; nothing is written to preferences on failure, so
                // any earlier stored login state stays as it was.
                isLogin = false;
                Toast.makeText(ActivityLogin.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
            }
        });

        queue.add(jsonRequest);
    }

    /**
     * Stores the session in the private "benchmarkPreferences" file under fixed keys; callers pass
     * the values to store, and the login flag comes from the static field.
     */
    public static void saveUserPass(Context context, String username, String password, String userID, String userTitle, String avatar) {
        SharedPreferences sp = context.getSharedPreferences("benchmarkPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("userID", userID);
        editor.putString("userTitle", userTitle);
        editor.putString("avatar", avatar);
        // commit writes synchronously on the calling thread, which here is the main thread inside
        // the Volley response callback.
        editor.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
