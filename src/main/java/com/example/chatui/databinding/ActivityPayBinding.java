/*
 * Binds the activity_pay layout to typed fields. inflate builds the view tree from that layout and
 * hands its root to bind. bind finds seven required child views by id and passes them, with the
 * root, to the private constructor. bind can also be called directly on a root that is already
 * inflated. Every field is final, so a binding keeps the same view references for its whole life.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

/**
 * Instances come only from bind, so every public field refers to a view that was actually found
 * and is never null after construction.
 */
public final class ActivityPayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout aliPay;

  @NonNull
  public final RadioButton aliPayRadio;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final Button payBtn;

  @NonNull
  public final RadioGroup type;

  @NonNull
  public final LinearLayout weChatPay;

  @NonNull
  public final RadioButton weChatPayRadio;

  private ActivityPayBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout aliPay,
      @NonNull RadioButton aliPayRadio, @NonNull ImageButton imageButtonBack,
      @NonNull Button payBtn, @NonNull RadioGroup type, @NonNull LinearLayout weChatPay,
      @NonNull RadioButton weChatPayRadio) {
    this.rootView = rootView;
    this.aliPay = aliPay;
    this.aliPayRadio = aliPayRadio;
    this.imageButtonBack = imageButtonBack;
    this.payBtn = payBtn;
    this.type = type;
    this.weChatPay = weChatPay;
    this.weChatPayRadio = weChatPayRadio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root is left detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the root afterwards, so bind receives the
    // layout's own root rather than the parent. When attachToParent is true, parent must not be
    // null, or addView throws.
    View root = inflater.inflate(R.layout.activity_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still set to the missing view's id, which
    // skips construction. Because the lookups run in a fixed order, only the first missing view is
    // reported.
    missingId: {
      id = R.id.aliPay;
      LinearLayout aliPay = ViewBindings.findChildViewById(rootView, id);
      if (aliPay == null) {
        break missingId;
      }

      id = R.id.aliPayRadio;
      RadioButton aliPayRadio = ViewBindings.findChildViewById(rootView, id);
      if (aliPayRadio == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.payBtn;
      Button payBtn = ViewBindings.findChildViewById(rootView, id);
      if (payBtn == null) {
        break missingId;
      }

      id = R.id.type;
      RadioGroup type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.weChatPay;
      LinearLayout weChatPay = ViewBindings.findChildViewById(rootView, id);
      if (weChatPay == null) {
        break missingId;
      }

      id = R.id.weChatPayRadio;
      RadioButton weChatPayRadio = ViewBindings.findChildViewById(rootView, id);
      if (weChatPayRadio == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, even after all seven lookups succeed.
      return new ActivityPayBinding((ConstraintLayout) rootView, aliPay, aliPayRadio,
          imageButtonBack, payBtn, type, weChatPay, weChatPayRadio);
    }
    // Converts the numeric id to its resource name in package:type/entry form, so the exception
    // names, for example, imageButton_back rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
