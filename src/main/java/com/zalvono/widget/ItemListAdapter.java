/*
 * Base adapter over a list of ShareLinkItem that tracks which items are marked; subclasses supply
 * the row views. Two counters, markable and marked, are changed step by step by each mutating
 * method, and only setItemList recounts them from the items. getMarkedItems sizes its result from
 * the marked counter, so that counter must equal the number of items whose marked flag is set. The
 * menu listener, busy flag and title flag are only stored here for subclasses to use.
 */
package com.zalvono.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.zalvono.dsphoto.ShareLinkItem;

import java.util.List;

public abstract class ItemListAdapter extends BaseAdapter
{
	public interface MenuClickListener
	{
		void onMenuClick(ShareLinkItem item);
	}

	protected LayoutInflater mInflater;
	protected Context context;

	/**
	 * The caller's list is kept, not copied, so removeItem and clear also change it.
	 */
	protected List<ShareLinkItem> mItems;

    protected boolean mIsMenuButtonVisible = false;
    protected boolean mMarkable;

	/**
	 * Must equal the number of marked items, because getMarkedItems allocates exactly this many
	 * slots.
	 */
	protected int mMarkedItemSum = 0;
	protected int mMarkableItemSum = 0;

	protected MenuClickListener mMenuOnClickListener;

	protected boolean isBusy;

	private String mID;
	private boolean mDisplayTitle;

	public ItemListAdapter(Context context, List<ShareLinkItem> mItems)
	{
		this(context, mItems, "");
	}

	public ItemListAdapter(Context context, List<ShareLinkItem> mItems, String ID)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mItems = mItems;
		this.mMarkable = false;
		this.mDisplayTitle = true;
		this.mID = ID;
		this.context = context;

		// Each item adds one, so the count equals the list size; marked flags are not read here,
		// so the marked count starts at 0.
		for(ShareLinkItem item : this.mItems)
		{
			mMarkableItemSum++;
		}
	}

	public String getID()
	{
		return mID;
	}

	public void setMarkable(boolean markable)
	{
		mMarkable = markable;
	}

	public void markAllItem(boolean isMarked)
	{
        int markedSum = 0;

        for(ShareLinkItem item : mItems)
        {
            item.setMarked(isMarked);
            // With 5 items, marking all gives 5 and unmarking all gives 0.
            if(isMarked)
            {
                markedSum++;
            }
        }

        mMarkedItemSum = markedSum;
	}

	public void setItemMarked(int position, boolean isMarked)
	{
		ShareLinkItem item = mItems.get(position);
		item.setMarked(isMarked);

		// Changes the counter by one on every call whatever the item's previous state, so callers
		// should call it only when the state really changes.
		if(isMarked)
		{
			mMarkedItemSum++;
		}
		else
		{
			mMarkedItemSum--;
		}
	}

	@Override
	public int getCount() { return mItems.size(); }

	public int getMarkableItemCount()
	{
		return mMarkableItemSum;
	}

	public int getMarkedItemCount()
	{
		return mMarkedItemSum;
	}

	public ShareLinkItem[] getMarkedItems()
	{
		int index = 0;
		// With 2 of 4 items marked, the array has length 2 and is filled in list order.
		ShareLinkItem[] markedItems = new ShareLinkItem[mMarkedItemSum];

		for (ShareLinkItem item : mItems)
		{
			if (item.isMarked())
			{
				markedItems[index++] = item;
			}
		}

		return markedItems;
	}

	public void setMenuButtonVisibility(boolean isVisible)
	{
		this.mIsMenuButtonVisible = isVisible;
	}


	public void setMenuOnClickClickListener(MenuClickListener listener)
	{
		this.mMenuOnClickListener = listener;
	}

	@Override
	public long getItemId(int position) { return position; }

	public void setItemList(List<ShareLinkItem> mItems)
	{
		this.mItems = mItems;
		// Unlike the constructor, this recounts marks already set on the new items.
		mMarkableItemSum = mItems.size();
		mMarkedItemSum = 0;
		for (ShareLinkItem item : mItems)
		{
			if (item.isMarked())
			{
				mMarkedItemSum++;
			}
		}
	}

	@Override
	public Object getItem(int position) { return mItems.get(position); }

	public ShareLinkItem removeItem(int position)
	{
		// A bad position throws before either counter is changed.
		ShareLinkItem item = mItems.remove(position);

		mMarkableItemSum--;

		if(item.isMarked())
		{
			mMarkedItemSum--;
		}

		return item;
	}

	public void clear()
	{
		mItems.clear();
		mMarkableItemSum = 0;
		mMarkedItemSum = 0;
	}

	public boolean isMarkable()
	{
		return mMarkable;
	}

	public int getPositionById(String id)
	{
		for (int i = 0; i < mItems.size(); i++)
		{
			// Exact string match; returns -1 when no item has this id.
			if (id.compareTo(mItems.get(i).getId()) == 0)
			{
				return i;
			}
		}

		return -1;

	}

	public boolean isDisplayTitle()
	{
		return mDisplayTitle;
	}

	public void setDisplayTitle(boolean displayTitle)
	{
		this.mDisplayTitle = displayTitle;
	}

	public void setIsBusy(boolean isBusy)
	{
		this.isBusy = isBusy;
	}
}
