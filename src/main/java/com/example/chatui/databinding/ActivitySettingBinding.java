/*
 * Holds typed references to the views of the activity_setting layout, so callers can reach its
 * switches, radio buttons, text fields and rows without their own findViewById calls. Instances
 * come only from the static methods. inflate builds the view tree from the layout resource and
 * hands its root to bind, and bind can also wrap a tree that already exists. bind looks up all 29
 * required child IDs in turn. It then either passes every view to the private constructor or
 * throws, naming the first ID it could not find. The references never change after construction,
 * so one instance stays tied to one view tree.
 */
package com.example.chatui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.chatui.R;

/**
 * Implements ViewBinding so code that knows only the interface can still call getRoot, while this
 * class narrows the root's type to ConstraintLayout.
 */
public final class ActivitySettingBinding implements ViewBinding {
    /**
     * The top-level view of the layout, returned by getRoot. It is the exact object passed to
     * bind, not a child found by ID.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout autoChat;

    @NonNull
    public final Switch autoChatSwitch;

    @NonNull
    public final LinearLayout autoGetAnswer;

    @NonNull
    public final Switch autoGetAnswerSwitch;

    @NonNull
    public final RadioButton deepRadio;

    @NonNull
    public final LinearLayout deepView;

    @NonNull
    public final LinearLayout deleteBtn;

    @NonNull
    public final LinearLayout divPwd;

    /**
     * Bound from the ID imageButton_back: underscores in layout IDs become camel case in field
     * names, as with new_petName, new_pwd and old_pwd.
     */
    @NonNull
    public final ImageButton imageButtonBack;

    @NonNull
    public final LinearLayout logoutBtn;

    @NonNull
    public final EditText newPetName;

    @NonNull
    public final EditText newPwd;

    @NonNull
    public final EditText oldPwd;

    @NonNull
    public final LinearLayout openFile;

    @NonNull
    public final LinearLayout passwordBtn;

    @NonNull
    public final LinearLayout passwordView;

    @NonNull
    public final LinearLayout petNameBtn;

    @NonNull
    public final TextView petNameText;

    @NonNull
    public final LinearLayout petNameView;

    @NonNull
    public final LinearLayout setImg;

    @NonNull
    public final RadioButton simpleRadio;

    @NonNull
    public final LinearLayout simpleView;

    @NonNull
    public final LinearLayout tpAutoBot;

    @NonNull
    public final Switch tpAutoBotSwitch;

    @NonNull
    public final RadioGroup type;

    @NonNull
    public final LinearLayout updataPasswordBtn;

    @NonNull
    public final LinearLayout updataPetNameBtn;

    @NonNull
    public final LinearLayout voiceSet;

    @NonNull
    public final Switch voiceSwitch;

