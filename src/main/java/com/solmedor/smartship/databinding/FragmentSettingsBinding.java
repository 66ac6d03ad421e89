/*
 * Binds three TextViews of the fragment_settings layout under a RelativeLayout root. It uses the
 * same inflate-then-bind path as the other bindings, with bind throwing on the first id it cannot
 * find.
 */
package com.solmedor.smartship.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All three fields are typed TextView despite their button_ ids, so the layout may use a plain
   * TextView or a Button for each. Methods that Button adds beyond TextView are not reachable
   * through these fields.
   */
  @NonNull
  public final TextView buttonImportInterfaceFile;

  @NonNull
  public final TextView buttonImportSettingsFile;

  @NonNull
  public final TextView buttonRestartService;

  /**
   * Private, so instances come only from bind once all three lookups have returned non-null views.
   */
  private FragmentSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView buttonImportInterfaceFile, @NonNull TextView buttonImportSettingsFile,
      @NonNull TextView buttonRestartService) {
    this.rootView = rootView;
    this.buttonImportInterfaceFile = buttonImportInterfaceFile;
    this.buttonImportSettingsFile = buttonImportSettingsFile;
    this.buttonRestartService = buttonRestartService;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // button_import_interface_file and button_restart_service also appear in
      // fragment_interface_settings, where bind expects Buttons. Here TextView is enough, and each
      // binding searches only its own tree.
      id = R.id.button_import_interface_file;
      TextView buttonImportInterfaceFile = (TextView) rootView.findViewById(id);
      if (buttonImportInterfaceFile == null) {
        break missingId;
      }

      id = R.id.button_import_settings_file;
      TextView buttonImportSettingsFile = (TextView) rootView.findViewById(id);
      if (buttonImportSettingsFile == null) {
        break missingId;
      }

      id = R.id.button_restart_service;
      TextView buttonRestartService = (TextView) rootView.findViewById(id);
      if (buttonRestartService == null) {
        break missingId;
      }

      return new FragmentSettingsBinding((RelativeLayout) rootView, buttonImportInterfaceFile,
          buttonImportSettingsFile, buttonRestartService);
    }
    // Reached only through a break, with id naming the first of the three lookups that returned
    // null. For example, it is button_import_settings_file when only the first lookup succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
