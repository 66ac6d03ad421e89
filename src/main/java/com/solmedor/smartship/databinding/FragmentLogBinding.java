/*
 * Binds the two views of the fragment_log layout, a Button and a RecyclerView, under a
 * LinearLayout root. inflate inflates the layout, optionally adds it to a parent, and then calls
 * bind. bind looks up button_refresh before recycler_view and throws on the first one not found,
 * so a returned binding always has both.
 */
package com.solmedor.smartship.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solmedor.smartship.R;

public final class FragmentLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonRefresh;

  /**
   * The list is bound without an adapter; the caller has to set one before any rows show.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private FragmentLogBinding(@NonNull LinearLayout rootView, @NonNull Button buttonRefresh,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.buttonRefresh = buttonRefresh;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_refresh;
      Button buttonRefresh = (Button) rootView.findViewById(id);
      if (buttonRefresh == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentLogBinding((LinearLayout) rootView, buttonRefresh, recyclerView);
    }
    // id still holds the lookup that broke out, for example recycler_view when the button was
    // found but the list was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
