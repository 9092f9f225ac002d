/*
 * Binds the msg_left_layout layout: a LinearLayout root holding an ImageView and two TextViews,
 * leftText and timeStamp. inflate builds the tree from the resource and passes its root to bind.
 * bind looks up the three children in ID order and builds the binding, or throws naming the first
 * one missing.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

/**
 * This class uses three-space indentation, unlike the others; its behaviour matches the other
 * bindings.
 */
public final class MsgLeftLayoutBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final ImageView imageView;

   @NonNull
   public final TextView leftText;

   @NonNull
   public final TextView timeStamp;

   private MsgLeftLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView, @NonNull TextView leftText,
         @NonNull TextView timeStamp) {
      this.rootView = rootView;
      this.imageView = imageView;
      this.leftText = leftText;
      this.timeStamp = timeStamp;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static MsgLeftLayoutBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static MsgLeftLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
         boolean attachToParent) {
      // attachToRoot is false, so the returned view is the LinearLayout root and not parent.
      // Attaching then requires a non-null parent.
      View root = inflater.inflate(R.layout.msg_left_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static MsgLeftLayoutBinding bind(@NonNull View rootView) {
      // The body of this method is generated in a way you would not otherwise write.
      int id;
      // Lookups run imageView, then leftText, then timeStamp, so with both text views missing the
      // error names leftText.
      missingId: {
         id = R.id.imageView;
         ImageView imageView = ViewBindings.findChildViewById(rootView, id);
         if (imageView == null) {
            break missingId;
         }

         id = R.id.leftText;
         TextView leftText = ViewBindings.findChildViewById(rootView, id);
         if (leftText == null) {
            break missingId;
         }

         id = R.id.timeStamp;
         TextView timeStamp = ViewBindings.findChildViewById(rootView, id);
         if (timeStamp == null) {
            break missingId;
         }

         // All three children were found; a root of another type than LinearLayout throws
         // ClassCastException here.
         return new MsgLeftLayoutBinding((LinearLayout) rootView, imageView, leftText, timeStamp);
      }
      // getResourceName converts the ID left in id into its readable name for the exception
      // message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
