/*
 * Robolectric tests of ActivitySettings and of how ActivityMain takes its settings back. Each
 * control writes a shared preference at once, read back through prefs(), and pick opens a choice
 * dialog and clicks a row by position. Leaving settings by up or back finishes with RESULT_OK.
 * Main, handed that result, finishes and starts itself again, and the new instance applies the
 * stored night mode, layout, font size and wifi flag.
 */
package com.solsatra.benchmark;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    static int colour(View v) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    static int res(int colour) {
        // Resolves a colour resource to the same int form colour() returns, so the two compare
        // directly.
        return RuntimeEnvironment.getApplication().getResources().getColor(colour);
    }

    static AlertDialog pick(View opener, int position) {
        opener.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative position leaves the dialog open without choosing, for dialogs answered by a
        // button; the position also serves as the item id.
        if (position >= 0) dialog.getListView().performItemClick(null, position, position);
        return dialog;
    }

    @Test
    public void settingsAreStoredAndMainRestartsWithThem() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Runs the main looper's pending work before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        main.onOptionsItemSelected(main.mToolbar.getMenu().findItem(R.id.action_settings));
        Intent toSettings = next();
        ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class, toSettings).setup().get();

        s.nightMode_switch.performClick();
        assertTrue(prefs().getBoolean("nightMode", false));
        assertEquals(res(R.color.colorPrimary_Night), colour(s.mToolbar));
        s.wifi_switch.performClick();
        assertTrue(prefs().getBoolean("wifiData", false));
        // Font row position 3 stores 14 + 2 × 3 = 20.
        pick(s.findViewById(R.id.settings_linear1), 3);
        assertEquals(20, prefs().getInt("fontSize", 0));
        assertEquals("Velika", s.fontSize_Button.getText().toString());
        pick(s.findViewById(R.id.settings_linear2), 1);
        assertEquals("card", prefs().getString("layout", ""));
        assertEquals("Kartice", s.layout_Button.getText().toString());
        // The info dialog's negative button leads to this package's store page, once the looper
        // has run the click's work.
        pick(s.findViewById(R.id.settings_Info), -1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + s.getPackageName(), next().getData().toString());

        // A second settings instance from the same intent tests up navigation, so s stays open for
        // the back-button check.
        ActivitySettings up = Robolectric.buildActivity(ActivitySettings.class, toSettings).setup().get();
        up.onSupportNavigateUp();
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // Hands s's result to main as the answer to the settings intent; main then finishes and
        // starts a fresh ActivityMain.
        shadowOf(main).receiveResult(toSettings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertTrue(main.isFinishing());
        Intent again = next();
        assertEquals(ActivityMain.class.getName(), again.getComponent().getClassName());
        ActivityMain restarted = Robolectric.buildActivity(ActivityMain.class, again).setup().get();
        assertEquals(res(R.color.colorPrimary_Night), colour(restarted.mToolbar));
        assertEquals("card", ActivityMain.layout);
        assertEquals(20, ActivityMain.fontSize);
        // The wifi switch's preference surfaces as wifiMultiPageOnly in the restarted main.
        assertTrue(ActivityMain.wifiMultiPageOnly);
    }

    @Test
    public void fontSizeAndLayoutDialogsMapPositionsToValuesAndLabels() {
        ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The default label is the one at position 2 of the list below.
        assertEquals("Srednja", s.fontSize_Button.getText().toString());
        String[] fonts = {"Najmanja", "Mala", "Srednja", "Velika", "Najveća", "Ogromna"};
        for (int i = 0; i < fonts.length; i++) {
            pick(s.fontSize_Button, i);
            // Position i stores 14 + 2i, from 14 at position 0 to 24 at position 5.
            assertEquals(14 + 2 * i, prefs().getInt("fontSize", 0));
            assertEquals(fonts[i], s.fontSize_Button.getText().toString());
        }
        String[] layouts = {"list", "card", "card2"}, labels = {"Lista", "Kartice", "Kartice - dve kolone"};
        // Layouts go in reverse so the last pick stores "list"; the "card2" then written straight
        // to preferences can only reach the reopened screen's label through the stored value.
        for (int i = layouts.length - 1; i >= 0; i--) {
            pick(s.layout_Button, i);
            assertEquals(layouts[i], prefs().getString("layout", ""));
            assertEquals(labels[i], s.layout_Button.getText().toString());
        }
        prefs().edit().putString("layout", "card2").commit();
        ActivitySettings reopened = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The font size stays at the last pick, position 5.
        assertEquals("Ogromna", reopened.fontSize_Button.getText().toString());
        assertEquals("Kartice - dve kolone", reopened.layout_Button.getText().toString());
    }

    @Test
    public void nightModeColoursTheScreenAndSwitchesBack() {
        // Night mode is stored before the screen is built, so it starts in night colours; the
        // click turns it off and brings back the day colours.
        prefs().edit().putBoolean("nightMode", true).commit();
        ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        TextView label = s.findViewById(R.id.settings_TextNocniRezim);
        assertTrue(s.nightMode_switch.isChecked());
        assertEquals(res(R.color.colorBackground_Night), colour(s.findViewById(R.id.settings_rootView)));
        assertEquals(res(R.color.colorPrimary_Night), colour(s.mToolbar));
        assertEquals(res(R.color.colorText_Night), label.getCurrentTextColor());

        s.nightMode_switch.performClick();
        assertFalse(prefs().getBoolean("nightMode", true));
        assertEquals(res(R.color.colorBackground), colour(s.findViewById(R.id.settings_rootView)));
        assertEquals(res(R.color.colorPrimary), colour(s.mToolbar));
        assertEquals(res(R.color.colorText), label.getCurrentTextColor());
    }
}
