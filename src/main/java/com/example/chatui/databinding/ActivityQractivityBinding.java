/*
 * Binds the activity_qractivity layout to three required views (an ImageView, an ImageButton and a
 * TextView) under a ConstraintLayout root. inflate creates the tree and hands its root to bind,
 * which looks up each view by id and throws, naming the first one not found.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

/**
 * Holds final, non-null references, so callers can use the fields without null checks once bind
 * has returned.
 */
public final class ActivityQractivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView headImageView;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final TextView timeTV;

  private ActivityQractivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView headImageView, @NonNull ImageButton imageButtonBack,
      @NonNull TextView timeTV) {
    this.rootView = rootView;
    this.headImageView = headImageView;
    this.imageButtonBack = imageButtonBack;
    this.timeTV = timeTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQractivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQractivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets bind receive the layout's own root. If attachToParent
    // were passed straight through, inflate would return the parent instead, and the lookups and
    // cast would run against the wrong view.
    View root = inflater.inflate(R.layout.activity_qractivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQractivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.headImageView;
      ImageView headImageView = ViewBindings.findChildViewById(rootView, id);
      if (headImageView == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.timeTV;
      TextView timeTV = ViewBindings.findChildViewById(rootView, id);
      if (timeTV == null) {
        break missingId;
      }

      // With all three views found, the root is cast to ConstraintLayout. A root of another type
      // throws ClassCastException rather than the missing-view error.
      return new ActivityQractivityBinding((ConstraintLayout) rootView, headImageView,
          imageButtonBack, timeTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
