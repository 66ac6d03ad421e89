/*
 * Binds the six views of the fragment_server_settings layout, one Button, four EditTexts and one
 * TextView, under a LinearLayout root. inflate inflates the layout and hands its root to bind.
 * bind checks the ids in order and either builds the binding through the private constructor or
 * throws naming the first absent id.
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

public final class FragmentServerSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonSave;

  /**
   * The field keeps the spelling of its id, edit_prefered_network. bind reads that exact id, so
   * the layout id and the R.id reference below must change together.
   */
  @NonNull
  public final EditText editPreferedNetwork;

  @NonNull
  public final EditText editServerAddress;

  @NonNull
  public final EditText editServerPort;

  @NonNull
  public final EditText editShipId;

  @NonNull
  public final TextView textServerAddress;

  /**
   * Arguments arrive in the order bind passes them. Four EditTexts sit in a row, so a swap among
   * them would compile and bind the wrong fields.
   */
  private FragmentServerSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonSave, @NonNull EditText editPreferedNetwork,
      @NonNull EditText editServerAddress, @NonNull EditText editServerPort,
      @NonNull EditText editShipId, @NonNull TextView textServerAddress) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.editPreferedNetwork = editPreferedNetwork;
    this.editServerAddress = editServerAddress;
    this.editServerPort = editServerPort;
    this.editShipId = editShipId;
    this.textServerAddress = textServerAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root's layout params come from parent; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_server_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServerSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // button_save is also an id in fragment_interface_settings. Here it is looked up only under
      // this rootView, so a button from the other layout is never picked up.
      id = R.id.button_save;
      Button buttonSave = (Button) rootView.findViewById(id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.edit_prefered_network;
      EditText editPreferedNetwork = (EditText) rootView.findViewById(id);
      if (editPreferedNetwork == null) {
        break missingId;
      }

      id = R.id.edit_server_address;
      EditText editServerAddress = (EditText) rootView.findViewById(id);
      if (editServerAddress == null) {
        break missingId;
      }

      id = R.id.edit_server_port;
      EditText editServerPort = (EditText) rootView.findViewById(id);
      if (editServerPort == null) {
        break missingId;
      }

      id = R.id.edit_ship_id;
      EditText editShipId = (EditText) rootView.findViewById(id);
      if (editShipId == null) {
        break missingId;
      }

      id = R.id.text_server_address;
      TextView textServerAddress = (TextView) rootView.findViewById(id);
      if (textServerAddress == null) {
        break missingId;
      }

      // Built only after all six lookups succeed; the root is cast to LinearLayout here, so
      // another root type throws ClassCastException at this point.
      return new FragmentServerSettingsBinding((LinearLayout) rootView, buttonSave,
          editPreferedNetwork, editServerAddress, editServerPort, editShipId, textServerAddress);
    }
    // For example, this yields "com.solmedor.smartship:id/edit_server_port" when that view was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
