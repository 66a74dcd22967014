/*
 * Shows a list of share links as plain text in a dialog and lets the user send that text to
 * another app. Callers put a serializable List<ShareLinkItem> in the arguments bundle under
 * KEY_LINK_LIST, and onCreate reads it once into mLinks. The text field and the share intent each
 * rebuild the text from mLinks through getShareText, so edits typed into the field are not what
 * gets sent. On large screens the dialog keeps its current theme; otherwise it switches to the app
 * theme.
 */
package com.zalvono.dsphoto.publicsharing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ShareLinkItem;

import java.util.List;

public class ShowShareLinksFragment extends DialogFragment {

    /**
     * Bundle key that callers of newInstance must fill with a serializable List<ShareLinkItem>.
     */
    public static String KEY_LINK_LIST = "link_list";

    /**
     * Set once in onCreate and read both when filling the text field and when sending.
     */
    private List<ShareLinkItem> mLinks;

    public static ShowShareLinksFragment newInstance(Bundle args) {
        ShowShareLinksFragment fragment = new ShowShareLinksFragment();
        // The caller's bundle becomes the fragment arguments, so the list is restored when the
        // framework recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    public ShowShareLinksFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean large_screen = getResources().getBoolean(R.bool.large_screen);
        int theme = getTheme();
        // When large_screen is true the style keeps whatever getTheme() returns; when false it
        // uses R.style.Theme_DSphoto.
        setStyle(STYLE_NO_TITLE, large_screen ? theme : R.style.Theme_DSphoto);

        // The cast is unchecked, so the value under KEY_LINK_LIST must really be a
        // List<ShareLinkItem>.
        mLinks = (List<ShareLinkItem>)getArguments().getSerializable(KEY_LINK_LIST);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_links_share, container, false);
        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.sharing_shared_link);

        EditText mShareLinksEditText = (EditText) rootView.findViewById(R.id.share_links);

        TextView btnOk = (TextView)rootView.findViewById(R.id.BtnOk);
        // The layout's OK and Cancel buttons are relabelled: OK becomes "share" and sends the
        // text, and Cancel becomes "done" and only dismisses.
        btnOk.setText(R.string.share);
        btnOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ShowShareLinksFragment.this.sendShareIntent();
            }
        });
        TextView btnCancel = (TextView)rootView.findViewById(R.id.BtnCancel);
        btnCancel.setText(R.string.str_done);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ShowShareLinksFragment.this.dismiss();
            }
        });
        mShareLinksEditText.setText(getShareText(mLinks));

        return rootView;
    }

    private void sendShareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The text is built again from mLinks here rather than read from the EditText.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText(mLinks));
        sendIntent.setType("text/plain");
        // Wrapped in a chooser so the user picks the receiving app each time.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    /**
     * Builds one block per item: the name, a colon and newline, then the URL or the invalid_link
     * string, then a blank line. For an item "A" that is valid with URL u, followed by an item "B"
     * with any other status, the result is "A:\nu\n\nB:\n" plus the invalid_link text plus "\n\n".
     * An empty list gives an empty string.
     */
    private String getShareText(List<ShareLinkItem> linkItems) {
        StringBuilder stringBuilder = new StringBuilder();
        for (ShareLinkItem item: linkItems) {
            stringBuilder.append(item.getName()).append(":\n");
            // The URL is used only when the status equals "valid" exactly (case-sensitive) and the
            // URL is non-empty; every other case falls through to the placeholder.
            if (item.getShareStatus().equals("valid") && !TextUtils.isEmpty(item.getLinkUrl())) {
                stringBuilder.append(item.getLinkUrl());
            } else {
                stringBuilder.append(getString(R.string.invalid_link));
            }
            stringBuilder.append("\n\n");
        }
        return stringBuilder.toString();
    }
}
