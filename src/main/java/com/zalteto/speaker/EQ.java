/*
 * Wraps an android Equalizer with a symmetric level limit, and shows a dialog when setting a band
 * level throws. The constructor reads MainActivity.getMainLayout(), so the main layout must
 * already be assigned before an EQ is built.
 */
package com.zalteto.speaker;

import android.content.Context;
import android.media.audiofx.Equalizer;

public class EQ {
    private short range;
    private Equalizer equalizer;
    private Dialog dialog;

    public EQ(Context context, Equalizer equalizer) {
        this.equalizer = equalizer;
        this.prepare();
        this.dialog = new Dialog(context, MainActivity.getMainLayout());
    }

    /**
     * Sets range to the smaller magnitude of the band level bounds, so both -range and +range are
     * valid. For example, bounds [-1200, 1500] give 1200.
     */
    public void prepare() {
        if (Math.abs(equalizer.getBandLevelRange()[0]) == Math.abs(equalizer.getBandLevelRange()[1])) {
            range = (short) Math.abs(equalizer.getBandLevelRange()[0]);
        } else if (Math.abs(equalizer.getBandLevelRange()[0]) < Math.abs(equalizer.getBandLevelRange()[1])) {
            range = (short) Math.abs(equalizer.getBandLevelRange()[0]);
        } else {
            range = (short) Math.abs(equalizer.getBandLevelRange()[1]);
        }
    }

    public void setLevel(short band, short level) {
        try {
            // Levels whose magnitude exceeds range are ignored without any dialog.
            if (range >= Math.abs(level)) {
                equalizer.setBandLevel(band, level);
            }
        } catch (Exception e) {
            dialog.showDialog();
        }
    }

    public void activate(boolean status) {
        equalizer.setEnabled(status);
    }

    public short getRange() {
        return range;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }
}
