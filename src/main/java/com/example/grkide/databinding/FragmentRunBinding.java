/*
 * Binds the fragment_run layout to typed fields for its ten required children: five buttons, an
 * input field, a scrolling output area and three text views. inflate creates the view tree, and
 * bind resolves every child id beneath that root before it builds the binding. Lookups form a
 * chain of nested null checks, so the first absent id ends the chain. That id's resource name goes
 * into a NullPointerException, and no partly filled binding is ever returned.
 */
package com.example.grkide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.grkide.R;

public final class FragmentRunBinding implements ViewBinding {
    /**
     * Returned by getRoot; it holds the tree that every public field below was looked up from.
     */
    private final LinearLayout rootView;

    public final Button btnPause;

    public final Button btnRun;

    public final Button btnSendInput;

    public final Button btnStep;

    public final Button btnStop;

    public final EditText etInput;

    /**
     * Bound as a ScrollView, separate from tvOutput, so callers get the scrolling container and
     * the text it wraps as two distinct fields.
     */
    public final ScrollView scrollOutput;

    public final TextView tvExec;

    public final TextView tvOutput;

    public final TextView tvVars;

    /**
     * Private, so instances come only from bind, which passes the ten children already checked for
     * null in the same order as the fields.
     */
    private FragmentRunBinding(LinearLayout rootView, Button btnPause, Button btnRun,
            Button btnSendInput, Button btnStep, Button btnStop, EditText etInput,
            ScrollView scrollOutput, TextView tvExec, TextView tvOutput, TextView tvVars) {
        this.rootView = rootView;
        this.btnPause = btnPause;
        this.btnRun = btnRun;
        this.btnSendInput = btnSendInput;
        this.btnStep = btnStep;
        this.btnStop = btnStop;
        this.etInput = etInput;
        this.scrollOutput = scrollOutput;
        this.tvExec = tvExec;
        this.tvOutput = tvOutput;
        this.tvVars = tvVars;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and stays
     * unattached.
     */
    public static FragmentRunBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated detached; when attachToParent is true, addView attaches it
     * afterwards, which requires a non-null parent.
     */
    public static FragmentRunBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_run, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Each of the ten lookups sets viewId before searching, in the order btnPause, btnRun,
     * btnSendInput, btnStep, btnStop, etInput, scrollOutput, tvExec, tvOutput, tvVars. For
     * example, with the first six found and scrollOutput absent, the chain stops there and the
     * error names scrollOutput, even if later ids are also missing.
     */
    public static FragmentRunBinding bind(View rootView) {
        int viewId;
        viewId = R.id.btnPause;
        Button btnPause = ViewBindings.findChildViewById(rootView, viewId);
        if (btnPause != null) {
            viewId = R.id.btnRun;
            Button btnRun = ViewBindings.findChildViewById(rootView, viewId);
            if (btnRun != null) {
                viewId = R.id.btnSendInput;
                Button btnSendInput = ViewBindings.findChildViewById(rootView, viewId);
                if (btnSendInput != null) {
                    viewId = R.id.btnStep;
                    Button btnStep = ViewBindings.findChildViewById(rootView, viewId);
                    if (btnStep != null) {
                        viewId = R.id.btnStop;
                        Button btnStop = ViewBindings.findChildViewById(rootView, viewId);
                        if (btnStop != null) {
                            viewId = R.id.etInput;
                            EditText etInput = ViewBindings.findChildViewById(rootView, viewId);
                            if (etInput != null) {
                                viewId = R.id.scrollOutput;
                                ScrollView scrollOutput = ViewBindings.findChildViewById(rootView, viewId);
                                if (scrollOutput != null) {
                                    viewId = R.id.tvExec;
                                    TextView tvExec = ViewBindings.findChildViewById(rootView, viewId);
                                    if (tvExec != null) {
                                        viewId = R.id.tvOutput;
                                        TextView tvOutput = ViewBindings.findChildViewById(rootView, viewId);
                                        if (tvOutput != null) {
                                            viewId = R.id.tvVars;
                                            TextView tvVars = ViewBindings.findChildViewById(rootView, viewId);
                                            if (tvVars != null) {
                                                // The root must be a LinearLayout; a root of any
                                                // other class passes every lookup and then throws a
                                                // ClassCastException here.
                                                return new FragmentRunBinding((LinearLayout) rootView, btnPause, btnRun,
                                                        btnSendInput, btnStep, btnStop, etInput, scrollOutput, tvExec,
                                                        tvOutput, tvVars);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup, because a full match returns above; viewId is the id
        // that failed.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
