/*
 * Gives typed access to the activity_notify layout, which has a RelativeLayout root, a button, a
 * plain View and a message TextView. inflate builds the tree, attaches it to a parent only on
 * request, and then calls bind. bind requires all three children by ID before it creates the
 * holder.
 */
package com.solmedor.smartship.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;

public final class ActivityNotifyBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button buttonDefault;

    /**
     * Typed only as View, so callers get no widget-specific methods from this field.
     */
    @NonNull
    public final View center;

    @NonNull
    public final TextView textviewMessage;

    private ActivityNotifyBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonDefault,
            @NonNull View center, @NonNull TextView textviewMessage) {
        this.rootView = rootView;
        this.buttonDefault = buttonDefault;
        this.center = center;
        this.textviewMessage = textviewMessage;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNotifyBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, so the root comes back on its own.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNotifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is attached only by the addView below, which needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_notify, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up button_default, center and textview_message in that order and stops at the first
     * null. rootView must be a RelativeLayout or the cast throws ClassCastException.
     */
    @NonNull
    public static ActivityNotifyBinding bind(@NonNull View rootView) {
        // Leaving the block early keeps the ID of the view that was not found in id.
        int id;
        missingId: {
            id = R.id.button_default;
            Button buttonDefault = rootView.findViewById(id);
            if (buttonDefault == null) {
                break missingId;
            }

            id = R.id.center;
            View center = rootView.findViewById(id);
            if (center == null) {
                break missingId;
            }

            id = R.id.textview_message;
            TextView textviewMessage = rootView.findViewById(id);
            if (textviewMessage == null) {
                break missingId;
            }

            return new ActivityNotifyBinding((RelativeLayout) rootView, buttonDefault, center, textviewMessage);
        }
        // Names the ID whose lookup failed, so the message shows which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
