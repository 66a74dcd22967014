/*
 * Loads a timeline album from the web API in pages and groups its items into list rows by taken
 * date, each row shown as a horizontal strip of images. getCount starts a background LoadTask
 * whenever none is running and paging has not ended. The task fetches one page at the current
 * offset, and onPostExecute on the UI thread sorts that page into dated rows or a single
 * unknown-date row, advances offset, notifies the list and clears isRunning. The row list,
 * unknown-date album, offset and both flags are shared between getView, getCount and the task.
 */
package com.zalvono.dsphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.dsphoto.net.WebApiConnectionManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.lucasr.twowayview.TwoWayView;

public class TimeLineListAdapter extends BaseAdapter {
    private WebApiConnectionManager webApi = null;
    private Context mContext = null;
    private AlbumItem.Album mAlbum = null;
    /**
     * Number of items already received; used as the start of the next page request.
     */
    private int offset = 0;
    private ArrayList<AlbumItem.Album> albumList = null;
    /**
     * Collects every item whose taken date cannot be parsed; shown as one extra row after all
     * dated rows.
     */
    private AlbumItem.Album albumUnknown = null;
    /**
     * Default only; the constructor replaces it with a value computed from screen size.
     */
    private int itemPerRow = 8;
    /**
     * isDone stops paging after an empty page or an error; isRunning stops a second load from
     * starting while one is in flight.
     */
    private boolean isDone = false;
    private boolean isRunning = false;
    private static final int MAX_ITEM_PER_JOB = 100;
    private static final int MAX_ITEM_PER_REQUEST = 100;
    private String date_Unknown = "";
    private final LayoutInflater mInflater;

    public TimeLineListAdapter(Context c, AlbumItem.Album album, ListView lView) {
        mContext = c;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAlbum = album;
        webApi = (WebApiConnectionManager) WebApiConnectionManager.getInstance();
        // getItemPerRow casts the context to Activity, so the adapter must be built with an
        // Activity.
        itemPerRow = getItemPerRow();
        albumList = new ArrayList<AlbumItem.Album>();  
        albumUnknown = new AlbumItem.Album();
        date_Unknown = mContext.getResources().getString(R.string.str_Unknown_Taken_Date);
    }

    /**
     * Each count query also starts the next page load when allowed, so paging continues as the
     * list re-reads the count. The unknown-date row adds one only when it holds items.
     */
    public int getCount() {
        loadMore();
        return (albumUnknown.size()>0?albumList.size()+1:albumList.size()) ;
    }
 
