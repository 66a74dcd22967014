/*
 * Shows one photo or video full screen for D-pad input, with a slide-in light-box panel (title,
 * description, rating, tags, file details) and a timed slideshow. The fragment is the passive view
 * of a presenter: onResume subscribes it, onPause unsubscribes it, and the presenter drives it
 * through displayItem, updateTags, startSlideShow and the other contract methods. One key
 * listener, attached to the root, the play button and the details list, turns D-pad and media keys
 * into presenter calls or light-box toggles. Whether the light box is open is read from the
 * container's translationX, which the two fade animators set and mFadingStatus tracks. A first-run
 * hint loops until the user presses UP once, and that press is stored in shared preferences.
 */
package com.zalvono.dsphoto.ui.media;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.DaoUtils;
import com.zalvono.dsphoto.connection.daos.MediaItem;
import com.zalvono.dsphoto.connection.daos.PhotoItem;
import com.zalvono.dsphoto.connection.daos.VideoItem;
import com.zalvono.dsphoto.ui.detail.DetailActivity;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.video.PlaybackOverlayActivity;
import com.zalvono.dsphoto.ui.widget.SpinnerFragment;
import com.zalvono.dsphoto.util.ErrorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class MediaFragment extends Fragment implements MediaContract.View {
    /**
     * Key in the "setting_pref" preferences; once it is true, the light-box hint is never shown
     * again, both at view creation and in stopSlideShow.
     */
    private static final String lightBoxOpenedPrefKey = "light_box_opened";
    /**
     * Passed to startActivityForResult in askSlideShowSetting and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SLIDESHOW = 1;


    /**
     * Added into the light-box frame while extra info loads. It is created once per fragment, so
     * the isAdded checks always refer to the same instance.
     */
    private SpinnerFragment spinner;
    private ErrorHelper errorHelper;
    /**
     * True when the host activity was launched with start_slide_show. If the user then cancels the
     * slideshow settings, the activity finishes instead of staying on a single item.
     */
    private boolean needToPopWhenSlideShowCanceled;
    /**
     * Comes from the "sequential" result extra and is handed to loadNextPhoto on every slideshow
     * tick.
     */
    private boolean slideshowSequential;
    /**
     * Tag name to its values, kept from updateTags so that a click on a tag row can look up the
     * full value list.
     */
    private Map<String, List<String>> tagMap;
    /**
     * While true, the key listener lets every key except BACK fall through unhandled.
     */
    private boolean slideshowRunning;
    private MediaContract.Presenter mPresenter;

    /**
     * Delay in milliseconds between slideshow ticks, also used to repost the runnable.
     */
    private int slideShowInterval;
    /**
     * Non-null only while the looping hint runs, so each place that cancels it checks for null
     * first.
     */
    private ValueAnimator lightBoxHintAnimator;


    @BindView(R.id.main_image) ImageView image;
    @BindView(R.id.light_box_frame) View lightBoxContainer;
    @BindView(R.id.tags) RecyclerView tags;
    @BindView(R.id.details) RecyclerView details;
    @BindView(R.id.play) Button play;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.description) TextView description;
    @BindView(R.id.rating) RatingBar rating;
    @BindView(R.id.video_indicator) ImageView videoIndicator;
    @BindView(R.id.light_box_hint_ring2) ImageView lightBoxHintRing2;
    @BindView(R.id.light_box_hint_arrow) ImageView lightBoxHintArrow;
    @BindView(R.id.light_box_hint) RelativeLayout lightBoxHint;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so the same spinner instance survives view
        // recreation.
        spinner = new SpinnerFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_media, container, false);

        // The root has to be focusable for its key listener to receive events.
        root.setFocusable(true);
        root.setOnKeyListener(onKeyListener);
        ButterKnife.bind(this, root);

        if (!App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).getBoolean(lightBoxOpenedPrefKey, false)) {
            ValueAnimator animator = (ValueAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.light_box_hint);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // The animator repeats forever until cancelled, so updates can still
                    // arrive after the fragment is detached, when getResources() would fail.
                    if (!isAdded()) {
                        return;
                    }
                    // Only values in (0.55, 0.6) animate. Ring alpha ramps from 0.5 to 0.75 and
                    // both views move from 0 to 2dp. For example, 0.575 gives alpha 0.5 + 0.025*5
                    // = 0.625 and an offset of 0.025*5*8 = 1dp. Outside that window the views snap
                    // to the start or end pose, so each cycle holds still for most of its length.
                    if (value > 0.55 && value < 0.6) {
                        lightBoxHintRing2.setAlpha(0.5f + (value - 0.55f) * 5);
                        lightBoxHintRing2.setTranslationY((value - 0.55f) * 5 * 8 * getResources().getDisplayMetrics().density);
                        lightBoxHintArrow.setTranslationY((value - 0.55f) * 5 * 8 * getResources().getDisplayMetrics().density);
                    } else if (value <= 0.55) {
                        lightBoxHintRing2.setAlpha(0.5f);
                        lightBoxHintRing2.setTranslationY(0);
                        lightBoxHintArrow.setTranslationY(0);
                    } else {
                        lightBoxHintRing2.setAlpha(0.75f);
                        lightBoxHintRing2.setTranslationY(2 * getResources().getDisplayMetrics().density);
                        lightBoxHintArrow.setTranslationY(2 * getResources().getDisplayMetrics().density);
                    }
                }
            });
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            lightBoxHintAnimator = animator;
            lightBoxHint.setVisibility(View.VISIBLE);
        }
        // Both fade animators drive the same container. Besides alpha, the animated value sets
        // translationX to (1 - value) * 400 px, so value 1 gives 0 (what lightBoxShowing tests)
        // and value 0.5 gives 200 px.
        lightBoxInAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.lb_playback_controls_fade_in);
        lightBoxOutAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.lb_playback_controls_fade_out);
        lightBoxInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                lightBoxContainer.setAlpha(fraction);
                lightBoxContainer.setTranslationX((1 - fraction) * 50 * 8);
            }
        });
        lightBoxOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                lightBoxContainer.setAlpha(fraction);
                lightBoxContainer.setTranslationX((1 - fraction) * 50 * 8);
            }
        });

        play.setOnKeyListener(onKeyListener);
        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(getActivity());
        // Shared by both lists: a 40 px gap above every row.
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 40;
            }
        };
        tags.setLayoutManager(tagLayoutManager);
        // A tag click reads the row's title text, uses it as a key into tagMap, and opens
        // DetailActivity with the tag type and a JSON list of (value, "") pairs.
        tags.setAdapter(new InfoAdapter(new ArrayList<Pair<String, String>>(), onKeyListener, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                String tag = ((TextView) v.findViewById(R.id.title)).getText().toString();
                intent.putExtra("type_key", DaoUtils.getTagTypeFromName(tag));
                List<Pair<String, String>> data = new ArrayList<Pair<String, String>>();
                for (String item : tagMap.get(tag)) {
                    data.add(new Pair<String, String>(item, ""));
                }
                intent.putExtra("type_data", new Gson().toJson(data));
                startActivity(intent);
            }
        }, R.layout.item_info));
        tags.setFocusable(false);
        tags.addItemDecoration(decoration);


        LinearLayoutManager detailsLayoutManager = new LinearLayoutManager(getActivity());
        details.setAdapter(new InfoAdapter(new ArrayList<Pair<String, String>>(), R.layout.item_info));
        details.setLayoutManager(detailsLayoutManager);
        details.addItemDecoration(decoration);
        details.setOnKeyListener(onKeyListener);
        // Opens DetailActivity of type "info" with the details rows currently in the adapter,
        // serialized by Gson.
        details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("type_key", "info");
                intent.putExtra("type_data", new Gson().toJson(((InfoAdapter) details.getAdapter()).getData()));
                startActivity(intent);
            }
        });

        // The play button passes true to imageClicked; the center key passes false.
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresenter.imageClicked(true);
            }
        });
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Subscription is paired with resume and pause. Pausing also stops any running slideshow,
        // so no ticks are posted while the fragment is hidden.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
        stopSlideShow();
    }

    @Override
    public void onDestroyView() {
        // Stops the infinitely repeating hint before its views are released.
        if (lightBoxHintAnimator != null) {
            lightBoxHintAnimator.cancel();
            lightBoxHintAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored unless the activity opened straight into a slideshow and
        // the settings screen was cancelled. In that case the presenter reverts its selection and
        // the activity finishes.
        if (resultCode != Activity.RESULT_OK) {
            if (needToPopWhenSlideShowCanceled && requestCode == REQUEST_CODE_SLIDESHOW) {
                mPresenter.revertSelectedItem();
                getActivity().finish();
            }
            return;
        }
        if (requestCode == REQUEST_CODE_SLIDESHOW) {
            // After settings are accepted once, a later cancellation no longer finishes the
            // activity.
            needToPopWhenSlideShowCanceled = false;
            // The interval extra is in seconds and defaults to 5, so the default is 5 * 1000 =
            // 5000 ms.
            int interval = data.getIntExtra("interval", 5) * (int) TimeUnit.SECONDS.toMillis(1);
            boolean repeat = data.getBooleanExtra("sequential", true);
            mPresenter.receiveSlideShowSetting(interval, repeat);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here because the host activity and its intent are available by this point in the
        // lifecycle.
        needToPopWhenSlideShowCanceled = getActivity().getIntent().getBooleanExtra("start_slide_show", false);
        errorHelper = new ErrorHelper(getActivity().getFragmentManager(), R.id.root_fragment_container);
    }


    /**
     * Returning true consumes a key; returning false leaves it to default handling, which is how
     * BACK reaches the activity when nothing here claims it.
     */
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // keys are handled on release
                return false;
            }
            if (slideshowRunning && (keyCode != KeyEvent.KEYCODE_BACK)) {
                return false;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mPresenter.loadLastPhoto();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mPresenter.loadNextPhoto(false, true);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    mPresenter.imageClicked(true);
                    return true;

                // While the light box is open, the center key is left to the focused view, such as
                // the play button or a list.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (lightBoxShowing()) {
                        return false;
                    }
                    mPresenter.imageClicked(false);
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // BACK first stops a running slideshow, then closes an open light box, and
                    // otherwise breaks out so the method returns false.
                    if (slideshowRunning) {
                        stopSlideShow();
                        return true;
                    }
                    if (lightBoxShowing()) {
                        toggleLightBox(false);
                        v.clearFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // The first UP press permanently records the light box as opened, hides the
                    // hint and stops its animator. UP is consumed even when the light box is
                    // already showing.
                    App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit().putBoolean(lightBoxOpenedPrefKey, true).apply();
                    lightBoxHint.setVisibility(View.GONE);
                    if (lightBoxHintAnimator != null) {
                        lightBoxHintAnimator.cancel();
                        lightBoxHintAnimator = null;
                    }
                    if (!lightBoxShowing()) {
                        toggleLightBox(true);
                        return true;
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    public void setPresenter(MediaContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void displayItem(MediaItem item) {
        Glide.with(getActivity())
                .load(item.getImageUrl(1))
                .crossFade()
                .into(image);
        // The view animation runs together with Glide's cross-fade, while the image is still
        // loading.
        image.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade));
        videoIndicator.setVisibility(BasicItem.isVideo(item) ? View.VISIBLE : View.INVISIBLE);
        play.setText(getString(BasicItem.isVideo(item) ? R.string.play_video : R.string.play_slideshow));
        showBasicInfo(item);
        // The spinner shown here is removed by endLoadingLightBox, which is called from
        // updateTags.
        if (mPresenter.isSupportLightBox()) {
            startLoadingLightBox();
            mPresenter.loadExtraInfo();
        }
    }


    private boolean lightBoxShowing() {
        // Any nonzero offset, including a fade still in progress, counts as hidden.
        return lightBoxContainer.getTranslationX() == 0;
    }

    private void stopSlideShow() {
        // Restores the hint according to the stored preference and removes any pending slideshow
        // tick.
        lightBoxHint.setVisibility(App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).getBoolean(lightBoxOpenedPrefKey, false) ? View.GONE : View.VISIBLE);
        slideshowRunning = false;
        handler.removeCallbacks(slideShowRunnable);
    }

    private void showBasicInfo(MediaItem item) {
        title.setText(item.getTitle());
        description.setText(item.getDescription());

        // A rating of -1 means none, and the bar is hidden.
        if (item.getRating() != -1) {
            rating.setVisibility(View.VISIBLE);
            rating.setRating(item.getRating());
        } else {
            rating.setVisibility(View.GONE);
        }
        // Items that are neither video nor photo leave the details list as it was.
        if (BasicItem.isVideo(item)) {
            showVideoInfo((VideoItem) item);
        } else if (BasicItem.isPhoto(item)) {
            showPhotoInfo((PhotoItem) item);
        }
    }

    private void showPhotoInfo(PhotoItem item) {
        // The file name, size and resolution rows go in at indices 0 to 2, ahead of the EXIF rows
        // in the returned list.
        List<Pair<String, String>> data = item.getPhotoExif().getAggregatedData();
        data.add(0, new Pair<String, String>(App.getContext().getString(R.string.file_name), item.getFileName()));
        data.add(1, new Pair<String, String>(App.getContext().getString(R.string.label_image_size), item.getFileSize()));
        data.add(2, new Pair<String, String>(App.getContext().getString(R.string.label_image_resolution), item.getResolution()));
        ((InfoAdapter) details.getAdapter()).updateData(data);
        details.getAdapter().notifyDataSetChanged();
    }

    private void showVideoInfo(VideoItem item) {
        List<Pair<String, String>> data = new ArrayList<Pair<String, String>>();
        data.add(new Pair<String, String>(App.getContext().getString(R.string.file_name), item.getFileName()));
        data.add(new Pair<String, String>(App.getContext().getString(R.string.label_date), item.getTime()));
        data.add(new Pair<String, String>(App.getContext().getString(R.string.label_video_duration), item.getLength()));
        data.add(new Pair<String, String>(App.getContext().getString(R.string.label_image_resolution), item.getResolution()));
        data.add(new Pair<String, String>(App.getContext().getString(R.string.label_video_size), item.getFileSize()));
        data.add(new Pair<String, String>(App.getContext().getString(R.string.label_video_container), item.getFormat()));
        ((InfoAdapter) details.getAdapter()).updateData(data);
        details.getAdapter().notifyDataSetChanged();
    }


    /**
     * Left empty; the only loading indicator shown is the light-box spinner.
     */
    @Override
    public void startLoading() {
    }

    private void startLoadingLightBox() {
        // The isAdded guard avoids adding the spinner twice when displayItem runs again before
        // loading ends.
        if (!spinner.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.light_box_frame, spinner).commit();
        }
        // Hides the light-box content while the spinner occupies the frame.
        lightBoxContainer.findViewById(R.id.light_box).setVisibility(View.INVISIBLE);
    }

    @Override
    public void endLoading() {
    }

    private void endLoadingLightBox() {
        if (spinner.isAdded()) {
            getFragmentManager().beginTransaction().remove(spinner).commit();
        }
        lightBoxContainer.findViewById(R.id.light_box).setVisibility(View.VISIBLE);
        // Focus moves to play only when the light box is actually open.
        if (lightBoxShowing()) {
            play.requestFocus();
        }
    }

    @Override
    public void playVideo(VideoItem item) {
        Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
        // The cast selects the putExtra overload that matches BasicItem's type.
        intent.putExtra("video", (BasicItem) item);
        getActivity().startActivity(intent);
    }

    @Override
    public void askSlideShowSetting() {
        Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
        intent.putExtra("type_key", 0);
        // The result comes back through onActivityResult under REQUEST_CODE_SLIDESHOW.
        startActivityForResult(intent, REQUEST_CODE_SLIDESHOW);
    }


    @Override
    public void startSlideShow(PhotoItem previewItem, int interval, boolean repeat) {
        lightBoxHint.setVisibility(View.GONE);
        toggleLightBox(false);
        displayItem(previewItem);
        slideShowInterval = interval;
        slideshowSequential = repeat;
        handler.postDelayed(slideShowRunnable, interval);
        slideshowRunning = true;
    }

    @Override
    public void updateTags(Map<String, List<String>> tags) {
        // Each row shows the key with its values joined by ", ", so ["A", "B"] becomes "A, B".
        // Rows follow the map's iteration order, and the light-box spinner is removed afterwards.
        tagMap = tags;
        List<Pair<String, String>> items = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : tags.entrySet()) {
            items.add(new Pair<String, String>(entry.getKey(), StringUtils.join(entry.getValue(), ", ")));
        }
        ((InfoAdapter) this.tags.getAdapter()).updateData(items);
        this.tags.getAdapter().notifyDataSetChanged();
        endLoadingLightBox();
    }

    @Override
    public void showError(String resString) {
        errorHelper.showError(resString);
    }

    @Override
    public void popSelfOnError() {
        Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
        // Shows a short toast, then pops the back stack of the fragment manager this fragment
        // belongs to.
        getFragmentManager().popBackStack();
    }

    @Override
    public void hideLightBoxDetails() {
        // The rating is made INVISIBLE so it keeps its space, while both lists are removed from
        // the layout.
        rating.setVisibility(View.INVISIBLE);
        tags.setVisibility(View.GONE);
        details.setVisibility(View.GONE);
    }

    public void toggleLightBox(boolean toggle) {
        // Returns without doing anything when the light box is already in the requested state.
        if (lightBoxShowing() == toggle) {
            return;
        }
        if (toggle) {
            // Focus moves to play before the fade starts.
            play.requestFocus();
        }
        // In IDLE, the matching animator plays from its start. Otherwise the opposite animator is
        // reversed from its current position. Only the line below ever changes mFadingStatus, and
        // it never sets IDLE, so after the first toggle every later toggle goes through reverse.
        if (mFadingStatus == IDLE) {
            if (toggle) {
                lightBoxInAnimator.start();
            } else {
                lightBoxOutAnimator.start();
            }
        } else {
            if (toggle) {
                lightBoxOutAnimator.reverse();
            } else {
                lightBoxInAnimator.reverse();
            }
        }
        mFadingStatus = toggle ? IN : OUT;
    }


    /**
     * Values for mFadingStatus, the direction most recently requested from toggleLightBox.
     */
    private static final int IN = 1;
    private static final int OUT = 2;
    private static final int IDLE = 0;
    private ValueAnimator lightBoxInAnimator;
    private ValueAnimator lightBoxOutAnimator;
    private int mFadingStatus = IDLE;

    /**
     * Created with the constructing thread's looper, so slideshow ticks run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Each tick advances as a slideshow with the saved sequential flag, then reposts itself after
     * slideShowInterval.
     */
    private final Runnable slideShowRunnable = new Runnable() {
        @Override
        public void run() {
            mPresenter.loadNextPhoto(true, slideshowSequential);
            handler.postDelayed(this, slideShowInterval);
        }
    };
}
