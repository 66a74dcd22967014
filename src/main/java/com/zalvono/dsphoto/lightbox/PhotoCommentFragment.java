/*
 * Shows the comment list for one lightbox photo and lets the user post a new comment. It registers
 * an observer with a PhotoEntryManager, which loads comments in the background and calls back at
 * the start and end of each load; the fragment swaps between a loading panel, the list or a
 * no-comment label, and an input bar whose visibility follows the server's commentable flag.
 * Posting goes through a name/email dialog, then the manager's postComment, and a successful post
 * triggers loadComment, which runs the same observer cycle again. The manager must be attached
 * through setupPhotoEntryManager before any post or load is triggered.
 */
package com.zalvono.dsphoto.lightbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.item.Comment;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.lib.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PhotoCommentFragment extends LightboxTabFragment{
    /**
     * Preference keys under which the name and email from the last accepted comment dialog are
     * kept, so the next dialog is prefilled.
     */
    private static final String KEY_LAST_USED_NAME = "last_used_name";
    private static final String KEY_LAST_USED_EMAIL = "last_used_email";

    private View thisView;
    private EditText etComment;
    private ListView lvComment;
    private LinearLayout layoutComment;
    private LinearLayout layoutLoading;
    private Button btnAddComment;
    private TextView tvNoComment;

    private AbsConnectionManager cm;
    private PhotoEntryManager mPhotoEntryManager;
    private CommentAdapter commentAdapter;
    private boolean isCommentable;
    private ThreadWork loadPhotoCommentThread;

    /**
     * Factory used by the lightbox tabs; the fragment reads nothing from the arguments in the code
     * shown, so args only end up in getArguments().
     */
    public static LightboxTabFragment newInstance(Bundle args) {
        LightboxTabFragment f = new PhotoCommentFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.lightbox_photo_comment, container, false);

        // Set here as well as in onCreate, because onCreate returns before assigning cm when the
        // fragment is restored from saved state.
        cm = AbsConnectionManager.getInstance();

        // setupViews must run first: bindData attaches the adapter to lvComment, which setupViews
        // looks up.
        setupViews();
        bindData();

        return thisView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore the early return skips both the connection manager lookup and the activity
        // title change; onCreateView still assigns cm.
        if (savedInstanceState != null) {
            return;
        }

        cm = AbsConnectionManager.getInstance();
        getActivity().setTitle(R.string.comment);
    }

    @Override
    public void onDestroy() {
        // Null when no load thread was ever started, so stopping it is only attempted when one
        // exists.
        if (loadPhotoCommentThread != null) {
            loadPhotoCommentThread.stopThread();
        }
        super.onDestroy();
    }

    private void setupViews() {
        lvComment = thisView.findViewById(R.id.lv_comment);
        etComment = thisView.findViewById(R.id.et_comments);
        btnAddComment = thisView.findViewById(R.id.btn_add_comments);
        layoutComment = thisView.findViewById(R.id.layout_comment);
        layoutLoading = thisView.findViewById(R.id.layout_loading);
        tvNoComment = thisView.findViewById(R.id.tv_no_comment);

        // With on-screen navigation keys, the comment input bar gets a bottom margin equal to the
        // navigation bar offset so it is not drawn under the keys.
        if (Common.hasSoftKeys(getActivity().getWindowManager())) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layoutComment.getLayoutParams();
            p.setMargins(0, 0, 0, Common.getNavigationBarOffset(getContext()));

            LinearLayout layout = thisView.findViewById(R.id.layout_all_comment);
            // Removing and re-adding with the edited params makes the parent apply the new
            // margins; addView appends the bar as the last child of layout_all_comment.
            layout.removeView(layoutComment);
            layout.addView(layoutComment, p);
        }

        btnAddComment.setOnClickListener(mPostCommentOnClickListener);
    }

    private void bindData() {
        // Only admins get the email field shown in each list row; the flag is fixed when the
        // adapter is built.
        boolean isAdmin = cm.isAdmin();
        commentAdapter = new CommentAdapter(getActivity(), isAdmin);
        lvComment.setAdapter(commentAdapter);
    }

    private void doPostComment(final String name, final String mail, final String comment) {
        final Context context = getActivity();
        // getActivity() is null once the fragment is detached, in which case no post is sent and
        // no dialog can be shown.
        if (context == null) {
            return;
        }

        // The manager calls onPostBegin before the request, onPostEnd after it, then onSuccess
        // only when the server reports success; in offline mode none of them run.
        mPhotoEntryManager.postComment(new PhotoEntryManager.OnPostDataCallbacks() {
            ProgressDialog mProgressDialog;

            @Override
            public void onPostBegin() {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage(getString(R.string.update_comment));
                mProgressDialog.show();
            }

            @Override
            public void onPostEnd() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess() {
                // Reloading comments fires the observer's begin and end calls, which refresh the
                // list and the tab count with the new comment.
                mPhotoEntryManager.loadComment();
            }
        }, name, mail, comment);
    }

    /**
     * Backs the comment ListView with maps read from the server response; each row reads the keys
     * name, mail, date and comment.
     */
    private static class CommentAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, String>> mCommentList;
        private LayoutInflater inflater = null;
        private boolean mIsToShowEmail = false;

        CommentAdapter(Context c, boolean isToShowEmail) {
            context = c;
            mCommentList = new ArrayList<>();
            inflater = LayoutInflater.from(context);
            mIsToShowEmail = isToShowEmail;
        }

        /**
         * The given list's entries are copied into the adapter's own list, so later changes to the
         * source list do not reach the view until updateList is called again.
         */
        public void updateList(List<Map<String, String>> commentList) {
            mCommentList.clear();
            mCommentList.addAll(commentList);
            notifyDataSetChanged();
        }

        public void clear() {
            mCommentList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the four row TextViews in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView name;
            TextView date;
            TextView email;
            TextView comment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder attached; otherwise the holder stored on the recycled row is reused.
            if (v == null) {
                v = inflater.inflate(R.layout.comment_item, null);
                holder = new ViewHolder();
                holder.name = v.findViewById(R.id.tv_name);
                holder.date = v.findViewById(R.id.tv_date);
                holder.email = v.findViewById(R.id.tv_email);
                holder.comment = v.findViewById(R.id.tv_comment);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            Map<String, String> commentItem = mCommentList.get(position);

            // A missing key gives null from the map, which leaves that TextView showing empty
            // text.
            holder.name.setText(commentItem.get("name"));
            holder.email.setText(commentItem.get("mail"));
            holder.date.setText(commentItem.get("date"));
            holder.comment.setText(commentItem.get("comment"));

            // Both branches set visibility because recycled rows keep whatever state the previous
            // row left.
            if (mIsToShowEmail) {
                holder.email.setVisibility(View.VISIBLE);
            } else {
                holder.email.setVisibility(View.GONE);
            }

            return v;
        }
    }

    /**
     * Reacts only to load cycles whose type list includes Comment; tag- or GPS-only loads from the
     * same manager are ignored here.
     */
    private PhotoEntryManager.OnDataChangedObserver mObserver = new PhotoEntryManager.OnDataChangedObserver() {

        @Override
        public void onLoadingBegin(List<PhotoEntryManager.LoadDataType> dataTypes) {
            if (dataTypes.contains(PhotoEntryManager.LoadDataType.Comment)) {
                // During loading the no-comment label, old rows and input bar are all hidden so
                // stale data is not shown beside the spinner.
                tvNoComment.setVisibility(View.INVISIBLE);
                layoutLoading.setVisibility(View.VISIBLE);
                layoutComment.setVisibility(View.GONE);
                commentAdapter.clear();
            }
        }

        @Override
        public void onLoadingEnd(List<PhotoEntryManager.LoadDataType> dataTypes) {
            if (dataTypes.contains(PhotoEntryManager.LoadDataType.Comment)) {
                layoutLoading.setVisibility(View.INVISIBLE);
                Comment comment = mPhotoEntryManager.getComment();
                List<Map<String, String>> commentList = new ArrayList<>();

                // When the load failed or returned nothing, commentList stays empty and
                // isCommentable keeps the value from the previous load.
                if (comment != null) {
                    commentList = comment.getCommentList();
                    isCommentable = comment.isCommentable();
                }

                // For example, three returned comments fill the list and hide the label; zero
                // clears the list and shows the no-comment label.
                if (!commentList.isEmpty()) {
                    commentAdapter.updateList(commentList);
                    tvNoComment.setVisibility(View.INVISIBLE);
                } else {
                    commentAdapter.clear();
                    tvNoComment.setVisibility(View.VISIBLE);
                }

                if (isCommentable) {
                    layoutComment.setVisibility(View.VISIBLE);
                } else {
                    layoutComment.setVisibility(View.GONE);
                }
            }
        }
    };

    private View.OnClickListener mPostCommentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            switch (view.getId()) {
                case R.id.btn_add_comments:
                    // An empty comment box does nothing: no dialog opens.
                    if (etComment.getText().toString().length() == 0) {
                        return;
                    }

                    final Context context = getActivity();
                    if (context == null) {
                        return;
                    }

                    View dialogView = LayoutInflater.from(context).inflate(R.layout.comment_dialog, null);

                    final EditText etName = dialogView.findViewById(R.id.et_username);
                    final EditText etEmail = dialogView.findViewById(R.id.et_email);

                    // The name falls back to the logged-in account name when no name was saved
                    // yet; the email falls back to empty and is then left unset.
                    String lastUsedName = pref.getString(KEY_LAST_USED_NAME, cm.getAccount());
                    String lastUsedEmail = pref.getString(KEY_LAST_USED_EMAIL, "");
                    if (!StringUtils.isEmpty(lastUsedName)) {
                        etName.setText(lastUsedName);
                    }
                    if (!StringUtils.isEmpty(lastUsedEmail)) {
                        etEmail.setText(lastUsedEmail);
                    }

                    // Null button listeners here; the positive button gets its own listener after
                    // show() so a failed check can keep the dialog open instead of it closing on
                    // tap.
                    final AlertDialog dialog = new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.dialog_comment_enter_name_email)
                            .setView(dialogView)
                            .setPositiveButton(R.string.ok, null)
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    dialog.show();
                    // getButton only returns the button once the dialog is shown, which is why
                    // this follows dialog.show().
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickListenerView) {
                            String username = etName.getText().toString();
                            String email = etEmail.getText().toString();
                            String comment = etComment.getText().toString();

                            // The name is required, while the email is optional but must pass
                            // Utilities.validEmail when given; a failed check shows a toast and
                            // leaves the dialog open.
                            if (username.length() == 0) {
                                Toast.makeText(context, R.string.warning_add_comment_empty_name, Toast.LENGTH_LONG).show();
                            } else if (!TextUtils.isEmpty(email) && !Utilities.validEmail(email)) {
                                Toast.makeText(context, R.string.error_bademail, Toast.LENGTH_LONG).show();
                            } else {
                                doPostComment(username, email, comment);
                                // The input is cleared as soon as the post is queued, before the
                                // server answers, so the text is lost if the post fails.
                                etComment.setText("");

                                // commit writes synchronously, so the saved name and email are
                                // stored before the dialog closes.
                                pref.edit().putString(KEY_LAST_USED_NAME, username)
                                        .putString(KEY_LAST_USED_EMAIL, email)
                                        .commit();

                                dialog.dismiss();
                            }
                        }
                    });
                default:
                    break;
            }
        }
    };

    @Override
    public void setupPhotoEntryManager(PhotoEntryManager photoEntryManager) {
        // Detaches from the previous manager first, so the fragment never hears from two managers
        // at once; passing null just detaches.
        if (mPhotoEntryManager != null) {
            mPhotoEntryManager.unregisterObserver(mObserver);
        }

        mPhotoEntryManager = photoEntryManager;
        if (photoEntryManager != null) {
            photoEntryManager.registerObserver(mObserver);
        }
    }

    @Override
    public String getTabMessage() {
        int count = getCommentCount();
        if (count == 0) {
            return "";
        }

        // A null locale applies no localization, so four comments give "(4)" with ASCII digits;
        // zero comments give an empty tab message.
        return String.format((Locale) null, "(%d)", count);
    }

    private int getCommentCount() {
        if (mPhotoEntryManager != null) {
            Comment comment = mPhotoEntryManager.getComment();

            if (comment != null) {
                // Counts from the manager's last loaded Comment, so the number only changes after
                // a comment load ends.
                return comment.getCommentList().size();
            }
        }

        return 0;
    }

    @Override
    public int getTabIconResId() {
        return R.drawable.bt_comment;
    }
}
