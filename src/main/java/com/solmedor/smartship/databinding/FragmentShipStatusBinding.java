/*
 * Wraps the views of the ship-status layout so callers reach each image and text view through a
 * final field instead of looking it up by id. The inflate overloads build the view tree from
 * R.layout.fragment_ship_status, attach it to the parent if asked, and pass the root to bind. bind
 * looks up each of the eighteen required ids in a fixed order, then either builds the binding or
 * throws with the name of the first id it could not find. getRoot hands back the root, which must
 * be a LinearLayout.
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
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;

public final class FragmentShipStatusBinding implements ViewBinding {
  /**
   * The layout's root view, exposed only through getRoot; bind casts the view it was given to
   * LinearLayout before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageviewPlcLink;

  @NonNull
  public final ImageView imageviewServerLink;

  @NonNull
  public final TextView leftOilPressure;

  @NonNull
  public final TextView leftRotateSpeed;

  @NonNull
  public final TextView leftRunHours;

  @NonNull
  public final TextView leftWaterTemp;

  @NonNull
  public final TextView rightOilPressure;

  @NonNull
  public final TextView rightRotateSpeed;

  @NonNull
  public final TextView rightRunHours;

  @NonNull
  public final TextView rightWaterTemp;

  @NonNull
  public final TextView tvEngineRoomTemp;

  @NonNull
  public final TextView tvLatitude;

  @NonNull
  public final TextView tvLocationTime;

  @NonNull
  public final TextView tvLongitude;

  @NonNull
  public final TextView tvOilStock;

  @NonNull
  public final TextView tvPlcUpdateTime;

  @NonNull
  public final TextView tvServerLink;

  @NonNull
  public final TextView tvServiceNotRunning;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument was
   * found and is non-null.
   */
  private FragmentShipStatusBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageviewPlcLink, @NonNull ImageView imageviewServerLink,
      @NonNull TextView leftOilPressure, @NonNull TextView leftRotateSpeed,
      @NonNull TextView leftRunHours, @NonNull TextView leftWaterTemp,
      @NonNull TextView rightOilPressure, @NonNull TextView rightRotateSpeed,
      @NonNull TextView rightRunHours, @NonNull TextView rightWaterTemp,
      @NonNull TextView tvEngineRoomTemp, @NonNull TextView tvLatitude,
      @NonNull TextView tvLocationTime, @NonNull TextView tvLongitude, @NonNull TextView tvOilStock,
      @NonNull TextView tvPlcUpdateTime, @NonNull TextView tvServerLink,
      @NonNull TextView tvServiceNotRunning) {
    this.rootView = rootView;
    this.imageviewPlcLink = imageviewPlcLink;
    this.imageviewServerLink = imageviewServerLink;
    this.leftOilPressure = leftOilPressure;
    this.leftRotateSpeed = leftRotateSpeed;
    this.leftRunHours = leftRunHours;
    this.leftWaterTemp = leftWaterTemp;
    this.rightOilPressure = rightOilPressure;
    this.rightRotateSpeed = rightRotateSpeed;
    this.rightRunHours = rightRunHours;
    this.rightWaterTemp = rightWaterTemp;
    this.tvEngineRoomTemp = tvEngineRoomTemp;
    this.tvLatitude = tvLatitude;
    this.tvLocationTime = tvLocationTime;
    this.tvLongitude = tvLongitude;
    this.tvOilStock = tvOilStock;
    this.tvPlcUpdateTime = tvPlcUpdateTime;
    this.tvServerLink = tvServerLink;
    this.tvServiceNotRunning = tvServiceNotRunning;
  }

  /**
   * Returns the same root instance on every call; this is the view a fragment or activity should
   * use as its content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the inflated root is left detached and the caller must add
   * getRoot() to a container itself.
   */
  @NonNull
  public static FragmentShipStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShipStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, so LayoutInflater
    // returns the layout's own root rather than the parent; the parent, if given, still supplies
    // layout params for the root.
    View root = inflater.inflate(R.layout.fragment_ship_status, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShipStatusBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup currently in progress, so that after a break the error message
    // names exactly the view that was missing.
    int id;
    // Labeled block: any failed lookup breaks out of it, skipping the return and falling through
    // to the throw below.
    missingId: {
      // Each findViewById searches the whole subtree under rootView; the lookups stop at the first
      // missing id, so later ids are never checked in that case.
      id = R.id.imageview_plc_link;
      ImageView imageviewPlcLink = rootView.findViewById(id);
      if (imageviewPlcLink == null) {
        break missingId;
      }

      id = R.id.imageview_server_link;
      ImageView imageviewServerLink = rootView.findViewById(id);
      if (imageviewServerLink == null) {
        break missingId;
      }

      id = R.id.left_oil_pressure;
      TextView leftOilPressure = rootView.findViewById(id);
      if (leftOilPressure == null) {
        break missingId;
      }

      id = R.id.left_rotate_speed;
      TextView leftRotateSpeed = rootView.findViewById(id);
      if (leftRotateSpeed == null) {
        break missingId;
      }

      id = R.id.left_run_hours;
      TextView leftRunHours = rootView.findViewById(id);
      if (leftRunHours == null) {
        break missingId;
      }

      id = R.id.left_water_temp;
      TextView leftWaterTemp = rootView.findViewById(id);
      if (leftWaterTemp == null) {
        break missingId;
      }

      id = R.id.right_oil_pressure;
      TextView rightOilPressure = rootView.findViewById(id);
      if (rightOilPressure == null) {
        break missingId;
      }

      id = R.id.right_rotate_speed;
      TextView rightRotateSpeed = rootView.findViewById(id);
      if (rightRotateSpeed == null) {
        break missingId;
      }

      id = R.id.right_run_hours;
      TextView rightRunHours = rootView.findViewById(id);
      if (rightRunHours == null) {
        break missingId;
      }

      id = R.id.right_water_temp;
      TextView rightWaterTemp = rootView.findViewById(id);
      if (rightWaterTemp == null) {
        break missingId;
      }

      id = R.id.tv_engine_room_temp;
      TextView tvEngineRoomTemp = rootView.findViewById(id);
      if (tvEngineRoomTemp == null) {
        break missingId;
      }

      id = R.id.tv_latitude;
      TextView tvLatitude = rootView.findViewById(id);
      if (tvLatitude == null) {
        break missingId;
      }

      id = R.id.tv_location_time;
      TextView tvLocationTime = rootView.findViewById(id);
      if (tvLocationTime == null) {
        break missingId;
      }

      id = R.id.tv_longitude;
      TextView tvLongitude = rootView.findViewById(id);
      if (tvLongitude == null) {
        break missingId;
      }

      id = R.id.tv_oil_stock;
      TextView tvOilStock = rootView.findViewById(id);
      if (tvOilStock == null) {
        break missingId;
      }

      id = R.id.tv_plc_update_time;
      TextView tvPlcUpdateTime = rootView.findViewById(id);
      if (tvPlcUpdateTime == null) {
        break missingId;
      }

      id = R.id.tv_server_link;
      TextView tvServerLink = rootView.findViewById(id);
      if (tvServerLink == null) {
        break missingId;
      }

      id = R.id.tv_service_not_running;
      TextView tvServiceNotRunning = rootView.findViewById(id);
      if (tvServiceNotRunning == null) {
        break missingId;
      }

      // The cast means rootView must be a LinearLayout; any other root type fails here even when
      // every id was found.
      return new FragmentShipStatusBinding((LinearLayout) rootView, imageviewPlcLink,
          imageviewServerLink, leftOilPressure, leftRotateSpeed, leftRunHours, leftWaterTemp,
          rightOilPressure, rightRotateSpeed, rightRunHours, rightWaterTemp, tvEngineRoomTemp,
          tvLatitude, tvLocationTime, tvLongitude, tvOilStock, tvPlcUpdateTime, tvServerLink,
          tvServiceNotRunning);
    }
    // Converts the numeric id into its resource name, such as a string ending in id/tv_latitude
    // when that view is absent, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
