/*
 * A custom view for one sound slot: an icon and a volume bar. A tap on the icon toggles the slot
 * between active and inactive, which swaps the drawable, shows or hides the bar, and starts or
 * fades out the slot's channel on a PlayerService. Every slot shares two SharedPreferences stores:
 * "Prefs" keeps an on/off flag per channel 0 to 4, and "Temp_State" keeps an integer volume per
 * sound name and channel. The calls rely on an order: bind sets the views and sound, attach
 * supplies the service and restores the saved volume, then come taps and the playback and volume
 * methods, and release comes last.
 */
package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * Holds one child, the inflated layout, and reaches its icon and SeekBar only through that child.
 * The one-argument and three-argument constructors each do the same setup on their own, so a
 * change to one must be repeated in the other.
 */
public class Sfx_module extends RelativeLayout {

    /**
     * The inflated layout, added as this view's only child. bind looks up the icon and volume bar
     * inside it, so it must be non-null when bind runs, which holds until release clears it.
     */
    private View rootView;
    /**
     * Only the constructors use it, to inflate the layout; nothing else reads it, and release sets
     * it to null.
     */
    private LayoutInflater inflater;
    /**
     * Playback service, set by attach and cleared by release. The tap handler, saveVolume,
     * getSfxVolume and setSfxVolume use it without a null check, so they need attach to have run
     * first; resume and stop check for null and do nothing without it.
     */
    private PlayerService service;
    /**
     * Channel slot used both as the service's channel number and to pick the stored key: 0 maps to
     * "main" and 1 to 4 map to "sfx1" to "sfx4". Any other value reads and writes no stored entry,
     * though it is still passed to the service.
     */
    private int channel;
    /**
     * Selects the icon drawables in bind and in the tap handler; a value with no matching case
     * leaves the icon's background as it was.
     */
    private int iconIndex;
    /**
     * Whether the slot is on as shown in the UI. bind sets it from isActive and each tap flips it,
     * so it decides which way the next tap goes.
     */
    private boolean active = false;



    /**
     * Public so callers can reach the view; null until bind runs and again after release.
     */
    public ImageView icon;
    /**
     * Hidden while inactive and shown while active. Its progress is the integer volume that attach
     * restores and getSfxVolume reports.
     */
    public SeekBar volumeBar;
    /**
     * Picks the numeric key prefix in "Temp_State", from "Creek" as 1 up to "Waterfall" as 19.
     * Matching is exact and case-sensitive, so a name outside that list stores and restores
     * nothing.
     */
    public String soundName;
    /**
     * The "Prefs" store holding the per-channel on/off flags read by isChannelOn.
     */
    private SharedPreferences prefs;
    /**
     * The "Temp_State" store holding the saved integer volume for each sound and channel.
     */
    private SharedPreferences tempPrefs;



    /**
     * Used when the view is created in code: inflates the layout, opens both stores and adds the
     * layout as a child.
     */
    public Sfx_module(Context context) {
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the parent is null, the layout's root layout_ attributes are not applied at
        // inflate time; addView below gives the child this RelativeLayout's default layout
        // parameters instead.
        rootView = inflater.inflate(R.layout.sfx_module, null);
        // getSharedPreferences returns the same store for the same name within the process, so
        // every instance reads and writes the same flags and volumes; MODE_PRIVATE keeps the file
        // to this app.
        prefs = context.getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        tempPrefs = context.getSharedPreferences("Temp_State",Context.MODE_PRIVATE);
        // Adding the child here lets the view show the layout even before bind, which only looks
        // up views inside it.
        addView(rootView);

    }

    /**
     * Used when the view is inflated from XML; passes a default style attribute of 0 to the full
     * constructor.
     */
    public Sfx_module(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Same setup as the one-argument constructor, plus the attributes and style passed to
     * RelativeLayout.
     */
    public Sfx_module(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.sfx_module, null);
        this.prefs = context.getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        tempPrefs = context.getSharedPreferences("Temp_State",Context.MODE_PRIVATE);
        addView(rootView);
    }


    /**
     * Starts playback again only when a service is attached, the stored flag for this channel is
     * on, and the service reports a player for the channel. Before attach it does nothing.
     */
    public final void resume(){
        if (service != null) {
            // isChannelOn reads the persisted flag, not the active field. A slot switched on by a
            // tap while the main flag was off, whose flag was saved as true with no player
            // started, can therefore be started here once a player exists.
            if (isChannelOn(channel) && service.hasPlayer(channel)) {
                service.startPlayer(channel);
            }
        }
    }



