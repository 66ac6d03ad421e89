/*
 * Gives typed access to the activity_main layout. That layout has a LinearLayout root, four radio
 * buttons, the radio group that holds the selector, a content FrameLayout and a version TextView.
 * inflate creates the views and optionally attaches the root to a parent, then calls bind. bind
 * finds every child by ID before building the holder and throws on the first one that is missing.
 */
package com.solmedor.smartship.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * The root here is a LinearLayout, so getRoot returns that type and bind casts to it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RadioButton buttonInterface;

    @NonNull
    public final RadioButton buttonLog;

    @NonNull
    public final RadioButton buttonServer;

    @NonNull
    public final RadioButton buttonStatus;

    @NonNull
    public final FrameLayout contentContainer;

    /**
     * The RadioGroup is looked up separately from its RadioButtons, so both the group and each
     * button must carry their own IDs.
     */
    @NonNull
    public final RadioGroup radioGroupSelector;

    @NonNull
    public final TextView tvVersionName;

    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull RadioButton buttonInterface,
            @NonNull RadioButton buttonLog, @NonNull RadioButton buttonServer, @NonNull RadioButton buttonStatus,
            @NonNull FrameLayout contentContainer, @NonNull RadioGroup radioGroupSelector,
            @NonNull TextView tvVersionName) {
        this.rootView = rootView;
        this.buttonInterface = buttonInterface;
        this.buttonLog = buttonLog;
        this.buttonServer = buttonServer;
        this.buttonStatus = buttonStatus;
        this.contentContainer = contentContainer;
        this.radioGroupSelector = radioGroupSelector;
        this.tvVersionName = tvVersionName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the root stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is not attached here; it is added to parent only below and only when asked. A
        // null parent with attachToParent true throws from addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the four radio buttons first, then content_container, radio_group_selector and
     * tv_version_name, stopping at the first null. For example, if button_server is absent, only
     * button_interface and button_log have been found, and the exception names button_server.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Leaving the block early keeps the ID of the view that was not found in id.
        int id;
        missingId: {
            id = R.id.button_interface;
            RadioButton buttonInterface = rootView.findViewById(id);
            if (buttonInterface == null) {
                break missingId;
            }

            id = R.id.button_log;
            RadioButton buttonLog = rootView.findViewById(id);
            if (buttonLog == null) {
                break missingId;
            }

            id = R.id.button_server;
            RadioButton buttonServer = rootView.findViewById(id);
            if (buttonServer == null) {
                break missingId;
            }

            id = R.id.button_status;
            RadioButton buttonStatus = rootView.findViewById(id);
            if (buttonStatus == null) {
                break missingId;
            }

            id = R.id.content_container;
            FrameLayout contentContainer = rootView.findViewById(id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.radio_group_selector;
            RadioGroup radioGroupSelector = rootView.findViewById(id);
            if (radioGroupSelector == null) {
                break missingId;
            }

            id = R.id.tv_version_name;
            TextView tvVersionName = rootView.findViewById(id);
            if (tvVersionName == null) {
                break missingId;
            }

            // A rootView that is not a LinearLayout throws ClassCastException here, after all
            // seven lookups have succeeded.
            return new ActivityMainBinding((LinearLayout) rootView, buttonInterface, buttonLog, buttonServer,
                    buttonStatus, contentContainer, radioGroupSelector, tvVersionName);
        }
        // id holds the ID whose lookup failed, and getResourceName turns it into a readable name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
