/*
 * Feeds the detail list. Position 0 is a header with the theme's name, downloads, rating, an
 * auto-scrolling screenshot carousel and an apply or update button; positions from 1 hold the
 * related themes, shifted by one into mItemList. The activity sets the theme through setTheme,
 * stops the carousel through disable and restores its page through setPosition; disable and
 * setPosition each rebind the header. The header's page listener writes into itemPos, so a rebind
 * returns the carousel to the last page seen. Tapping a carousel page calls the activity's
 * onItemSelected through the nested PromoPager.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.ImageLoader;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.List;

import me.crosswall.lib.coverflow.core.PagerContainer;

public class DetailsThemesAdapter extends BaseThemeAdapter {

    /**
     * Theme shown in the header; null until setTheme, and while null the header binds nothing.
     */
    private ThemePojo mTheme;
    /**
     * Launcher model that the download button passes on when opening the launcher page.
     */
    private AppModel appModel;
    /**
     * disable and changed are set together by disable(), and nothing in this class clears them.
     */
    private boolean disable = false;
    private boolean changed = false;

    /**
     * Carousel page to show on the next header bind; updated by the page listener and by
     * setPosition.
     */
    private int itemPos = 0;

    public DetailsThemesAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Position 0 is always the header (type 2); any other position is a theme item (type 0) while
     * the list has entries.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 2;
        if (mItemList.isEmpty()) {
            return 1;
        }
        return 0;
    }

    /**
     * One extra row for the header, so 4 related themes give 5 rows; with none, only the header
     * row remains.
     */
    @Override
    public int getItemCount() {
        if (mItemList.isEmpty()) {
            return 1;
        } else {
            return mItemList.size() + 1;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, viewGroup, false));
    }

    /**
     * Only the header type is built here; other types go to the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 2) {
            return new HeaderViewHolder(inflater.inflate(R.layout.adapter_item_detail, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    /**
     * Items are read at position - 1 because row 0 is the header, so row 3 shows mItemList entry
     * 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0 && holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder h = (ThemeItemViewHolder) holder;
            ThemePojo theme = mItemList.get(position - 1);
            h.onBind(mActivity,theme);
        } else if (position == 0 && holder instanceof HeaderViewHolder) {
            if (mTheme == null)
                return;
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.onBind(this, mTheme,appModel);
            // Restores the saved page without animation, since onBind has just given the pager a
            // fresh PagerAdapter.
            h.mViewPagerTop.setCurrentItem(itemPos, false);

            // stop auto-scroll
            if (disable && changed) {
                // onBind restarts scrolling, so this has to come after it. Both flags stay set, so
                // every later rebind keeps it stopped.
                h.scrollDirection = 0;
            }
        }
    }

    public void setTheme(ThemePojo theme,AppModel appModel) {
        this.mTheme = theme;
        this.appModel = appModel;
    }

    /**
     * A second call neither changes state nor rebinds. The rebind of row 0 is what applies the
     * stop in onBindViewHolder.
     */
    public void disable() {
        if (disable) {
            return;
        }
        disable = true;
        changed = true;
        notifyItemChanged(0);
    }

    /**
     * Rebinds the header so its carousel jumps to the given page.
     */
    public void setPosition(int position) {
        itemPos = position;
        notifyItemChanged(0);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private final TextView tvDownload;
        private final TextView tvRating;
        private final RatingBar ratingBar;
        private final TextView tvAds;
        /**
         * Replaced on each bind with the PagerContainer's pager.
         */
        private ViewPager mViewPagerTop;

        /**
         * Kept so the previous bind's listener can be removed before a new one is added.
         */
        private ViewPager.OnPageChangeListener mPageListener;
        /**
         * 1 or -1 while scrolling, 0 to stop; onBind sets it to 1, and the adapter may zero it
         * right after.
         */
        int scrollDirection = 0;

        /**
         * Bounces between the first and last page every 2000 ms. With 3 pages it goes 0→1→2→1→0.
         * With 1 page, next is -1 and -1 % 1 = 0, so it stays put. Once scrollDirection is 0 it
         * stops without reposting. Runs are posted through the item view, so they wait while it is
         * detached from the window and end when the screen is destroyed.
         */
        private final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                if (scrollDirection == 0) {
                    return;
                }

                // An empty screenshot list ends the loop without reposting.
                PagerAdapter adapter = mViewPagerTop.getAdapter();
                int count = adapter.getCount();
                if (count == 0)
                    return;

                int currentItem = mViewPagerTop.getCurrentItem();

                // Direction flips only at the ends: at the last page it turns back, at page 0 it
                // turns forward, and in between it keeps its direction.
                if (currentItem >= count - 1) {
                    scrollDirection = -1;
                } else if (currentItem == 0) {
                    scrollDirection = 1;
                }
                int nextItem = currentItem + scrollDirection;
                mViewPagerTop.setCurrentItem(nextItem % count, true);
                itemView.postDelayed(mRunnable, 2000);
            }
        };

        /**
         * Container holding the carousel ViewPager; a tap on one of its items stops auto-scroll.
         */
        final PagerContainer container;

        /**
         * The star tint is best effort: if the progress drawable is not a LayerDrawable with a
         * third layer, the exception is swallowed and the default look stays.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_theme_name);
            tvDownload = itemView.findViewById(R.id.item_theme_downloads);
            tvRating = itemView.findViewById(R.id.item_theme_rating);
            ratingBar = itemView.findViewById(R.id.item_theme_ratingbar);
            container = itemView.findViewById(R.id.pc_themes_detail);
            tvAds = itemView.findViewById(R.id.ads_label);

            try {
                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(0xff009BD3, PorterDuff.Mode.SRC_ATOP);
            }catch (Exception ignored){}
        }

        /**
         * Rebinds every header part from the theme and restarts auto-scroll. The item view's
         * context must be a BaseThemeDetailActivity, or the cast throws.
         */
        public void onBind(final DetailsThemesAdapter adapter, final ThemePojo theme,final AppModel model) {
            tvName.setText(theme.getName());

            long download = theme.getDownloads();
            // Zero downloads hides the count instead of showing zero.
            if (download == 0) {
                tvDownload.setVisibility(View.INVISIBLE);
            } else {
                tvDownload.setText(theme.getDownloadsText());
            }

            float rate = theme.getRating();
            tvRating.setText(String.valueOf(rate));
            ratingBar.setRating(rate);

            mViewPagerTop = container.getViewPager();
            final BaseThemeDetailActivity activity = (BaseThemeDetailActivity) itemView.getContext();
            mViewPagerTop.setAdapter(new PromoPager(activity, theme));
            mViewPagerTop.setClipChildren(true);
            // Keeps every page alive, so swiping does not re-create screenshot views.
            mViewPagerTop.setOffscreenPageLimit(mViewPagerTop.getAdapter().getCount());

            // Removing the last listener first stops rebinds from stacking listeners on the reused
            // pager; on the first bind mPageListener is null.
            mViewPagerTop.removeOnPageChangeListener(mPageListener);
            mPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Writes straight to the adapter field without notifying, so it only takes
                    // effect on the next header bind.
                    adapter.itemPos = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            mViewPagerTop.addOnPageChangeListener(mPageListener);

            // A tap on the container stops auto-scroll for good.
            container.setPageItemClickListener(() -> {
                adapter.disable();
            });

            TextView downloadBtn = itemView.findViewById(R.id.item_btn);
            boolean update = false;
            // Without the launcher installed, the ad label shows and the button reads apply.
            // Otherwise it reads update when theme.getVersion() exceeds the version ThemeUtils
            // reports for the package, such as 12 against 10.
            boolean launcherAd = ThemeUtils.get().isLauncherNotInstalled(activity);
            if(launcherAd){
                tvAds.setVisibility(View.VISIBLE);
                downloadBtn.setText(R.string.btn_apply_theme);
            }else {
                tvAds.setVisibility(View.INVISIBLE);

                int versionCode = theme.getVersion();
                int currentVersion = ThemeUtils.get().getVersionCode(activity.getApplicationContext(), theme.getPackageName());
                if (versionCode > currentVersion) {
                    update = true;
                    downloadBtn.setText(R.string.btn_update_theme);
                } else {
                    downloadBtn.setText(R.string.btn_apply_theme);
                }
            }

            final boolean finalUpdate = update;
            // The launcher check repeats at click time, so installing the launcher after binding
            // changes the action, while the bind-time update flag still chooses between the theme
            // page and apply. When ThemeUtils.LAUNCHER_PACKAGE_ is null the tap does nothing.
            downloadBtn.setOnClickListener(v -> {
                if(ThemeUtils.LAUNCHER_PACKAGE_==null){
                    //do nothing
                } else {
                    if (ThemeUtils.get().isLauncherNotInstalled(activity)) {
                        ThemeUtils.openLauncherPage(activity, model);
                    } else if (finalUpdate) {
                        ThemeUtils.openThemePage(activity, theme);
                    } else {
                        ThemeUtils.applyTheme(activity);
                    }
                }
            });

            // Pending runs are removed before the new post, so each holder has only one loop at a
            // time.
            scrollDirection = 1;
            itemView.removeCallbacks(mRunnable);
            itemView.postDelayed(mRunnable, 2000);
        }
    }

    /**
     * Same screenshot pages as the activity's full pager, but tapping one opens the full view on
     * that page.
     */
    private static class PromoPager extends PagerAdapter {

        private final LayoutInflater mInflater;
        private final List<String> themes;
        private final BaseThemeDetailActivity activity;

        PromoPager(BaseThemeDetailActivity activity, ThemePojo theme) {
            this.activity = activity;
            themes = theme.getScreenshots();
            mInflater = activity.getLayoutInflater();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            View layout = mInflater.inflate(R.layout.item_pager_full_item, collection, false);
            ImageView img = layout.findViewById(R.id.image);

            ImageLoader.getInstance(activity.getApplicationContext())
                    .displayImage(themes.get(position), img);

            // The captured position is the page index the full pager jumps to.
            layout.setOnClickListener(v -> activity.onItemSelected(position));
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
            return view == object;
        }
    }
}