    /**
     * Ties this view to a sound: it finds the icon and volume bar, records channel, icon index,
     * sound name and state, draws the matching icon, and installs the tap handler. It also writes
     * isActive to the channel's "Prefs" flag, so binding overwrites whatever was stored. It must
     * run before attach, which reads soundName and volumeBar when restoring a volume.
     */
    public final void bind(final int channel, int iconIndex, String soundName, boolean isActive) {

        // The views are looked up again on each call; a second bind reuses the same views and
        // replaces the click listener.
        this.icon = this.rootView.findViewById(R.id.icon);
        this.volumeBar = this.rootView.findViewById(R.id.volume);
        // Hidden first, so the bar ends up visible only on the active path below.
        this.volumeBar.setVisibility(View.INVISIBLE);
        this.iconIndex = iconIndex;
        this.channel = channel;
        this.soundName = soundName;
        // The click handler reads this field at tap time. The iconIndex it uses is the parameter
        // captured here, which holds the same value as the field.
        this.active = isActive;


        // Indices 1, 9, 16, 18 and 23, any negative value and anything above 29 have no case, so
        // the icon keeps its current background.
        if (this.active){
            switch (this.iconIndex){
                case 0: this.icon.setBackgroundResource(R.drawable.birds_active);
                    break;
                case 2: this.icon.setBackgroundResource(R.drawable.creek_active);
                    break;
                case 3: this.icon.setBackgroundResource(R.drawable.cricket_active);
                    break;
                case 4: this.icon.setBackgroundResource(R.drawable.droplets_active);
                    break;
                case 5: this.icon.setBackgroundResource(R.drawable.woodpecker_active);
                    break;
                case 6: this.icon.setBackgroundResource(R.drawable.fire_active);
                    break;
                case 7: this.icon.setBackgroundResource(R.drawable.fireplace_active);
                    break;
                // Two indices share one drawable pair here: 8 and 25 both show the frog icon, just
                // as 11 and 26 both show rain.
                case 8:
                case 25: this.icon.setBackgroundResource(R.drawable.frog_active);
                    break;
                case 10: this.icon.setBackgroundResource(R.drawable.owls_active);
                    break;
                case 11:
                case 26: this.icon.setBackgroundResource(R.drawable.rain_active);
                    break;
                case 12: this.icon.setBackgroundResource(R.drawable.seagull_active);
                    break;
                case 13: this.icon.setBackgroundResource(R.drawable.shishi_odoshi_active);
                    break;
                case 14: this.icon.setBackgroundResource(R.drawable.thunder_active);
                    break;
                case 15: this.icon.setBackgroundResource(R.drawable.thunder_light_active);
                    break;
                case 17: this.icon.setBackgroundResource(R.drawable.whale_active);
                    break;
                case 19: this.icon.setBackgroundResource(R.drawable.wind_chimes_active);
                    break;
                case 20: this.icon.setBackgroundResource(R.drawable.wind_leaves_active);
                    break;
                case 21: this.icon.setBackgroundResource(R.drawable.wind_snow_active);
                    break;
                case 22: this.icon.setBackgroundResource(R.drawable.window_active);
                    break;
                case 24: this.icon.setBackgroundResource(R.drawable.delta_active);
                    break;
                // 27 and 28 fall through to the same birds drawable that index 0 uses.
                case 27:
                case 28: this.icon.setBackgroundResource(R.drawable.birds_active);
                    break;
                case 29: this.icon.setBackgroundResource(R.drawable.lake_active);
                    break;

            }
            // Showing the bar and saving true keep the view, the active field and the stored flag
            // in agreement after binding.
            this.volumeBar.setVisibility(View.VISIBLE);
            saveEnabled(channel, true);
        }else {
            // Same index table with the inactive drawables. The two tables here and the two in the
            // click handler must be edited together, or bind and taps show different icons for one
            // index.
            switch (this.iconIndex){
                case 0: this.icon.setBackgroundResource(R.drawable.birds);
                    break;
                case 2: this.icon.setBackgroundResource(R.drawable.creek);
                    break;
                case 3: this.icon.setBackgroundResource(R.drawable.cricket);
                    break;
                case 4: this.icon.setBackgroundResource(R.drawable.droplets);
                    break;
                case 5: this.icon.setBackgroundResource(R.drawable.woodpecker);
                    break;
                case 6: this.icon.setBackgroundResource(R.drawable.fire);
                    break;
                case 7: this.icon.setBackgroundResource(R.drawable.fireplace);
                    break;
                case 8:
                case 25: this.icon.setBackgroundResource(R.drawable.frog);
                    break;
                case 10: this.icon.setBackgroundResource(R.drawable.owls);
                    break;
                case 11:
                case 26: this.icon.setBackgroundResource(R.drawable.rain);
                    break;
                case 12: this.icon.setBackgroundResource(R.drawable.seagull);
                    break;
                case 13: this.icon.setBackgroundResource(R.drawable.shishi_odoshi);
                    break;
                case 14: this.icon.setBackgroundResource(R.drawable.thunder);
                    break;
                case 15: this.icon.setBackgroundResource(R.drawable.thunder_light);
                    break;
                case 17: this.icon.setBackgroundResource(R.drawable.whale);
                    break;
                case 19: this.icon.setBackgroundResource(R.drawable.wind_chimes);
                    break;
                case 20: this.icon.setBackgroundResource(R.drawable.wind_leaves);
                    break;
                case 21: this.icon.setBackgroundResource(R.drawable.wind_snow);
                    break;
                case 22: this.icon.setBackgroundResource(R.drawable.window);
                    break;
                case 24: this.icon.setBackgroundResource(R.drawable.delta);
                    break;case 27:
                case 28: this.icon.setBackgroundResource(R.drawable.birds);
                    break;
                case 29: this.icon.setBackgroundResource(R.drawable.lake);
                    break;
            }
            // Saving false means a slot bound as inactive reads as off in isChannelOn and
            // getStatus until it is tapped.
            this.volumeBar.setVisibility(View.INVISIBLE);
            saveEnabled(channel, false);
        }

        // Each tap toggles the slot based on active. Turning on swaps to the active drawable,
        // shows the bar and may start the player; turning off swaps back, fades the player and
        // hides the bar. Both paths store the new flag, so "Prefs" follows the last tap.
        this.icon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if(!active) {
                    switch (iconIndex) {
                        case 0:
                            icon.setBackgroundResource(R.drawable.birds_active);
                            break;
                        case 2:
                            icon.setBackgroundResource(R.drawable.creek_active);
                            break;
                        case 3:
                            icon.setBackgroundResource(R.drawable.cricket_active);
                            break;
                        case 4:
                            icon.setBackgroundResource(R.drawable.droplets_active);
                            break;
                        case 5:
                            icon.setBackgroundResource(R.drawable.woodpecker_active);
                            break;
                        case 6:
                            icon.setBackgroundResource(R.drawable.fire_active);
                            break;
                        case 7:
                            icon.setBackgroundResource(R.drawable.fireplace_active);
                            break;
                        case 8:
                        case 25:
                            icon.setBackgroundResource(R.drawable.frog_active);
                            break;
                        case 10:
                            icon.setBackgroundResource(R.drawable.owls_active);
                            break;
                        case 11:
                        case 26:
                            icon.setBackgroundResource(R.drawable.rain_active);
                            break;
                        case 12:
                            icon.setBackgroundResource(R.drawable.seagull_active);
                            break;
                        case 13:
                            icon.setBackgroundResource(R.drawable.shishi_odoshi_active);
                            break;
                        case 14:
                            icon.setBackgroundResource(R.drawable.thunder_active);
                            break;
                        case 15:
                            icon.setBackgroundResource(R.drawable.thunder_light_active);
                            break;
                        case 17:
                            icon.setBackgroundResource(R.drawable.whale_active);
                            break;
                        case 19:
                            icon.setBackgroundResource(R.drawable.wind_chimes_active);
                            break;
                        case 20:
                            icon.setBackgroundResource(R.drawable.wind_leaves_active);
                            break;
                        case 21:
                            icon.setBackgroundResource(R.drawable.wind_snow_active);
                            break;
                        case 22:
                            icon.setBackgroundResource(R.drawable.window_active);
                            break;
                        case 24:
                            icon.setBackgroundResource(R.drawable.delta_active);
                            break;
                        case 27:
                        case 28:
                            icon.setBackgroundResource(R.drawable.birds_active);
                            break;
                        case 29:
                            icon.setBackgroundResource(R.drawable.lake_active);
                            break;

                    }
                    // The UI state changes before any service call, so the icon and bar flip even
                    // when no playback starts.
                    volumeBar.setVisibility(VISIBLE);
                    active = true;

                        // Playback starts only when the stored flag for channel 0 ("main") is on.
                        // Otherwise the slot still becomes active and its flag is saved, but no
                        // player is started.
                        if (isChannelOn(0)){
                            // Stays 0 for a channel outside 0 to 4, in which case the player
                            // starts with a target volume of 0f.
                            int targetLevel = 0;
                            // Sfx_module.this.channel reads the field at tap time. A plain channel
                            // here would mean bind's final parameter, so a channel set later by
                            // attach would be ignored.
                            switch (Sfx_module.this.channel){
                                case 0: targetLevel = service.vLevel0;
                                    break;
                                case 1: targetLevel = service.vLevel1;
                                    break;
                                case 2: targetLevel = service.vLevel2;
                                    break;
                                case 3: targetLevel = service.vLevel3;
                                    break;
                                case 4: targetLevel = service.vLevel4;
                                    break;
                            }

                            // Converts a percent level to a fraction: a stored level of 75 becomes
                            // 0.75f. The float divisor stops 75/100 from truncating to 0. The target
                            // is set before the player starts, so playback begins toward the
                            // channel's own level.
                            service.setTargetVolume(Sfx_module.this.channel, targetLevel/100f);
                            service.startPlayer(Sfx_module.this.channel);

                        }
                        // Saved as true even when the main flag kept the player from starting.
                        saveEnabled(Sfx_module.this.channel, true);


                }else{
                    // Turning off restores the inactive drawable for the same index.
                    switch (iconIndex) {
                        case 0:
                            icon.setBackgroundResource(R.drawable.birds);
                            break;
                        case 2:
                            icon.setBackgroundResource(R.drawable.creek);
                            break;
                        case 3:
                            icon.setBackgroundResource(R.drawable.cricket);
                            break;
                        case 4:
                            icon.setBackgroundResource(R.drawable.droplets);
                            break;
                        case 5:
                            icon.setBackgroundResource(R.drawable.woodpecker);
                            break;
                        case 6:
                            icon.setBackgroundResource(R.drawable.fire);
                            break;
                        case 7:
                            icon.setBackgroundResource(R.drawable.fireplace);
                            break;
                        case 8:
                        case 25:
                            icon.setBackgroundResource(R.drawable.frog);
                            break;
                        case 10:
                            icon.setBackgroundResource(R.drawable.owls);
                            break;
                        case 11:
                        case 26:
                            icon.setBackgroundResource(R.drawable.rain);
                            break;
                        case 12:
                            icon.setBackgroundResource(R.drawable.seagull);
                            break;
                        case 13:
                            icon.setBackgroundResource(R.drawable.shishi_odoshi);
                            break;
                        case 14:
                            icon.setBackgroundResource(R.drawable.thunder);
                            break;
                        case 15:
                            icon.setBackgroundResource(R.drawable.thunder_light);
                            break;
                        case 17:
                            icon.setBackgroundResource(R.drawable.whale);
                            break;
                        case 19:
                            icon.setBackgroundResource(R.drawable.wind_chimes);
                            break;
                        case 20:
                            icon.setBackgroundResource(R.drawable.wind_leaves);
                            break;
                        case 21:
                            icon.setBackgroundResource(R.drawable.wind_snow);
                            break;
                        case 22:
                            icon.setBackgroundResource(R.drawable.window);
                            break;
                        case 24:
                            icon.setBackgroundResource(R.drawable.delta);
                            break;
                        case 27:

                        case 28:
                            icon.setBackgroundResource(R.drawable.birds);
                            break;
                        case 29:
                            icon.setBackgroundResource(R.drawable.lake);
                            break;
                    }

                    // Called without a null check, so attach must have supplied a service before
                    // the first tap that turns the slot off.
                    service.fadeOutPlayer(Sfx_module.this.channel);
                    saveEnabled(Sfx_module.this.channel, false);
                    volumeBar.setVisibility(INVISIBLE);
                    active = false;

                }
            }
        });


    }

    /**
     * Persists one channel's on/off flag in "Prefs": channel 0 goes under "main", and 1 to 4 go
     * under "sfx1" to "sfx4". For any other channel nothing is put and apply commits an empty
     * edit. isChannelOn reads the same keys with a default of false.
     */
    public final void saveEnabled(int channel, boolean enabled){
        SharedPreferences.Editor editor = prefs.edit();
        switch (channel){
            case 0: editor.putBoolean("main", enabled);
                break;
            case 1: editor.putBoolean("sfx1", enabled);
                break;
            case 2: editor.putBoolean("sfx2", enabled);
                break;
            case 3: editor.putBoolean("sfx3", enabled);
                break;
            case 4: editor.putBoolean("sfx4", enabled);
                break;
        }
        // apply updates the in-memory store at once and writes to disk in the background, so
        // isChannelOn sees the new value immediately and no write result is reported.
        editor.apply();
    }

    /**
     * Applies a volume and remembers it for this sound and channel. The integer is divided by 100f
     * for the service's target and current volume and passed unchanged as the level; for example,
     * 40 gives 0.4f to both setters and 40 to setVolumeLevel. It needs attach first, since service
     * is used without a check.
     */
    public final void saveVolume(int volume){
        service.setTargetVolume(channel, volume/100f);
        service.setCurrentVolume(channel,volume/100f);
        service.setVolumeLevel(channel, volume);

        // The key is the sound's number followed by the channel suffix: soundName "Forest" on
        // channel 2 with volume 40 stores 40 under "10sfx2". attach reads the same keys, so the
        // two tables must list the same names and numbers.
        SharedPreferences.Editor editor = tempPrefs.edit();
        // A switch on a null String throws NullPointerException, so bind must have set soundName.
        // An unknown name matches no case and the edit stays empty.
        switch (soundName){
            // Creek is number 1, so channel 0 writes "1main" and channel 3 writes "1sfx3".
            case "Creek": switch(channel){
                                case 0: editor.putInt("1main", volume);
                                    break;
                                case 1: editor.putInt("1sfx1", volume);
                                    break;
                                case 2: editor.putInt("1sfx2", volume);
                                    break;
                                case 3: editor.putInt("1sfx3", volume);
                                    break;
                                case 4: editor.putInt("1sfx4", volume);
                                    break;
                          }
                break;
            case "Wind": switch(channel){
                                case 0: editor.putInt("2main", volume);
                                    break;
                                case 1: editor.putInt("2sfx1", volume);
                                    break;
                                case 2: editor.putInt("2sfx2", volume);
                                    break;
                                case 3: editor.putInt("2sfx3", volume);
                                    break;
                                case 4: editor.putInt("2sfx4", volume);
                                    break;
                            }
                        break;
            case "Tent": switch(channel){
                                case 0: editor.putInt("3main", volume);
                                    break;
                                case 1: editor.putInt("3sfx1", volume);
                                    break;
                                case 2: editor.putInt("3sfx2", volume);
                                    break;
                                case 3: editor.putInt("3sfx3", volume);
                                    break;
                                case 4: editor.putInt("3sfx4", volume);
                                    break;
                            }
                        break;
            case "Car": switch(channel){
                                case 0: editor.putInt("4main", volume);
                                    break;
                                case 1: editor.putInt("4sfx1", volume);
                                    break;
                                case 2: editor.putInt("4sfx2", volume);
                                    break;
                                case 3: editor.putInt("4sfx3", volume);
                                    break;
                                case 4: editor.putInt("4sfx4", volume);
                                    break;
                            }
                        break;
            case "Train": switch(channel){
                                case 0: editor.putInt("5main", volume);
                                    break;
                                case 1: editor.putInt("5sfx1", volume);
                                    break;
                                case 2: editor.putInt("5sfx2", volume);
                                    break;
                                case 3: editor.putInt("5sfx3", volume);
                                    break;
                                case 4: editor.putInt("5sfx4", volume);
                                    break;
                            }
                        break;
            case "Airplane": switch(channel){
                                case 0: editor.putInt("6main", volume);
                                    break;
                                case 1: editor.putInt("6sfx1", volume);
                                    break;
                                case 2: editor.putInt("6sfx2", volume);
                                    break;
                                case 3: editor.putInt("6sfx3", volume);
                                    break;
                                case 4: editor.putInt("6sfx4", volume);
                                    break;
                            }
                        break;
            // Names containing spaces must match exactly, including case and the single space.
            case "Night Camp": switch(channel){
                                case 0: editor.putInt("7main", volume);
                                    break;
                                case 1: editor.putInt("7sfx1", volume);
                                    break;
                                case 2: editor.putInt("7sfx2", volume);
                                    break;
                                case 3: editor.putInt("7sfx3", volume);
                                    break;
                                case 4: editor.putInt("7sfx4", volume);
                                    break;
                            }
                        break;
            case "Night Lake": switch(channel){
                                case 0: editor.putInt("8main", volume);
                                    break;
                                case 1: editor.putInt("8sfx1", volume);
                                    break;
                                case 2: editor.putInt("8sfx2", volume);
                                    break;
                                case 3: editor.putInt("8sfx3", volume);
                                    break;
                                case 4: editor.putInt("8sfx4", volume);
                                    break;
                            }
                        break;
            case "Sea Waves": switch(channel){
                                case 0: editor.putInt("9main", volume);
                                    break;
                                case 1: editor.putInt("9sfx1", volume);
                                    break;
                                case 2: editor.putInt("9sfx2", volume);
                                    break;
                                case 3: editor.putInt("9sfx3", volume);
                                    break;
                                case 4: editor.putInt("9sfx4", volume);
                                    break;
                            }
                        break;
            // From here the prefix has two digits. "10sfx1" cannot collide with number 1's keys,
            // because the prefix is always followed directly by "main" or "sfx", giving "1sfx1"
            // for Creek.
            case "Forest": switch(channel){
                                case 0: editor.putInt("10main", volume);
                                    break;
                                case 1: editor.putInt("10sfx1", volume);
                                    break;
                                case 2: editor.putInt("10sfx2", volume);
                                    break;
                                case 3: editor.putInt("10sfx3", volume);
                                    break;
                                case 4: editor.putInt("10sfx4", volume);
                                    break;
                            }
                        break;
            case "Rainforest": switch(channel){
                                case 0: editor.putInt("11main", volume);
                                    break;
                                case 1: editor.putInt("11sfx1", volume);
                                    break;
                                case 2: editor.putInt("11sfx2", volume);
                                    break;
                                case 3: editor.putInt("11sfx3", volume);
                                    break;
                                case 4: editor.putInt("11sfx4", volume);
                                    break;
                            }
                        break;
            case "Winter": switch(channel){
                                case 0: editor.putInt("12main", volume);
                                    break;
                                case 1: editor.putInt("12sfx1", volume);
                                    break;
                                case 2: editor.putInt("12sfx2", volume);
                                    break;
                                case 3: editor.putInt("12sfx3", volume);
                                    break;
                                case 4: editor.putInt("12sfx4", volume);
                                    break;
                            }
                        break;
            case "Winter Inside": switch(channel){
                                case 0: editor.putInt("13main", volume);
                                    break;
                                case 1: editor.putInt("13sfx1", volume);
                                    break;
                                case 2: editor.putInt("13sfx2", volume);
                                    break;
                                case 3: editor.putInt("13sfx3", volume);
                                    break;
                                case 4: editor.putInt("13sfx4", volume);
                                    break;
                            }
                        break;
            case "Cave": switch(channel){
                                case 0: editor.putInt("14main", volume);
                                    break;
                                case 1: editor.putInt("14sfx1", volume);
                                    break;
                                case 2: editor.putInt("14sfx2", volume);
                                    break;
                                case 3: editor.putInt("14sfx3", volume);
                                    break;
                                case 4: editor.putInt("14sfx4", volume);
                                    break;
                            }
                        break;
            case "Underwater": switch(channel){
                                case 0: editor.putInt("15main", volume);
                                    break;
                                case 1: editor.putInt("15sfx1", volume);
                                    break;
                                case 2: editor.putInt("15sfx2", volume);
                                    break;
                                case 3: editor.putInt("15sfx3", volume);
                                    break;
                                case 4: editor.putInt("15sfx4", volume);
                                    break;
                            }
                        break;
            case "Japanese Scenery": switch(channel){
                                case 0: editor.putInt("16main", volume);
                                    break;
                                case 1: editor.putInt("16sfx1", volume);
                                    break;
                                case 2: editor.putInt("16sfx2", volume);
                                    break;
                                case 3: editor.putInt("16sfx3", volume);
                                    break;
                                case 4: editor.putInt("16sfx4", volume);
                                    break;
                            }
                        break;
            case "Swamp": switch(channel){
                                case 0: editor.putInt("17main", volume);
                                    break;
                                case 1: editor.putInt("17sfx1", volume);
                                    break;
                                case 2: editor.putInt("17sfx2", volume);
                                    break;
                                case 3: editor.putInt("17sfx3", volume);
                                    break;
                                case 4: editor.putInt("17sfx4", volume);
                                    break;
                            }
                        break;
            case "Ship": switch(channel){
                                case 0: editor.putInt("18main", volume);
                                    break;
                                case 1: editor.putInt("18sfx1", volume);
                                    break;
                                case 2: editor.putInt("18sfx2", volume);
                                    break;
                                case 3: editor.putInt("18sfx3", volume);
                                    break;
                                case 4: editor.putInt("18sfx4", volume);
                                    break;
                            }
                        break;
            case "Waterfall": switch(channel){
                                case 0: editor.putInt("19main", volume);
                                    break;
                                case 1: editor.putInt("19sfx1", volume);
                                    break;
                                case 2: editor.putInt("19sfx2", volume);
                                    break;
                                case 3: editor.putInt("19sfx3", volume);
                                    break;
                                case 4: editor.putInt("19sfx4", volume);
                                    break;
                            }
                        break;
        }
        // Same background apply as saveEnabled. The service was already updated above, so playback
        // does not wait for the write.
        editor.apply();
    }

    /**
     * Connects the view to the service for a channel. With isActive false, only the channel and
     * service are stored. With isActive true, it reads the saved volume for soundName and channel
     * from "Temp_State" and pushes it to the service and the bar, so bind must have run first.
     */
    public final void attach(PlayerService service,int channel, boolean isActive) {
        // Overrides the channel bind recorded; later taps read this value through
        // Sfx_module.this.channel.
        this.channel = channel;
        this.service = service;
        if (isActive) {
            // stays 0 when the sound name or channel is not known
            int savedLevel = 0;
            // Mirrors the key table in saveVolume: "Cave" on channel 4 reads "14sfx4". A null
            // soundName throws here as well.
            switch (soundName){
                case "Creek": switch(channel){
                    // 50 is the fallback for a key that was never written, so a sound with no
                    // saved entry starts at 50, which becomes 0.5f below.
                    case 0: savedLevel = tempPrefs.getInt("1main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("1sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("1sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("1sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("1sfx4", 50);
                        break;
                }
                    break;
                case "Wind": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("2main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("2sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("2sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("2sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("2sfx4", 50);
                        break;
                }
                    break;
                case "Tent": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("3main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("3sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("3sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("3sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("3sfx4", 50);
                        break;
                }
                    break;
                case "Car": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("4main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("4sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("4sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("4sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("4sfx4", 50);
                        break;
                }
                    break;
                case "Train": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("5main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("5sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("5sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("5sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("5sfx4", 50);
                        break;
                }
                    break;
                case "Airplane": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("6main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("6sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("6sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("6sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("6sfx4", 50);
                        break;
                }
                    break;
                case "Night Camp": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("7main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("7sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("7sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("7sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("7sfx4", 50);
                        break;
                }
                    break;
                case "Night Lake": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("8main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("8sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("8sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("8sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("8sfx4", 50);
                        break;
                }
                    break;
                case "Sea Waves": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("9main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("9sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("9sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("9sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("9sfx4", 50);
                        break;
                }
                    break;
                case "Forest": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("10main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("10sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("10sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("10sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("10sfx4", 50);
                        break;
                }
                    break;
                case "Rainforest": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("11main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("11sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("11sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("11sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("11sfx4", 50);
                        break;
                }
                    break;
                case "Winter": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("12main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("12sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("12sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("12sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("12sfx4", 50);
                        break;
                }
                    break;
                case "Winter Inside": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("13main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("13sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("13sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("13sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("13sfx4", 50);
                        break;
                }
                    break;
                case "Cave": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("14main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("14sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("14sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("14sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("14sfx4", 50);
                        break;
                }
                    break;
                case "Underwater": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("15main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("15sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("15sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("15sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("15sfx4", 50);
                        break;
                }
                    break;
                case "Japanese Scenery": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("16main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("16sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("16sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("16sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("16sfx4", 50);
                        break;
                }
                    break;
                case "Swamp": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("17main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("17sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("17sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("17sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("17sfx4", 50);
                        break;
                }
                    break;
                case "Ship": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("18main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("18sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("18sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("18sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("18sfx4", 50);
                        break;
                }
                    break;
                case "Waterfall": switch(channel){
                    case 0: savedLevel = tempPrefs.getInt("19main", 50);
                        break;
                    case 1: savedLevel = tempPrefs.getInt("19sfx1", 50);
                        break;
                    case 2: savedLevel = tempPrefs.getInt("19sfx2", 50);
                        break;
                    case 3: savedLevel = tempPrefs.getInt("19sfx3", 50);
                        break;
                    case 4: savedLevel = tempPrefs.getInt("19sfx4", 50);
                        break;
                }
                    break;
            }

            // Current and target are both set to the saved fraction: a saved 70 gives 0.7f, and
            // the bar shows 70. volumeBar is used without a check, so bind must have run before
            // this point.
            this.service.setCurrentVolume(channel, savedLevel/100f);
            this.volumeBar.setProgress(savedLevel);
            this.service.setVolumeLevel(this.channel,savedLevel);
            this.service.setTargetVolume(channel, savedLevel/100f);


        }
    }

    /**
     * Returns the stored flag for the given channel as 1 or 0, not this view's active field;
     * channels outside 0 to 4 give 0.
     */
    public final int getStatus(int channel) {
        if (isChannelOn(channel)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Fades out this view's channel on the service, and does nothing before attach or after
     * release. It leaves active, the icon and the stored flag unchanged, so resume can start the
     * channel again.
     */
    public final void stop() {
        if (service != null){
            this.service.fadeOutPlayer(channel);
        }
    }

    /**
     * Tears the view down for good. The player is released first, while the service reference is
     * still set. Listeners are cleared so the icon and bar no longer hold the handler that refers
     * back to this view. Afterwards prefs and tempPrefs are null, so bind, saveEnabled,
     * isChannelOn and getStatus throw a NullPointerException if called.
     */
    public final void release() {
        // Only a channel that the service reports a player for is released.
        if (this.service != null && this.service.hasPlayer(channel)) {
            this.service.releasePlayer(channel);
        }

        if (this.icon != null){
            // A resource id of 0 removes the background drawable.
            this.icon.setBackgroundResource(0);
            this.icon.setOnClickListener(null);
        }
        // With icon and volumeBar null and service also null afterwards, getSfxVolume and
        // setSfxVolume throw at their first service call rather than skipping the bar.
        this.icon = null;

        if (this.volumeBar != null){
            this.volumeBar.setOnSeekBarChangeListener(null);
            this.volumeBar.destroyDrawingCache();
        }
        this.volumeBar = null;

        // Detaches the inflated layout, so this view no longer draws or lays it out.
        this.removeAllViews();
        this.rootView = null;
        this.prefs = null;
        this.tempPrefs = null;
        this.inflater = null;
        this.removeAllViewsInLayout();
        // resume and stop check service for null, so they return without effect after release.
        this.service = null;
        this.destroyDrawingCache();
    }

    /**
     * Reads the "Prefs" flag written by saveEnabled; a key never written, or a channel outside 0
     * to 4, gives false.
     */
    public final boolean isChannelOn(int channel) {
        switch (channel){
            case 0: return prefs.getBoolean("main",false);
            case 1: return prefs.getBoolean("sfx1", false);
            case 2: return prefs.getBoolean("sfx2", false);
            case 3: return prefs.getBoolean("sfx3", false);
            case 4:return prefs.getBoolean("sfx4", false);
        }
        return false;
    }

    /**
     * Reports the bar's progress as the volume, but only when the service reports a player for
     * this channel and the bar exists; otherwise it returns 0. It needs attach first, because
     * hasPlayer is called on service before the bar check.
     */
    public int getSfxVolume() {
        if (this.service.hasPlayer(channel) && this.volumeBar != null) {
            return this.volumeBar.getProgress();
        } else {
            return 0;
        }
    }

    /**
     * The target is always updated, so 30 gives 0.3f. The bar and the current volume change only
     * when a player exists and the bar is bound, so without a player only the target moves. Unlike
     * saveVolume, it neither stores to "Temp_State" nor calls setVolumeLevel.
     */
    public void setSfxVolume(int volume) {
        this.service.setTargetVolume(this.channel,volume/100f);
        if (this.service.hasPlayer(channel) && this.volumeBar != null) {
            this.volumeBar.setProgress(volume);
            this.service.setCurrentVolume(this.channel,volume/100f);
        }
    }

}
