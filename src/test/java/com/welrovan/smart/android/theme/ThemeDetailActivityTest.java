package com.welrovan.smart.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        String feed = RuntimeEnvironment.getApplication().getString(R.string.feed_url);
        server = ThemeServer.start(Uri.parse(feed).getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static ThemeDetailActivity open() throws InterruptedException {
        ThemeDetailActivity activity = Robolectric.setupActivity(ThemeDetailActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null
                && ((TextView) grid.getChildAt(0).findViewById(R.id.item_theme_name)).length() > 0);
        return activity;
    }

    @Test
    public void opensWithHeaderAndRelatedThemes() throws Exception {
        ThemeDetailActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals("Smart Blue", ((TextView) activity.findViewById(R.id.title_detail)).getText().toString());
        TextView name = grid.getChildAt(0).findViewById(R.id.item_theme_name);
        TextView downloads = grid.getChildAt(0).findViewById(R.id.item_theme_downloads);
        assertEquals("Smart Blue", name.getText().toString());
        assertEquals("12,345 downloads", downloads.getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        TextView first = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_theme_name);
        TextView second = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_theme_name);
        assertEquals("Smart Red", first.getText().toString());
        assertEquals("Smart Green", second.getText().toString());
        ImageView blur = activity.findViewById(R.id.image_blur);
        waitFor(() -> blur.getDrawable() != null);
    }
}
