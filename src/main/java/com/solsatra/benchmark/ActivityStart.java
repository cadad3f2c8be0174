/*
 * Runs the launch screen. It colours itself from the stored night-mode flag, starts an analytics
 * session, then either routes an incoming link or loads the first news page before opening
 * ActivityMain. A link is matched by substring to the article screen, the hub screen or the main
 * screen; the target's static fields are set first, and this activity finishes at once. Without a
 * link, the load starts right away below Android M, or from M on only once write-storage
 * permission is granted. RefreshContent then either offers a retry on cancellation or opens
 * ActivityMain with a shared logo transition.
 */
package com.solsatra.benchmark;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class ActivityStart extends AppCompatActivity {

    /**
     * Filled in onPostExecute with the ActivityMain intent.
     */
    Intent intent;
    ImageView logo_splash;
    ProgressBar progressBar;
    int progressValue = 0;
    RelativeLayout rootView;
    boolean nightMode = false;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before anything else, so failures later in onCreate can be
        // reported.
        Fabric.with(this, new Crashlytics());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The shared-element exit transition has to be set before onPostExecute launches
            // ActivityMain with the logo. The API exists only from Lollipop.
            getWindow().setSharedElementExitTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_transition));
        }


        setContentView(R.layout.activity_start);
        rootView = (RelativeLayout) findViewById(R.id.startActivity_rootView);
        logo_splash = (ImageView) findViewById(R.id.startActivity_logo);
        progressBar = (ProgressBar) findViewById(R.id.startActivity_progress);

        //Night mode
        SharedPreferences sp = getSharedPreferences("benchmarkPreferences",Context.MODE_PRIVATE);
        // Same file and key that ActivitySettings writes. The default false gives the day colours
        // on a first launch.
        nightMode = sp.getBoolean("nightMode",false);
        if(nightMode){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            rootView.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            logo_splash.setImageDrawable(getResources().getDrawable(R.drawable.logo_splash_white));
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            rootView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            logo_splash.setImageDrawable(getResources().getDrawable(R.drawable.logo_splash));
        }




        //Analytics start code
        try {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            tracker.setScreenName("Start_Activity");
            tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
        }catch (Exception e){
            e.printStackTrace();
        }

        //Opened from a link
        if(getIntent().getData()!=null){
            String url = getIntent().getData().toString();

            // Order matters: the plain site check further down matches every site URL, so the
            // news/article and hub/tag sections must be tested first. contains() also matches
            // these patterns anywhere in the URL, not just as a prefix.
            if (url.contains("http://www.benchmark.rs/vesti")||url.contains("http://www.benchmark.rs/artikal") ) {
                Intent intent = new Intent(ActivityStart.this, ActivityNewsArticlesTests.class);
                // The static fields are set before startActivity, so they already hold this link
                // when the new screen is created.
                LinkContent.link = url;
                ActivityNewsArticlesTests.checkMultiPage = true;
                LinkContent.clickedOnLink = true;
                LinkContent.section = "news";
                startActivity(intent);
            }else if(url.contains("http://www.benchmark.rs/aktuelno") || url.contains("http://www.benchmark.rs/tag/")){
                Intent intent = new Intent(ActivityStart.this,ActivityHUB.class);
                ActivityHUB.currentPage = 1;
                ActivityHUB.section = "hub";
                ActivityHUB.link = url;
                // The shared hub list is emptied and the page reset to 1, so entries from an
                // earlier visit don't mix with this link's results.
                ActivityHUB.hubList.clear();
                startActivity(intent);
            }else if(url.contains("http://www.benchmark.rs/")){
                Intent intent = new Intent(ActivityStart.this,ActivityHUB.class);
                ActivityHUB.currentPage = 1;
                ActivityHUB.section = "other";
                ActivityHUB.link = url;
                ActivityHUB.hubList.clear();
                startActivity(intent);
            }else{
                Intent intent = new Intent(ActivityStart.this,ActivityMain.class);
                startActivity(intent);
            }
            // Every link branch ends here, so back from the opened screen does not return to the
            // splash.
            finish();
        }
        else{

            // Runtime permission checks apply only from Android M. Older versions are granted the
            // permission at install time and load at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(ActivityStart.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    new RefreshContent(getApplicationContext(),"","vesti","1").execute();
                } else {

                    // Returns true only when the user has denied the request before. In that case
                    // a snackbar explains the reason and requests again from its button; otherwise
                    // the request is made directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Snackbar.make(rootView, "Potrebna je dozvola za pristup internoj memoriji. Pristup je neophodan zbog keširanja slika.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Odobri pristup", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            ActivityCompat.requestPermissions(ActivityStart.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);
                                        }

                                    }
                                })
                                .show();
                    }else{
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);
                    }
                }

            }else{
                new RefreshContent(getApplicationContext(),"","vesti","1").execute();
            }
        }

    }

    /**
     * The same code is passed to both requestPermissions calls, so onRequestPermissionsResult can
     * recognise their answers.
     */
    private final int REQUEST_CODE = 111;
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    new RefreshContent(getApplicationContext(),"","vesti","1").execute();
                } else {
                    // permission denied, boo!
                    Snackbar.make(rootView, "Aplikacija ne može da nastavi bez dozvole. Molimo odobrite dozvolu u podešavanjima uređaja, u sekciji \"Aplikacije(Apps)->Benchmark->Dozvole(Permissions)\"", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Zatvori", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();

                                }
                            })
                            .show();
                }
                // Any other request code falls through to the superclass.
                return;
            }
            default:{
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }




    /**
     * A non-static inner class, so its callbacks can reach this activity's rootView, progressBar
     * and logo_splash. It is constructed with category "", section "vesti" and page "1".
     */
    public class RefreshContent extends ParserNewsArticles{
        public RefreshContent(Context context, String category, String section, String page){
            super(context,category,section,page);
        }

        @Override
        protected void onCancelled() {
            // The snackbar stays until tapped. Retrying starts a new RefreshContent with the same
            // arguments instead of reusing this instance.
            Snackbar.make(rootView, "Nema internet konekcije!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Pokušaj ponovo", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new RefreshContent(getApplicationContext(),"","vesti","1").execute();
                        }
                    })
                    .show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress bar is hidden before the transition so it does not linger while
            // ActivityMain opens.
            progressBar.setVisibility(View.INVISIBLE);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityStart.this, logo_splash, "logo_transition");
            intent = new Intent(ActivityStart.this, ActivityMain.class);
            // CLEAR_TOP removes any existing ActivityMain above an earlier instance, so only one
            // main screen sits on the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                try{
                    // If the animated launch throws, the catch starts ActivityMain without the
                    // transition.
                    ActivityCompat.startActivity(ActivityStart.this,intent,options.toBundle());
                }catch (Exception e){
                    startActivity(intent);
                }
            }else{
                startActivity(intent);
            }


            // finish() is delayed by 1000 ms rather than called at once, so this screen and its
            // logo stay in place while the transition into ActivityMain runs.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    // kill activity after one second delay
                    finish();
                }
            }, 1000L);
        }

    }

}
