/*
 * Shows a dialog with a thumbnail, a name and, for albums only, the share path of either an album
 * or a single image, and offers two ways to share it. A newInstance factory packs the arguments,
 * and onCreate reads them back. Whether an "item" parcelable is present decides album mode, and
 * onCreateView and both click handlers branch on that flag. The internal area opens
 * InternalShareLinkFragment with a link built by the connection manager. The public area opens
 * PublicShareLinkFragment or SingleItemShareFragment, and it is hidden unless the caller passed
 * canPublicShare as true.
 */
package com.zalvono.dsphoto.publicsharing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.databinding.FragmentGetShareLinkBinding;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.FrescoUtil;

public class GetShareLinkFragment extends DialogFragment {
    boolean isAlbum = false;
    boolean canPublicShare = false;
    ImageItem imageItem;
    AlbumItem.Album mAlbum;
    AbsConnectionManager cm;

    private SimpleDraweeView imageView;
    private TextView photoName;
    private TextView photoPath;
    private View mPublicShareView;
    private Toolbar toolbar;

    /**
     * Album factory: it stores no "item" entry, so getParcelable returns null in onCreate and
     * isAlbum becomes true.
     */
    public static GetShareLinkFragment newInstance(String albumId, boolean canPublicShare) {
        GetShareLinkFragment myFragment = new GetShareLinkFragment();

        Bundle bundle = new Bundle();
        bundle.putString("albumId", albumId);
        bundle.putBoolean("public_share", canPublicShare);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    /**
     * Single-image factory: the item travels as a parcelable and makes onCreate set isAlbum to
     * false. albumId is still stored because the photo link is built from both the album and the
     * image.
     */
    public static GetShareLinkFragment newInstance(String albumId, ImageItem item, boolean canPublicShare) {
        GetShareLinkFragment myFragment = new GetShareLinkFragment();

        Bundle bundle = new Bundle();
        bundle.putString("albumId", albumId);
        bundle.putParcelable("item", item);
        bundle.putBoolean("public_share", canPublicShare);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the large_screen resource is false the app theme Theme_DSphoto is used; otherwise
        // the fragment keeps its current theme. STYLE_NO_TITLE drops the dialog title bar because
        // the toolbar carries the title.
        boolean isTabletSW600 = this.getResources().getBoolean(R.bool.large_screen);
        int dialogStyle;
        if(!isTabletSW600)
            dialogStyle = R.style.Theme_DSphoto;
        else
            dialogStyle = getTheme(); // Get default theme
        setStyle(DialogFragment.STYLE_NO_TITLE, dialogStyle);

        String albumId = getArguments().getString("albumId");
        // The album is looked up by id in the shared AlbumImageManager, not read from the bundle.
        // It is needed in both modes: as the subject in album mode and for the photo link in image
        // mode.
        mAlbum = AlbumImageManager.getInstance().get(albumId);
        imageItem = getArguments().getParcelable("item");
        canPublicShare = getArguments().getBoolean("public_share", false);

        // A missing item means album mode, so the two newInstance overloads decide every later
        // branch.
        isAlbum = imageItem == null;
        cm = AbsConnectionManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentGetShareLinkBinding binding = FragmentGetShareLinkBinding.inflate(inflater);
        View view = binding.getRoot();
        // bindView must run before the toolbar and view fields below are used, because they stay
        // null until it assigns them.
        bindView(binding);

        // Mods for large screen.
        if(this.getResources().getBoolean(R.bool.large_screen))
        {
            view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dialog_min_height));
            view.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.dialog_min_width));
        }

        toolbar.setTitle(R.string.get_share_link);
        toolbar.setNavigationIcon(R.drawable.tool_close);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        int smallThumbType = Common.getSmallThumbType(App.getContext());
        // Only visibility changes here. The click listener set in bindView stays attached, but a
        // GONE view cannot be tapped.
        if(!canPublicShare)
            mPublicShareView.setVisibility(View.GONE);
        if (isAlbum) {
            FrescoUtil.showSmallPhoto(imageView, mAlbum, smallThumbType);
            photoPath.setVisibility(View.VISIBLE); // show path for album items
            // The stored share path gets a leading slash for display, for example "trip/day1"
            // shows as "/trip/day1".
            String sharePath = "/"+mAlbum.getSharePath();
            photoPath.setText(sharePath);
            photoName.setText(mAlbum.getTitle());
        } else {
            FrescoUtil.showSmallPhoto(imageView, imageItem, smallThumbType);
            photoPath.setVisibility(View.GONE); // hide path for non-album items
            // The text is cleared as well as hidden, so no album path is left in the view in image
            // mode.
            photoPath.setText("");
            photoName.setText(imageItem.getName());
        }

        return view;
    }

    private void bindView(FragmentGetShareLinkBinding binding) {
        toolbar = binding.toolbarContainer.toolbar;
        imageView = binding.getShareLinkThumb;
        photoName = binding.getShareLinkThumbName;
        photoPath = binding.getShareLinkThumbPath;
        mPublicShareView = binding.publicShareLinkArea;
        binding.internalShareLinkArea.setOnClickListener(v -> onClickInternalShareLinkArea());
        binding.publicShareLinkArea.setOnClickListener(v -> onClickPublicShareLinkArea());
    }

    private void onClickInternalShareLinkArea() {
        // The link depends on the mode: the album link for albums, or the photo link built from
        // the album and the image. The child dialog is shown on the child fragment manager, so it
        // belongs to this dialog.
        InternalShareLinkFragment internalShareLinkFragment = InternalShareLinkFragment.newInstance(isAlbum ? AbsConnectionManager.getInstance().getAlbumLink(mAlbum) : AbsConnectionManager.getInstance().getPhotoLink(mAlbum, imageItem));
        internalShareLinkFragment.show(getChildFragmentManager(), null);
    }

    private void onClickPublicShareLinkArea() {
        // Album mode starts creating a public share from the album's id, share path and name.
        // Image mode opens the single-item share with the image's id and title.
        DialogFragment fragment = isAlbum ? PublicShareLinkFragment.newCreateShareInstance(mAlbum.getId(), mAlbum.getSharePath(), mAlbum.getName()) : SingleItemShareFragment.newInstance(imageItem.getId(), imageItem.getTitle());
        fragment.show(getChildFragmentManager(), null);
    }
}
