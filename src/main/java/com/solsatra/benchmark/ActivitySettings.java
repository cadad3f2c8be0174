/*
 * Shows the settings screen and keeps four settings (night mode, Wi-Fi data, font size and layout)
 * in the "benchmarkPreferences" file, which ActivityStart also reads for night mode. onCreate
 * attaches the switch listeners, loads the stored values into the fields, recolours the screen and
 * copies the fields onto the widgets. Every later change updates a field, writes all four fields
 * back through savePreferences, then refreshes either the colours or the button labels. Font size
 * and layout are picked from list dialogs. Leaving by up or back finishes with RESULT_OK.
 */
package com.solsatra.benchmark;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivitySettings extends AppCompatActivity {

    /**
     * Kept as a field because changeColors swaps its navigation icon and title colour.
     */
    Toolbar mToolbar;

    SwitchCompat nightMode_switch,wifi_switch;
    AppCompatButton fontSize_Button,layout_Button;

    /**
     * Working copies of the stored settings. loadPreferences overwrites all four in onCreate, so
     * these initial values only matter before that call.
     */
    Boolean nightMode = false;
    Boolean wifiData = false;
    /**
     * Holds a text size from 14 to 24 in steps of 2 when set by the dialog. The 16 here is
     * replaced on load by the stored value, or by 18 if none is stored.
     */
    int fontSize = 16;
    /**
     * One of the keys "list", "card" or "card2", as written by layoutMethod and matched by
     * setupViews.
     */
    String layout = "list";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call, or every lookup below returns
        // null.
        setContentView(R.layout.activity_settings);

        mToolbar = (Toolbar) findViewById(R.id.settings_AppBar);
        nightMode_switch = (SwitchCompat) findViewById(R.id.settings_NightModeSwitch);
        fontSize_Button = (AppCompatButton) findViewById(R.id.settings_FontSizeButton);
        layout_Button = (AppCompatButton) findViewById(R.id.settings_LayoutButton);
        wifi_switch = (SwitchCompat) findViewById(R.id.settings_WiFiSwitch);

        // The listeners are attached before setupViews runs. Its setChecked calls fire them only
        // when the checked state actually changes, and by then the fields already hold the loaded
        // values, so such a call just rewrites the same settings and repaints.
        nightMode_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nightMode = isChecked;
                // Night mode is saved before repainting, so the stored value already matches what
                // the screen shows.
                savePreferences();
                changeColors();
            }
        });
        wifi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wifiData = isChecked;
                savePreferences();
            }
        });





        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // for the title and up-arrow settings.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("PODEŠAVANJA");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Load must come first so that changeColors and setupViews see the stored settings rather
        // than the field initialisers.
        loadPreferences();
        changeColors();
        setupViews();


    }


    /**
     * All four settings are written every time, so every field must hold a valid value before any
     * save.
     */
    public void savePreferences(){
        // Private mode limits the file to this app; the same file name is used wherever these
        // settings are read.
        SharedPreferences sp = getSharedPreferences("benchmarkPreferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("nightMode",nightMode);
        editor.putString("layout",layout);
        editor.putInt("fontSize",fontSize);
        editor.putBoolean("wifiData",wifiData);

        // commit writes synchronously on the calling thread, here the UI thread, and its success
        // flag is not checked.
        editor.commit();
    }
    /**
     * Missing keys fall back to night mode off, Wi-Fi data off, layout "list" and size 18. On a
     * first launch, for example, the font button then reads "Srednja".
     */
    public void loadPreferences(){
        SharedPreferences sp = getSharedPreferences("benchmarkPreferences",Context.MODE_PRIVATE);
        nightMode = sp.getBoolean("nightMode",false);
        wifiData = sp.getBoolean("wifiData",false);
        layout = sp.getString("layout","list");
        fontSize = sp.getInt("fontSize",18);
    }

    /**
     * Copies the fields onto the widgets. When layout or fontSize holds a value with no matching
     * case, that button keeps whatever text it already had.
     */
    public void setupViews(){
        if(nightMode){
            nightMode_switch.setChecked(true);
        }else{
            nightMode_switch.setChecked(false);
        }


        if(wifiData){
            wifi_switch.setChecked(true);
        }else{
            wifi_switch.setChecked(false);
        }


        // String switch: the three keys match the three index cases written by layoutMethod.
        switch (layout){
            case "list":
                layout_Button.setText("Lista");
                break;
            case "card":
                layout_Button.setText("Kartice");
                break;
            case "card2":
                layout_Button.setText("Kartice - dve kolone");
                break;
        }


        // Only the six even sizes have labels. For example, 20 shows "Velika", while a stored 17
        // matches no case and leaves the label unchanged.
        switch (fontSize){
            case 14:
                fontSize_Button.setText("Najmanja");
                break;
            case 16:
                fontSize_Button.setText("Mala");
                break;
            case 18:
                fontSize_Button.setText("Srednja");
                break;
            case 20:
                fontSize_Button.setText("Velika");
                break;
            case 22:
                fontSize_Button.setText("Najveća");
                break;
            case 24:
                fontSize_Button.setText("Ogromna");
                break;

        }


    }



    /**
     * Looks every view up again on each call, then applies either the night or the day set of
     * colours, icons and backgrounds, chosen only by the nightMode field.
     */
    public void changeColors(){
        //Colors
        TextView textWiFi = (TextView) findViewById(R.id.settings_TextWiFi);
        TextView textNight = (TextView) findViewById(R.id.settings_TextNocniRezim);
        TextView textLayout = (TextView) findViewById(R.id.settings_TextNacinPrikaza);
        TextView textInfo = (TextView) findViewById(R.id.settings_TextInfo);
        TextView textFont = (TextView) findViewById(R.id.settings_TextVelicinaFonta);

        TextView textWiFi_sub = (TextView) findViewById(R.id.settings_TextWiFi_sub);
        TextView textNight_sub = (TextView) findViewById(R.id.settings_TextNocniRezim_sub);
        TextView textLayout_sub = (TextView) findViewById(R.id.settings_TextNacinPrikaza_sub);
        TextView textInfo_sub = (TextView) findViewById(R.id.settings_TextInfo_sub);
        TextView textFont_sub = (TextView) findViewById(R.id.settings_TextVelicinaFonta_sub);

        LinearLayout linear1 = (LinearLayout) findViewById(R.id.settings_linear1);
        LinearLayout linear2 = (LinearLayout) findViewById(R.id.settings_linear2);
        LinearLayout linear3 = (LinearLayout) findViewById(R.id.settings_Info);


        ImageView wifi_image = (ImageView) findViewById(R.id.settings_imagewifi);
        ImageView night_image = (ImageView) findViewById(R.id.settings_imageNight);
        ImageView font_image = (ImageView) findViewById(R.id.settings_imageFont);
        ImageView layers_image = (ImageView) findViewById(R.id.settings_imageLayers);
        ImageView info_image = (ImageView) findViewById(R.id.settings_imageInfo);
        ImageView font_arrow_image = (ImageView) findViewById(R.id.settings_imageFontArrow);
        ImageView layers_arrow_image = (ImageView) findViewById(R.id.settings_imageLayersArrow);

        Toolbar appbar = (Toolbar) findViewById(R.id.settings_AppBar);

        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.settings_rootView);


        if(nightMode){
            // Window.setStatusBarColor exists only from Lollipop, so older devices keep the
            // theme's status bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            textWiFi.setTextColor(getResources().getColor(R.color.colorText_Night));
            textNight.setTextColor(getResources().getColor(R.color.colorText_Night));
            textLayout.setTextColor(getResources().getColor(R.color.colorText_Night));
            textInfo.setTextColor(getResources().getColor(R.color.colorText_Night));
            textFont.setTextColor(getResources().getColor(R.color.colorText_Night));

            textWiFi_sub.setTextColor(getResources().getColor(R.color.colorTextLight_Night));
            textFont_sub.setTextColor(getResources().getColor(R.color.colorTextLight_Night));
            textInfo_sub.setTextColor(getResources().getColor(R.color.colorTextLight_Night));
            textLayout_sub.setTextColor(getResources().getColor(R.color.colorTextLight_Night));
            textNight_sub.setTextColor(getResources().getColor(R.color.colorTextLight_Night));


            // The row background selectors are replaced only below Jelly Bean. On Jelly Bean and
            // later this block is skipped, so the rows keep the backgrounds from the layout in
            // both modes.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                linear1.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_item_selector_night));
                linear2.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_item_selector_night));
                linear3.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_item_selector_night));
            }


            // The white icon variants are used on the dark night background; the day branch sets
            // the non-white ones.
            wifi_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_data_white));
            night_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_night_white));
            font_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_font_white));
            info_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_info_white));
            layers_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_layers_white));
            layers_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_18_arrow_down_white));
            font_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_18_arrow_down_white));


            // Replaces the up arrow enabled in onCreate, so its colour follows the mode as well.
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText_Night));
            appbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            rootView.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));


        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            textWiFi.setTextColor(getResources().getColor(R.color.colorText));
            textNight.setTextColor(getResources().getColor(R.color.colorText));
            textLayout.setTextColor(getResources().getColor(R.color.colorText));
            textInfo.setTextColor(getResources().getColor(R.color.colorText));
            textFont.setTextColor(getResources().getColor(R.color.colorText));

            textWiFi_sub.setTextColor(getResources().getColor(R.color.colorTextLight));
            textFont_sub.setTextColor(getResources().getColor(R.color.colorTextLight));
            textInfo_sub.setTextColor(getResources().getColor(R.color.colorTextLight));
            textLayout_sub.setTextColor(getResources().getColor(R.color.colorTextLight));
            textNight_sub.setTextColor(getResources().getColor(R.color.colorTextLight));

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                linear1.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_item_selector));
                linear2.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_item_selector));
                linear3.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_item_selector));
            }

            wifi_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_data));
            night_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_night));
            font_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_font));
            info_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_info));
            layers_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_24_layers));
            layers_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_18_arrow_down));
            font_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_18_arrow_down));


            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText));
            appbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            rootView.setBackgroundColor(getResources().getColor(R.color.colorBackground));


        }

    }

    /**
     * Opens a list dialog of font sizes. The View argument is not read.
     */
    public void fontSizeMethod(View v){
        new AlertDialog.Builder(this,R.style.AlertDialogStyle)
                .setTitle("Veličina fonta")
                .setItems(getResources().getStringArray(R.array.fontSizeArray),     new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row of fontSizeArray and maps to 14 + 2 × index. For
                        // example, row 3 gives 20. A row past 5 leaves fontSize unchanged, but it
                        // is still saved.
                        switch (which){
                            case 0:
                                fontSize=14;
                                break;
                            case 1:
                                fontSize=16;
                                break;
                            case 2:
                                fontSize=18;
                                break;
                            case 3:
                                fontSize=20;
                                break;
                            case 4:
                                fontSize=22;
                                break;
                            case 5:
                                fontSize=24;
                                break;
                        }
                        // Saving before setupViews keeps the stored value and the button label in
                        // step. changeColors is not needed because night mode has not changed.
                        savePreferences();
                        setupViews();
                        dialog.dismiss();
                    }
                })
                .show();


    }
    public void layoutMethod(View v){
        new AlertDialog.Builder(this,R.style.AlertDialogStyle)
                .setTitle("Način prikaza")
                .setItems(getResources().getStringArray(R.array.layoutArray),     new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows 0 to 2 of layoutArray map in order to "list", "card" and "card2".
                        // Any other row keeps the current layout.
                        switch (which){
                            case 0:
                                layout="list";
                                break;
                            case 1:
                                layout="card";
                                break;
                            case 2:
                                layout="card2";
                                break;
                        }
                        savePreferences();
                        setupViews();
                        dialog.dismiss();
                    }
                })
                .show();


    }


    /**
     * Shows an about dialog whose message is built from HTML, with a rate button and a close
     * button.
     */
    public void showInfo(View v){
        AlertDialog alert = new AlertDialog.Builder(this,R.style.AlertDialogStyle)
                .setTitle("Benchmark")
                .setMessage(Html.fromHtml("Benchmark Android aplikacija<br>" +
                        "Verzija: 3.1.4<br>" +
                        "Developed by: Petar Primer - <a style=\"color:#FF5722\" href=\"mailto:dev@studio.example\">Studio</a>"))
                .setNegativeButton("Oceni", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The store-app URI is tried first. If no app can handle it, startActivity
                        // throws ActivityNotFoundException and the store's web page is opened
                        // instead.
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            ActivitySettings.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            ActivitySettings.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                    }
                })
                .setPositiveButton("Zatvori", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

        // The dialog's message view exists only after show(), which is why this runs afterwards.
        // LinkMovementMethod makes the HTML link tappable. If the view is missing, the exception
        // is caught and the links stay inert.
        try{
            ((TextView) alert.findViewById(android.R.id.message))
                    .setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) alert.findViewById(android.R.id.message)).setLinkTextColor(getResources().getColor(R.color.colorAccent));
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Both ways out of this screen return RESULT_OK with an empty intent, so the caller can't
     * tell up from back.
     */
    @Override
    public boolean onSupportNavigateUp(){
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();

        // finish() has already been requested, so the screen closes whatever super returns.
        return super.onSupportNavigateUp();
    }
    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called; finish() alone closes the screen after the same
        // result is set as for up.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();

    }
}
