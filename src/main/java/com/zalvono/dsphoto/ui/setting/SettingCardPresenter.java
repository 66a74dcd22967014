package com.zalvono.dsphoto.ui.setting;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.zalvono.dsphoto.R;

/**
 * Draws each settings entry, a plain title string, as an ImageCardView in the settings card theme,
 * choosing the icon by comparing the title with the login and video settings strings.
 */
class SettingCardPresenter extends Presenter {

    private final Context context;

    SettingCardPresenter(Context context) {
        // The context is wrapped once, so every card this presenter creates uses SettingCardTheme.
        this.context = new ContextThemeWrapper(context, R.style.SettingCardTheme);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(context);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        String settingItem = (String) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(settingItem);
        // Matching uses the same localized strings SettingFragment adds; a title matching neither
        // gets no image set here.
        if (context.getString(R.string.login_settings).equals(settingItem)) {
            cardView.setMainImage(context.getDrawable(R.drawable.icon_default_person));
        } else if (context.getString(R.string.video_settings).equals(settingItem)) {
            cardView.setMainImage(context.getDrawable(R.drawable.icon_default_video_setting));
        }
    }

    /**
     * Nothing is held per card, so there is nothing to release.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
