/*
 * Tests logging in, logging out and registering through ActivityLogin, plus the drawer header of
 * ActivityMain. send fills the three fields, taps the main button and waits for a new toast,
 * returning its text. A successful login writes isLogin, userTitle and avatar to shared
 * preferences and finishes the login screen. The main screen shows the stored name once it is
 * restarted and resumed.
 */
package com.solsatra.benchmark;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /** Types the fields, taps the main button and returns the Toast that answers. */
    static String send(ActivityLogin login, String user, String pass, String mail) {
        login.usernameEditText.setText(user);
        login.passwordEditText.setText(pass);
        login.mailEditText.setText(mail);
        // Counting toasts before the tap lets the wait notice the answer even when its text
        // matches the previous toast.
        int toasts = ShadowToast.shownToastCount();
        login.loginButton.performClick();
        waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginFillsTheDrawerHeaderAndLogoutClearsIt() {
        ActivityController<ActivityMain> mainController = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = mainController.get();
        assertEquals("Login", main.loginButton.getText().toString());
        main.loginButton.performClick();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next()).setup().get();
        // The main screen is paused and stopped while login runs, then restarted and resumed, so
        // the test checks that the header is refreshed on return.
        mainController.pause().stop();

        assertEquals("Zdravo pera.", send(login, "pera", "pera123", ""));
        assertTrue(login.isFinishing());
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("pera", prefs().getString("userTitle", ""));
        assertEquals("http://www.benchmark.rs/assets/img/avatar/pera.png", prefs().getString("avatar", ""));

        mainController.restart().resume();
        assertEquals("Logout", main.loginButton.getText().toString());
        assertEquals("pera", main.nav_text.getText().toString());

        // The logout answer is also a toast. After it, the button reads Login, the header name is
        // empty and the static ActivityLogin.isLogin is false.
        int toasts = ShadowToast.shownToastCount();
        main.loginButton.performClick();
        waitFor("the logout", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Uspešno ste se izlogovali.", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", main.loginButton.getText().toString());
        assertEquals("", main.nav_text.getText().toString());
        assertFalse(ActivityLogin.isLogin);
    }

    @Test
    public void registrationShowsEachAnswer() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The register button shows the mail field and turns the main button into a registration
        // request.
        login.registerButton.performClick();
        assertEquals(View.VISIBLE, login.mailInputLayout.getVisibility());
        assertEquals("Korisničko ime je već zauzeto. Molimo izaberite drugo korisničko ime.", send(login, "pera", "x1", "p@x.rs"));
        // A random eight-character suffix gives a name that is free on each run, so the taken-name
        // answer appears only for "pera".
        String fresh = "u" + UUID.randomUUID().toString().substring(0, 8);
        // Mail without an at sign is refused with a separate message before any account is made.
        assertEquals("Proverite unete podatke i pokušajte ponovo.", send(login, fresh, "x1", "bez-at"));
        assertEquals("Uspešno ste se registrovali. Uskoro ćete dobiti aktivacioni mail.", send(login, fresh, "x1", fresh + "@x.rs"));
        // A successful registration hides the mail field again.
        assertEquals(View.GONE, login.mailInputLayout.getVisibility());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheAvatarLosesItsBackslashes() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // A refused login leaves the static flag false, keeps the screen open and writes no
        // userTitle.
        assertEquals("GREŠKA! Korisničko ime ili lozinka koje ste uneli, nisu tačni.", send(login, "pera", "pogresna", ""));
        assertFalse(ActivityLogin.isLogin);
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("userTitle"));

        // The same screen accepts a correct retry after a refusal.
        assertEquals("Zdravo pera.", send(login, "pera", "pera123", ""));
        // the portal sends the avatar's slashes escaped as text, as the app expects
        assertEquals("http://www.benchmark.rs/assets/img/avatar/pera.png", prefs().getString("avatar", ""));
    }
}
