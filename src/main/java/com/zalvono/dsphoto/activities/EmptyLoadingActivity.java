/*
 * Shows a loading layout for a fixed one-second delay and then replaces itself with the album list
 * screen. The delay is an RxJava timer delivered on the main thread. Its Disposable is kept so
 * onDestroy can cancel it; otherwise the callback could still start the album list after this
 * activity is gone.
 */
package com.zalvono.dsphoto.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvono.dsphoto.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class EmptyLoadingActivity extends AppCompatActivity {

    private Disposable timerDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        // Show loading UI for 1 second then navigate to the album list
        timerDisposable = Completable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    startMainActivity();
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a timer that has not fired yet, so startMainActivity does not run for
        // a destroyed activity.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        super.onDestroy();
    }

    private void startMainActivity() {
        // Started by an implicit action string, so the target is whichever activity declares this
        // action.
        Intent intent = new Intent("com.zalvono.cat.dsphoto.ALBUM_LIST_VIEW");
        // If the album list is already in the task, the activities above it are cleared instead of
        // another copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Finishing removes the loading screen so Back from the album list does not return to it.
        finish();
    }
}
