/*
 * Binds the refresh icon. A click spins it once, and the spin's start callback resets the sound
 * settings and then requests an ad. The reset sets bands 0 to 4 of the equalizer to level 0 and
 * recentres every bar in the eqBars list shared with MainActivity. It also disables the
 * virtualizer and bass boost.
 */
package com.zalteto.speaker;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;

public class Refresh {

    private ImageView refresh;
    private Equalizer equalizer;
    private Dialog dialog;
    private ArrayList<Bar> EQBars;
    private Virtualizer virtualizer;
    private BassBoost bassBoost;

    public Refresh(Context context, Equalizer equalizer, ImageView refresh, ArrayList<Bar> EQBars, Virtualizer virtualizer, BassBoost bassBoost) {
        this.equalizer = equalizer;
        this.refresh = refresh;
        this.EQBars = EQBars;
        this.virtualizer = virtualizer;
        this.bassBoost = bassBoost;
        // Requires MainActivity's main layout to be assigned before construction.
        dialog = new Dialog(context, MainActivity.getMainLayout());
    }

    public void setClickable() {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshRotateAnimation has already started the animation, and the listener is
                // attached to that same object, so the reset runs from onAnimationStart.
                refreshRotateAnimation().setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        restart();
                        MainActivity.showAds();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    public void restart() {
        try {
            // Only bands 0 to 4 are reset, matching the five bars. If any call throws, the
            // remaining bands are skipped and the dialog is shown, but the bars are still
            // recentred.
            equalizer.setBandLevel((short) 0, (short) 0);
            equalizer.setBandLevel((short) 1, (short) 0);
            equalizer.setBandLevel((short) 2, (short) 0);
            equalizer.setBandLevel((short) 3, (short) 0);
            equalizer.setBandLevel((short) 4, (short) 0);
        } catch (Exception e) {
            dialog.showDialog();
        }
        for (Bar bar : EQBars) {
            // Only moves the buttons. The band levels were zeroed above, which matches the centre
            // position's level of 0.
            bar.setDefaultEQPosition();
        }
        virtualizer.setEnabled(false);
        bassBoost.setEnabled(false);
    }

    public RotateAnimation refreshRotateAnimation() {
        // The pivot is given in pixels at the icon's centre, so the icon spins in place through
        // 360 degrees once over 1000 ms.
        RotateAnimation rotate = new RotateAnimation(0, 360, refresh.getWidth() / 2, refresh.getHeight() / 2);
        rotate.setRepeatCount(0);
        rotate.setDuration(1000);
        refresh.startAnimation(rotate);
        return rotate;
    }
}
