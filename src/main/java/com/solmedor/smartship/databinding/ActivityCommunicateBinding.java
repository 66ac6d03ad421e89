/*
 * Gives typed access to the activity_communicate layout. inflate builds the view tree, adds its
 * root to a parent only on request, and passes it to bind. bind looks up both buttons by ID and
 * wraps them together with the root ConstraintLayout, which getRoot returns.
 */
package com.solmedor.smartship.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;

public final class ActivityCommunicateBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button buttonQuit;

    @NonNull
    public final Button buttonStartUdp;

    private ActivityCommunicateBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonQuit,
            @NonNull Button buttonStartUdp) {
        this.rootView = rootView;
        this.buttonQuit = buttonQuit;
        this.buttonStartUdp = buttonStartUdp;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCommunicateBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and is attached
        // nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCommunicateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent together with false lets the inflater size the root from parent without
        // attaching it. The next step adds the root only when attachToParent is true, and that
        // case needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_communicate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the quit button first and then the UDP button, stopping at the first view that is
     * missing. rootView must itself be a ConstraintLayout, or the cast throws ClassCastException.
     */
    @NonNull
    public static ActivityCommunicateBinding bind(@NonNull View rootView) {
        // Leaving the block early keeps the ID of the view that was not found in id.
        int id;
        missingId: {
            id = R.id.button_quit;
            Button buttonQuit = rootView.findViewById(id);
            if (buttonQuit == null) {
                break missingId;
            }

            id = R.id.button_start_udp;
            Button buttonStartUdp = rootView.findViewById(id);
            if (buttonStartUdp == null) {
                break missingId;
            }

            return new ActivityCommunicateBinding((ConstraintLayout) rootView, buttonQuit, buttonStartUdp);
        }
        // Turns the int ID left by the break into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
