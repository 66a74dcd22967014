/*
 * A SearchView whose constructor swaps its icons by walking the internal child layouts at fixed
 * indexes: the search icon, then the icon inside the nested plate. If the layout differs, any cast
 * or missing child throws. The catch of Throwable logs that failure and leaves the default look
 * instead of failing construction.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

public class CustonSearchView extends SearchView
{

    public CustonSearchView(Context context)
    {
        super(context);
        changeSearchView();
    }

    // replace the icons inside the SearchView's child layouts
    private void changeSearchView()
    {
        try{
            LinearLayout searchPlate = (LinearLayout) getChildAt(0); // Expend Layout
            ImageView searchIcon = (ImageView)searchPlate.getChildAt(1);
            searchIcon.setImageResource(R.drawable.bt_search);

            searchPlate = (LinearLayout)searchPlate.getChildAt(2); // Layout
            searchPlate = (LinearLayout)searchPlate.getChildAt(0); // SearchPlate

            ImageView closeIcon = (ImageView)searchPlate.getChildAt(0);
            closeIcon.setImageResource(R.drawable.bt_search);

        }catch(Throwable e){
            Log.e("CustonSearchView", "Unable to set the custom look of SearchView");
        }
    }

}
