/*
 * Shows the text from the message extra and closes when onButtonOK is called; a missing or empty
 * message leaves the layout's default text.
 */
package com.solmedor.smartship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NotifyActivity extends AppCompatActivity {

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_notify );

    Intent intent = getIntent();
    String msg = intent.getStringExtra( "message" );
    if ( msg == null || msg.isEmpty() ) {
      return;
    }

    TextView view = findViewById( R.id.textview_message );
    view.setText( msg );
  }

  public void onButtonOK( View view ) {
    finish();
  }
}
