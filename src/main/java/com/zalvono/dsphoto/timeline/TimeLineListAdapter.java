/*
 * Backs a ListView with timeline rows built from items that are fetched page by page from the web
 * API, each row shown as a horizontal TwoWayView under a date-range title. loadMore starts a
 * LoadTask, which fetches up to 500 items at the current offset in the background and then places
 * them into rows on the UI thread. Items whose time taken cannot be parsed go into one
 * unknown-date album, shown as the final row. Other items extend the last row until it holds more
 * than itemPerRow items and the day changes. isRunning stops overlapping loads, isDone is set when
 * a page comes back empty, and an optional OnLoadMoreListener is told before and after each load.
 */
package com.zalvono.dsphoto.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.net.WebApiConnectionManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.lucasr.twowayview.TwoWayView;

public class TimeLineListAdapter extends BaseAdapter {
	/**
	 * Used as the limit of each request; offset then advances by the number of items actually
	 * returned.
	 */
	private static final int MAX_ITEM_PER_JOB = 500;

	private WebApiConnectionManager webApi = null;
	private final LayoutInflater mInflater;
	private Activity mActivity = null;
	private AlbumItem.Album mAlbum = null;
	private int offset = 0;

    private ArrayList<AlbumItem.Album> albumList = null;
    private AlbumItem.Album albumUnknown = null;

	/**
	 * Replaced in the constructor by getItemPerRow; a row must hold more than this many items
	 * before a new row may start.
	 */
	private int itemPerRow = 8;

	private boolean isDone = false;
	private boolean isRunning = false;

	private OnLoadMoreListener mLoadMoreListener;

	/**
	 * Localized label that getDateOf returns on a parse failure; onPostExecute compares against it
	 * to route items into the unknown-date album.
	 */
	private String date_Unknown = "";
	private final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Day of the most recently placed dated item, kept across loads so the last row can keep
	 * growing over a page boundary.
	 */
	private String lastDate = "";

	public TimeLineListAdapter(Activity activity, AlbumItem.Album m,
			ListView lView) {
		super();
		this.mActivity = activity;
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mAlbum = m;
		this.webApi = (WebApiConnectionManager) WebApiConnectionManager
				.getInstance();
		itemPerRow = getItemPerRow();
        albumList = new ArrayList<AlbumItem.Album>();
		albumUnknown = new AlbumItem.Album();

		date_Unknown = mActivity.getResources().getString(R.string.str_Unknown_Taken_Date);
	}

    @Override
    public int getCount() {
        // The unknown-date row is counted, after all dated rows, only once it holds at least one
        // item.
        if (albumUnknown.size() > 0) {
            return albumList.size() + 1;
        }
        return albumList.size();
    }

