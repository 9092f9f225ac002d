/*
 * Binds the msg_right_layout layout: a FrameLayout root holding the ImageView rightImageView and
 * the TextView rightText. inflate builds the tree and passes its root to bind. bind finds both
 * children and constructs the binding, or throws naming the first one it could not find.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

public final class MsgRightLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView rightImageView;

    @NonNull
    public final TextView rightText;

    private MsgRightLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView rightImageView,
            @NonNull TextView rightText) {
        this.rootView = rootView;
        this.rightImageView = rightImageView;
        this.rightText = rightText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MsgRightLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MsgRightLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the FrameLayout root itself. A non-null parent
        // only supplies LayoutParams unless attachToParent adds root to it.
        View root = inflater.inflate(R.layout.msg_right_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MsgRightLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // rightImageView is searched first, so it is the ID reported when both children are
        // absent.
        missingId: {
            id = R.id.rightImageView;
            ImageView rightImageView = ViewBindings.findChildViewById(rootView, id);
            if (rightImageView == null) {
                break missingId;
            }

            id = R.id.rightText;
            TextView rightText = ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingId;
            }

            // The cast requires the root to be a FrameLayout; the children's types were already
            // enforced at their assignments.
            return new MsgRightLayoutBinding((FrameLayout) rootView, rightImageView, rightText);
        }
        // For example, a layout lacking rightText yields a message ending in id/rightText.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
