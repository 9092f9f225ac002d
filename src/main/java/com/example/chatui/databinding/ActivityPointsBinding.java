/*
 * Binds the activity_points layout to typed fields for ten required views: one EditText, several
 * TextViews, several LinearLayouts and an ImageButton. inflate turns the layout into a view tree
 * and passes its root to bind. bind looks up each view by id under that root and constructs the
 * binding only if all ten are found; otherwise it throws, naming the first missing id. The fields
 * are final and set once, so a binding stays tied to one view tree.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

/**
 * The constructor is private and bind is the only way to create an instance, which guarantees that
 * every field below is non-null.
 */
public final class ActivityPointsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout copyInviteCode;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final LinearLayout inviteCodeBtn;

  @NonNull
  public final TextView inviteCodeText;

  @NonNull
  public final LinearLayout inviteCodeView;

  @NonNull
  public final TextView myInviteCodeText;

  @NonNull
  public final EditText newInviteCode;

  @NonNull
  public final TextView pointText;

  @NonNull
  public final LinearLayout tpAutoBot;

  @NonNull
  public final LinearLayout updataInviteCodeBtn;

  /**
   * Arguments arrive in the same order bind looked them up. Swapping two LinearLayout or two
   * TextView arguments would still compile, so this order must match both the call in bind and the
   * assignments below.
   */
  private ActivityPointsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout copyInviteCode, @NonNull ImageButton imageButtonBack,
      @NonNull LinearLayout inviteCodeBtn, @NonNull TextView inviteCodeText,
      @NonNull LinearLayout inviteCodeView, @NonNull TextView myInviteCodeText,
      @NonNull EditText newInviteCode, @NonNull TextView pointText,
      @NonNull LinearLayout tpAutoBot, @NonNull LinearLayout updataInviteCodeBtn) {
    this.rootView = rootView;
    this.copyInviteCode = copyInviteCode;
    this.imageButtonBack = imageButtonBack;
    this.inviteCodeBtn = inviteCodeBtn;
    this.inviteCodeText = inviteCodeText;
    this.inviteCodeView = inviteCodeView;
    this.myInviteCodeText = myInviteCodeText;
    this.newInviteCode = newInviteCode;
    this.pointText = pointText;
    this.tpAutoBot = tpAutoBot;
    this.updataInviteCodeBtn = updataInviteCodeBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPointsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, the only combination in which a null parent
    // is allowed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, and attaching is done by addView only after inflation.
    // As a result, the value handed to bind is the inflated root, not the parent.
    View root = inflater.inflate(R.layout.activity_points, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPointsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups proceed in this order. If, for example, copyInviteCode is present but
    // imageButton_back is not, the break leaves id equal to R.id.imageButton_back, and the code
    // after the block reports that id.
    missingId: {
      id = R.id.copyInviteCode;
      LinearLayout copyInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (copyInviteCode == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.inviteCodeBtn;
      LinearLayout inviteCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeBtn == null) {
        break missingId;
      }

      id = R.id.inviteCodeText;
      TextView inviteCodeText = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeText == null) {
        break missingId;
      }

      id = R.id.inviteCodeView;
      LinearLayout inviteCodeView = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeView == null) {
        break missingId;
      }

      id = R.id.myInviteCodeText;
      TextView myInviteCodeText = ViewBindings.findChildViewById(rootView, id);
      if (myInviteCodeText == null) {
        break missingId;
      }

      // The id name new_inviteCode differs from the field name newInviteCode; the id name, not the
      // field name, is what appears in any error message.
      id = R.id.new_inviteCode;
      EditText newInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (newInviteCode == null) {
        break missingId;
      }

      id = R.id.pointText;
      TextView pointText = ViewBindings.findChildViewById(rootView, id);
      if (pointText == null) {
        break missingId;
      }

      id = R.id.tpAutoBot;
      LinearLayout tpAutoBot = ViewBindings.findChildViewById(rootView, id);
      if (tpAutoBot == null) {
        break missingId;
      }

      id = R.id.updataInviteCodeBtn;
      LinearLayout updataInviteCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (updataInviteCodeBtn == null) {
        break missingId;
      }

      return new ActivityPointsBinding((ConstraintLayout) rootView, copyInviteCode, imageButtonBack,
          inviteCodeBtn, inviteCodeText, inviteCodeView, myInviteCodeText, newInviteCode, pointText,
          tpAutoBot, updataInviteCodeBtn);
    }
    // This is reached only through a break, because a successful pass returns inside the block.
    // getResourceName resolves the recorded id against rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
