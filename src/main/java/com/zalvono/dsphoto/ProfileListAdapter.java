/*
 * Turns the activity's ProfileModel list into list rows of three kinds: section headers, saved
 * login records and discovered hosts. The list given to the constructor is the adapter's own
 * backing list, so adds and clears here change the caller's list too. getView reuses each row's
 * ViewHolder from the view tag and fills title and value by row kind. On record rows it wires the
 * shortcut icon to a popup whose delete entry asks for confirmation, removes the row, then asks
 * ProfileActivity to delete the stored record.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.zalvono.dsphoto.ProfileActivity.ProfileType;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ProfileListAdapter extends ArrayAdapter<ProfileModel>
{
    /**
     * Cached child views of one row, kept in the row's tag; header rows fill only title, so value
     * and shortCut stay null for them.
     */
    public static class ViewHolder
    {
        TextView title;
        TextView value;
        ImageView shortCut;
    }

    private static final int    TYPE_HEADER   = 0;
    private static final int    TYPE_HISTORY  = 1;
    private static final int    TYPE_DS_IN_LAN = 2;
    /**
     * Must stay one more than the largest ProfileType value, since getItemViewType returns that
     * value directly.
     */
    private static final int    TYPE_MAX_COUNT = TYPE_DS_IN_LAN + 1;
    private static final String TAG = "ProfileListAdapter";

    private List<ProfileModel>  profiles;
    private final Context       context;
    /**
     * Indices of header rows, in ascending order, as recorded by addHeader.
     */
    private TreeSet <Integer>   mHeaderSet;

    public ProfileListAdapter(final Context context, List<ProfileModel> objects)
    {
        super(context, R.layout.item_profile, objects);

        mHeaderSet          = new TreeSet<>();
        this.context        = context;
        this.profiles       = objects;
    }

    /**
     * Appends a header row and returns its index; on an empty list the first header is at 0.
     */
    public int addHeader(String strHeaderName)
    {
        ProfileModel model = new ProfileModel();
        model.setType(ProfileType.PROFILE_HEADER);
        model.setName(strHeaderName);
        profiles.add(model);
        mHeaderSet.add(profiles.size() - 1);
        return profiles.size() - 1;
    }

    public void addProfile(ProfileType type, final ProfileModel profileModel)
    {
        profiles.add(profileModel);
    }

    public void addProfiles(final List<ProfileModel> profileModelList)
    {
        // The copy is taken before clearing, so passing the backing list itself still keeps its
        // items.
        List<ProfileModel> copy = new ArrayList<>(profileModelList);
        profiles.clear();
        profiles.addAll(copy);
    }

    public boolean isHeader(int position)
    {
        ProfileModel model = profiles.get(position);
        if (model == null)
            return false;

        return (model.getType() == ProfileType.PROFILE_HEADER);
    }

    public void removeProfiles(int fromPos, int toPos)
    {
        // Goes from toPos down to fromPos, both inclusive, so a removal never shifts an index
        // still to be removed; 1 to 3 removes indices 3, 2, then 1.
        for (int i = toPos; i >= fromPos; i--)
        {
            profiles.remove(i);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // The row's ProfileType value, 0 to 2, lining up with TYPE_HEADER, TYPE_HISTORY and
        // TYPE_DS_IN_LAN.
        return profiles.get(position).getType().getValue();
    }

    @Override
    public int getCount()
    {
        return profiles.size();
    }

    @Override
    public ProfileModel getItem(int position)
    {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change when rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        int type = getItemViewType(position);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A recycled view always has the same view type as this row, so its tag holds a matching
        // ViewHolder.
        if (convertView == null)
        {
            holder = new ViewHolder();
            switch (type)
            {
                case TYPE_HEADER:
                    convertView = layoutInflater.inflate(R.layout.item_profile_header, null);
                    holder.title = (TextView) convertView.findViewById(R.id.profile_header);
                    break;

                case TYPE_HISTORY:
                case TYPE_DS_IN_LAN:
                    convertView = layoutInflater.inflate(R.layout.item_profile, null);
                    holder.title = (TextView) convertView.findViewById(R.id.name);
                    holder.value = (TextView) convertView.findViewById(R.id.value);
                    holder.shortCut = (ImageView) convertView.findViewById(R.id.shortcut);
                    break;
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProfileModel profileModel = profiles.get(position);
        switch (type)
        {
            case TYPE_HEADER:
                holder.title.setText(profileModel.getName());
                break;

            case TYPE_HISTORY:
                holder.title.setText(profileModel.getAddress());
                holder.shortCut.setVisibility(View.VISIBLE);
                // A new listener on each bind captures this row's model, so a recycled row deletes
                // the record it currently shows.
                holder.shortCut.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PopupMenu popup = new PopupMenu(context, v);
                        popup.inflate(R.menu.profile_edit_menu);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                switch (item.getItemId())
                                {
                                    case R.id.menu_item_delete:
                                        DialogInterface.OnClickListener myListener = new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Removes the first equal model from the backing
                                                // list; the activity then drops it from its own
                                                // source list and from storage, which later bind()
                                                // calls rely on.
                                                remove(profileModel);
                                                ((ProfileActivity) context).onDeleteSelectedHistory(profileModel);
                                                notifyDataSetChanged();
                                            }
                                        };

                                        new AlertDialog.Builder(context)
                                                .setTitle(R.string.profile)
                                                .setMessage(R.string.delete_one_confirm)
                                                .setPositiveButton(context.getString(R.string.str_yes), myListener)
                                                .setNegativeButton(context.getString(R.string.str_no), null)
                                                .show();
                                        return true;

                                    default:
                                        break;
                                }

                                return false;
                            }
                        });

                        popup.show();
                    }
                });

                // Shows the account plus a masked marker when a password exists: "admin" with a
                // password gives "admin / ********", without one just "admin", and an empty
                // account gives an empty value even if a password is set.
                String value="";
                String ac = profileModel.getAccount(), pw = profileModel.getPassword();
                if(!ac.equalsIgnoreCase(""))
                {
                    value= profileModel.getAccount();
                    if(!pw.equalsIgnoreCase(""))
                        value+= " / ********";
                }
                holder.value.setText(value);
                break;

            case TYPE_DS_IN_LAN:
                holder.title.setText(profileModel.getName());
                // Discovered hosts have no edit menu, so the icon is hidden.
                holder.shortCut.setVisibility(View.GONE);

                long   adminHttpPort = profileModel.getAdminHttpPort();
                String address = profileModel.getAddress();

                profileModel.setAddress(address);
                holder.value.setText(address);
                break;
        }

        return convertView;
    }

}
