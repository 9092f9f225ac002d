/*
 * Binds the content_navigation layout, which exposes no child views. The binding only wraps its
 * ConstraintLayout root for getRoot, created through inflate or bind.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.chatui.R;

public final class ContentNavigationBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ContentNavigationBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentNavigationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.content_navigation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentNavigationBinding bind(@NonNull View rootView) {
        // With no child lookups to fail first, an explicit null check gives a null rootView a
        // NullPointerException that names the argument.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Succeeds for any ConstraintLayout root whatever its children; any other view type throws
        // ClassCastException.
        return new ContentNavigationBinding((ConstraintLayout) rootView);
    }
}
