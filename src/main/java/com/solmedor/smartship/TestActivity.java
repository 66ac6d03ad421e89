/*
 * Shows the test layout only; onDestroy and the button handler add nothing beyond the superclass
 * behaviour.
 */
package com.solmedor.smartship;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 测试用活动
 * */
public class TestActivity extends AppCompatActivity {

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_test );

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  public void onButtonTest( View view ) {
  }

}
