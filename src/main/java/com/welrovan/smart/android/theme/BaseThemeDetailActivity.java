/*
 * Shows one theme's detail screen: init asks the subclass for the theme model, then wires a
 * circular action menu, a two-column list whose first row is a header carousel, and a hidden
 * full-screen screenshot pager. Tapping a header screenshot calls onItemSelected, which stops the
 * carousel and opens the full pager on the same page. Tapping a full page or pressing back calls
 * onHideItemSelected, which hands that page back to the list adapter. Opening and closing the menu
 * drives a circular reveal of an overlay, and a tap on the overlay closes the menu. Subclasses
 * supply onPreCreate, getThemeModel and onLoaded.
 */
package com.welrovan.smart.android.theme;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.smart.android.theme.adapter.DetailsThemesAdapter;
import com.welrovan.smart.android.theme.utils.ImageLoader;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.List;

public abstract class BaseThemeDetailActivity extends Activity {

    /**
     * Full-screen screenshot pager inside fullView; its current page is copied back to the list
     * adapter when the full view closes.
     */
    private ViewPager mViewPagerFull;
    /**
     * The span lookup reads this field lazily, so it must be assigned before the RecyclerView
     * first lays out, as init does.
     */
    private DetailsThemesAdapter recyclerAdapter;

    /**
     * Null until showOption runs, which is why onBackPressed checks it.
     */
    private FloatingActionMenu circleMenu;
    /**
     * Container of the full-screen pager; onBackPressed reads its visibility to tell whether full
     * view is open.
     */
    private View fullView;

