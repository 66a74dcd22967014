/*
 * Shows a title and a row list for either general information or a tag category. setData picks the
 * title, row layout and click behaviour from the type. For a tag category it also loads every tag
 * of that type in the background and fills a title-to-id map on the UI thread. A tapped row's
 * title is looked up in that map to open the matching album, and a failed load ends the activity.
 * The pending load is disposed when a new load starts or the view is destroyed.
 */
package com.zalvono.dsphoto.ui.detail;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.DaoUtils;
import com.zalvono.dsphoto.connection.daos.TagAlbumContentVo;
import com.zalvono.dsphoto.ui.album.AlbumActivity;
import com.zalvono.dsphoto.ui.media.InfoAdapter;
import com.zalvono.dsphoto.util.AlbumCache;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DetailFragment extends Fragment {
    @BindView(R.id.title) TextView title;
    @BindView(R.id.details) RecyclerView details;
    private String type;
    /**
     * Holds the pending tag load, so at most one load per fragment is active at a time.
     */
    private Disposable tagsDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops the success and failure consumers from running once the view is
        // gone, so a late failure cannot finish the activity.
        if (tagsDisposable != null) {
            tagsDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Maps tag titles to tag ids. It is rebuilt on each tag-type setData and filled only by
     * successConsumer, so it stays empty until the load completes.
     */
    Map<String, String> nameToId;
    /**
     * Needs title and details already bound by onCreateView, which holds when DetailActivity calls
     * this after inflating the layout that declares this fragment.
     */
    void setData(String type, List<Pair<String, String>> data) {
        this.type = type;
        // Only "desc", "geo" and "people" get a tag-specific title; every other type, including
        // "info", gets the generic information title.
        switch (this.type) {
            case "desc":
            case "geo":
            case "people":
                title.setText(DaoUtils.getTagNameFromType(type));
                break;
            default:
                title.setText(App.getContext().getString(R.string.information));
                break;
        }
        // The info list uses item_info2 with no click handling, and every other type uses
        // item_info3 with the tag click listener.
        int layoutId = DetailActivity.TYPE_INFO_LIST.equals(type) ? R.layout.item_info2 : R.layout.item_info3;
        View.OnClickListener onClickListener = DetailActivity.TYPE_INFO_LIST.equals(type) ? null : tagOnClickListener;
        if (!DetailActivity.TYPE_INFO_LIST.equals(type)) {
            nameToId = new HashMap<>();
            // Drops any earlier load so a late result cannot fill the fresh map with another
            // type's tags.
            if (tagsDisposable != null) {
                tagsDisposable.dispose();
            }
            // defer postpones the loadAllTags call until subscription, so the request is built on
            // the computation scheduler. It reads the type field at that moment.
            tagsDisposable = Single.defer(new Callable<Single<TagAlbumContentVo.TagAlbumContent>>() {
                @Override
                public Single<TagAlbumContentVo.TagAlbumContent> call() throws Exception {
                    return ConnectionManager.getInstance().loadAllTags(DetailFragment.this.type);
                }
            }).subscribeOn(SchedulerProvider.getInstance().computation())
                    .observeOn(SchedulerProvider.getInstance().ui())
                    .subscribe(successConsumer, failureConsumer);
        }
        details.setAdapter(new InfoAdapter(data, null, onClickListener, layoutId));
        details.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private View.OnClickListener tagOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row's visible title is the lookup key, so rows and loaded tags must use
            // identical titles.
            String tagName = ((TextView)v.findViewById(R.id.title)).getText().toString();
            String tagId = nameToId.get(tagName);
            // A tap before the load finishes, or on a title with no loaded tag, is ignored.
            if (tagId == null) {
                return;
            }
            AlbumCache.getInstance().initStack(tagId, tagName);
            Intent intent = new Intent(getActivity(), AlbumActivity.class);
            intent.putExtra("category", tagId);
            // CLEAR_TOP reuses an AlbumActivity already in the back stack and removes the
            // activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    private final Consumer<TagAlbumContentVo.TagAlbumContent> successConsumer = new Consumer<TagAlbumContentVo.TagAlbumContent>() {
        @Override
        public void accept(TagAlbumContentVo.TagAlbumContent vo) throws Exception {
            for (BasicItem item : vo.getItems()) {
                // If two tags share a title, the later item's id replaces the earlier one.
                nameToId.put(item.getTitle(), item.getId());
            }
        }
    };

    private final Consumer<Throwable> failureConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable error) throws Exception {
            // Any load error shows a generic message and closes the whole detail screen rather
            // than leaving the list without click targets.
            Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    };
}
