/*
 * Builds the rows of a profile list from one shared List of ProfileModel, where each item's type
 * picks one of three row kinds: a header showing a name, a history entry showing address and
 * account with a delete menu, or a LAN entry showing name and address. The add methods and the
 * delete handler all change the same list object that ArrayAdapter holds, so counts, items and
 * drawn rows come from that one list. getView binds rows through a ViewHolder kept in each row's
 * tag, and deleting a history row also hands the removed model to the hosting ProfileActivity.
 */
package com.zalvono.sylib.history.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalvono.sylib.history.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileListAdapter extends ArrayAdapter<ProfileModel> {
    private static final String TAG = "ProfileListAdapter";

    private final Context context;
    private List<ProfileModel> profiles;

    /**
     * These codes must match what ProfileType.getValue returns for each type, since
     * getItemViewType passes that value straight to ListView and getView switches on it.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_DS_IN_LAN = 2;
    /**
     * ListView needs every view type to lie from 0 to getViewTypeCount() - 1, so the count is one
     * past the largest code.
     */
    private static final int TYPE_MAX_COUNT = TYPE_DS_IN_LAN + 1;

    public ProfileListAdapter(Context context, List<ProfileModel> profiles) {
        super(context, R.layout.item_history_profile, profiles);
        this.context = context;
        this.profiles = profiles;
    }

    /**
     * Appends a header item whose name is the given text and returns its index, which is the last
     * position in the list.
     */
    public int addHeader(String header) {
        ProfileModel headerItem = new ProfileModel();
        headerItem.setType(ProfileActivity.ProfileType.PROFILE_HEADER);
        headerItem.setName(header);
        profiles.add(headerItem);
        return profiles.size() - 1;
    }

    /**
     * Appends the model as given; the row kind comes from the model's own type.
     */
    public void addProfile(ProfileActivity.ProfileType type, ProfileModel values) {
        profiles.add(values);
    }

    /**
     * Replaces the contents of the list passed to the constructor, which ArrayAdapter also holds,
     * so remove() and the rows shown stay on one list.
     */
    public void addProfiles(List<ProfileModel> profiles) {
        // Copying first keeps the new items when the caller passes the adapter's own list, since
        // clear() would otherwise empty the source before addAll runs.
        List<ProfileModel> copy = new ArrayList<>(profiles);
        this.profiles.clear();
        this.profiles.addAll(copy);
    }

    public boolean isHeader(int position) {
        ProfileModel item = profiles.get(position);
        // A null slot counts as not a header.
        return (item != null && item.getType() == ProfileActivity.ProfileType.PROFILE_HEADER);
    }

    public int getItemViewType(int position) {
        return profiles.get(position).getType().getValue();
    }

    public int getCount() {
        return profiles.size();
    }

    public ProfileModel getItem(int position) {
        return profiles.get(position);
    }

    /**
     * The id is the position itself, so ids shift when items before a row are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        ViewHolder viewholder = null;
        int type = getItemViewType(position);

        // A new row is inflated only when ListView has none to recycle; because getItemViewType
        // separates the kinds, a recycled view already has the layout and ViewHolder for this
        // type.
        if (convertView == null) {
            viewholder = new ViewHolder();
            switch (type) {
                case TYPE_HEADER: {
                    // Header rows use their own layout with a single text field, so value and
                    // shortCut stay null in their holder.
                    convertView = inflater.inflate(R.layout.item_history_profile_header, parent, false);
                    viewholder.title = (TextView)convertView.findViewById(R.id.profile_header);
                    convertView.setTag(viewholder);
                    break;
                }
                // History and LAN rows share one layout and holder shape; the bind step below sets
                // the shortcut's visibility for each kind.
                case TYPE_HISTORY:
                case TYPE_DS_IN_LAN: {
                    convertView = inflater.inflate(R.layout.item_history_profile, parent, false);
                    viewholder.title = (TextView)convertView.findViewById(R.id.name);
                    viewholder.value = (TextView)convertView.findViewById(R.id.value);
                    viewholder.shortCut = (ImageView)convertView.findViewById(R.id.shortcut);
                    convertView.setTag(viewholder);
                    break;
                }
            }
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        final ProfileModel profileModel = profiles.get(position);

        switch (type) {
            case TYPE_HEADER:
                viewholder.title.setText(profileModel.getName());
                break;
            case TYPE_DS_IN_LAN:

                viewholder.title.setText(profileModel.getName());
                viewholder.shortCut.setVisibility(View.GONE);

                String address = "";
                long adminPort = profileModel.getAdminHttpPort();
                // An address without a colon gets the admin port appended unless the port is 5000;
                // for example "nas" with port 5001 becomes "nas:5001", while "nas:8080" or port
                // 5000 leaves the address unchanged.
                if (adminPort != 5000L && profileModel.getAddress() != null
                        && profileModel.getAddress().split(":").length < 2) {
                    address = String.format(Locale.getDefault(), "%s:%d", profileModel.getAddress(),
                            adminPort);
                } else {
                    address = profileModel.getAddress();
                }
                // The composed address is written back to the model, so the next bind of this row
                // splits "nas:5001" into two parts and does not append the port again.
                profileModel.setAddress(address);

                viewholder.value.setText(address);
                break;
            case TYPE_HISTORY:
                // History rows show the address as the title, not the name.
                viewholder.title.setText(profileModel.getAddress());
                viewholder.shortCut.setVisibility(View.VISIBLE);
                // A new listener is set on each bind so the menu acts on the model at this
                // position, even in a recycled row.
                viewholder.shortCut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu popup = new PopupMenu(context, v);
                        popup.inflate(R.menu.menu_history_popup_delete);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // Any item chosen from the popup menu opens this confirmation;
                                // nothing is removed unless the positive button is pressed.
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.str_login_address_ever_login)
                                        .setMessage(R.string.str_delete_selected_confirm)
                                        .setPositiveButton(context.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // remove() edits the list given to the constructor.
                                                remove(profileModel);
                                                // The rows are redrawn after the list changes, then
                                                // the removed model is handed to the hosting screen;
                                                // the cast needs the adapter's context to be a
                                                // ProfileActivity.
                                                notifyDataSetChanged();
                                                ((ProfileActivity)context).onDeleteSelectedHistory(profileModel);
                                            }
                                        }).setNegativeButton(context.getString(R.string.str_no), null).show();
                                // Returning true marks the menu click as handled.
                                return true;
                            }
                        });
                        popup.show();
                    }
                });

                String account = "";
                // An empty account shows an empty value even if a password is stored; a password
                // is never shown, only a fixed mask of eight asterisks after the account, as in
                // "admin / ********".
                if (!profileModel.getAccount().equalsIgnoreCase("")) {
                    account = profileModel.getAccount();
                    if (!profileModel.getPassword().equalsIgnoreCase("")) {
                        account += " / " + "********";
                    }
                }
                viewholder.value.setText(account);
                break;
        }

        return convertView;
    }

    /**
     * Caches a row's child views in its tag so rebinding skips findViewById; fields a layout lacks
     * stay null.
     */
    private class ViewHolder {
        TextView title;
        TextView value;
        ImageView shortCut;
    }

}
