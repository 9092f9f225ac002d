/*
 * Binds the activity_robot_control layout: eleven required child views (nine LinearLayouts, one
 * ImageButton and one Switch) plus the ConstraintLayout root. Callers either call inflate, which
 * builds the tree and then binds it, or call bind on a root they already hold. bind checks each id
 * in turn. It either returns a fully populated binding or throws a NullPointerException carrying
 * the resource name of the first absent view.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

/**
 * All fields are public and final, so callers read the views directly but cannot replace them
 * after bind.
 */
public final class ActivityRobotControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionView;

  @NonNull
  public final LinearLayout dance;

  @NonNull
  public final LinearLayout divFirst;

  @NonNull
  public final LinearLayout golf;

  @NonNull
  public final LinearLayout guitar;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final LinearLayout shake;

  @NonNull
  public final LinearLayout to512;

  @NonNull
  public final LinearLayout toMeeting;

  @NonNull
  public final LinearLayout tpAutoBot;

  @NonNull
  public final Switch tpAutoBotSwitch;

  /**
   * Of the eleven view parameters, nine are LinearLayout. Same-typed arguments can be swapped
   * without a compile error, so this order must match both the call in bind and the assignments
   * below.
   */
  private ActivityRobotControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionView, @NonNull LinearLayout dance, @NonNull LinearLayout divFirst,
      @NonNull LinearLayout golf, @NonNull LinearLayout guitar,
      @NonNull ImageButton imageButtonBack, @NonNull LinearLayout shake,
      @NonNull LinearLayout to512, @NonNull LinearLayout toMeeting,
      @NonNull LinearLayout tpAutoBot, @NonNull Switch tpAutoBotSwitch) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.dance = dance;
    this.divFirst = divFirst;
    this.golf = golf;
    this.guitar = guitar;
    this.imageButtonBack = imageButtonBack;
    this.shake = shake;
    this.to512 = to512;
    this.toMeeting = toMeeting;
    this.tpAutoBot = tpAutoBot;
    this.tpAutoBotSwitch = tpAutoBotSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRobotControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent. With no parent to build layout params from, the
    // root's layout_ attributes are not applied, and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRobotControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_robot_control, parent, false);
    // If attachToParent is true and parent is null, a NullPointerException is thrown here, before
    // any lookup runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRobotControlBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The eleven lookups run in a fixed order, and a single null result ends the block at once.
    // Later views are therefore not looked up, and the error names only the first gap; for
    // example, it names tpAutoBotSwitch if every earlier view exists.
    missingId: {
      id = R.id.actionView;
      LinearLayout actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.dance;
      LinearLayout dance = ViewBindings.findChildViewById(rootView, id);
      if (dance == null) {
        break missingId;
      }

      id = R.id.divFirst;
      LinearLayout divFirst = ViewBindings.findChildViewById(rootView, id);
      if (divFirst == null) {
        break missingId;
      }

      id = R.id.golf;
      LinearLayout golf = ViewBindings.findChildViewById(rootView, id);
      if (golf == null) {
        break missingId;
      }

      id = R.id.guitar;
      LinearLayout guitar = ViewBindings.findChildViewById(rootView, id);
      if (guitar == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.shake;
      LinearLayout shake = ViewBindings.findChildViewById(rootView, id);
      if (shake == null) {
        break missingId;
      }

      id = R.id.to512;
      LinearLayout to512 = ViewBindings.findChildViewById(rootView, id);
      if (to512 == null) {
        break missingId;
      }

      id = R.id.toMeeting;
      LinearLayout toMeeting = ViewBindings.findChildViewById(rootView, id);
      if (toMeeting == null) {
        break missingId;
      }

      id = R.id.tpAutoBot;
      LinearLayout tpAutoBot = ViewBindings.findChildViewById(rootView, id);
      if (tpAutoBot == null) {
        break missingId;
      }

      // tpAutoBotSwitch is the last lookup, so reaching the constructor call below means all
      // eleven views were found.
      id = R.id.tpAutoBotSwitch;
      Switch tpAutoBotSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tpAutoBotSwitch == null) {
        break missingId;
      }

      return new ActivityRobotControlBinding((ConstraintLayout) rootView, actionView, dance,
          divFirst, golf, guitar, imageButtonBack, shake, to512, toMeeting, tpAutoBot,
          tpAutoBotSwitch);
    }
    // Only a break reaches this line. id still holds the value from the failing lookup, which is
    // turned into a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