    public Object getItem(int position) {
        return null;
    }
 
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches child views on the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TwoWayView twoWayRow;
        TextView tail;
        TextView title;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.timeline_row, parent, false);
            holder.twoWayRow = (TwoWayView) convertView
                    .findViewById(R.id.g_upload);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tail = (TextView) convertView.findViewById(R.id.tail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumItem.Album viewAlbum;
        // A position past the dated rows can only be the single trailing unknown-date row counted
        // by getCount.
        if(position >= albumList.size()){
                viewAlbum = albumUnknown;
        }
        else
            viewAlbum = albumList.get(position);
        
        // A fresh image adapter is built on every bind, since a recycled row may now show a
        // different album.
        TimelineListImageAdapter imageAdapter = new TimelineListImageAdapter(mContext, viewAlbum, viewAlbum.getItemCount());
        holder.twoWayRow.setAdapter(imageAdapter);
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        holder.title.setVisibility(View.VISIBLE);
        holder.title.setTextScaleX(1.0f);
        holder.title.setText(composeDate(viewAlbum));
        holder.twoWayRow.setVisibility(View.VISIBLE);
        holder.tail.setVisibility(View.GONE);

        // The loading tail appears under the last dated row while a page is being fetched.
        if (position == albumList.size() -1 && isRunning) {            
            holder.tail.setText(mContext.getResources().getString(R.string.loading));
            holder.twoWayRow.setVisibility(View.VISIBLE);
            holder.tail.setVisibility(View.VISIBLE);
        } else {
            holder.tail.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    /**
     * Reads the first and last items' dates, so the album must not be empty; every row starts with
     * one item. A row of 5 items all on date D reads "D(5)"; one spanning D1 to D2 reads "D1 -
     * D2(5)".
     */
    private String composeDate(AlbumItem.Album a){
        String begin = getDateOf(a, 0);
        String end = getDateOf(a, a.size()-1);
        
        if(begin.compareTo(end) == 0)
            return begin + "(" + a.getItemCount() + ")";
        else
            return begin  + " - " + end + "(" + a.getItemCount() + ")";
        
    }
    
    /**
     * Items that are not Photo are cast to Video. Parsing and reformatting as yyyy-MM-dd keeps
     * only the leading date of a timestamp, since parse ignores trailing text; a null or
     * unparseable value yields the unknown-date label.
     */
    private String getDateOf(AlbumItem.Album a, int index){
        ImageItem ii = a.get(index);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String date;
        if(ii instanceof AlbumItem.Photo)
            date = ((AlbumItem.Photo)ii).getTimeTaken();
        else
            date = ((AlbumItem.Video)ii).getTimeTaken();
        
        try {
            date = formatter.format(formatter.parse(date));
        } catch (Exception e){
            return date_Unknown;
        }
            
        return date;
    }
    
    public int calculateDate() {
        return 0;
    }

    public void loadMore(){ 
        if( !isDone && !isRunning ){
            LoadTask n = new LoadTask();
            n.execute(mAlbum);
            // Set on the UI thread right after execute, so later getCount calls do not start
            // another task until onPostExecute clears it.
            isRunning = true;
        }
    }

    private class LoadTask extends AsyncTask<AlbumItem.Album, Integer, AlbumItem.Album> {
        @Override
        protected AlbumItem.Album doInBackground(AlbumItem.Album... params) {
            AlbumItem.Album rAlbum;
            try {
                long time = System.currentTimeMillis();
                // Fetches up to MAX_ITEM_PER_REQUEST items starting at offset.
                rAlbum = webApi.loadTimeLineByOffset(mAlbum, MAX_ITEM_PER_REQUEST, offset);
                long time2 = System.currentTimeMillis();
            } catch (IOException e) {
                e.printStackTrace();
                isDone = true;
                return new AlbumItem.Album();
            } catch (JSONException e) {
                e.printStackTrace();
                isDone = true;
                return new AlbumItem.Album();
            }
            
            // An empty page marks the end of the timeline and stops further loads. An I/O or JSON
            // error also returns an empty album and sets this flag too.
            if(rAlbum.size() == 0){ 
                isDone = true;
            }

            return rAlbum;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(AlbumItem.Album result) {
            // Items are placed in page order: unknown-date items go to albumUnknown wherever they
            // occur; the rest extend the last row or start a new one.
            int j = result.size();
            int i = 0;
            while(i < j){
                String iDate = getDateOf(result, i);
                if( iDate.compareTo(date_Unknown) == 0){
                    albumUnknown.add(result.get(i));
                    albumUnknown.setIsManager(mAlbum.isManager());
                    albumUnknown.setItemCount(albumUnknown.getItems().size());
                } else
                if(albumList.size() == 0){
                    AlbumItem.Album newA = new AlbumItem.Album();
                    newA.add(result.get(i));
                    newA.setItemCount(newA.getItems().size());
                    newA.setIsManager(mAlbum.isManager());
                    albumList.add(newA);
                } else {
                    AlbumItem.Album lastA = albumList.get(albumList.size()-1);
                    String lastDate = getDateOf(lastA, lastA.size()-1);
                    // A new row starts only when the last row has more than itemPerRow items and
                    // the date changes. With itemPerRow 8, a 9-item row ending on D starts a new
                    // row for an item on E but still takes one on D; a row of 8 or fewer takes any
                    // date.
                    if( lastA.size() > itemPerRow && lastDate.compareTo(iDate) != 0){
                        //if the last row is full and the date changes, then create new album in list.
                        AlbumItem.Album newA = new AlbumItem.Album();
                        newA.add(result.get(i));
                        newA.setItemCount(newA.getItems().size());
                        newA.setIsManager(mAlbum.isManager());
                        albumList.add(newA);
                    } else {
                        //otherwise just add to the last album
                        lastA.add(result.get(i));
                        lastA.setItemCount(lastA.getItems().size()); 
                    }
                }
                i++;
            }
            
            // Offset counts unknown-date items too, so the next request starts after everything
            // received.
            offset += result.size();
            
            notifyDataSetChanged();
            // Cleared only here, after the new rows are in place, so the next getCount may start
            // another page.
            isRunning = false;
        }
    }
    /**
     * Divides the longer screen side by the image width and rounds up, giving the same value in
     * both orientations. Example: 1920 px over 240 px gives 8; over 250 px gives 7.68, rounded up
     * to 8. SDK 11 and later use getSize, older versions getWidth and getHeight.
     */
    private int getItemPerRow() {
        Point size = new Point();
        int Measuredwidth = 0;
        int Measuredheight = 0;
        WindowManager w = ((Activity)mContext).getWindowManager();
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            Display d = w.getDefaultDisplay();
            d.getSize(size);
            Measuredwidth = size.x;
            Measuredheight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            Measuredwidth = d.getWidth();
            Measuredheight = d.getHeight();
        }
        
        float imageWidth = mContext.getResources().getDimension(R.dimen.timeline_image_width);
        
        return (int) Math.ceil(Math.max(Measuredheight, Measuredwidth) / imageWidth);
    }
    
}
