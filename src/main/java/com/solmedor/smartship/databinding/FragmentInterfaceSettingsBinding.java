/*
 * Binds the views of the fragment_interface_settings layout to typed fields. inflate inflates the
 * layout and passes the root to bind, and bind looks up seven ids in order and throws on the first
 * one absent. Otherwise the private constructor stores the results. The root must be a
 * LinearLayout, since bind casts it when building the instance.
 */
package com.solmedor.smartship.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;

public final class FragmentInterfaceSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonImportInterfaceFile;

  @NonNull
  public final Button buttonReplaceMidTid;

  @NonNull
  public final Button buttonRestartService;

  /**
   * Typed as TextView while its neighbours are Button, so the view under button_restore_mid may be
   * any TextView, a Button included.
   */
  @NonNull
  public final TextView buttonRestoreMid;

  @NonNull
  public final Button buttonSave;

  /**
   * Only the EditText is bound; bind reads none of its text, so any parsing of the entered port is
   * left to the caller.
   */
  @NonNull
  public final EditText editUdpPort;

  @NonNull
  public final TextView textInterfaceStatus;

  private FragmentInterfaceSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonImportInterfaceFile, @NonNull Button buttonReplaceMidTid,
      @NonNull Button buttonRestartService, @NonNull TextView buttonRestoreMid,
      @NonNull Button buttonSave, @NonNull EditText editUdpPort,
      @NonNull TextView textInterfaceStatus) {
    this.rootView = rootView;
    this.buttonImportInterfaceFile = buttonImportInterfaceFile;
    this.buttonReplaceMidTid = buttonReplaceMidTid;
    this.buttonRestartService = buttonRestartService;
    this.buttonRestoreMid = buttonRestoreMid;
    this.buttonSave = buttonSave;
    this.editUdpPort = editUdpPort;
    this.textInterfaceStatus = textInterfaceStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInterfaceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInterfaceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the root gets layout params from it. Adding is done by hand just
    // below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_interface_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInterfaceSettingsBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the failed lookup, so when several views are missing, only the
    // first in this order is reported, starting with button_import_interface_file.
    missingId: {
      id = R.id.button_import_interface_file;
      Button buttonImportInterfaceFile = (Button) rootView.findViewById(id);
      if (buttonImportInterfaceFile == null) {
        break missingId;
      }

      id = R.id.button_replace_mid_tid;
      Button buttonReplaceMidTid = (Button) rootView.findViewById(id);
      if (buttonReplaceMidTid == null) {
        break missingId;
      }

      id = R.id.button_restart_service;
      Button buttonRestartService = (Button) rootView.findViewById(id);
      if (buttonRestartService == null) {
        break missingId;
      }

      id = R.id.button_restore_mid;
      TextView buttonRestoreMid = (TextView) rootView.findViewById(id);
      if (buttonRestoreMid == null) {
        break missingId;
      }

      id = R.id.button_save;
      Button buttonSave = (Button) rootView.findViewById(id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.edit_udp_port;
      EditText editUdpPort = (EditText) rootView.findViewById(id);
      if (editUdpPort == null) {
        break missingId;
      }

      id = R.id.text_interface_status;
      TextView textInterfaceStatus = (TextView) rootView.findViewById(id);
      if (textInterfaceStatus == null) {
        break missingId;
      }

      // Reached once all seven views were found; the LinearLayout cast of the root is the last
      // check.
      return new FragmentInterfaceSettingsBinding((LinearLayout) rootView,
          buttonImportInterfaceFile, buttonReplaceMidTid, buttonRestartService, buttonRestoreMid,
          buttonSave, editUdpPort, textInterfaceStatus);
    }
    // The message names the id being looked up at the break, e.g.
    // "com.solmedor.smartship:id/edit_udp_port".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a binding with a null field, so every public field is non-null
    // whenever a caller holds a binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
