/*
 * Shows the typing screen by inflating its layout and does nothing else.
 */
package com.lanrizo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class Typing extends ActionBarActivity {

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_typing);
	}

	

	
}
