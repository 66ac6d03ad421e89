/*
 * Gives typed access to the activity_connectivity layout and its seven buttons. inflate builds the
 * view tree, adds its root to a parent only on request, and then calls bind. bind finds each
 * button by ID in a fixed order and fails on the first missing one. Callers read the buttons
 * through the final fields and get the ConstraintLayout root from getRoot.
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

public final class ActivityConnectivityBinding implements ViewBinding {
    /**
     * The root passed to bind, kept so getRoot can return it with its real ConstraintLayout type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button buttonDefault;

    @NonNull
    public final Button buttonForce4g;

    @NonNull
    public final Button buttonForceWifi;

    @NonNull
    public final Button cellularInternet;

    @NonNull
    public final Button cellularLocal;

    @NonNull
    public final Button wifiConnectLocal;

    @NonNull
    public final Button wifiInternet;

    private ActivityConnectivityBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonDefault,
            @NonNull Button buttonForce4g, @NonNull Button buttonForceWifi, @NonNull Button cellularInternet,
            @NonNull Button cellularLocal, @NonNull Button wifiConnectLocal, @NonNull Button wifiInternet) {
        this.rootView = rootView;
        this.buttonDefault = buttonDefault;
        this.buttonForce4g = buttonForce4g;
        this.buttonForceWifi = buttonForceWifi;
        this.cellularInternet = cellularInternet;
        this.cellularLocal = cellularLocal;
        this.wifiConnectLocal = wifiConnectLocal;
        this.wifiInternet = wifiInternet;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityConnectivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with a null parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityConnectivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is given only so layout params can be built; attaching is left to the check
        // below. That check calls addView, so a null parent with attachToParent true throws.
        View root = inflater.inflate(R.layout.activity_connectivity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the seven buttons in field order, each must be non-null, and the first missing one
     * ends the search. For example, if cellular_local is absent, the three button lookups and
     * cellular_internet succeed, and the exception names cellular_local. Later IDs are never
     * checked.
     */
    @NonNull
    public static ActivityConnectivityBinding bind(@NonNull View rootView) {
        // Leaving the block early keeps the ID of the view that was not found in id.
        int id;
        missingId: {
            id = R.id.button_default;
            Button buttonDefault = rootView.findViewById(id);
            if (buttonDefault == null) {
                break missingId;
            }

            id = R.id.button_force_4g;
            Button buttonForce4g = rootView.findViewById(id);
            if (buttonForce4g == null) {
                break missingId;
            }

            id = R.id.button_force_wifi;
            Button buttonForceWifi = rootView.findViewById(id);
            if (buttonForceWifi == null) {
                break missingId;
            }

            id = R.id.cellular_internet;
            Button cellularInternet = rootView.findViewById(id);
            if (cellularInternet == null) {
                break missingId;
            }

            id = R.id.cellular_local;
            Button cellularLocal = rootView.findViewById(id);
            if (cellularLocal == null) {
                break missingId;
            }

            id = R.id.wifi_connect_local;
            Button wifiConnectLocal = rootView.findViewById(id);
            if (wifiConnectLocal == null) {
                break missingId;
            }

            id = R.id.wifi_internet;
            Button wifiInternet = rootView.findViewById(id);
            if (wifiInternet == null) {
                break missingId;
            }

            // The cast needs rootView to be a ConstraintLayout, otherwise a ClassCastException is
            // thrown instead of the missing-view error.
            return new ActivityConnectivityBinding((ConstraintLayout) rootView, buttonDefault, buttonForce4g,
                    buttonForceWifi, cellularInternet, cellularLocal, wifiConnectLocal, wifiInternet);
        }
        // id still holds the lookup that failed, and getResourceName gives its readable name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
