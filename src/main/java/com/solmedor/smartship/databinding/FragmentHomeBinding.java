/*
 * Gives typed, non-null handles to the views of the fragment_home layout, checked once when the
 * binding is built. A caller either calls inflate, which inflates the layout and passes its root
 * to bind, or calls bind on a view tree it already holds. bind looks up each view by id and stops
 * at the first one it cannot find; otherwise it hands all of them to the private constructor. The
 * fields are final and set only there, so a binding is a fixed snapshot of one view tree and never
 * re-reads ids. getRoot returns the top ConstraintLayout for the caller to display.
 */
package com.solmedor.smartship.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;
import com.solmedor.smartship.widget.DashboardView;
import com.solmedor.smartship.widget.TickMarkTable;

/**
 * Implements ViewBinding so code that handles any binding can reach the root through getRoot.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * The top of the bound tree, returned by getRoot and never replaced.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four DashboardView fields come from the ids dbv_left_engine, dbv_orientation,
   * dbv_right_engine and dbv_speed. Each lookup casts to DashboardView, so a view of another class
   * under one of those ids makes bind throw ClassCastException rather than report a missing view.
   */
  @NonNull
  public final DashboardView dbvLeftEngine;

  @NonNull
  public final DashboardView dbvOrientation;

  @NonNull
  public final DashboardView dbvRightEngine;

  @NonNull
  public final DashboardView dbvSpeed;

  @NonNull
  public final TextView dianjiDianliu;

  /**
   * Guideline is a View, so bind finds these three by id the same way as the others and fails the
   * same way if one is absent.
   */
  @NonNull
  public final Guideline glHor;

  @NonNull
  public final Guideline glLeft;

  @NonNull
  public final Guideline glRight;

  @NonNull
  public final ImageView imageviewPlcLink;

  @NonNull
  public final ImageView imageviewServerLink;

  @NonNull
  public final TextView leftEngineTitle;

  /**
   * Bound as LinearLayout, so the views under ll_location_time and ll_plc_time must be
   * LinearLayouts or subclasses of it.
   */
  @NonNull
  public final LinearLayout llLocationTime;

  @NonNull
  public final LinearLayout llPlcTime;

  @NonNull
  public final TextView rightEngineTitle;

  /**
   * Only the RecyclerView itself is bound and no adapter is set here, so the caller must attach
   * one before any rows appear.
   */
  @NonNull
  public final RecyclerView rvHomeAlarm;

  /**
   * The five TickMarkTable fields mirror their ids, including tmt_left_water_temperatura. Renaming
   * a field changes nothing about which id bind reads; the R.id reference in bind and the layout
   * id must change together.
   */
  @NonNull
  public final TickMarkTable tmtLeftOilPressure;

  @NonNull
  public final TickMarkTable tmtLeftWaterTemperatura;

  @NonNull
  public final TickMarkTable tmtOilStock;

  @NonNull
  public final TickMarkTable tmtRightOilPressure;

  @NonNull
  public final TickMarkTable tmtRightWaterTemperatura;

  /**
   * The tv_ fields are typed TextView, so bind accepts any TextView subclass under these ids.
   */
  @NonNull
  public final TextView tvEngineRoomTemp;

  @NonNull
  public final TextView tvLatitude;

  @NonNull
  public final TextView tvLeftOilPressure;

  @NonNull
  public final TextView tvLeftRunHours;

  @NonNull
  public final TextView tvLeftWaterTemp;

  @NonNull
  public final TextView tvLocationTime;

  @NonNull
  public final TextView tvLongitude;

  @NonNull
  public final TextView tvOilStock;

  @NonNull
  public final TextView tvPlcUpdateTime;

  @NonNull
  public final TextView tvRightOilPressure;

  @NonNull
  public final TextView tvRightRunHours;

  @NonNull
  public final TextView tvRightWaterTemp;

  @NonNull
  public final TextView tvServerLink;

  @NonNull
  public final TextView tvServiceNotRunning;

  @NonNull
  public final TextView tvVersionName;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null. Many neighbouring parameters share a type, so a swap between this list and the call
   * in bind would still compile and silently bind the wrong fields.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull DashboardView dbvLeftEngine, @NonNull DashboardView dbvOrientation,
      @NonNull DashboardView dbvRightEngine, @NonNull DashboardView dbvSpeed,
      @NonNull TextView dianjiDianliu, @NonNull Guideline glHor, @NonNull Guideline glLeft,
      @NonNull Guideline glRight, @NonNull ImageView imageviewPlcLink,
      @NonNull ImageView imageviewServerLink, @NonNull TextView leftEngineTitle,
      @NonNull LinearLayout llLocationTime, @NonNull LinearLayout llPlcTime,
      @NonNull TextView rightEngineTitle, @NonNull RecyclerView rvHomeAlarm,
      @NonNull TickMarkTable tmtLeftOilPressure, @NonNull TickMarkTable tmtLeftWaterTemperatura,
      @NonNull TickMarkTable tmtOilStock, @NonNull TickMarkTable tmtRightOilPressure,
      @NonNull TickMarkTable tmtRightWaterTemperatura, @NonNull TextView tvEngineRoomTemp,
      @NonNull TextView tvLatitude, @NonNull TextView tvLeftOilPressure,
      @NonNull TextView tvLeftRunHours, @NonNull TextView tvLeftWaterTemp,
      @NonNull TextView tvLocationTime, @NonNull TextView tvLongitude, @NonNull TextView tvOilStock,
      @NonNull TextView tvPlcUpdateTime, @NonNull TextView tvRightOilPressure,
      @NonNull TextView tvRightRunHours, @NonNull TextView tvRightWaterTemp,
      @NonNull TextView tvServerLink, @NonNull TextView tvServiceNotRunning,
      @NonNull TextView tvVersionName) {
    this.rootView = rootView;
    this.dbvLeftEngine = dbvLeftEngine;
    this.dbvOrientation = dbvOrientation;
    this.dbvRightEngine = dbvRightEngine;
    this.dbvSpeed = dbvSpeed;
    this.dianjiDianliu = dianjiDianliu;
    this.glHor = glHor;
    this.glLeft = glLeft;
    this.glRight = glRight;
    this.imageviewPlcLink = imageviewPlcLink;
    this.imageviewServerLink = imageviewServerLink;
    this.leftEngineTitle = leftEngineTitle;
    this.llLocationTime = llLocationTime;
    this.llPlcTime = llPlcTime;
    this.rightEngineTitle = rightEngineTitle;
    this.rvHomeAlarm = rvHomeAlarm;
    this.tmtLeftOilPressure = tmtLeftOilPressure;
    this.tmtLeftWaterTemperatura = tmtLeftWaterTemperatura;
    this.tmtOilStock = tmtOilStock;
    this.tmtRightOilPressure = tmtRightOilPressure;
    this.tmtRightWaterTemperatura = tmtRightWaterTemperatura;
    this.tvEngineRoomTemp = tvEngineRoomTemp;
    this.tvLatitude = tvLatitude;
    this.tvLeftOilPressure = tvLeftOilPressure;
    this.tvLeftRunHours = tvLeftRunHours;
    this.tvLeftWaterTemp = tvLeftWaterTemp;
    this.tvLocationTime = tvLocationTime;
    this.tvLongitude = tvLongitude;
    this.tvOilStock = tvOilStock;
    this.tvPlcUpdateTime = tvPlcUpdateTime;
    this.tvRightOilPressure = tvRightOilPressure;
    this.tvRightRunHours = tvRightRunHours;
    this.tvRightWaterTemp = tvRightWaterTemp;
    this.tvServerLink = tvServerLink;
    this.tvServiceNotRunning = tvServiceNotRunning;
    this.tvVersionName = tvVersionName;
  }

  /**
   * Returns the same root instance on every call; this is the view a caller places on screen.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attaching. Without a parent,
   * the layout_ attributes on the root element of fragment_home are not applied to any container,
   * so the caller must add the root to a parent itself.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false, so LayoutInflater can build the root's layout params from
    // parent without adding it. The add happens on the next line, which needs a non-null parent
    // when attachToParent is true, or the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any add, so if a view is missing, bind throws while root is already a
    // child of parent.
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. After a break it still names the view that was not
    // found, which the code after the block reports.
    int id;
    // Each lookup stores its id first and then breaks out of the labelled block on null, so the
    // first missing view in this order is the one reported, even if later ones are absent too. For
    // example, if both tv_latitude and tv_version_name are missing, only tv_latitude appears in
    // the message.
    missingId: {
      id = R.id.dbv_left_engine;
      // findViewById searches rootView and its descendants and returns the first match. If the id
      // belongs to a view of another type, the cast throws ClassCastException instead of breaking
      // out.
      DashboardView dbvLeftEngine = (DashboardView) rootView.findViewById(id);
      if (dbvLeftEngine == null) {
        break missingId;
      }

      id = R.id.dbv_orientation;
      DashboardView dbvOrientation = (DashboardView) rootView.findViewById(id);
      if (dbvOrientation == null) {
        break missingId;
      }

      id = R.id.dbv_right_engine;
      DashboardView dbvRightEngine = (DashboardView) rootView.findViewById(id);
      if (dbvRightEngine == null) {
        break missingId;
      }

      id = R.id.dbv_speed;
      DashboardView dbvSpeed = (DashboardView) rootView.findViewById(id);
      if (dbvSpeed == null) {
        break missingId;
      }

      id = R.id.dianji_dianliu;
      TextView dianjiDianliu = (TextView) rootView.findViewById(id);
      if (dianjiDianliu == null) {
        break missingId;
      }

      id = R.id.gl_hor;
      Guideline glHor = (Guideline) rootView.findViewById(id);
      if (glHor == null) {
        break missingId;
      }

      id = R.id.gl_left;
      Guideline glLeft = (Guideline) rootView.findViewById(id);
      if (glLeft == null) {
        break missingId;
      }

      id = R.id.gl_right;
      Guideline glRight = (Guideline) rootView.findViewById(id);
      if (glRight == null) {
        break missingId;
      }

      id = R.id.imageview_plc_link;
      ImageView imageviewPlcLink = (ImageView) rootView.findViewById(id);
      if (imageviewPlcLink == null) {
        break missingId;
      }

      id = R.id.imageview_server_link;
      ImageView imageviewServerLink = (ImageView) rootView.findViewById(id);
      if (imageviewServerLink == null) {
        break missingId;
      }

      id = R.id.left_engine_title;
      TextView leftEngineTitle = (TextView) rootView.findViewById(id);
      if (leftEngineTitle == null) {
        break missingId;
      }

      id = R.id.ll_location_time;
      LinearLayout llLocationTime = (LinearLayout) rootView.findViewById(id);
      if (llLocationTime == null) {
        break missingId;
      }

      id = R.id.ll_plc_time;
      LinearLayout llPlcTime = (LinearLayout) rootView.findViewById(id);
      if (llPlcTime == null) {
        break missingId;
      }

      id = R.id.right_engine_title;
      TextView rightEngineTitle = (TextView) rootView.findViewById(id);
      if (rightEngineTitle == null) {
        break missingId;
      }

      id = R.id.rv_home_alarm;
      RecyclerView rvHomeAlarm = (RecyclerView) rootView.findViewById(id);
      if (rvHomeAlarm == null) {
        break missingId;
      }

      id = R.id.tmt_left_oil_pressure;
      TickMarkTable tmtLeftOilPressure = (TickMarkTable) rootView.findViewById(id);
      if (tmtLeftOilPressure == null) {
        break missingId;
      }

      id = R.id.tmt_left_water_temperatura;
      TickMarkTable tmtLeftWaterTemperatura = (TickMarkTable) rootView.findViewById(id);
      if (tmtLeftWaterTemperatura == null) {
        break missingId;
      }

      id = R.id.tmt_oil_stock;
      TickMarkTable tmtOilStock = (TickMarkTable) rootView.findViewById(id);
      if (tmtOilStock == null) {
        break missingId;
      }

      id = R.id.tmt_right_oil_pressure;
      TickMarkTable tmtRightOilPressure = (TickMarkTable) rootView.findViewById(id);
      if (tmtRightOilPressure == null) {
        break missingId;
      }

      id = R.id.tmt_right_water_temperatura;
      TickMarkTable tmtRightWaterTemperatura = (TickMarkTable) rootView.findViewById(id);
      if (tmtRightWaterTemperatura == null) {
        break missingId;
      }

      id = R.id.tv_engine_room_temp;
      TextView tvEngineRoomTemp = (TextView) rootView.findViewById(id);
      if (tvEngineRoomTemp == null) {
        break missingId;
      }

      id = R.id.tv_latitude;
      TextView tvLatitude = (TextView) rootView.findViewById(id);
      if (tvLatitude == null) {
        break missingId;
      }

      id = R.id.tv_left_oil_pressure;
      TextView tvLeftOilPressure = (TextView) rootView.findViewById(id);
      if (tvLeftOilPressure == null) {
        break missingId;
      }

      id = R.id.tv_left_run_hours;
      TextView tvLeftRunHours = (TextView) rootView.findViewById(id);
      if (tvLeftRunHours == null) {
        break missingId;
      }

      id = R.id.tv_left_water_temp;
      TextView tvLeftWaterTemp = (TextView) rootView.findViewById(id);
      if (tvLeftWaterTemp == null) {
        break missingId;
      }

      id = R.id.tv_location_time;
      TextView tvLocationTime = (TextView) rootView.findViewById(id);
      if (tvLocationTime == null) {
        break missingId;
      }

      id = R.id.tv_longitude;
      TextView tvLongitude = (TextView) rootView.findViewById(id);
      if (tvLongitude == null) {
        break missingId;
      }

      id = R.id.tv_oil_stock;
      TextView tvOilStock = (TextView) rootView.findViewById(id);
      if (tvOilStock == null) {
        break missingId;
      }

      id = R.id.tv_plc_update_time;
      TextView tvPlcUpdateTime = (TextView) rootView.findViewById(id);
      if (tvPlcUpdateTime == null) {
        break missingId;
      }

      id = R.id.tv_right_oil_pressure;
      TextView tvRightOilPressure = (TextView) rootView.findViewById(id);
      if (tvRightOilPressure == null) {
        break missingId;
      }

      id = R.id.tv_right_run_hours;
      TextView tvRightRunHours = (TextView) rootView.findViewById(id);
      if (tvRightRunHours == null) {
        break missingId;
      }

      id = R.id.tv_right_water_temp;
      TextView tvRightWaterTemp = (TextView) rootView.findViewById(id);
      if (tvRightWaterTemp == null) {
        break missingId;
      }

      id = R.id.tv_server_link;
      TextView tvServerLink = (TextView) rootView.findViewById(id);
      if (tvServerLink == null) {
        break missingId;
      }

      id = R.id.tv_service_not_running;
      TextView tvServiceNotRunning = (TextView) rootView.findViewById(id);
      if (tvServiceNotRunning == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      TextView tvVersionName = (TextView) rootView.findViewById(id);
      if (tvVersionName == null) {
        break missingId;
      }

      // Reached only when all 35 lookups returned non-null. The cast of rootView to
      // ConstraintLayout happens here, so a tree with another root type fails only after every
      // lookup has passed.
      return new FragmentHomeBinding((ConstraintLayout) rootView, dbvLeftEngine, dbvOrientation,
          dbvRightEngine, dbvSpeed, dianjiDianliu, glHor, glLeft, glRight, imageviewPlcLink,
          imageviewServerLink, leftEngineTitle, llLocationTime, llPlcTime, rightEngineTitle,
          rvHomeAlarm, tmtLeftOilPressure, tmtLeftWaterTemperatura, tmtOilStock,
          tmtRightOilPressure, tmtRightWaterTemperatura, tvEngineRoomTemp, tvLatitude,
          tvLeftOilPressure, tvLeftRunHours, tvLeftWaterTemp, tvLocationTime, tvLongitude,
          tvOilStock, tvPlcUpdateTime, tvRightOilPressure, tvRightRunHours, tvRightWaterTemp,
          tvServerLink, tvServiceNotRunning, tvVersionName);
    }
    // getResourceName returns the full package:type/entry form, e.g.
    // "com.solmedor.smartship:id/tv_latitude" when the tv_latitude lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown on the first missing view and no binding is returned, so a caller never holds a
    // partly filled one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
