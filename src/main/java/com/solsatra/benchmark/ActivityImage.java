/*
 * Shows the image at the static imageLink full screen, with toolbar, status bar and background
 * coloured for day or night according to ActivityMain.nightMode. Glide loads the image
 * asynchronously into imageView and shows a wide placeholder if the load fails. The up arrow
 * simply finishes the activity.
 */
package com.solsatra.benchmark;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

/**
 * Shows the image at the static imageLink, which must be set before this activity starts.
 */
public class ActivityImage extends AppCompatActivity {

    /**
     * Read only once, when onCreate starts the load, so it must be set before the activity is
     * started.
     */
    static String imageLink = "";

    Toolbar mToolbar;
    ImageView imageView;
    RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        mToolbar = (Toolbar) findViewById(R.id.image_AppBar);
        imageView = (ImageView) findViewById(R.id.image_imageView);
        rootLayout = (RelativeLayout) findViewById(R.id.image_rootLayout);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty title leaves only the back arrow on the toolbar, above the image.
        getSupportActionBar().setTitle("");

        // Chosen once at creation; unlike other screens, no title colour is set, since the title
        // is empty.
        if (ActivityMain.nightMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }

        // fitCenter scales the whole image to fit inside the view while keeping its aspect ratio.
        Glide.with(this)
                .load(imageLink)
                .fitCenter()
                .error(R.drawable.placeholder_wide)
                .into(imageView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns to whichever screen opened the image.
        finish();
        return true;
    }
}
