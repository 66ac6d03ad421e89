/*
 * Gives typed access to the activity_dashboard layout: a content FrameLayout, a Guideline, a title
 * TextView and six tab TextViews. inflate creates the views, adds the root to a parent only on
 * request, and hands the tree to bind. bind finds all nine children by ID before building the
 * holder, so a holder only exists once every child has been found.
 */
package com.solmedor.smartship.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;

/**
 * 布局：标题 + Tab + 内容区
 */
public final class ActivityDashboardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * FrameLayout found under content_container, available to callers as the place where content
     * views can be added.
     */
    @NonNull
    public final FrameLayout contentContainer;

    /**
     * A ConstraintLayout Guideline is also a View, so it is found with findViewById like the other
     * children.
     */
    @NonNull
    public final Guideline glTop;

    @NonNull
    public final TextView tvMainTitle;

    @NonNull
    public final TextView tvTabAlarmData;

    @NonNull
    public final TextView tvTabDetailData;

    @NonNull
    public final TextView tvTabHistoryData;

    @NonNull
    public final TextView tvTabLogs;

    @NonNull
    public final TextView tvTabShipOverview;

    @NonNull
    public final TextView tvTabSystemSetting;

    private ActivityDashboardBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout contentContainer, @NonNull Guideline glTop,
            @NonNull TextView tvMainTitle, @NonNull TextView tvTabAlarmData,
            @NonNull TextView tvTabDetailData, @NonNull TextView tvTabHistoryData,
            @NonNull TextView tvTabLogs, @NonNull TextView tvTabShipOverview,
            @NonNull TextView tvTabSystemSetting) {
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.glTop = glTop;
        this.tvMainTitle = tvMainTitle;
        this.tvTabAlarmData = tvTabAlarmData;
        this.tvTabDetailData = tvTabDetailData;
        this.tvTabHistoryData = tvTabHistoryData;
        this.tvTabLogs = tvTabLogs;
        this.tvTabShipOverview = tvTabShipOverview;
        this.tvTabSystemSetting = tvTabSystemSetting;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root is returned on its own.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching the root; the addView below attaches it instead.
        // addView is reached only when attachToParent is true, and a null parent then throws.
        View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Runs nine lookups in the order of the fields and leaves at the first null. For example, if
     * tv_tab_logs is absent, the six lookups before it succeed, and the exception names
     * tv_tab_logs; the two tab IDs after it are never checked. rootView must be a ConstraintLayout
     * for the final cast.
     */
    @NonNull
    public static ActivityDashboardBinding bind(@NonNull View rootView) {
        // Leaving the block early keeps the ID of the view that was not found in id.
        int id;
        missingId: {
            id = R.id.content_container;
            FrameLayout contentContainer = rootView.findViewById(id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.gl_top;
            Guideline glTop = rootView.findViewById(id);
            if (glTop == null) {
                break missingId;
            }

            id = R.id.tv_main_title;
            TextView tvMainTitle = rootView.findViewById(id);
            if (tvMainTitle == null) {
                break missingId;
            }

            id = R.id.tv_tab_alarm_data;
            TextView tvTabAlarmData = rootView.findViewById(id);
            if (tvTabAlarmData == null) {
                break missingId;
            }

            id = R.id.tv_tab_detail_data;
            TextView tvTabDetailData = rootView.findViewById(id);
            if (tvTabDetailData == null) {
                break missingId;
            }

            id = R.id.tv_tab_history_data;
            TextView tvTabHistoryData = rootView.findViewById(id);
            if (tvTabHistoryData == null) {
                break missingId;
            }

            id = R.id.tv_tab_logs;
            TextView tvTabLogs = rootView.findViewById(id);
            if (tvTabLogs == null) {
                break missingId;
            }

            id = R.id.tv_tab_ship_overview;
            TextView tvTabShipOverview = rootView.findViewById(id);
            if (tvTabShipOverview == null) {
                break missingId;
            }

            id = R.id.tv_tab_system_setting;
            TextView tvTabSystemSetting = rootView.findViewById(id);
            if (tvTabSystemSetting == null) {
                break missingId;
            }

            // The constructor takes the views in the same order as the lookups above, so adding a
            // view means updating both lists.
            return new ActivityDashboardBinding((ConstraintLayout) rootView, contentContainer, glTop,
                    tvMainTitle, tvTabAlarmData, tvTabDetailData, tvTabHistoryData, tvTabLogs,
                    tvTabShipOverview, tvTabSystemSetting);
        }
        // Builds the message from the resource name of the last ID tried, which is the one that
        // returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
