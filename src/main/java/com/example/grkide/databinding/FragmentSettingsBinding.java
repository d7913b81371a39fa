/*
 * Binds the fragment_settings layout, a profile spinner and two text views, to typed fields. The
 * root is a ScrollView rather than the LinearLayout used by the other layouts. inflate builds the
 * tree, and bind looks up the three children in turn. It builds the binding only when all three
 * exist and otherwise throws naming the first id that was not found.
 */
package com.example.grkide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.grkide.R;

public final class FragmentSettingsBinding implements ViewBinding {
    /**
     * Typed ScrollView to match the cast in bind; getRoot returns it with that type instead of a
     * plain View.
     */
    private final ScrollView rootView;

    public final Spinner spinnerProfile;

    public final TextView tvActiveNote;

    public final TextView tvProfileSummary;

    private FragmentSettingsBinding(ScrollView rootView, Spinner spinnerProfile,
            TextView tvActiveNote, TextView tvProfileSummary) {
        this.rootView = rootView;
        this.spinnerProfile = spinnerProfile;
        this.tvActiveNote = tvActiveNote;
        this.tvProfileSummary = tvProfileSummary;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only lends layout parameters during inflation; attaching happens through addView,
     * so attachToParent true with a null parent cannot succeed.
     */
    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * The search order is spinnerProfile, tvActiveNote, tvProfileSummary. If the spinner is found
     * but tvActiveNote is not, viewId still holds tvActiveNote's id when control falls through, so
     * the exception names that view.
     */
    public static FragmentSettingsBinding bind(View rootView) {
        int viewId;
        viewId = R.id.spinnerProfile;
        Spinner spinnerProfile = ViewBindings.findChildViewById(rootView, viewId);
        if (spinnerProfile != null) {
            viewId = R.id.tvActiveNote;
            TextView tvActiveNote = ViewBindings.findChildViewById(rootView, viewId);
            if (tvActiveNote != null) {
                viewId = R.id.tvProfileSummary;
                TextView tvProfileSummary = ViewBindings.findChildViewById(rootView, viewId);
                if (tvProfileSummary != null) {
                    // The cast requires the inflated root to be a ScrollView; a layout whose root
                    // is another class throws a ClassCastException after all three lookups
                    // succeed.
                    return new FragmentSettingsBinding((ScrollView) rootView, spinnerProfile, tvActiveNote,
                            tvProfileSummary);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
