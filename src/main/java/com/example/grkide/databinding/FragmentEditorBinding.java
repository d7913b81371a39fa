/*
 * Binds the fragment_editor layout, which holds load and save buttons, a program editor and a
 * file-name label, to typed fields. inflate produces the view tree and bind resolves all four ids
 * beneath the root. The binding is built only when every lookup succeeds; otherwise bind throws
 * with the name of the missing id.
 */
package com.example.grkide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.grkide.LineNumberEditText;
import com.example.grkide.R;

public final class FragmentEditorBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button btnLoad;

    public final Button btnSave;

    /**
     * findChildViewById returns whatever view carries this id, so a view of another class under
     * etProgram fails with a ClassCastException at this assignment in bind rather than a null
     * check.
     */
    public final LineNumberEditText etProgram;

    public final TextView tvFileName;

    private FragmentEditorBinding(LinearLayout rootView, Button btnLoad, Button btnSave,
            LineNumberEditText etProgram, TextView tvFileName) {
        this.rootView = rootView;
        this.btnLoad = btnLoad;
        this.btnSave = btnSave;
        this.etProgram = etProgram;
        this.tvFileName = tvFileName;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentEditorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the root is inflated detached and then added by addView, so parent
     * cannot be null in that case.
     */
    public static FragmentEditorBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * The checks run in the order btnLoad, btnSave, etProgram, tvFileName, and each reassigns
     * viewId first. If btnLoad and btnSave are found but etProgram is not, control leaves the
     * nested ifs with viewId still set to etProgram's id, and the message names that resource.
     */
    public static FragmentEditorBinding bind(View rootView) {
        int viewId;
        viewId = R.id.btnLoad;
        Button btnLoad = ViewBindings.findChildViewById(rootView, viewId);
        if (btnLoad != null) {
            viewId = R.id.btnSave;
            Button btnSave = ViewBindings.findChildViewById(rootView, viewId);
            if (btnSave != null) {
                viewId = R.id.etProgram;
                LineNumberEditText etProgram = ViewBindings.findChildViewById(rootView, viewId);
                if (etProgram != null) {
                    viewId = R.id.tvFileName;
                    TextView tvFileName = ViewBindings.findChildViewById(rootView, viewId);
                    if (tvFileName != null) {
                        // The root must be a LinearLayout; any other root class throws a
                        // ClassCastException here, after all four children have already been
                        // found.
                        return new FragmentEditorBinding((LinearLayout) rootView, btnLoad, btnSave,
                                etProgram, tvFileName);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
