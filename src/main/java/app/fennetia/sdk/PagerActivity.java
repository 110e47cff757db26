/*
 * Runs a swipeable onboarding screen whose page count and images depend on which app type AppPrefs
 * reports. onCreate picks the page count, builds one indicator dot per page, attaches
 * SectionPagerAdapter to the ViewPager and wires the page listener and buttons. The currentPage
 * field is shared by the listener and the next controls: swiping updates it, and tapping next
 * advances it. On the last page the next control hides and the done button shows. Done records
 * onboarding as shown, while close leaves without recording it.
 */
package app.fennetia.sdk;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerActivity extends AppCompatActivity {
    private ViewPager viewPager;
    ImageView[] pageIndicators;
    private LinearLayout indicatorContainer;
    Button closeButton;
    Button doneButton;
    ImageButton nextButton;
    TextView nextText;
    /**
     * Index of the page on screen, starting at 0, and kept in step with the pager by
     * onPageSelected.
     */
    int currentPage = 0;
    /**
     * Set only in onCreate: 3 for quiz apps, 4 for the lucky quiz app, otherwise left at 0.
     */
    private int pageCount;

    /**
     * Builds an unstyled 8dp square dot whose drawable comes later from updateIndicators; every
     * dot but the last gets an 8dp right margin, so at density 2.0 a dot is 16px wide and followed
     * by 16px of space.
     */
    public ImageView createIndicatorDot(boolean last) {
        float scale = getResources().getDisplayMetrics().density;
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) (8*scale), (int) (8*scale)
        );
        int margin = (int)(8 * scale);
        if (last == false) {
            lp.setMargins(0, 0, margin, 0);
        }
        imageView.setLayoutParams(lp);
        return imageView;
    }

    /**
     * Gives the dot at index page the selected drawable and all others the default one;
     * pageIndicators must already be filled, so this runs only after the dot loop in onCreate.
     */
    void updateIndicators(int page) {
        for (int i = 0; i < pageIndicators.length; i++) {
            pageIndicators[i].setBackgroundResource(
                    i == page ? DrawableIds.dot_selected : DrawableIds.dot_default
            );
        }
    }

    SectionPagerAdapter sectionAdapter;

    /**
     * Supplies one SectionFragment per page, and its count reads pageCount, so pageCount must be
     * set before the adapter is attached to the pager.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions start at 0 while section numbers start at 1, so position 2 becomes
            // section 3, and SectionFragment subtracts 1 again to index its image arrays.
            return SectionFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color call needs API 21, and the flags let the layout draw behind the
        // status bar while keeping its insets stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorIds.status_bar));
        }
        setContentView(LayoutIds.activity_pager);
        sectionAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        this.indicatorContainer = (LinearLayout) findViewById(R.id.intro_dots);
        nextButton = (ImageButton) findViewById(R.id.btn_next);
        nextText = (TextView) findViewById(R.id.text_next);
        // Quiz apps advance with the text control and other apps with the image button; the one
        // not chosen keeps its layout visibility.
        if (AppPrefs.isAnyQuizApp(this))
            nextText.setVisibility(View.VISIBLE);
        else nextButton.setVisibility(View.VISIBLE);
        closeButton = (Button) findViewById(R.id.btn_close);
        doneButton = (Button) findViewById(R.id.btn_done);
        CoordinatorLayout pagerMain = (CoordinatorLayout) findViewById(R.id.pager_main);
        // With no else branch, an app that is neither type keeps pageCount at 0, giving no dots
        // and an empty pager.
        if (AppPrefs.isAnyQuizApp(this))
            pageCount = 3;
        else if (AppPrefs.isLuckyQuizUsApp(this))
            pageCount = 4;
        pageIndicators = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // Only the last dot is built without a right margin, so the row ends flush.
            if (i == pageCount -1 ) {
                pageIndicators[i] = createIndicatorDot(true);
            } else {
                pageIndicators[i] = createIndicatorDot(false);
            }
            indicatorContainer.addView(pageIndicators[i]);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionAdapter);
        viewPager.setCurrentItem(currentPage);
        // The page listener is added below, so it does not fire for the starting page and the
        // first dot is highlighted here directly.
        updateIndicators(currentPage);
        final int crimson = Color.rgb(255, 152, 0);
        final int navyBlue = Color.rgb(76, 175, 80);
        final int googleBlue = Color.rgb(0, 188, 212);
        final int googleLightBlue = Color.rgb(0, 110, 144);
        final int blackberry = Color.rgb(162, 59, 114);
        final int supernova = Color.rgb(247, 220, 84);
        final int champagne = Color.rgb(242, 197, 167);
        final int purple = Color.rgb(212, 191, 239);
        final int champagne2 = Color.rgb(242, 197, 167);
        final ArgbEvaluator ic = new ArgbEvaluator();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                AppPrefs.isAnyQuizApp(PagerActivity.this);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and next taps both arrive here, which keeps currentPage matching the page
                // the pager settled on.
                currentPage = position;
                updateIndicators(position);
                // Only the lucky quiz app changes the pager background: black on the second page
                // (position 1), the drawable background on every other page.
                if (!AppPrefs.isAnyQuizApp(PagerActivity.this) &&
                    AppPrefs.isLuckyQuizUsApp(PagerActivity.this)) {
                    if (currentPage == 1)
                        viewPager.setBackgroundColor(Color.rgb(0,0,0));
                    else viewPager.setBackgroundResource(DrawableIds.pager_background);
                }
                if (AppPrefs.isAnyQuizApp(PagerActivity.this)) {
                    // On the last page the next control hides; with pageCount 4, position 3 hides
                    // it and positions 0 to 2 show it.
                    if (position == pageCount - 1) {
                        nextText.setVisibility(View.GONE);
                    } else {
                        nextText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (position == pageCount - 1) {
                        nextButton.setVisibility(View.GONE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
                // Each time a page is selected, done is shown only if that page is the last one.
                if (position == pageCount - 1) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advancing relies on the page listener hiding this control on the last page.
                currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the onboarding without setting the shown flag.
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved after finish(), which only schedules the activity to close, so
                // the write still runs.
                finish();
                AppPrefs.setHasShownOnboarding(PagerActivity.this, true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each image array holds pageCount entries for the app type that uses it (3 for the quiz apps,
     * 4 for the lucky quiz).
     */
    public static class SectionFragment extends Fragment {

        ImageView imageView;
        int[] tabletImages = {R.drawable.pager_section_1, R.drawable.pager_section_2, R.drawable.pager_section_3};
        int[] phoneImages = {R.drawable.pager_section_1, R.drawable.pager_section_2, R.drawable.pager_section_3, R.drawable.pager_section_4};

        /**
         * The section number travels in the fragment arguments, which the framework keeps when it
         * recreates the fragment, rather than in a field.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(LayoutIds.fragment_pager_section, container, false);
            imageView = (ImageView) rootView.findViewById(R.id.section_image);
            // The array index is section_number - 1, so section 3 shows pager_section_3; quiz apps
            // read the three-entry array and the lucky quiz app the four-entry one, matching their
            // pageCount, and if both checks pass the second image wins.
            if (AppPrefs.isAnyQuizApp(inflater.getContext()))
                imageView.setImageResource(tabletImages[getArguments().getInt("section_number") - 1]);
            if (AppPrefs.isLuckyQuizUsApp(inflater.getContext()))
                imageView.setImageResource(phoneImages[getArguments().getInt("section_number") - 1]);
            return rootView;
        }
    }
}
