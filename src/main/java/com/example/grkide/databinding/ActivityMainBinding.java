/*
 * Gives typed access to the two required children of the activity_main layout, a tab strip and a
 * ViewPager2 pager. inflate builds the view tree from the layout and hands its root to bind. bind
 * looks up each child by id and wraps both with the root, or throws at the first id it cannot
 * find, so a binding never holds a null view.
 */
package com.example.grkide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.example.grkide.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot; it is typed LinearLayout because bind casts the
     * inflated root to that class.
     */
    private final LinearLayout rootView;

    public final TabLayout tabLayout;

    public final ViewPager2 viewPager;

    private ActivityMainBinding(LinearLayout rootView, TabLayout tabLayout, ViewPager2 viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to inflate only so it can supply layout parameters; attaching is done
     * by a separate addView, so parent must be non-null whenever attachToParent is true.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * viewId always holds the id last looked up, so the exception names the first missing view:
     * with the tab strip present and the pager absent, it reports the pager's resource name.
     */
    public static ActivityMainBinding bind(View rootView) {
        int viewId;
        viewId = R.id.tabLayout;
        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, viewId);
        if (tabLayout != null) {
            viewId = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, viewId);
            if (viewPager != null) {
                return new ActivityMainBinding((LinearLayout) rootView, tabLayout, viewPager);
            }
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
