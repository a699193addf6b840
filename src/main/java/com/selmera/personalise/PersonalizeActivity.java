/*
 * Hosts a two-page pager, with page 0 for online themes and page 1 for online wallpapers, plus two
 * tappable titles, an underline view and a round button that opens the local theme or wallpaper
 * screen. initViews() wires everything up, and from then on the page-change listener drives the
 * visual feedback. While the user drags, it blends the underline, button and title colors between
 * the theme and wallpaper accents by the scroll fraction and moves the underline. Titles switch
 * pages, the button picks its target from the current page, and page selections and button taps
 * are logged as analytics events.
 */
package com.selmera.personalise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selmera.personalise.view.ColorRoundButton;
import com.selmera.personalise.view.ScrollLineView;

import java.util.ArrayList;

/**
 * Theme Store / Wallpaper Store Activity.
 */
public class PersonalizeActivity extends AppCompatActivity
        implements View.OnClickListener {
    private TextView themeTitle = null;
    private TextView wallpaperTitle = null;
    private ScrollLineView scrollLineView = null;
    private ViewPager viewPager = null;

    private ColorRoundButton goToLocalButton = null;

    /**
     * Accent colors for page 0 and page 1; normalColor is the unselected title color. All three
     * are read once in initViews() before any listener can use them.
     */
    private int selectedColor, selectedWallpaperColor;
    private int normalColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize);

        initViews();

        Intent intent = getIntent();
        // Opened through the set-wallpaper or the shuffle action, the pager jumps straight to the
        // wallpaper page (index 1) with no animation. This must run after initViews() so viewPager exists.
        if (intent != null && (Intent.ACTION_SET_WALLPAPER.equals(intent.getAction())
                || "shuffle".equals(intent.getAction()))) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    private void initViews() {
        //Colors definition
        selectedColor = getResources().getColor(R.color.title_text_selected_color);
        selectedWallpaperColor = getResources().getColor(R.color.title_wallpaper_text_selected_color);
        normalColor = getResources().getColor(R.color.personalize_title_text_normal_color);

        //Titles
        themeTitle = (TextView) findViewById(R.id.theme_title);
        themeTitle.setOnClickListener(this);
        wallpaperTitle = (TextView) findViewById(R.id.wallpaper_title);
        wallpaperTitle.setOnClickListener(this);

        //Theme/wallpaper scroll line
        scrollLineView = (ScrollLineView) findViewById(R.id.scroll_line_view);

        //View pager cards
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager()));
        // The listener reads goToLocalButton, which is assigned at the end of initViews(), so
        // initViews() must finish before the first scroll callback arrives.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the pair on screen, and positionOffset is its 0..1
                // fraction toward the next page. For example, an offset of 0.5 mixes each RGB
                // channel halfway between the two accents. The underline moves a third of the
                // pixel offset, so 600 px dragged gives a 200 px shift.
                int pos = positionOffsetPixels / 3;

                // Resting on page 1 reports offset 0, which the blend below would turn back into
                // the page-0 colors, so this case pins the wallpaper accent and factor 1 instead.
                if (position == 1 && positionOffsetPixels == 0) {
                    scrollLineView.setColor(selectedWallpaperColor);
                    goToLocalButton.setColor(selectedWallpaperColor);
                    scrollLineView.resetOffset();
                    updateTitleColors(1f);
                } else {
                    // Update line color
                    int newColor = blendColor(selectedColor, selectedWallpaperColor, positionOffset);
                    goToLocalButton.setColor(newColor);
                    scrollLineView.setColor(newColor);

                    // Update line offset, toward right
                    scrollLineView.setOffset(pos);
                    updateTitleColors(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls alike, so title taps and
                // intent-driven jumps are logged the same way as swipes.
                if (0 == position) {
                    // Tap theme tab
                    FlurryAgent.logEvent("Tap theme tab");
                } else {
                    // Tap wallpaper tab
                    FlurryAgent.logEvent("Tap wallpaper tab");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //Button go to local theme/wallpaper
        goToLocalButton = (ColorRoundButton) findViewById(R.id.go_to_local);
        goToLocalButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A title tap does nothing when its page is already current; otherwise the animated scroll
        // feeds onPageScrolled, so the colors blend along the way.
        if (id == R.id.theme_title) {
            // Theme title
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0, true);
            }
        } else if (id == R.id.wallpaper_title) {
            // Wallpaper title
            if (viewPager.getCurrentItem() != 1) {
                viewPager.setCurrentItem(1, true);
            }
        } else if (id == R.id.go_to_local) {
            // The local screen opened follows the page shown: page 0 opens local themes, any other
            // page opens local wallpapers.
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(0);
                startActivity(new Intent(this, LocalThemeActivtiy.class));

                //Go to local theme
                FlurryAgent.logEvent("Tap theme local tab");
            } else {
                viewPager.setCurrentItem(1);
                startActivity(new Intent(this, LocalWallpaperActivity.class));

                //Go to local wallpaper
                FlurryAgent.logEvent("Tap wallpaper local tab");
            }
        }
    }

    /**
     * Update the two title's color
     */
    private void updateTitleColors(float factor) {
        // As factor rises, the theme title fades from selected to normal while the wallpaper title
        // does the reverse. Factor 0 leaves the theme title in selectedColor and the wallpaper
        // title in normalColor; factor 1 gives the opposite.
        int newColor = blendColor(selectedColor, normalColor, factor);
        themeTitle.setTextColor(newColor);
        newColor = blendColor(normalColor, selectedWallpaperColor, factor);
        wallpaperTitle.setTextColor(newColor);
    }

    /**
     * Blend the color with the given factor.
     *
     * @param color1 First color
     * @param color2 Second color
     * @param factor [0f,1f], 0f means first color, 1f means second color
     * @return The blended color
     */
    private int blendColor(int color1, int color2, float factor) {
        // Each channel is a linear mix truncated to int, and alpha is dropped so the result is
        // opaque. For example, red 200 and 100 at factor 0.25 give 200*0.75 + 100*0.25 = 175.
        float inverseFactor = 1f - factor;
        float red = (Color.red(color1) * inverseFactor + Color.red(color2) * factor);
        float green = (Color.green(color1) * inverseFactor + Color.green(color2) * factor);
        float blue = (Color.blue(color1) * inverseFactor + Color.blue(color2) * factor);
        return Color.rgb((int) red, (int) green, (int) blue);
    }

    /**
     * Adapter for ViewPager
     */
    private static class ThemePagerAdapter extends FragmentPagerAdapter {

        /**
         * Both fragments are created eagerly in the constructor and are returned again for their
         * fixed positions.
         */
        private ArrayList<Fragment> fragments = new ArrayList<>(2);

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);

            fragments.add(new OnlineThemeFragment());
            fragments.add(new OnlineSoftWallpaperFragment());
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions are clamped to the nearest page, so -1 yields the theme
            // fragment and 5 yields the wallpaper fragment.
            if (position < 0) {
                position = 0;
            } else if (position > 1) {
                position = 1;
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Must stay in step with the two fragments in the list and with the clamp in
            // getItem().
            return 2;
        }
    }
}
