/*
 * Binds the dialog_privacy_show layout. It holds a LinearLayout root and six required children:
 * two buttons, the LinearLayout ll_btn_bottom, a ScrollView, and two text views. inflate builds
 * the tree from the resource and hands its root to bind. bind looks up the children in ID order
 * and passes them to the private constructor, or throws naming the first missing ID. The fields
 * are final, so one instance always refers to the same views.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

public final class DialogPrivacyShowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnAgree;

    @NonNull
    public final Button btnDisagree;

    @NonNull
    public final LinearLayout llBtnBottom;

    @NonNull
    public final ScrollView scroll;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private, so every instance comes from bind, where each argument has already been checked as
     * non-null.
     */
    private DialogPrivacyShowBinding(@NonNull LinearLayout rootView, @NonNull Button btnAgree,
            @NonNull Button btnDisagree, @NonNull LinearLayout llBtnBottom, @NonNull ScrollView scroll,
            @NonNull TextView tvContent, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnAgree = btnAgree;
        this.btnDisagree = btnDisagree;
        this.llBtnBottom = llBtnBottom;
        this.scroll = scroll;
        this.tvContent = tvContent;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPrivacyShowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPrivacyShowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the layout root; parent, if
        // present, only supplies LayoutParams. Attaching with a null parent would throw at
        // addView.
        View root = inflater.inflate(R.layout.dialog_privacy_show, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPrivacyShowBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is updated before each search, so a break leaves it holding the ID that was not
        // found.
        missingId: {
            id = R.id.btn_agree;
            Button btnAgree = ViewBindings.findChildViewById(rootView, id);
            if (btnAgree == null) {
                break missingId;
            }

            id = R.id.btn_disagree;
            Button btnDisagree = ViewBindings.findChildViewById(rootView, id);
            if (btnDisagree == null) {
                break missingId;
            }

            id = R.id.ll_btn_bottom;
            LinearLayout llBtnBottom = ViewBindings.findChildViewById(rootView, id);
            if (llBtnBottom == null) {
                break missingId;
            }

            // A view with ID scroll but of a class other than ScrollView throws ClassCastException
            // at this assignment rather than breaking out.
            id = R.id.scroll;
            ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
            if (scroll == null) {
                break missingId;
            }

            id = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed; the root must be a LinearLayout for this
            // cast to pass.
            return new DialogPrivacyShowBinding((LinearLayout) rootView, btnAgree, btnDisagree, llBtnBottom, scroll,
                    tvContent, tvTitle);
        }
        // For example, a layout without tv_title produces a message ending in id/tv_title, because
        // getResourceName maps the integer back to its name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
