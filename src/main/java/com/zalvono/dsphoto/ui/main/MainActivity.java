package com.zalvono.dsphoto.ui.main;

import android.app.Activity;
import android.os.Bundle;

import com.zalvono.dsphoto.R;

/**
 * The TV browse screen: its layout holds the MainFragment.
 */
public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
