// Replaces android.support.design.widget.TabLayout: a row of tabs, one per page of a ViewPager, kept in step with it
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {

    /** A tab: its title, or the custom view that replaces it; tapping it selects its page. */
    public final class Tab {
        final int mPosition;
        final LinearLayout mView;
        final TextView mTextView;
        View mCustomView;

        Tab(int position, CharSequence text) {
            mPosition = position;
            mView = new LinearLayout(getContext());
            mView.setGravity(Gravity.CENTER);
            mView.setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
            mView.setOnClickListener(v -> select());
            mTextView = new TextView(getContext());
            mTextView.setText(text);
            mTextView.setTextSize(14);
            // The colours are fixed here, dark grey when selected and light grey otherwise, and
            // the title is not put in capitals; the library takes both from the tab text
            // appearance.
            mTextView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF333333, 0xFF999999}));
            mView.addView(mTextView);
        }

        public View getCustomView() {
            return mCustomView;
        }

        /**
         * Returns nothing, where the library returns the tab.
         */
        public void setCustomView(View view) {
            if (mCustomView != null) mView.removeView(mCustomView);
            mCustomView = view;
            mTextView.setVisibility(view == null ? View.VISIBLE : View.GONE);
            if (view != null) {
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                mView.addView(view);
                view.setSelected(mView.isSelected());
            }
        }

        public void select() {
            if (mViewPager != null) mViewPager.setCurrentItem(mPosition, true);
            selectTab(mPosition);
        }
    }

    private final LinearLayout mStrip;
    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }
    };
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** One tab per page, titled by the adapter; rebuilt when the adapter's data changes. */
    public void setupWithViewPager(ViewPager viewPager) {
        // Unlike the library, an earlier pager keeps this page listener, and an adapter set on the
        // pager later is not picked up.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mAdapterObserver);
        if (viewPager != null && viewPager != mViewPager) viewPager.addOnPageChangeListener(mPageListener);
        mViewPager = viewPager;
        mAdapter = viewPager == null ? null : viewPager.getAdapter();
        if (mAdapter != null) mAdapter.registerDataSetObserver(mAdapterObserver);
        populateFromPagerAdapter();
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    private void populateFromPagerAdapter() {
        mTabs.clear();
        mStrip.removeAllViews();
        if (mAdapter == null) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Tab tab = new Tab(i, mAdapter.getPageTitle(i));
            mTabs.add(tab);
            mStrip.addView(tab.mView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        // Selection only marks the tab views; the library also moves an indicator line under the
        // selected tab.
        for (Tab tab : mTabs) tab.mView.setSelected(tab.mPosition == position);
    }
}