    public List<AlbumItem.Album> getAlbumList() {
        return albumList;
    }

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.timeline_row, parent, false);
            holder.twoWayRow = (TwoWayView) convertView.findViewById(R.id.g_upload);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tail = (TextView)convertView.findViewById(R.id.tail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any position past the dated rows is the unknown-date row.
        AlbumItem.Album album = (position >= albumList.size()) ? albumUnknown : albumList.get(position);
        TimelineListImageAdapter imageAdapter = new TimelineListImageAdapter(mActivity, album, album.getItemCount());
        holder.twoWayRow.setAdapter(imageAdapter);

        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        holder.title.setVisibility(View.VISIBLE);
        holder.title.setTextScaleX(1.0f);
        holder.title.setText(composeDate(album));
        holder.twoWayRow.setVisibility(View.VISIBLE);
        holder.tail.setVisibility(View.GONE);

        // A "loading" tail is shown under the last dated row while a fetch is in progress.
        if (position == (albumList.size() - 1) && isRunning) {
            holder.tail.setText(mActivity.getResources().getString(R.string.loading));
            holder.twoWayRow.setVisibility(View.VISIBLE);
            holder.tail.setVisibility(View.VISIBLE);
        }
        else {
            holder.tail.setVisibility(View.GONE);
        }
        return convertView;
    }

	public int getUnknownDateAlbumSize() {
		if (albumUnknown == null)
			return 0;
		return albumUnknown.size();
	}

	public int calculateDate() {
		return 0;
	}

	private static class ViewHolder {
		public TwoWayView twoWayRow;
        public TextView title;
        public TextView tail;
	}

    /**
     * Formatting the dateTime according with the given format.
     *
     * @param album Album holding the item.
     * @param idx Index of the item in the album.
     * @param format Format.
     * @return Formated date.
     */
    public String getDateOf(AlbumItem.Album album, int idx, String format) {
        ImageItem imageItem = album.get(idx);
        Date date = null;
        // Parsing and formatting use the same pattern, so the result keeps only the pattern's
        // fields.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateTime = "";
        if (imageItem instanceof AlbumItem.Photo) {
            dateTime = ((AlbumItem.Photo) imageItem).getTimeTaken();
        } else {
            dateTime = ((AlbumItem.Video) imageItem).getTimeTaken();
        }

        // DateFormat.parse(String) reads from the start and ignores trailing text, so "yyyy-MM"
        // keeps just year and month; any exception, such as a missing or malformed time, returns
        // date_Unknown.
        try {
            date = formatter.parse(dateTime);
        } catch (Exception e) {
            return date_Unknown;
        }
        return formatter.format(date);
    }

	/**
	 * Formating title
	 */
	private String composeDate(AlbumItem.Album album) {
		// First and last items of the row in its current sorted order, which follows the user's
		// sort setting and so need not be the earliest and latest; equal days give a title like
		// "day(3)".
		String startDate = getDateOf(album, 0, DATE_FORMAT);
		String endDate = getDateOf(album, album.size() - 1, DATE_FORMAT);

		// If startDate and endDate is the same day, use the following foramt.
		if (startDate.compareTo(endDate) == 0) {
			return startDate + "(" + album.getItemCount() + ")";
		}
		else {
			return startDate + " - " + endDate + "(" + album.getItemCount() + ")";
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mLoadMoreListener = l;
	}

	public boolean isDone() {
		return isDone;
	}

	public static interface OnLoadMoreListener {
		public void onBeforeLoadmore();
		public void onLoadMoreComplete();
	}

	private class LoadTask extends AsyncTask<AlbumItem.Album, Integer, AlbumItem.Album> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mLoadMoreListener != null)
				mLoadMoreListener.onBeforeLoadmore();
		}

		@Override
		protected AlbumItem.Album doInBackground(AlbumItem.Album... album) {
			AlbumItem.Album timelineAlbum = new AlbumItem.Album();

			try {
				long start = System.currentTimeMillis();

				timelineAlbum = webApi.loadTimeLineByOffset(mAlbum,
						MAX_ITEM_PER_JOB, offset);

                long end = System.currentTimeMillis();
			} catch (IOException e) {
				e.printStackTrace();
				return new AlbumItem.Album();
			} catch (JSONException e) {
				e.printStackTrace();
				return new AlbumItem.Album();
			}

			// Only an empty successful page marks the end; IO or JSON errors also return an empty
			// album but leave isDone unset and offset unchanged, so the next loadMore asks for the
			// same offset.
			if (timelineAlbum.size() == 0)
				isDone = true;
			return timelineAlbum;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(AlbumItem.Album timelineAlbum) {
			// Starts at the previous last row because new items may have been appended to it and
			// it needs re-sorting.
			int start = albumList.size()-1;
			if(start<0) start = 0;
			for (int i = 0; i < timelineAlbum.size(); i++) {
				String _date = getDateOf(timelineAlbum, i, DATE_FORMAT);
				if (_date.compareTo(date_Unknown) == 0) {
					albumUnknown.add(timelineAlbum.get(i));
					albumUnknown.setIsManager(mAlbum.isManager());
					albumUnknown.setItemCount(albumUnknown.getItems().size());
				}
				else if (albumList.size() == 0) {
					AlbumItem.Album temp = new AlbumItem.Album();
					temp.add(timelineAlbum.get(i));
					temp.setItemCount(temp.getItems().size());
					temp.setIsManager(mAlbum.isManager());
					albumList.add(temp);
					lastDate = _date;
				} else {
					AlbumItem.Album newa = albumList.get(albumList.size() - 1);
					String pre_firstDate= lastDate;
					// Example with itemPerRow 8: a row of 9 items from day A gets a new row when
					// the next item is from day B, but takes in another day-A item, so a row break
					// only falls between different days.
					if (newa.size() > itemPerRow
							&& pre_firstDate.compareTo(_date) != 0) {
						AlbumItem.Album temp = new AlbumItem.Album();
						temp.add(timelineAlbum.get(i));
						temp.setItemCount(temp.getItems().size());
						temp.setIsManager(mAlbum.isManager());
						albumList.add(temp);
					} else {
						newa.add(timelineAlbum.get(i));
						newa.setItemCount(newa.getItems().size());
					}
					lastDate = _date;
				}
			}
			for(int i=start;i<albumList.size();i++){
				AlbumItem.Album a = albumList.get(i);
				List<ImageItem> list = a.getItems();
				sortAlbum(list);
			}

			// Counts every returned item, including those routed to the unknown-date album.
			offset += timelineAlbum.size();
			notifyDataSetChanged();
			// Cleared after the rows are updated, so loadMore can run again from here on; error
			// pages also reach this point.
			isRunning = false;
			if (mLoadMoreListener != null)
				mLoadMoreListener.onLoadMoreComplete();

			// Asks the activity to rebuild its options menu once the data has changed.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.invalidateOptionsMenu();
				}
			});
		}
	}

	private void sortAlbum(List<ImageItem> list){
		SharedPreferences mPref = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		// An empty sort_type forces ascending order and falls through to the time-taken comparator
		// in getComparator.
		String sortType = mPref.getString("sort_type", "name");
		String sortOrder = StringUtils.isEmpty(sortType)?"asc":mPref.getString("sort_order", "asc");
		Collections.sort(list,"asc".equals(sortOrder)?getComparator(sortType):Collections.reverseOrder(getComparator(sortType)));
	}

	private Comparator<ImageItem> getComparator(String sortType){
		// "name" compares item names and "create" compares creation times; any other value
		// compares time taken, and all comparisons are plain string comparisons.
		if("name".equals(sortType)){
			return new Comparator<ImageItem>() {

				@Override
				public int compare(ImageItem lhs, ImageItem rhs) {
					return (lhs.getName().compareTo(rhs.getName()));
				}
			};

		}else if("create".equals(sortType)) {
			return new Comparator<ImageItem>() {

				@Override
				public int compare(ImageItem lhs, ImageItem rhs) {
					String lhsDate = "";
					String rhsDate = "";
					if(lhs instanceof AlbumItem.Video) lhsDate = ((AlbumItem.Video) lhs).getTimeCreate();
					else lhsDate = ((AlbumItem.Photo) lhs).getTimeCreate();

					if(rhs instanceof AlbumItem.Video) rhsDate = ((AlbumItem.Video) rhs).getTimeCreate();
					else rhsDate = ((AlbumItem.Photo) rhs).getTimeCreate();

					return (lhsDate.compareTo(rhsDate));
				}
			};
		}
		else {
			return new Comparator<ImageItem>() {

				@Override
				public int compare(ImageItem lhs, ImageItem rhs) {
					String lhsDate = "";
					String rhsDate = "";
					if(lhs instanceof AlbumItem.Video) lhsDate = ((AlbumItem.Video) lhs).getTimeTaken();
					else lhsDate = ((AlbumItem.Photo) lhs).getTimeTaken();

					if(rhs instanceof AlbumItem.Video) rhsDate = ((AlbumItem.Video) rhs).getTimeTaken();
					else rhsDate = ((AlbumItem.Photo) rhs).getTimeTaken();

					return (lhsDate.compareTo(rhsDate));
				}
			};

		}
	}

	public void loadMore() {
		// The guard relies on isRunning being set right after the task starts and cleared in
		// onPostExecute.
		if(isDone || isRunning) return;
		new LoadTask().execute(mAlbum);
		isRunning = true;
	}

	private int getItemPerRow() {
		Point p = new Point();
		mActivity.getWindowManager().getDefaultDisplay().getSize(p);
		int width = p.x;
		int height = p.y;

		float temp = mActivity.getResources().getDimension(
				R.dimen.timeline_image_width);

		// Uses the longer screen side, so the count is the same in either orientation; e.g. 1920
		// by 1080 with a 240-pixel image width gives ceil(1920/240) = 8.
		return (int) Math.ceil(Math.max(height, width) / temp);
	}
}
