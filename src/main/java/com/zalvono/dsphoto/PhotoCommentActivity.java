/*
 * Shows one photo's thumbnail and file name, loads its comments through the shared connection
 * manager in a ThreadWork, and lists them. The user can also post a new comment after giving a
 * name and an optional email in a dialog. onCreate sets up the window and calls setupViews, then
 * starts doLoadComments. On completion, the loaded flag and list are stored in isCommentable and
 * commentList, and onStateChanged hides the loading row. A successful post clears that shared list
 * and runs doLoadComments again, and onDestroy stops either pending work.
 */
package com.zalvono.dsphoto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.Common.ConnectionInfo;
import com.zalvono.dsphoto.Common.QualityBias;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.lib.feedback.FeedbackActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class PhotoCommentActivity extends SherlockActivity implements
		OnClickListener {

	/**
	 * Stays false until a load succeeds; onStateChanged uses it to decide whether the comment
	 * input row is shown.
	 */
	private boolean isCommentable;
	/**
	 * Replaced by the loaded list on each successful load; the adapter keeps this same list
	 * instance, so clearing it here also empties the adapter.
	 */
	private ArrayList<Map<String, String>> commentList = new ArrayList<Map<String, String>>();

	private AbsConnectionManager cm;
	private ImageItem imageItem;

	/** Layout Components */
	private ImageView ivPhoto;
	private TextView tvName, tvNoComment, tvTabletActionBarTitle;
	private EditText etComment;
	private ListView lvComment;
	private Button btnAddComment;
	private LinearLayout layoutComment, layoutLoading;

	private ThreadWork loadPhotoCommentThread;
	private ThreadWork postCommentThread;

	CommentAdapter commentAdapter;
	
	private static final String LOG_NAME = "PhotoCommentActivity";
	
	/**
	 * Called after each load result and after network errors while posting; it ends the loading
	 * state and shows the input row only for commentable photos.
	 */
	private void onStateChanged() {

		layoutLoading.setVisibility(View.GONE);
		if (isCommentable) {
			layoutComment.setVisibility(View.VISIBLE);

		} else {
			layoutComment.setVisibility(View.GONE);
		}
	}
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Large screens drop the title bar because the layout has its own fake action bar; other
		// screens get the preference theme with an up button. Both steps come before
		// super.onCreate and setContentView, which is when theme and window features take effect.
		boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
		if (isLargeScreen) {
			// Sherlock's long overload, not Activity's int one
			requestWindowFeature((long) Window.FEATURE_NO_TITLE);
		} else {
			setTheme(R.style.Theme_DSphoto_Preference);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_comment);

		cm = AbsConnectionManager.getInstance();
		// Needs an "imageItem" parcelable extra; if getExtras() returns null, this line throws a
		// NullPointerException.
		imageItem = getIntent().getExtras().getParcelable("imageItem");

		// setupViews reads imageItem, so it must run after the extra is read.
		setupViews();

		setTitle(R.string.comment);
		tvTabletActionBarTitle.setText(R.string.comment);

		// Loading
		layoutLoading.setVisibility(View.VISIBLE);
		// The loading row stays visible until onComplete calls onStateChanged.
		doLoadComments();
	}

	private void setupViews() {

		boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
		if (!isLargeScreen) {
			// Small screens use the real action bar, so the fake one is hidden; its title view is
			// still looked up and set in onCreate.
			findViewById(R.id.fake_actionbar).setVisibility(View.GONE);
		}

		tvTabletActionBarTitle = (TextView) findViewById(R.id.fake_actionbar_title);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		tvName = (TextView) findViewById(R.id.tv_name);
		lvComment = (ListView) findViewById(R.id.lv_comment);

		etComment = (EditText) findViewById(R.id.et_comments);
		btnAddComment = (Button) findViewById(R.id.btn_add_comments);
		layoutComment = (LinearLayout) findViewById(R.id.layout_comment);
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvNoComment = (TextView) findViewById(R.id.tv_no_comment);

		QualityBias bias = Common.getThumbBias(this);
		// A SPEED bias picks thumbnail index 0, and any other bias picks index 1.
		int thumb = (QualityBias.SPEED == bias) ? 0 : 1;

		Bitmap bitmap = imageItem.getThumbBitmap(thumb);
		if (bitmap != null) {
			ivPhoto.setImageBitmap(bitmap);
		}

		String path = imageItem.getName();
		// Keeps only the part after the last slash, so "album/trip/IMG_1.jpg" shows as
		// "IMG_1.jpg"; a name without a slash is shown whole.
		int index = path.lastIndexOf("/");
		
		String fileName = path;
		if (index >= 0) {
			fileName = path.substring(index + 1);
		}
		tvName.setText(fileName);
		btnAddComment.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Up navigation acts like Back; every item still falls through to the superclass result.
		case android.R.id.home:
			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Load Comments
	 * 
	 * */
	private void doLoadComments() {

		loadPhotoCommentThread = new ThreadWork() {

			Comment comment;
			// Starts as FAILED_CONNECTION, so a JSONException or an unrecognised IOException
			// reaches the default branch.
			ConnectionInfo loadCommentResult = ConnectionInfo.FAILED_CONNECTION;

			@Override
			public void onWork() {
				try {
					comment = cm.loadComments(imageItem);
					loadCommentResult = ConnectionInfo.SUCCESS;

				} catch (JSONException e) {
					e.printStackTrace();					
				} catch (IOException e) {
                    e.printStackTrace();
                    // Messages are matched exactly: "Network unreachable" maps to ERROR_NETWORK
                    // and "The operation timed out" maps to DS_IS_UNAVAILABLE. A null or any other
                    // message keeps FAILED_CONNECTION.
                    if (e.getMessage() != null) {
                        if (e.getMessage().equals("Network unreachable")) {
                            loadCommentResult = ConnectionInfo.ERROR_NETWORK;
                        } else if (e.getMessage().equals("The operation timed out")) {
                            loadCommentResult = ConnectionInfo.DS_IS_UNAVAILABLE;
                        }
                    }
                }

			}

			@Override
			public void onComplete() {

				switch (loadCommentResult) {
				case SUCCESS:
					isCommentable = comment.isCommentable();
					commentList = comment.getCommentList();

					onStateChanged();

					// An empty result only shows the no-comment text; it is hidden again only when
					// a post succeeds.
					if (!commentList.isEmpty()) {
						commentAdapter = new CommentAdapter(
								PhotoCommentActivity.this, commentList);
						lvComment.setAdapter(commentAdapter);
						commentAdapter.notifyDataSetInvalidated();
					} else {
						tvNoComment.setVisibility(View.VISIBLE);
					}
					break;
                case ERROR_NETWORK:
                case DS_IS_UNAVAILABLE:
                    onStateChanged();
                    // The toast text comes from the result's own string resource.
                    Toast.makeText(PhotoCommentActivity.this, loadCommentResult.getStringId(),
                            Toast.LENGTH_LONG).show();
                    break;
				// Covers FAILED_CONNECTION, the value left by parse errors and unmatched IO
				// errors.
				default:
					onStateChanged();
					Toast.makeText(PhotoCommentActivity.this,
							R.string.comment_load_fail, Toast.LENGTH_LONG)
							.show();
					break;
				}

			}

		};

		loadPhotoCommentThread.startWork();
	}

	private void doPostComment(final String name, final String mail,
			final String comment) {

		// Passed to the ThreadWork before it starts.
		ProgressDialog myDialog = new ProgressDialog(PhotoCommentActivity.this);

		myDialog.setMessage(getString(R.string.update_comment));

		postCommentThread = new ThreadWork() {

			ConnectionInfo postCommentResult;
			
			@Override
			public void onWork() {
				postCommentResult = cm.postComment(imageItem, name, mail,
						comment);
			}

			@Override
			public void onComplete() {
				switch (postCommentResult) {
				case SUCCESS:
					// The list is cleared and the adapter notified so old rows vanish. The loading
					// row is shown, and the comments are fetched again to show the server's list
					// with the new comment.
					lvComment.removeAllViewsInLayout();
					commentList.clear();
					if (commentAdapter != null) {
						commentAdapter.notifyDataSetChanged();
					}
					tvNoComment.setVisibility(View.GONE);
					layoutLoading.setVisibility(View.VISIBLE);
					doLoadComments();
					break;
                case ERROR_NETWORK:
                case DS_IS_UNAVAILABLE:
                    onStateChanged();
                    Toast.makeText(PhotoCommentActivity.this, postCommentResult.getStringId(),
                            Toast.LENGTH_LONG).show();
                    break;
				// Unlike the network cases, this does not call onStateChanged, so the layout stays
				// as it was.
				default:
					Toast.makeText(PhotoCommentActivity.this,
							R.string.add_comment_failure, Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		};

		postCommentThread.setProgressDialog(myDialog);
		postCommentThread.startWork();
	}

	/**
	 * Each map holds the keys "name", "mail", "date" and "comment".
	 */
	private class CommentAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private ArrayList<Map<String, String>> commentList;

		CommentAdapter(Context ctx, ArrayList<Map<String, String>> commentList) {
			context = ctx;
			// Stores the caller's list reference, so changes to the activity's list show through
			// getCount and getView.
			this.commentList = commentList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a row and caches its text views in the tag only once; recycled rows reuse
			// the cached holder.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.comment_item, null);

				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.email = (TextView) convertView
						.findViewById(R.id.tv_email);
				holder.comment = (TextView) convertView
						.findViewById(R.id.tv_comment);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> item = commentList.get(position);

			holder.name.setText(item.get("name"));
			holder.email.setText(item.get("mail"));
			holder.date.setText(item.get("date"));
			holder.comment.setText(item.get("comment"));

			// The email row is shown only to admins; this is checked again each time a row is
			// bound, because recycled rows may have either visibility.
			if (cm.isAdmin()) {
				convertView.findViewById(R.id.tr_email).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.tr_email).setVisibility(
						View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView date;
			TextView email;
			TextView comment;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_add_comments:
			// An empty comment makes the button do nothing, but whitespace-only text still passes.
			if (etComment.getText().toString().length() != 0) {

				// Dialog
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.comment_dialog, null);

				final EditText etName = (EditText) view
						.findViewById(R.id.et_username);
				final EditText etEmail = (EditText) view
						.findViewById(R.id.et_email);

				// Fills in the account name when there is one; the user can still edit it.
				if (cm.getAccount().length() > 0) {
					etName.setText(cm.getAccount());
				}

				// The positive button gets no listener here; a listener is attached after show so
				// failed checks leave the dialog open. getButton returns the button only once the
				// dialog is shown.
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.dialog_comment_enter_name_email)
						.setView(view)
						.setPositiveButton(R.string.comment, null)
						.setNegativeButton(R.string.cancel, null).create();

				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								String name = etName.getText().toString();
								String email = etEmail.getText().toString();
								String comment = etComment.getText().toString();

								if (name.length() == 0) {

									Toast.makeText(
											PhotoCommentActivity.this,
											R.string.warning_add_comment_empty_name,
											Toast.LENGTH_LONG).show();

								} else if (!TextUtils.isEmpty(email)
										&& !FeedbackActivity.validEmail(email)) {

									Toast.makeText(PhotoCommentActivity.this,
											R.string.error_bademail,
											Toast.LENGTH_LONG).show();

								} else {

									// The comment box is cleared and the dialog closed as soon as
									// the post starts, before its result is known.
									doPostComment(name, email, comment);
									etComment.setText("");
									dialog.dismiss();
								}
							}
						});
			}
			break;
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false blocks the search UI here.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops a pending comment load or post so its completion does not touch this finished activity.
		if (loadPhotoCommentThread != null)
			loadPhotoCommentThread.stopThread();
		if (postCommentThread != null)
			postCommentThread.stopThread();
		super.onDestroy();
	}

	/**
	 * Holds what loadComments returns: the comment maps and whether new comments are allowed,
	 * which default to an empty list and false.
	 */
	public static class Comment {

		private ArrayList<Map<String, String>> commentList = new ArrayList<Map<String, String>>();
		private boolean isCommentable;

		public ArrayList<Map<String, String>> getCommentList() {
			return commentList;
		}

		public void setCommentList(ArrayList<Map<String, String>> commentList) {
			this.commentList = commentList;
		}

		public boolean isCommentable() {
			return isCommentable;
		}

		public void setCommentable(boolean isCommentable) {
			this.isCommentable = isCommentable;
		}
	}

}
