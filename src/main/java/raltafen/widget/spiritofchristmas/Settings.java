/*
 * Keeps the app's preferences in one lazily created shared instance. The constructor reads the
 * default SharedPreferences once through updateValues, and the getters return those cached fields.
 * Each setter updates its field and then commits the matching key synchronously. updateValues can
 * be called again to reload keys written outside this class, such as "timervalue".
 * isTimeToShowProphecy combines the stored wish with the last input time to decide whether an hour
 * has passed.
 */
package raltafen.widget.spiritofchristmas;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Settings
{
    private static final String NEW_YEAR = "newYear";
    private static final String CHRISTMAS = "Christmas";
    private static final String WASLAUNCHED = "waslaunched";
    private static final String ANIM_ALWAYS = "AnimAlways";
    private static final String SOUND = "sound";
    /**
     * Durations here are in seconds, not milliseconds.
     */
    private static final int ONE_MINUTE = 60;
    private static final int HOURS_12 = 60 * 60 * 12;
    private static final int ONE_HOUR = 60 * 60;
    /**
     * Timeout in seconds for isTimeToShowProphecy, which divides elapsed milliseconds by 1000
     * before comparing against it.
     */
    private static final int CURRENT_TIMEOUT = ONE_HOUR;
    private static Settings _instance = null;
    private static final String WISH = "wish";
    private static final String TIME = "time";
    
    private SharedPreferences preferences;
    
    private int newYearSet;
    private int christmasSet;
    
    private String lastKnownWish;
    private boolean animatedAlwaysOn;
    
    /**
     * Epoch milliseconds of the last input, boxed. updateValues assigns it only when a wish is
     * stored; otherwise only setInputTime does.
     */
    private Long lastInputTime;
    
    /**
     * Half of the "timervalue" preference, in milliseconds.
     */
    private Long delayMls;
    
    private boolean soundOn;
    private boolean wasLaunched;
    
    public synchronized String getLastKnownWish()
    {
        return lastKnownWish;
    }
    
    public synchronized boolean isAnimatedAlwaysOn()
    {
        return animatedAlwaysOn;
    }
    
    public synchronized void setLastKnownWish(String lastKnownWish)
    {
        this.lastKnownWish = lastKnownWish;
        SharedPreferences.Editor myEdit = preferences.edit();
        myEdit.putString(WISH, this.lastKnownWish);
        // commit writes synchronously, so the value is on disk before the setter returns and a
        // later updateValues reads it back.
        myEdit.commit();
    }
    
    public synchronized void setAnimatedAlwaysOn(boolean animatedAlwaysOn)
    {
        this.animatedAlwaysOn = animatedAlwaysOn;
        SharedPreferences.Editor myEdit = preferences.edit();
        myEdit.putBoolean(ANIM_ALWAYS, this.animatedAlwaysOn);
        myEdit.commit();
    }
    
    public synchronized boolean isWasLaunched()
    {
        return wasLaunched;
    }
    
    public synchronized int getNewYearSet()
    {
        return newYearSet;
    }
    
    public synchronized void setNewYearSet(int newYearSet)
    {
        this.newYearSet = newYearSet;
        SharedPreferences.Editor myEdit = preferences.edit();
        myEdit.putInt(NEW_YEAR, this.newYearSet);
        myEdit.commit();
    }
    
    public synchronized int getChristmasSet()
    {
        return christmasSet;
    }
    
    public synchronized void setChristmasSet(int christmasSet)
    {
        this.christmasSet = christmasSet;
        SharedPreferences.Editor myEdit = preferences.edit();
        myEdit.putInt(CHRISTMAS, this.christmasSet);
        myEdit.commit();
    }
    
    public synchronized Long getDelayMls()
    {
        return delayMls;
    }
    
    public synchronized boolean isSoundOn()
    {
        return soundOn;
    }
    
    public synchronized void setSoundOn(boolean soundOn)
    {
        this.soundOn = soundOn;
        SharedPreferences.Editor myEdit = preferences.edit();
        myEdit.putBoolean(SOUND, this.soundOn);
        myEdit.commit();
    }
    
    private Settings(Context applicationContext)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        updateValues();
    }
    
    public synchronized void updateValues()
    {
        // Defaults on first run: sound on, not launched, animation not forced, and skin index 0
        // for both countdowns.
        soundOn = preferences.getBoolean(SOUND, true);
        wasLaunched = preferences.getBoolean(WASLAUNCHED, false);
        animatedAlwaysOn = preferences.getBoolean(ANIM_ALWAYS, false);
        
        newYearSet = preferences.getInt(NEW_YEAR, 0);
        christmasSet = preferences.getInt(CHRISTMAS, 0);
        lastKnownWish = preferences.getString(WISH, null);
        
        // With a wish but no stored time, the time falls back to now. Elapsed time then starts at
        // zero, so the prophecy is not due for another hour.
        if (lastKnownWish != null) lastInputTime = preferences.getLong(TIME, System.currentTimeMillis());
        
        try
        {
            // The preference is stored as a string and halved: the default "3200" gives 1600. A
            // non-numeric value falls back to the same 1600.
            delayMls = Long.parseLong(preferences.getString("timervalue", "3200")) / 2;
        } catch (NumberFormatException e)
        {
            delayMls = 1600L;
        }
    }
    
    public static synchronized Settings getInstance(Context applicationContext)
    {
        // Only the first caller's context is used to open preferences; contexts passed on later
        // calls are ignored.
        if (_instance == null)
        {
            _instance = new Settings(applicationContext);
        }
        return _instance;
    }
    
    /**
     * Return instance or null if there is no instance created;
     */
    public static synchronized Settings getInstanceInBlind()
    {
        // Callers that dereference the result directly need getInstance to have run earlier in the
        // same process.
        return _instance;
    }
    
    public synchronized void setAppWasLaunched()
    {
        SharedPreferences.Editor myEdit = preferences.edit();
        // Only the stored key changes here; the cached wasLaunched field keeps its old value until
        // updateValues runs again.
        myEdit.putBoolean(WASLAUNCHED, true);
        myEdit.commit();
    }
    
    public void setInputTime(long nowMls)
    {
        lastInputTime = nowMls;
        SharedPreferences.Editor myEdit = preferences.edit();
        myEdit.putLong(TIME, nowMls);
        myEdit.commit();
    }
    
    public boolean isTimeToShowProphecy()
    {
        // Example: 3,700,000 ms elapsed gives 3700 s, which is over 3600, so the result is true.
        // Exactly 3,600,999 ms truncates to 3600 and gives false.
        if (lastKnownWish != null && (System.currentTimeMillis() - lastInputTime) / 1000 > CURRENT_TIMEOUT)
        {
            return true;
        }
        return false;
    }
}
