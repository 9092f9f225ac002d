/*
 * Binds the ifly_layout_mnotice_image layout: a RelativeLayout root holding one required
 * ImageView. inflate builds the tree and hands its root to bind, and bind finds the image view and
 * wraps both views, or throws if it is absent.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

public final class IflyLayoutMnoticeImageBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView iflyMnoticeImageContainer;

    private IflyLayoutMnoticeImageBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView iflyMnoticeImageContainer) {
        this.rootView = rootView;
        this.iflyMnoticeImageContainer = iflyMnoticeImageContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IflyLayoutMnoticeImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IflyLayoutMnoticeImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view as the layout root, which bind
        // then casts to RelativeLayout.
        View root = inflater.inflate(R.layout.ifly_layout_mnotice_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IflyLayoutMnoticeImageBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.ifly_mnotice_image_container;
            // Searches only the children of rootView. A view with this ID that is not an ImageView
            // throws ClassCastException at this assignment.
            ImageView iflyMnoticeImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (iflyMnoticeImageContainer == null) {
                break missingId;
            }

            // Reached only if the image view was found; a root that is not a RelativeLayout fails
            // at this cast.
            return new IflyLayoutMnoticeImageBinding((RelativeLayout) rootView, iflyMnoticeImageContainer);
        }
        // With a single lookup, the message here always names ifly_mnotice_image_container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
