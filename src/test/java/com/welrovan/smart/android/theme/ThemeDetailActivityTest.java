/*
 * Robolectric tests of the theme detail screen. Before each test, a local HTTP server starts on
 * the port of the feed_url string. Background loads run on real threads, so waitFor sleeps and
 * drains the main looper until a condition holds. idle instead advances the looper's clock for
 * timed behaviour such as auto-scrolling and animations. Most tests open ThemeDetailActivity and
 * wait until the header item at grid position 0 shows a name.
 */
package com.welrovan.smart.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat22$$ExternalSyntheticApiModelOutline0;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Signature;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import me.crosswall.lib.coverflow.core.PagerContainer;
import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    /**
     * The app's own package, expected in the uninstall, store and apply intents.
     */
    private static final String THEME = "com.welrovan.smart.android.theme";
    /**
     * The launcher package the served feed is expected to name.
     */
    private static final String LAUNCHER = "com.welrovan.smart.android.launcher";

    private HttpServer server;
    private ActivityController<ThemeDetailActivity> controller;
    private ThemeDetailActivity activity;

    /** Theme data that can't be read: the assets hold no theme.json. */
    public static class UnreadableThemeActivity extends ThemeDetailActivity {
        /**
         * Makes getThemeModel catch the failed open and return null, which the screen is expected
         * to answer with a toast and by finishing.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Before
    public void startServer() throws Exception {
        // The feed load sets this static field, so clearing it keeps a launcher package from an
        // earlier test out of this one.
        ThemeUtils.LAUNCHER_PACKAGE_ = null;
        String feed = RuntimeEnvironment.getApplication().getString(R.string.feed_url);
        // Listens on the same port the app will request, taken from the feed URL.
        server = ThemeServer.start(Uri.parse(feed).getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, and idles the main looper each round
        // so results posted from background threads are delivered. The final assert fails the test
        // if the condition still doesn't hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks that fall due within millis of simulated time, with no real
        // sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(ThemeDetailActivity.class).setup();
        activity = controller.get();
        // Ready means the header exists and shows a name; this does not itself wait for the
        // related themes.
        waitFor(() -> header() != null && text(header(), R.id.item_theme_name).length() > 0);
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.recyclerView);
    }

    private View header() {
        RecyclerView.ViewHolder holder = grid().findViewHolderForAdapterPosition(0);
        // Null while the holder isn't laid out yet, which waitFor keeps polling past.
        return holder == null ? null : holder.itemView;
    }

    private ViewPager headerPager() {
        return ((PagerContainer) header().findViewById(R.id.pc_themes_detail)).getViewPager();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithHeaderAndRelatedThemes() throws Exception {
        open();
        assertEquals("Smart Blue", text(activity.getWindow().getDecorView(), R.id.title_detail));
        assertEquals("Smart Blue", text(header(), R.id.item_theme_name));
        assertEquals("12,345 downloads", text(header(), R.id.item_theme_downloads));
        // The header takes position 0, so two related themes follow it.
        assertEquals(3, grid().getAdapter().getItemCount());
        waitFor(() -> grid().findViewHolderForAdapterPosition(2) != null);
        assertEquals("Smart Red", text(grid().findViewHolderForAdapterPosition(1).itemView, R.id.item_theme_name));
        assertEquals("Smart Green", text(grid().findViewHolderForAdapterPosition(2).itemView, R.id.item_theme_name));
        ImageView blur = activity.findViewById(R.id.image_blur);
        // The blurred backdrop loads asynchronously, so it is polled for.
        waitFor(() -> blur.getDrawable() != null);
    }

    @Test
    public void unreadableThemeDataToastsAndCloses() {
        // setupActivity runs the activity up to resume, so the toast and the finish must already
        // have happened by then.
        activity = Robolectric.setupActivity(UnreadableThemeActivity.class);
        assertEquals("Error Occurred", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsHeaderAloneAndButtonDoesNothing() throws Exception {
        // With the server stopped before open, the feed request fails, and getRelatedTheme reports
        // a null launcher and no themes.
        server.stop(0);
        open();
        assertEquals(1, grid().getAdapter().getItemCount());
        header().findViewById(R.id.item_btn).performClick();
        // With no launcher known, the header button starts nothing.
        assertNull(started());
    }

    @Test
    public void headerAutoScrollsBackAndForthUntilTouched() throws Exception {
        open();
        // The expected page after each 2-second step: forward to the last of three pages, back to
        // the first, then forward again.
        int[] pages = {1, 2, 1, 0, 1};
        for (int page : pages) {
            idle(2000);
            assertEquals(page, headerPager().getCurrentItem());
        }
        long now = SystemClock.uptimeMillis();
        // A down event reaches PagerContainer.onInterceptTouchEvent, which reports the touch to
        // its listener; after that, auto-scrolling must stop.
        header().findViewById(R.id.pc_themes_detail)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(100);
        int page = headerPager().getCurrentItem();
        // The page reached after the touch must hold for 6 seconds, three steps' worth.
        idle(6000);
        assertEquals(page, headerPager().getCurrentItem());
    }

    @Test
    public void headerAutoScrollStopsWhenTheScreenIsLeft() throws Exception {
        open();
        ViewPager pager = headerPager();
        // After destroy, one step that was already due may still run, so the page is read after
        // one interval and must then hold.
        controller.pause().stop().destroy();
        idle(2000);
        int page = pager.getCurrentItem();
        idle(6000);
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void screenshotOpensFullViewAndClosingShowsLastPage() throws Exception {
        open();
        View fullView = activity.findViewById(R.id.frame_fullview);
        ViewPager fullPager = activity.findViewById(R.id.vp_themes_detail);
        // Clicking the third screenshot is expected to open the full view at the same index and
        // switch the window to fullscreen.
        headerPager().getChildAt(2).performClick();
        assertEquals(View.VISIBLE, fullView.getVisibility());
        assertEquals(2, fullPager.getCurrentItem());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Jumps without animation; any page click then closes the full view, and the header should
        // follow to the page last shown, 1.
        fullPager.setCurrentItem(1, false);
        fullPager.getChildAt(0).performClick();
        // Closing is animated, so the clock is advanced before the visibility check.
        idle(500);
        assertEquals(View.INVISIBLE, fullView.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1, headerPager().getCurrentItem());
    }

    @Test
    public void aboutOpensPrivacyPolicyOrToasts() throws Exception {
        open();
        activity.findViewById(R.id.btn_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertFalse(dialog.isShowing());
        // checkActivities(true) makes the shadow refuse intents that no activity resolves, so the
        // second click reaches the ActivityNotFoundException branch of ThemeUtils.start and its
        // toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("No application found to open", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuItemsStartTheirIntentsAndCloseTheMenu() throws Exception {
        open();
        View overlay = activity.findViewById(R.id.overlay);
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Menu entries in order: uninstall, this theme's store page, and share; share goes through
        // a chooser intent, which has no data string.
        String[] expected = {"package:" + THEME, "market://details?id=" + THEME, null};
        for (int i = 0; i < expected.length; i++) {
            activity.findViewById(R.id.btn_more).performClick();
            idle(1000);
            assertEquals(View.VISIBLE, overlay.getVisibility());
            ((ViewGroup) root.getChildAt(1 + i)).getChildAt(0).performClick();
            idle(1000);
            assertEquals(View.GONE, overlay.getVisibility());
            Intent intent = started();
            if (expected[i] != null) {
                assertEquals(expected[i], intent.getDataString());
            } else {
                // The chooser carries the share intent as EXTRA_INTENT, and its text must name the
                // theme.
                Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Smart Blue"));
            }
        }
        activity.findViewById(R.id.btn_more).performClick();
        idle(1000);
        // A tap on the overlay itself also closes the menu.
        overlay.performClick();
        idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dip2pxRoundsToTheNearestPixel() {
        // At hdpi, density 1.5, 5 dp is 7.5 px, which is expected to round to 8 rather than be cut
        // to 7.
        assertEquals(8, BaseThemeDetailActivity.dip2px(RuntimeEnvironment.getApplication(), 5f));
    }

    @Test
    public void headerButtonAdvertisesUpdatesOrAppliesTheTheme() throws Exception {
        open();
        // With the launcher not installed, the ads label shows and the button leads to the
        // launcher's store page.
        assertEquals(View.VISIBLE, header().findViewById(R.id.ads_label).getVisibility());
        assertEquals("Apply", text(header(), R.id.item_btn));
        header().findViewById(R.id.item_btn).performClick();
        assertEquals("market://details?id=" + LAUNCHER, started().getDataString());

        PackageInfo launcher = new PackageInfo();
        launcher.packageName = LAUNCHER;
        // Once the launcher is installed, getVersionCode finds it, so the button is expected to
        // apply the theme through an intent aimed at the launcher package.
        shadowOf(activity.getPackageManager()).installPackage(launcher);
        open();
        assertEquals(View.INVISIBLE, header().findViewById(R.id.ads_label).getVisibility());
        assertEquals("Apply", text(header(), R.id.item_btn));
        header().findViewById(R.id.item_btn).performClick();
        Intent apply = started();
        assertEquals(LAUNCHER, apply.getPackage());
        assertEquals(THEME, apply.getStringExtra("theme_package"));

        // Lowering the installed theme's version code to 0 is expected to make it older than the
        // feed's version, so the button turns into Update and opens this theme's store page.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(THEME).versionCode = 0;
        open();
        assertEquals("Update", text(header(), R.id.item_btn));
        header().findViewById(R.id.item_btn).performClick();
        assertEquals("market://details?id=" + THEME, started().getDataString());
    }

    @Test
    public void relatedThemeShowsNameAndOpensItsStorePage() throws Exception {
        open();
        waitFor(() -> grid().findViewHolderForAdapterPosition(1) != null);
        View item = grid().findViewHolderForAdapterPosition(1).itemView;
        ImageView image = item.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        item.performClick();
        // The related item at position 1 is expected to carry this package plus ".red".
        assertEquals("market://details?id=" + THEME + ".red", started().getDataString());
    }

    @Test
    public void backClosesFullViewThenMenuThenScreen() throws Exception {
        open();
        View overlay = activity.findViewById(R.id.overlay);
        headerPager().getChildAt(0).performClick();
        // Back closes one layer per press, first the full view, then the menu, and only then
        // finishes the screen.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.frame_fullview).getVisibility());
        activity.findViewById(R.id.btn_more).performClick();
        idle(1000);
        activity.onBackPressed();
        idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cryptoObjectWrapsEachPrimitive() throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Mac mac = Mac.getInstance("HmacSHA256");
        // Each createCryptoObject overload must wrap the very object it is given, checked by
        // identity; doNothing only has to not throw.
        FingerprintManager.CryptoObject crypto = ActivityCompat22$$ExternalSyntheticApiModelOutline0.createCryptoObject(signature);
        assertSame(signature, crypto.getSignature());
        assertSame(cipher, ActivityCompat22$$ExternalSyntheticApiModelOutline0.createCryptoObject(cipher).getCipher());
        assertSame(mac, ActivityCompat22$$ExternalSyntheticApiModelOutline0.createCryptoObject(mac).getMac());
        ActivityCompat22$$ExternalSyntheticApiModelOutline0.doNothing();
    }
}
