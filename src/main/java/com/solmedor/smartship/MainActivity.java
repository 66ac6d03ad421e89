/*
 * Builds the screen from a view binding, writes the version name, and puts one newly made fragment
 * into the content container each time the radio group's checked button changes. On a first start,
 * checking the status button fires the same listener, so the status screen appears without a
 * separate call. After recreation, the fragment manager brings back the fragment that was showing.
 */
package com.solmedor.smartship;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solmedor.smartship.databinding.ActivityMainBinding;
import com.solmedor.smartship.fragments.FragmentInterfaceSettings;
import com.solmedor.smartship.fragments.FragmentLog;
import com.solmedor.smartship.fragments.FragmentShipStatus;
import com.solmedor.smartship.fragments.SettingsFragment;
import com.solmedor.smartship.utils.VersionUtils;

/**
 * Hosts the ship status, interface settings, server settings and log screens, one at a time, as
 * its radio buttons choose. The server settings come from the settings file that SettingsFragment
 * imports.
 */
public class MainActivity extends AppCompatActivity {

  private ActivityMainBinding binding;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    binding = ActivityMainBinding.inflate( getLayoutInflater() );
    setContentView( binding.getRoot() );
    binding.tvVersionName.setText( VersionUtils.VERSION_NAME );

    binding.radioGroupSelector.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged( RadioGroup group, int checkedId ) {
        showFragment( checkedId );
      }
    } );
    // Only on a first start: after recreation the radio group and the fragment manager already
    // restore the checked button and the fragment.
    if ( savedInstanceState == null ) {
      binding.buttonStatus.setChecked( true );
    }
  }

  /**
   * Each call builds a new fragment, so a screen opened again starts fresh. Any id other than the
   * interface, server and log buttons, including the status button, gets the ship status screen.
   */
  private void showFragment( int checkedId ) {
    Fragment fragment;
    switch ( checkedId ) {
      case R.id.button_interface:
        fragment = new FragmentInterfaceSettings();
        break;
      case R.id.button_server:
        fragment = new SettingsFragment();
        break;
      case R.id.button_log:
        fragment = new FragmentLog();
        break;
      default:
        fragment = new FragmentShipStatus();
        break;
    }
    // replace removes whatever fragment the container held before adding this one.
    getSupportFragmentManager().beginTransaction().replace( R.id.content_container, fragment ).commit();
  }
}
