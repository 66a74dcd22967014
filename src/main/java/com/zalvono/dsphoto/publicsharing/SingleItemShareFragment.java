/*
 * Lets the user switch a single item's public share link on or off and then copy or share its URL.
 * newInstance stores the item id in the arguments; onCreate picks the style and gets the
 * connection manager, onCreateView binds the views, and onViewCreated wires the toolbar and the
 * switch. Each onStart queries the current state, and each user toggle sends the new state. Both
 * go through updateShareInfo, which calls the server on the io scheduler, applies the result on
 * the ui scheduler, keeps it in mIsEnableShare, and shows the URL only while the item is shared.
 * Only one request is tracked at a time, in mGetShareInfoDisposable.
 */
package com.zalvono.dsphoto.publicsharing;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.databinding.FragmentShareSingleItemBinding;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.dsphoto.vos.SingleShareVo;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public class SingleItemShareFragment extends DialogFragment {

    /**
     * Handle to the request in flight. Disposing it, whether from a new request, a cancelled
     * progress dialog or onDestroyView, also dismisses that request's progress dialog through
     * doOnDispose.
     */
    Disposable mGetShareInfoDisposable;
    private CompoundButton mEnableSwitch;
    private View mSharLink;
    private Toolbar toolbar;
    private TextView mUrlText;
    private TextView btnCopy;
    private TextView btnShare;
    private AbsConnectionManager mConnectionManager;
    /**
     * Last known share state, taken from the server result or flipped by the switch listener; the
     * listener compares against it to ignore changes made by code.
     */
    private boolean mIsEnableShare;

    private static final String KEY_ITEM_ID = "item_id";
    private static final String KEY_ITEM_NAME = "item_name";

    public static SingleItemShareFragment newInstance(String id, String name) {
        SingleItemShareFragment fragment = new SingleItemShareFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, id);
        args.putString(KEY_ITEM_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    public SingleItemShareFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean large_screen = getResources().getBoolean(R.bool.large_screen);
        int theme = getTheme();
        setStyle(STYLE_NO_TITLE, large_screen ? theme : R.style.Theme_DSphoto);

        // Server calls in updateShareInfo go through this shared instance.
        mConnectionManager = AbsConnectionManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentShareSingleItemBinding binding = FragmentShareSingleItemBinding.inflate(inflater);
        View rootView = binding.getRoot();
        bindView(binding);

        if (getResources().getBoolean(R.bool.large_screen)) {
            // On large screens the root view is given a minimum height and width from dimens.
            rootView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dialog_min_height));
            rootView.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.dialog_min_width));
        }

        return rootView;
    }

    /**
     * Stores the bound views in fields for setupViews, showUrl and the result handler. The copy
     * and share buttons read the URL back from mUrlText.
     */
    private void bindView(FragmentShareSingleItemBinding binding) {
        toolbar = binding.toolbarContainer.toolbar;
        mEnableSwitch = binding.toggleIsEnable;
        mSharLink = binding.shareLink;
        mUrlText = binding.publicShareLinkUrl;
        btnCopy = binding.btnCopy;
        btnCopy.setOnClickListener(v -> onClickCopy());
        btnShare = binding.btnShare;
        btnShare.setOnClickListener(v -> onClickShare());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    private void setupViews() {
        toolbar.setTitle(R.string.public_share_link);
        toolbar.setNavigationIcon(R.drawable.navi_back);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        // The link area starts hidden until a fetch reports that the item is shared.
        showUrl("");

        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The stored flag is flipped instead of reading b, and the switch is forced to
                // match it. A change that already matches the stored flag, such as setChecked in
                // the result handler, is ignored; any other change sends the new state to the server.
                if (b == mIsEnableShare) return;
                mIsEnableShare = mIsEnableShare ? false : true;
                mEnableSwitch.setChecked(mIsEnableShare);
                updateShareInfo(mIsEnableShare);
                // drop the cached shared albums data
                AlbumItem.Album sharedAlbum = AlbumImageManager.getInstance().get("[__SharedAlbums__]");
                if (sharedAlbum != null) {
                    sharedAlbum.clear();
                }
            }
        });
    }

    /**
     * A null or empty url hides the URL text, the link area and both buttons together, and clears
     * the text. A non-empty url shows all of them, so copy and share can only be clicked while a
     * URL is displayed.
     */
    private void showUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mUrlText.setVisibility(View.GONE);
            mUrlText.setText("");
            mSharLink.setVisibility(View.GONE);
            btnCopy.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        } else {
            mUrlText.setVisibility(View.VISIBLE);
            mUrlText.setText(url);
            mSharLink.setVisibility(View.VISIBLE);
            btnCopy.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Passing null means query only, without changing anything. Because this runs on every
        // onStart, returning to the dialog refreshes the state.
        updateShareInfo(null);
    }

    private void updateShareInfo(final Boolean enable) {
        final String itemId = getArguments().getString(KEY_ITEM_ID);
        // Touches outside do not dismiss the progress dialog. Cancelling it, for example with
        // back, disposes the request, and no result is applied.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(mGetShareInfoDisposable != null) {
                    mGetShareInfoDisposable.dispose();
                    mGetShareInfoDisposable = null;
                }
            }
        });
        dialog.show();

        SynologyLog.d(" updateShareInfo start, itemId = " + itemId);

        // Any earlier request is disposed before the new one starts; its doOnDispose closes its
        // own progress dialog, so dialogs do not stack.
        if(mGetShareInfoDisposable != null) {
            mGetShareInfoDisposable.dispose();
            mGetShareInfoDisposable = null;
        }
        mGetShareInfoDisposable = Single.fromCallable(new Callable<SingleShareVo.SingleLink>() {
            @Override
            public SingleShareVo.SingleLink call() throws Exception {
                // A null enable reads the current link, and true or false sets it; both calls
                // return a SingleLink.
                return enable == null ? mConnectionManager.getSingleItemShare(itemId)
                        : mConnectionManager.setSingleItemShare(itemId, enable);
            }
        })
        .subscribeOn(SchedulerProvider.io())
        .observeOn(SchedulerProvider.ui())
        .doOnDispose(() -> dialog.dismiss())
        .subscribe(new Consumer<SingleShareVo.SingleLink>() {
            @Override
            public void accept(SingleShareVo.SingleLink result) throws Exception {
                if (result != null) {
                    // The flag is updated before setChecked. When the listener then fires, it sees
                    // b equal to mIsEnableShare and returns without sending another update.
                    mIsEnableShare = result.isShared();
                    mEnableSwitch.setChecked(result.isShared());
                    if (mIsEnableShare) {
                        // The public URL is shown only when the server says the item is shared;
                        // otherwise the link area is hidden.
                        showUrl(result.getPublicShareUrl());
                    } else {
                        showUrl("");
                    }
                } else {
                    // A null result shows a generic error, but only while the fragment still has
                    // an activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
                    }
                }

                // The isAdded check skips dismissing when the fragment is no longer attached.
                if (isAdded() && dialog.isShowing()) dialog.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                t.printStackTrace();
                // The error path shows a message built from the throwable and closes the progress
                // dialog. The switch and URL keep their previous state.
                ToastHelper.showError(getContext(), t);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing before the views are destroyed stops a late result from touching them, and
        // doOnDispose closes the progress dialog.
        if (mGetShareInfoDisposable != null) {
            mGetShareInfoDisposable.dispose();
            mGetShareInfoDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Copies whatever mUrlText shows, with the public_share_link string as the clip label. It
     * returns silently if no clipboard service is available.
     */
    private void onClickCopy() {
        String text = mUrlText.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        ClipData clip = ClipData.newPlainText(getContext().getString(R.string.public_share_link), text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(), R.string.copy_link_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the displayed URL as plain text, with the public_share_link string as the subject,
     * through a chooser.
     */
    private void onClickShare() {
        String text = mUrlText.getText().toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,getContext().getString(R.string.public_share_link));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
