package com.solsatra.benchmark;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (run alone with -Dtest=StartApp, outside the test suite): starts ActivityStart as a
 * user would, with the storage permission granted, lets it load page 1 of the news and open ActivityMain, and
 * prints what ActivityMain then shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class);
        shadowOf(start.get().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start.setup();
        final android.content.Intent[] opened = new android.content.Intent[1];
        waitFor("ActivityStart to open ActivityMain", () -> (opened[0] = shadowOf(start.get()).getNextStartedActivity()) != null);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, opened[0]).setup().get();
        RecyclerView news = main.findViewById(R.id.news_RecyclerView);
        waitFor("the news list", () -> news.getAdapter() != null && news.getAdapter().getItemCount() > 1);

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("Tab: " + tabs.getTabAt(i).getText());
        for (int i = 0; i < 5 && itemAt(news, i) != null; i++) {
            TextView title = itemAt(news, i).findViewById(R.id.newsLayout_title);
            if (title != null) System.out.println("News: " + title.getText());
        }
    }
}
