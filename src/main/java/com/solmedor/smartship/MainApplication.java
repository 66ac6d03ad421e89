/*
 * Creates the app's main and logs folders when the process starts and publishes the logs path as a
 * system property. It passes the base context to SpUtils before onCreate runs, and ten seconds
 * later starts DataService if it is not running.
 */
package com.solmedor.smartship;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solmedor.smartship.service.DataService;
import com.solmedor.smartship.utils.SpUtils;

import java.io.File;

import org.tinylog.Logger;

public class MainApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    File mainDir = Settings.getMainDir();

    if ( !mainDir.exists() ) {
      mainDir.mkdirs();
    }
    File logsDir = Settings.getLogsDir();
    if ( !logsDir.exists() ) {
      logsDir.mkdirs();
    }

    // Set before the first Logger call in this method.
    System.setProperty( "logs.folder", logsDir.getAbsolutePath() );

    delayedCheckServiceStarted();

    Logger.info( "Application start" );
    Logger.info( "logs.folder = {}", logsDir.getAbsolutePath() );
  }

  @Override
  protected void attachBaseContext( Context base ) {
    super.attachBaseContext( base );

    // attachBaseContext runs before onCreate, so SpUtils has a context before any onCreate code
    // runs.
    SpUtils.setContext( base );
  }

  private void delayedCheckServiceStarted() {
    // Created on the main thread in onCreate, so the check runs there after the 10000 ms delay.
    final Handler handler = new Handler();
    handler.postDelayed( new Runnable() {
      @Override
      public void run() {
        Logger.info( "MainApplication启动后检查服务是否启动" );
        if ( !DataService.isServiceRunning() ) {
          Logger.info( "MainApplication启动服务" );
          Intent intent = new Intent( getApplicationContext(), DataService.class );
          getApplicationContext().startService( intent );
        }
      }
    }, 10000 );
  }
}
