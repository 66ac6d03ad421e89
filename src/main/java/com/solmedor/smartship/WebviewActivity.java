/*
 * Shows a local file in a WebView. Callers build the launch intent with newIntent, which stores
 * the File as a serializable extra that onCreate reads back.
 */
package com.solmedor.smartship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class WebviewActivity extends AppCompatActivity {

  private static final String EXTRA_FILE_TO_VIEW = "file_to_view";

  public static Intent newIntent( Context packageContext, File fileToView ) {
    Intent intent = new Intent( packageContext, WebviewActivity.class );
    intent.putExtra( EXTRA_FILE_TO_VIEW, fileToView );
    return intent;
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_webview );

    // Relies on the theme providing an action bar, since getSupportActionBar returns null without
    // one.
    getSupportActionBar().setDisplayHomeAsUpEnabled( true );

    File fileToView = ( File ) getIntent().getSerializableExtra( EXTRA_FILE_TO_VIEW );

    if ( fileToView != null ) {
      // 获取布局中的 WebView
      WebView webView = findViewById( R.id.webview );
      // 加载本地文件
      webView.loadUrl( "file:///" + fileToView );
    }
  }
}
