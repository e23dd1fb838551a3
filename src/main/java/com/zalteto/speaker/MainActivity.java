/*
 * Builds the main speaker screen. It wires five equalizer bars, a volume bar, bass boost and
 * virtualizer spinners, a refresh button, an exit button, a notification and optional interstitial
 * ads. The static mainLayout is assigned first in start(), because EQ and Refresh read it through
 * getMainLayout() in their constructors to build dialogs. The volume bar is re-synced with the
 * system music volume whenever the window focus changes or a key goes up or down.
 */
package com.zalteto.speaker;

import android.app.Activity;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends Activity {

    private ImageView exit;
    private Bar volumeBar;
    private EQ equalizer;
    /**
     * Both effects are attached to audio session 0 with priority 0 when the activity instance is
     * created, before onCreate runs.
     */
    private Virtualizer virtualizer = new Virtualizer(0, 0);
    private BassBoost bassBoost = new BassBoost(0, 0);
    private Notification notification;
    private AudioManager audioManager;
    private Spinner bassSpinner, virtualizerSpinner;
    /**
     * Static so that other classes can reach it through getMainLayout without an activity
     * reference.
     */
    private static RelativeLayout mainLayout;
    private ArrayList<Bar> eqBars = new ArrayList<>();

    /**
     * Static so the static showAds can use it. It stays null when the ads flag is false, and
     * showAds then falls into its catch and returns.
     */
    private static InterstitialAd interstitial;

    public static RelativeLayout getMainLayout() {
        return mainLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.start();
    }

    public void start() {
        mainLayout = (RelativeLayout) findViewById(R.id.base);

        this.notification = new Notification(this);

        // The flag string must parse as "true", ignoring case; any other text leaves ads off.
        if (Boolean.parseBoolean(getString(R.string.admob_true_or_false))) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        }

        exit = (ImageView) findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification is closed before System.exit ends the process.
                notification.closeNotification();
                System.exit(0);
            }
        });

        bassSpinner = (Spinner) findViewById(R.id.bassSpinner);
        // The virtualizer spinner reuses this same adapter, so both spinners offer identical
        // items.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.percent_array, R.layout.my_spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bassSpinner.setAdapter(adapter);

        bassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                String what = parent.getItemAtPosition(position).toString();
                // Every item other than "Default" has its last character dropped and the rest
                // parsed as an integer, so "75%" would give 75. A non-numeric remainder throws
                // NumberFormatException.
                if (!what.equals("Default")) {
                    int percent = Integer.parseInt(what.substring(0, what.length() - 1));
                    setBassBoost(bassBoost, percent);
                    showAds();
                } else {
                    setBassBoostOff(bassBoost);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        virtualizerSpinner = (Spinner) findViewById(R.id.virtualizerSpinner);
        virtualizerSpinner.setAdapter(adapter);

        virtualizerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                String what = parent.getItemAtPosition(position).toString();
                if (!what.equals("Default")) {
                    int percent = Integer.parseInt(what.substring(0, what.length() - 1));
                    setVirtualizer(virtualizer, percent);
                    showAds();
                } else {
                    setVirtualizerOff(virtualizer);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Needed before the volume Bar is built below.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Must come after mainLayout is assigned, because the EQ constructor builds its Dialog
        // from it.
        equalizer = new EQ(this, new Equalizer(0, 0));

        notification.showNotification();

        // Refresh keeps a reference to eqBars while it is still empty. The bars added next are
        // visible to it because the list is shared, not copied.
        new Refresh(this, equalizer.getEqualizer(), (ImageView) findViewById(R.id.refresh), eqBars, virtualizer, bassBoost).setClickable();

        // The layout includes map to bands in reverse order: include is band 4 and include7 is
        // band 0.
        eqBars.add(new Bar((LinearLayout) findViewById(R.id.include).findViewById(R.id.line), (LinearLayout) findViewById(R.id.include).findViewById(R.id.button), equalizer, 4));
        eqBars.add(new Bar((LinearLayout) findViewById(R.id.include4).findViewById(R.id.line), (LinearLayout) findViewById(R.id.include4).findViewById(R.id.button), equalizer, 3));
        eqBars.add(new Bar((LinearLayout) findViewById(R.id.include5).findViewById(R.id.line), (LinearLayout) findViewById(R.id.include5).findViewById(R.id.button), equalizer, 2));
        eqBars.add(new Bar((LinearLayout) findViewById(R.id.include6).findViewById(R.id.line), (LinearLayout) findViewById(R.id.include6).findViewById(R.id.button), equalizer, 1));
        eqBars.add(new Bar((LinearLayout) findViewById(R.id.include7).findViewById(R.id.line), (LinearLayout) findViewById(R.id.include7).findViewById(R.id.button), equalizer, 0));

        for (Bar b : eqBars) {
            b.setActiveEQ();
        }

        // This Bar has no EQ, so only setActiveVol and refreshVolumeBarPosition may be used on it.
        volumeBar = new Bar((LinearLayout) findViewById(R.id.include2).findViewById(R.id.line), (LinearLayout) findViewById(R.id.include2).findViewById(R.id.button), audioManager);
        volumeBar.setActiveVol();
    }

    /**
     * Called once the window has focus and its views are laid out, so the heights used for
     * positioning are available.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        volumeBar.refreshVolumeBarPosition();
    }

    /**
     * Volume key presses change the stream volume outside the bar, so the bar is re-synced on both
     * key up and key down.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        volumeBar.refreshVolumeBarPosition();
        return super.onKeyUp(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        volumeBar.refreshVolumeBarPosition();
        return super.onKeyDown(keyCode, event);
    }

    private void setBassBoost(BassBoost bassBoost, int percent) {
        // Scales a percent onto the 0..1000 strength scale. For example, 75 becomes 750.
        short s = (short) (percent * 10);
        try {
            bassBoost.setStrength(s);
            bassBoost.setEnabled(true);
        } catch (Exception e) {
            // A failure in either setStrength or setEnabled shows a fresh dialog over mainLayout.
            new Dialog(this, mainLayout).showDialog();
        }
    }

    private void setBassBoostOff(BassBoost bassBoost) {
        bassBoost.setEnabled(false);
    }

    private void setVirtualizer(Virtualizer virtualizer, int percent) {
        short s = (short) (percent * 10);
        try {
            virtualizer.setStrength(s);
            virtualizer.setEnabled(true);
        } catch (Exception e) {
            new Dialog(this, mainLayout).showDialog();
        }
    }

    private void setVirtualizerOff(Virtualizer virtualizer) {
        virtualizer.setEnabled(false);
    }

    /**
     * Builds a new request on each call and shows the interstitial as soon as it loads. The
     * listener is attached after loadAd starts, and any exception makes the call a no-op.
     */
    public static void showAds() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitial.show();
                }
            });
        } catch (Exception e) {
            return;
        }
    }
}