    /**
     * The layout is inflated against a throwaway FrameLayout with attachToRoot false, so its root
     * layout parameters resolve without attaching it. The window background is transparent so only
     * the inflated layout is drawn. The positive button opens the web page before dismissing.
     */
    private void showAboutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_about_theme, new FrameLayout(this), false);
        dialog.setContentView(view);
        view.findViewById(R.id.dialog_positive).setOnClickListener(v -> {
            openWebPage(this);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Any exception from startActivity, such as no app handling the view intent, becomes a short
     * toast instead of a crash.
     */
    public static void openWebPage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://themes.example/privacy-policy/")));
        } catch (Exception e) {
            Toast.makeText(activity, "No application found to open", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called at the very start of onCreate, before super.onCreate and before the layout is set, so
     * views cannot be looked up here.
     */
    protected abstract void onPreCreate(Bundle savedInstanceState);

    /**
     * Returning null makes init show an error toast and finish the activity.
     */
    protected abstract ThemePojo getThemeModel();

    /**
     * Called from onCreate after setContentView, because every lookup here needs the inflated
     * layout.
     */
    protected void init() {
        final ThemePojo theme = getThemeModel();
        if (theme == null) {
            Toast.makeText(getApplicationContext(), "Error Occurred", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView title = findViewById(R.id.title_detail);
        title.setText(R.string.theme_name);
        findViewById(R.id.btn_info).setOnClickListener(v -> showAboutDialog());
        showOption(theme);

        fullView = findViewById(R.id.frame_fullview);
        mViewPagerFull = findViewById(R.id.vp_themes_detail);
        final ImageView blurView = findViewById(R.id.image_blur);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);

        mViewPagerFull.setAdapter(new PromoPager(this, theme));
        // The full-screen pager starts hidden; onItemSelected reveals it.
        fullView.setVisibility(View.INVISIBLE);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // With two columns, view type 0 (related theme items) takes one column so they sit two per
        // row, while every other type, including the header at position 0, spans both.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerAdapter.getItemViewType(position) == 0) {
                    return 1;
                }
                return 2;
            }
        });

        recyclerAdapter = new DetailsThemesAdapter(this);
        mRecyclerView.setAdapter(recyclerAdapter);

        // Related themes arrive through a callback. Inside it the first screenshot becomes the
        // blurred background, the header gets the theme and launcher model, the related items are
        // added, and onLoaded is signalled last.
        ThemeUtils.get().getRelatedTheme(this, theme, (launcher, list) -> {
            ImageLoader.getInstance(getApplicationContext()).displayImageBlur(theme.getScreenshots().get(0), blurView);

            // setTheme comes before addItems because the adapter binds nothing into the header
            // while its theme is null.
            recyclerAdapter.setTheme(theme, launcher);
            recyclerAdapter.addItems(list);
            onLoaded();
        });
    }

    protected abstract void onLoaded();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass hook runs ahead of the framework's onCreate.
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_details);

        // Inset padding is only applied on API 35 and above; below that the layout keeps its
        // declared padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            applySystemBarInsets(findViewById(R.id.main));
        }

        init();
    }

    /**
     * Pads both the normal content and the full-screen inner frame by the combined system-bar and
     * display-cutout insets, so neither draws under the bars or a cutout. The listener reruns
     * whenever the insets change, such as on rotation.
     */
    private void applySystemBarInsets(View target) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return;

        final View content = findViewById(R.id.content);
        final View fullInner = findViewById(R.id.frame_fullview_inner);

        target.setOnApplyWindowInsetsListener((v, insets) -> {
            Insets in = insets.getInsets(
                    WindowInsets.Type.systemBars()
                            | WindowInsets.Type.displayCutout()
            );

            content.setPadding(
                    in.left,
                    in.top,
                    in.right,
                    in.bottom
            );

            fullInner.setPadding(
                    in.left,
                    in.top,
                    in.right,
                    in.bottom
            );

            // Insets are returned unconsumed so they still reach child views.
            return insets;
        });

        // Ask the system to deliver insets now
        target.requestApplyInsets();
    }

    /**
     * Builds the three-button circular menu on btn_more in the order delete, rate, share, fanned
     * over the arc from 95 to 150 degrees at the action_menu_radius_ distance.
     */
    private void showOption(final ThemePojo theme) {
        View v = findViewById(R.id.overlay);

        ImageView imgDelete = new ImageView(this);
        ImageView imgRateUs = new ImageView(this);
        ImageView imgShare = new ImageView(this);

        imgDelete.setImageResource(R.drawable.ic_theme_delete);
        imgRateUs.setImageResource(R.drawable.ic_theme_rateus);
        imgShare.setImageResource(R.drawable.ic_theme_share);

        // 5 dp in pixels; at density 2.0 that is 10 px.
        int padding = dip2px(this, 5f);
        imgDelete.setPadding(padding, padding, padding, padding);
        imgRateUs.setPadding(padding, padding, padding, padding);
        imgShare.setPadding(padding, padding, padding, padding);

        // The builder is reused: each build call takes the content view set just before it.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        // One LayoutParams instance is shared by all three images, and each wraps its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgDelete.setLayoutParams(params);
        imgRateUs.setLayoutParams(params);
        imgShare.setLayoutParams(params);

        circleMenu = new FloatingActionMenu.Builder(this)
                .setStartAngle(95)
                .setEndAngle(150)
                .setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius_))
                .addSubActionView(itemBuilder.setContentView(imgDelete).build())
                .addSubActionView(itemBuilder.setContentView(imgRateUs).build())
                .addSubActionView(itemBuilder.setContentView(imgShare).build())
                .attachTo(findViewById(R.id.btn_more))
                .build();

        // Menu state drives the overlay: opening grows it, closing shrinks and then hides it.
        circleMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                toggle(true);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                toggle(false);
            }
        });

        // Tapping the overlay closes the menu, which triggers the closing animation through the
        // listener above.
        v.setOnClickListener(view -> circleMenu.close(true));
        // Each action closes the menu before acting, so the overlay hides as well.
        imgDelete.setOnClickListener(view -> {
            circleMenu.close(true);
            ThemeUtils.uninstall(this, theme.getPackageName());
        });

        imgShare.setOnClickListener(view -> {
            circleMenu.close(true);
            ThemeUtils.shareLauncherTheme(this,theme.getName());
        });

        imgRateUs.setOnClickListener(view -> {
            circleMenu.close(true);
            ThemeUtils.openMarketPackage(this,theme.getPackageName());
        });
    }

    /**
     * Called from a header carousel page tap. Auto-scroll stops first, then the full pager jumps
     * without animation to the tapped page, so tapping screenshot 2 opens full view on page 2, and
     * the window goes full screen.
     */
    public void onItemSelected(int position) {
        disableAutoScroll();
        mViewPagerFull.setCurrentItem(position, false);
        fullView.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Reverses onItemSelected. The full pager's page goes to the adapter, which rebinds the header
     * to it, so the carousel shows the screenshot last viewed; then the full view hides and full
     * screen ends.
     */
    public void onHideItemSelected() {
        recyclerAdapter.setPosition(mViewPagerFull.getCurrentItem());
        fullView.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Back first leaves the full view, then closes an open menu, and only finishes the screen when
     * neither applies.
     */
    @Override
    public void onBackPressed() {
        if (fullView.getVisibility() == View.VISIBLE) {
            onHideItemSelected();
            return;
        }

        if (circleMenu != null && circleMenu.isOpen()) {
            circleMenu.close(true);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Once disabled, the adapter keeps the carousel stopped on every later rebind.
     */
    public void disableAutoScroll() {
        recyclerAdapter.disable();
    }

    /**
     * Runs a circular reveal on the overlay, centred one btn_more width in from the right edge of
     * content, at its top.
     */
    private void toggle(boolean add) {
        View btnMore = findViewById(R.id.btn_more);
        View content = findViewById(R.id.content);
        View main = findViewById(R.id.main);
        View overlay = findViewById(R.id.overlay);
        if (add) {
            // Opening grows from radius 0 to the diagonal of main, so 1080 by 1920 px gives about
            // 2202; the circle then covers the whole screen from any centre inside it. The overlay
            // is made visible before start so the animation is seen.
            Animator anim = ViewAnimationUtils.createCircularReveal(
                    overlay,
                    content.getRight() - btnMore.getWidth(),
                    content.getTop(), 0,
                    (int) Math.hypot(main.getWidth(), main.getHeight()));
            overlay.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            // Closing shrinks from the larger side of content to 0. The overlay stays visible
            // during the animation, and OverlayHideListener sets it GONE at the end.
            Animator anim = ViewAnimationUtils.createCircularReveal(
                    overlay,
                    overlay.getRight() - btnMore.getWidth(),
                    overlay.getTop(),
                    Math.max(content.getWidth(), content.getHeight()),
                    0);
            anim.addListener(new OverlayHideListener(this));
            anim.start();
        }
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 5 dp at density 2.75 gives 13.75 + 0.5 =
     * 14.25, so 14 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Full-screen pager with one page per screenshot URL; tapping a page closes the full view.
     */
    private static class PromoPager extends PagerAdapter {

        private final LayoutInflater mInflater;
        private final BaseThemeDetailActivity activity;
        private final List<String> themes;

        PromoPager(BaseThemeDetailActivity activity, ThemePojo theme) {
            this.activity = activity;
            themes = theme.getScreenshots();
            mInflater = activity.getLayoutInflater();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            // Inflated without attaching so it can be added explicitly below.
            View layout = mInflater.inflate(R.layout.item_pager_full_item, collection, false);
            ImageView img = layout.findViewById(R.id.image);

            ImageLoader.getInstance(activity.getApplicationContext())
                    .displayImage(themes.get(position), img);

            layout.setOnClickListener(v -> activity.onHideItemSelected());
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key.
            return view == object;
        }
    }
}