    /**
     * Private, so an instance exists only through bind. Parameters are in alphabetical order by
     * ID, which is also bind's lookup order.
     */
    private ActivitySettingBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout autoChat,
            @NonNull Switch autoChatSwitch, @NonNull LinearLayout autoGetAnswer, @NonNull Switch autoGetAnswerSwitch,
            @NonNull RadioButton deepRadio, @NonNull LinearLayout deepView, @NonNull LinearLayout deleteBtn,
            @NonNull LinearLayout divPwd, @NonNull ImageButton imageButtonBack, @NonNull LinearLayout logoutBtn,
            @NonNull EditText newPetName, @NonNull EditText newPwd, @NonNull EditText oldPwd,
            @NonNull LinearLayout openFile, @NonNull LinearLayout passwordBtn, @NonNull LinearLayout passwordView,
            @NonNull LinearLayout petNameBtn, @NonNull TextView petNameText, @NonNull LinearLayout petNameView,
            @NonNull LinearLayout setImg, @NonNull RadioButton simpleRadio, @NonNull LinearLayout simpleView,
            @NonNull LinearLayout tpAutoBot, @NonNull Switch tpAutoBotSwitch, @NonNull RadioGroup type,
            @NonNull LinearLayout updataPasswordBtn, @NonNull LinearLayout updataPetNameBtn,
            @NonNull LinearLayout voiceSet, @NonNull Switch voiceSwitch) {
        this.rootView = rootView;
        this.autoChat = autoChat;
        this.autoChatSwitch = autoChatSwitch;
        this.autoGetAnswer = autoGetAnswer;
        this.autoGetAnswerSwitch = autoGetAnswerSwitch;
        this.deepRadio = deepRadio;
        this.deepView = deepView;
        this.deleteBtn = deleteBtn;
        this.divPwd = divPwd;
        this.imageButtonBack = imageButtonBack;
        this.logoutBtn = logoutBtn;
        this.newPetName = newPetName;
        this.newPwd = newPwd;
        this.oldPwd = oldPwd;
        this.openFile = openFile;
        this.passwordBtn = passwordBtn;
        this.passwordView = passwordView;
        this.petNameBtn = petNameBtn;
        this.petNameText = petNameText;
        this.petNameView = petNameView;
        this.setImg = setImg;
        this.simpleRadio = simpleRadio;
        this.simpleView = simpleView;
        this.tpAutoBot = tpAutoBot;
        this.tpAutoBotSwitch = tpAutoBotSwitch;
        this.type = type;
        this.updataPasswordBtn = updataPasswordBtn;
        this.updataPetNameBtn = updataPetNameBtn;
        this.voiceSet = voiceSet;
        this.voiceSwitch = voiceSwitch;
    }

    /**
     * The covariant return type narrows the interface's View to ConstraintLayout, so callers need
     * no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching. Without a parent the
     * inflater has no container to build LayoutParams from, so layout attributes on the root
     * element are not applied.
     */
    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: when attachToParent is true, parent must be non-null, because parent.addView
     * is called on it directly.
     */
    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so the inflater returns the
        // layout's own root rather than parent. A non-null parent still supplies LayoutParams for
        // that root. Passing true would return parent, which bind would then try to cast to
        // ConstraintLayout.
        View root = inflater.inflate(R.layout.activity_setting, parent, false);
        if (attachToParent) {
            // Attaching happens here, after inflation, and adds root as the last child of parent.
            parent.addView(root);
        }
        // bind runs after any attaching, so if a required ID is missing the exception is thrown
        // with root already inside parent.
        return bind(root);
    }

    /**
     * Works on any already built tree. rootView must itself be a ConstraintLayout, or the final
     * cast throws ClassCastException after every lookup has already passed.
     */
    @NonNull
    public static ActivitySettingBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each failed lookup breaks out of this block with id still holding the ID just searched,
        // which lets the code after the block name it. Only a complete pass returns from inside.
        missingId: {
            id = R.id.autoChat;
            // findChildViewById searches the children of rootView, not rootView itself. Its
            // generic result is cast to the declared type at this assignment, so a view with this
            // ID but a different class throws ClassCastException instead of breaking out.
            LinearLayout autoChat = ViewBindings.findChildViewById(rootView, id);
            if (autoChat == null) {
                break missingId;
            }

            id = R.id.autoChatSwitch;
            Switch autoChatSwitch = ViewBindings.findChildViewById(rootView, id);
            if (autoChatSwitch == null) {
                break missingId;
            }

            id = R.id.autoGetAnswer;
            LinearLayout autoGetAnswer = ViewBindings.findChildViewById(rootView, id);
            if (autoGetAnswer == null) {
                break missingId;
            }

            id = R.id.autoGetAnswerSwitch;
            Switch autoGetAnswerSwitch = ViewBindings.findChildViewById(rootView, id);
            if (autoGetAnswerSwitch == null) {
                break missingId;
            }

            id = R.id.deepRadio;
            RadioButton deepRadio = ViewBindings.findChildViewById(rootView, id);
            if (deepRadio == null) {
                break missingId;
            }

            id = R.id.deepView;
            LinearLayout deepView = ViewBindings.findChildViewById(rootView, id);
            if (deepView == null) {
                break missingId;
            }

            id = R.id.deleteBtn;
            LinearLayout deleteBtn = ViewBindings.findChildViewById(rootView, id);
            if (deleteBtn == null) {
                break missingId;
            }

            id = R.id.divPwd;
            LinearLayout divPwd = ViewBindings.findChildViewById(rootView, id);
            if (divPwd == null) {
                break missingId;
            }

            id = R.id.imageButton_back;
            ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
            if (imageButtonBack == null) {
                break missingId;
            }

            id = R.id.logoutBtn;
            LinearLayout logoutBtn = ViewBindings.findChildViewById(rootView, id);
            if (logoutBtn == null) {
                break missingId;
            }

            id = R.id.new_petName;
            EditText newPetName = ViewBindings.findChildViewById(rootView, id);
            if (newPetName == null) {
                break missingId;
            }

            id = R.id.new_pwd;
            EditText newPwd = ViewBindings.findChildViewById(rootView, id);
            if (newPwd == null) {
                break missingId;
            }

            id = R.id.old_pwd;
            EditText oldPwd = ViewBindings.findChildViewById(rootView, id);
            if (oldPwd == null) {
                break missingId;
            }

            id = R.id.openFile;
            LinearLayout openFile = ViewBindings.findChildViewById(rootView, id);
            if (openFile == null) {
                break missingId;
            }

            id = R.id.passwordBtn;
            LinearLayout passwordBtn = ViewBindings.findChildViewById(rootView, id);
            if (passwordBtn == null) {
                break missingId;
            }

            id = R.id.passwordView;
            LinearLayout passwordView = ViewBindings.findChildViewById(rootView, id);
            if (passwordView == null) {
                break missingId;
            }

            id = R.id.petNameBtn;
            LinearLayout petNameBtn = ViewBindings.findChildViewById(rootView, id);
            if (petNameBtn == null) {
                break missingId;
            }

            id = R.id.petNameText;
            TextView petNameText = ViewBindings.findChildViewById(rootView, id);
            if (petNameText == null) {
                break missingId;
            }

            id = R.id.petNameView;
            LinearLayout petNameView = ViewBindings.findChildViewById(rootView, id);
            if (petNameView == null) {
                break missingId;
            }

            id = R.id.setImg;
            LinearLayout setImg = ViewBindings.findChildViewById(rootView, id);
            if (setImg == null) {
                break missingId;
            }

            id = R.id.simpleRadio;
            RadioButton simpleRadio = ViewBindings.findChildViewById(rootView, id);
            if (simpleRadio == null) {
                break missingId;
            }

            id = R.id.simpleView;
            LinearLayout simpleView = ViewBindings.findChildViewById(rootView, id);
            if (simpleView == null) {
                break missingId;
            }

            id = R.id.tpAutoBot;
            LinearLayout tpAutoBot = ViewBindings.findChildViewById(rootView, id);
            if (tpAutoBot == null) {
                break missingId;
            }

            id = R.id.tpAutoBotSwitch;
            Switch tpAutoBotSwitch = ViewBindings.findChildViewById(rootView, id);
            if (tpAutoBotSwitch == null) {
                break missingId;
            }

            id = R.id.type;
            RadioGroup type = ViewBindings.findChildViewById(rootView, id);
            if (type == null) {
                break missingId;
            }

            id = R.id.updataPasswordBtn;
            LinearLayout updataPasswordBtn = ViewBindings.findChildViewById(rootView, id);
            if (updataPasswordBtn == null) {
                break missingId;
            }

            id = R.id.updataPetNameBtn;
            LinearLayout updataPetNameBtn = ViewBindings.findChildViewById(rootView, id);
            if (updataPetNameBtn == null) {
                break missingId;
            }

            id = R.id.voiceSet;
            LinearLayout voiceSet = ViewBindings.findChildViewById(rootView, id);
            if (voiceSet == null) {
                break missingId;
            }

            id = R.id.voiceSwitch;
            Switch voiceSwitch = ViewBindings.findChildViewById(rootView, id);
            if (voiceSwitch == null) {
                break missingId;
            }

            // Reached only if all 29 lookups found a view. Because lookups run alphabetically, a
            // layout lacking both setImg and voiceSwitch is reported as missing setImg.
            return new ActivitySettingBinding((ConstraintLayout) rootView, autoChat, autoChatSwitch, autoGetAnswer,
                    autoGetAnswerSwitch, deepRadio, deepView, deleteBtn, divPwd, imageButtonBack, logoutBtn, newPetName,
                    newPwd, oldPwd, openFile, passwordBtn, passwordView, petNameBtn, petNameText, petNameView, setImg,
                    simpleRadio, simpleView, tpAutoBot, tpAutoBotSwitch, type, updataPasswordBtn, updataPetNameBtn,
                    voiceSet, voiceSwitch);
        }
        // getResourceName turns the integer ID into its package:type/entry name, so a layout
        // without voiceSwitch produces a message ending in id/voiceSwitch rather than a bare
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing required view stops binding entirely, and no partially filled instance is ever
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
