/*
 * Gives every derived activity a full-screen, title-less window with the game background and a
 * screen orientation chosen by App.isLandscape(). It also ties sound to the lifecycle: SFXManager
 * starts in onResume, stops in onPause after HXSound is reinitialized, and is torn down in
 * onDestroy. Immersive flags are reapplied each time the window regains focus, and a helper
 * reports whether a network is connected.
 */
package com.selrania.doron.nirvana.NEW.activities.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.huhx0015.hxaudio.audio.HXSound;
import com.selrania.doron.nirvana.utils.SFXManager;
import com.selrania.doron.nirvana.utils.StringUtils;

public abstract class BaseActivityNew extends AppCompatActivity
{
    /**
     * Runs once when the class loads, before any subclass inflates layouts, so vector drawables
     * can be loaded from resources on older platforms.
     */
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // ----------------------------------------------------------------------------------------------------
    // Network Check Methods
    // ----------------------------------------------------------------------------------------------------

    // HELPER METHOD: Method that is called to check for an active network connection.
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts here as
        // unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // ----------------------------------------------------------------------------------------------------
    // Cycle Methods
    // ----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each window step sits in its own try, so one failure is reported via sendExceptionToMail
        // without skipping the steps after it. requestWindowFeature must run before the subclass
        // calls setContentView, which subclasses do after this super call.
        try
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);  // HIDES THE TITLE BAR.
        }
        catch (Exception _e)
        {
            StringUtils.sendExceptionToMail(_e);
        }

        try
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception _e)
        {
            StringUtils.sendExceptionToMail(_e);
        }

        try
        {
            if (getActionBar() != null)
            {
                getActionBar().hide();
            }
        }
        catch (Exception _e)
        {
            StringUtils.sendExceptionToMail(_e);
        }

        try
        {
            // In landscape mode the screen follows the device sensor; otherwise it is locked to
            // portrait.
            if (App.isLandscape())  // Landscape mode
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            else  // Portrait mode
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        catch(Resources.NotFoundException _e)
        {
            StringUtils.sendExceptionToMail(_e);
        }

        try
        {
            getWindow().getDecorView().setBackgroundResource(R.color.game_background_color);
        }
        catch (Exception _e)
        {
            StringUtils.sendExceptionToMail(_e);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        SFXManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // On each pause, HXSound is reinitialized before SFXManager stops.
        HXSound.reinitialize(this);
        SFXManager.getInstance().onStop(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        SFXManager.getInstance().onStart(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // The system can drop these flags when the bars are shown or focus is lost, so they are
        // set again on every regain of focus.
        if (hasFocus)
        {
            // IMMERSIVE_STICKY is added only from KitKat on, because the flag does not exist
            // before that version.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            try
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }

                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
            catch (Exception _e)
            {
                _e.printStackTrace();
            }
        }
    }
}
