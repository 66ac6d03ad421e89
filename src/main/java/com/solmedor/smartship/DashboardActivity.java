/*
 * Hosts a six-tab dashboard in which each tab view is tied by index to a fragment tag. A private
 * switcher builds a tab's fragment the first time it is needed and afterwards only shows or hides
 * it, so hidden tabs keep their fragment instance. initView must run before any tab click, because
 * setShowTab and switchToFragment both use the array and switcher it builds. Clicks go through
 * onTabButtonClicked, which highlights the tab and then swaps the visible fragment.
 */
package com.solmedor.smartship;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solmedor.smartship.databinding.ActivityDashboardBinding;
import com.solmedor.smartship.fragments.DummyFragment;
import com.solmedor.smartship.fragments.HomeFragment;
import com.solmedor.smartship.fragments.SettingsFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DashboardActivity extends AppCompatActivity {

  private ActivityDashboardBinding binding;
  /**
   * Each tag keys both the switcher's registry and the FragmentManager lookup, so every tag must
   * be unique; a fragment added under a tag is found again by the same string.
   */
  private static final String HOME_FRAG_TAG = "HomeFragTag";
  private static final String DETAILS_FRAG_TAG = "DetailsFragTag";
  private static final String ALARMS_FRAG_TAG = "AlarmsFragTag";
  private static final String HISTORY_FRAG_TAG = "HistoryFragTag";
  private static final String LOGS_FRAG_TAG = "LogsFragTag";
  private static final String SETTINGS_FRAG_TAG = "SettingsFragTag";

  /**
   * The position of each view here is its tab index for setShowTab, so this order must match the
   * indexes used in onTabButtonClicked.
   */
  private TextView[] mTabViews;
  private FragmentSwitcher mFragmentSwitcher;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    binding = ActivityDashboardBinding.inflate( getLayoutInflater() );
    setContentView( binding.getRoot() );

    initView();
  }

  private void initView() {
    mTabViews = new TextView[]{
      binding.tvTabShipOverview,
      binding.tvTabDetailData,
      binding.tvTabAlarmData,
      binding.tvTabHistoryData,
      binding.tvTabLogs,
      binding.tvTabSystemSetting
    };

    // Fragments go into the content_container view; the order of registration below does not
    // matter because the registry is a HashMap.
    mFragmentSwitcher = new FragmentSwitcher( getSupportFragmentManager(), R.id.content_container );
    // Home and settings are registered by class and built by reflection, which needs an accessible
    // no-argument constructor; the other four use creators so each DummyFragment gets its own
    // title argument.
    mFragmentSwitcher.add( HOME_FRAG_TAG, HomeFragment.class )
            .add( DETAILS_FRAG_TAG, new FragmentCreator() {
              @Override
              public Fragment createFragment() {
                return DummyFragment.newInstance( "明细数据" );
              }
            } )
            .add( ALARMS_FRAG_TAG, new FragmentCreator() {
              @Override
              public Fragment createFragment() {
                return DummyFragment.newInstance( "告警数据" );
              }
            } )
            .add( HISTORY_FRAG_TAG, new FragmentCreator() {
              @Override
              public Fragment createFragment() {
                return DummyFragment.newInstance( "历史数据" );
              }
            } )
            .add( LOGS_FRAG_TAG, new FragmentCreator() {
              @Override
              public Fragment createFragment() {
                return DummyFragment.newInstance( "系统日志" );
              }
            } )
            .add( SETTINGS_FRAG_TAG, SettingsFragment.class );

    // Highlights the first tab and shows home at startup; on this first call the home fragment is
    // created and added.
    setShowTab( 0 );
    mFragmentSwitcher.switchToFragment( HOME_FRAG_TAG );
  }

  /**
   * Maps the clicked view's id to a tab index and a fragment tag; an id not listed here matches no
   * case and changes nothing.
   */
  public void onTabButtonClicked( View view ) {
    switch ( view.getId() ) {
      case R.id.tv_tab_ship_overview : {
        setShowTab( 0 );
        mFragmentSwitcher.switchToFragment( HOME_FRAG_TAG );
        break;
      }
      case R.id.tv_tab_detail_data : {
        setShowTab( 1 );
        mFragmentSwitcher.switchToFragment( DETAILS_FRAG_TAG );
        break;
      }
      case R.id.tv_tab_alarm_data : {
        setShowTab( 2 );
        mFragmentSwitcher.switchToFragment( ALARMS_FRAG_TAG );
        break;
      }
      case R.id.tv_tab_history_data : {
        setShowTab( 3 );
        mFragmentSwitcher.switchToFragment( HISTORY_FRAG_TAG );
        break;
      }
      case R.id.tv_tab_logs : {
        setShowTab( 4 );
        mFragmentSwitcher.switchToFragment( LOGS_FRAG_TAG );
        break;
      }
      case R.id.tv_tab_system_setting : {
        setShowTab( 5 );
        mFragmentSwitcher.switchToFragment( SETTINGS_FRAG_TAG );
        break;
      }
    }
  }

  /**
   * Only the view at tab_idx is marked selected and all others are cleared; an index outside 0 to
   * 5 leaves no tab selected.
   */
  private void setShowTab( int tab_idx ) {
    for ( int i = 0; i < mTabViews.length; i++ ) {
      mTabViews[i].setSelected( tab_idx == i );
    }
  }


  /**
   * Maps each tag to either a Fragment class or a FragmentCreator, stored as Object so both kinds
   * share one map; switchToFragment tells them apart with instanceof.
   */
  private static class FragmentSwitcher {
    private FragmentManager mFragmentManager;
    private Map<String, Object> mFragmentTags;
    private int mContainerId;

    public FragmentSwitcher( FragmentManager fm, int containerId ) {
      mFragmentManager = fm;
      mContainerId = containerId;
      mFragmentTags = new HashMap<>();
    }

    /**
     * Registering a tag that is already present replaces the earlier entry, in this overload and
     * the next.
     */
    FragmentSwitcher add( String tag, Class fragmentClass ) {
      mFragmentTags.put( tag, fragmentClass );
      return this;
    }

    FragmentSwitcher add( String tag, FragmentCreator fragmentCreator ) {
      mFragmentTags.put( tag, fragmentCreator );
      return this;
    }

    /**
     * Builds one transaction that shows the fragment for tag, or adds a newly built one, then
     * hides the other registered fragments already in the manager, and commits it.
     */
    public void switchToFragment( String tag ) {
      FragmentTransaction ft = mFragmentManager.beginTransaction();

      // Reusing the existing fragment, rather than replacing it, keeps its state across tab
      // switches.
      if ( mFragmentManager.findFragmentByTag( tag ) != null ) {
        ft.show( mFragmentManager.findFragmentByTag( tag ) );
      } else {
        Fragment newFragment = null;
        Object obj_fragment = mFragmentTags.get( tag );
        if ( obj_fragment instanceof FragmentCreator ) {
          newFragment = ( ( FragmentCreator ) obj_fragment ).createFragment();
        } else {
          try {
            newFragment = ( Fragment ) ( ( Class ) obj_fragment ).newInstance();
          } catch ( IllegalAccessException ignore ) {
          } catch ( InstantiationException ignore ) {
          }
        }
        ft.add( mContainerId, newFragment, tag );
      }

      // Only registered tags that already have a fragment in the manager are hidden; tags never
      // visited have nothing to hide.
      Set<String> fragment_tags = mFragmentTags.keySet();
      for ( String _tag : fragment_tags ) {
        if ( _tag != tag && mFragmentManager.findFragmentByTag( _tag ) != null ) {
          ft.hide( mFragmentManager.findFragmentByTag( _tag ) );
        }
      }

      ft.commit();
    }
  }

  /**
   * Supplies a fragment that needs constructor arguments; switchToFragment calls it when no
   * fragment with that tag is found in the manager.
   */
  private interface FragmentCreator {
    Fragment createFragment();
  }
}
