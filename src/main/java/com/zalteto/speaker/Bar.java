/*
 * Turns a vertical drag inside a track layout into either an equalizer band level or the music
 * stream volume, and moves a button view to match. Each instance is built for one mode: the first
 * constructor supplies an EQ and band index for setActiveEQ, and the second supplies an
 * AudioManager for setActiveVol and refreshVolumeBarPosition. Both modes map the button's Y
 * offset, from 0 at the top to track height minus button height at the bottom, onto a value range.
 * The top gives the highest value.
 */
package com.zalteto.speaker;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class Bar  {
    private LinearLayout volumeLayout, volumeButton;
    private EQ equalizer;
    private AudioManager audioManager;
    private int band;

    public Bar(LinearLayout volumeLayout, LinearLayout volumeButton, EQ equalizer, int band) {
        this.volumeLayout = volumeLayout;
        this.volumeButton = volumeButton;
        this.equalizer = equalizer;
        this.band = band;
    }

    public Bar(LinearLayout volumeLayout, LinearLayout volumeButton, AudioManager audioManager) {
        this.volumeLayout = volumeLayout;
        this.volumeButton = volumeButton;
        this.audioManager = audioManager;
    }

    public void setActiveEQ() {
        volumeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The level comes from the button's Y before this event moves it. Y runs over
                // travel = track height minus button height, scaled onto -range..range and then
                // negated. For example, with range 1500 and travel 250, Y=0 gives 1500, Y=125
                // gives 0 and Y=250 gives -1500.
                equalizer.setLevel((short) band, (short) ((volumeButton.getY() * (equalizer.getRange() * 2) / (volumeLayout.getHeight() - volumeButton.getHeight()) - equalizer.getRange()) * -1));
                equalizer.activate(true);
                float maxHeight = volumeLayout.getHeight() - volumeButton.getHeight();
                // Centres the button on the touch point, then clamps it into 0..maxHeight so it
                // never leaves the track.
                volumeButton.setY(event.getY() - (volumeButton.getHeight() / 2));
                if (volumeButton.getY() >= 0 && volumeButton.getY() >= maxHeight) {
                    volumeButton.setY(maxHeight);
                }
                if (volumeButton.getY() <= 0) {
                    volumeButton.setY(0);
                }
                return true;
            }
        });
    }

    public void setActiveVol() {
        volumeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Maps Y onto 0..max volume, inverted, and the cast truncates the result. With max
                // 15 and travel 250, Y=0 gives 15, Y=125 gives 7.5 stored as 7, and Y=250 gives 0.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (short) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + (volumeButton.getY() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / (volumeLayout.getHeight() - volumeButton.getHeight())) * -1), 0);
                float maxHeight = volumeLayout.getHeight() - volumeButton.getHeight();
                volumeButton.setY(event.getY() - volumeButton.getHeight() / 2);
                if (volumeButton.getY() >= 0 && volumeButton.getY() >= maxHeight) {
                    volumeButton.setY(maxHeight);
                }
                if (volumeButton.getY() <= 0) {
                    volumeButton.setY(0);
                }
                return true;
            }
        });
    }

    public void refreshVolumeBarPosition() {
        // Full volume is pinned to the top directly.
        if ((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))) {
            volumeButton.setY(0.0f);
        } else {
            // travel / max is integer division, so each step is truncated. For example, travel 250
            // and max 15 give a step of 16, and volume 5 then puts the button at 250 - 80 = 170.
            volumeButton.setY(volumeLayout.getHeight() - volumeButton.getHeight() - (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * ((volumeLayout.getHeight() - volumeButton.getHeight()) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
        }
    }

    public void setDefaultEQPosition() {
        // Puts the button's centre at the track's own Y plus half the track height.
        volumeButton.setY(volumeLayout.getY() + (volumeLayout.getHeight() / 2) - (volumeButton.getHeight() / 2));
    }
}
