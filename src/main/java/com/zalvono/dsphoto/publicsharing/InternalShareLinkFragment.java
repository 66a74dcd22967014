/*
 * Shows a dialog with one share URL, passed in as the "url" argument, and lets the user copy it to
 * the clipboard or send it through the system share chooser. onCreate reads the URL into shareUrl,
 * onCreateView binds the views and displays it, and both button handlers send that same field. The
 * field is set once and never changed, so what is shown, copied and shared is always the same
 * string.
 */
package com.zalvono.dsphoto.publicsharing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.databinding.FragmentInternalShareLinkBinding;

public class InternalShareLinkFragment extends DialogFragment {
    private String shareUrl;
    private TextView shareUrlTextView;
    private Toolbar toolbar;

    /**
     * The URL travels in the arguments bundle, so onCreate can read it back if the fragment is
     * recreated from its saved arguments.
     */
    public static InternalShareLinkFragment newInstance(String shareUrl) {
        InternalShareLinkFragment myFragment = new InternalShareLinkFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", shareUrl);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen exactly as in GetShareLinkFragment: Theme_DSphoto when large_screen
        // is false, otherwise the current theme, and always without a title bar.
        boolean isTabletSW600 = this.getResources().getBoolean(R.bool.large_screen);
        int dialogStyle;
        if(!isTabletSW600)
            dialogStyle = R.style.Theme_DSphoto;
        else
            dialogStyle = getTheme(); // Get default theme
        setStyle(DialogFragment.STYLE_NO_TITLE, dialogStyle);

        Bundle args = getArguments();
        // getArguments is only non-null when the fragment was built through newInstance, so the
        // fragment relies on being created that way.
        shareUrl = args.getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentInternalShareLinkBinding binding = FragmentInternalShareLinkBinding.inflate(inflater);
        View view = binding.getRoot();
        // bindView assigns toolbar and shareUrlTextView, which the lines below use, so it must
        // come first.
        bindView(binding);

        // Mods for large screen.
        if(this.getResources().getBoolean(R.bool.large_screen))
        {
            view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dialog_min_height));
            view.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.dialog_min_width));
        }

        toolbar.setTitle(R.string.internal_share_link);
        // The back icon only dismisses this dialog. Any dialog that opened it on its child
        // fragment manager stays on screen.
        toolbar.setNavigationIcon(R.drawable.navi_back);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        shareUrlTextView.setText(shareUrl);

        return view;
    }

    private void bindView(FragmentInternalShareLinkBinding binding) {
        toolbar = binding.toolbarContainer.toolbar;
        shareUrlTextView =  binding.internalShareLinkUrl;

        binding.btnCopy.setOnClickListener(v -> onClickCopy());
        binding.btnShare.setOnClickListener(v -> onClickShare());
    }

    private void onClickCopy() {
        // If the clipboard service is unavailable the method returns quietly, and no toast or
        // error is shown.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard == null)
            return;

        // The clip label is the same "internal share link" string used for the toolbar title and
        // the share subject. The clip text is the raw URL.
        ClipData clip = ClipData.newPlainText(getContext().getString(R.string.internal_share_link), shareUrl);
        clipboard.setPrimaryClip(clip);

        // The confirmation toast appears only after the clip has been set.
        Toast.makeText(getContext(), R.string.copy_link_message, Toast.LENGTH_SHORT).show();
    }

    private void onClickShare() {
        // The URL is sent as plain text in EXTRA_TEXT with a localized subject. Wrapping it in
        // createChooser makes the picker appear every time instead of going to a default app.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.internal_share_link));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }
}
