/*
 * Turns media-button key-down events into start intents that ChromecastControlService handles in
 * onStartCommand. When audio becomes noisy it only shows a toast and sends nothing to the service.
 */
package com.zalvono.dsphoto.remoteplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

public class ChromecastIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Is this Intent meant for the media button?
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A press produces both down and up events; acting only on down sends one action per
            // press.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                // Only handle the event for a key down
                return;
            }

            String action = null;
            switch (keyEvent.getKeyCode()) {
                // The headset hook and the play/pause key both map to the toggle, which the
                // service resolves from its current play status.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    action = ChromecastControlService.ACTION_TOGGLE_PLAYBACK;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    action = ChromecastControlService.ACTION_PLAY;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = ChromecastControlService.ACTION_PAUSE;
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = ChromecastControlService.ACTION_STOP;
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = ChromecastControlService.ACTION_SKIP;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = ChromecastControlService.ACTION_REWIND;
                    break;


                // For any other key, action stays null and no intent is sent.
                default:
                    break;
            }

            if (action != null) {
                // The intent names the service (Android starts no service by action alone) and
                // carries the action, which the service's onStartCommand dispatches on.
                Intent startIntent = new Intent(action, null, context, ChromecastControlService.class);
                context.startService(startIntent);
            }

        } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // Playback is not paused here; the receiver only shows a message.
            Toast.makeText(context, "Headphones disconnected.",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
