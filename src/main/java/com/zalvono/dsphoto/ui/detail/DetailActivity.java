/*
 * Shows a detail screen for one type of item: it reads a type key and a JSON list of string pairs
 * from the launching intent and hands both to the detail fragment declared in its layout.
 */
package com.zalvono.dsphoto.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dsphoto.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends Activity {
    public static final String ARGUMENT_KEY_TYPE = "type_key";
    public static final String TYPE_INFO_LIST = "info";
    public static final String ARGUMENT_KEY_DATA = "type_data";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // The fragment comes from the layout set just above, so setContentView must run first or
        // this lookup finds nothing.
        DetailFragment detailFragment = (DetailFragment)getFragmentManager().findFragmentById(R.id.detail_fragment);
        String type = getIntent().getStringExtra(ARGUMENT_KEY_TYPE);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds pairs
        // rather than plain maps, and an ArrayList for the List type.
        Type pairType = new TypeToken<List<Pair<String, String>>>() {}.getType();
        ArrayList<Pair<String, String>> rows = gson.fromJson(getIntent().getStringExtra(ARGUMENT_KEY_DATA), pairType);

        detailFragment.setData(type, rows);


    }
}
