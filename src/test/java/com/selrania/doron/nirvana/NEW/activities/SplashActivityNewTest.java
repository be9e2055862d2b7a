/*
 * Tests the splash screen. Once the cards have loaded, the label reads PRESS TO START and a tap
 * starts the game activity. The privacy link opens a web view on the policy page bundled in the
 * assets. When the cards file cannot be read, the label offers a restart, the credit shows an
 * error string, and the tap starts the splash again. Each test reads the started intent from the
 * splash activity's shadow.
 */
package com.selrania.doron.nirvana.NEW.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityNewTest {

    @Test
    public void splashLoadsTheCardsAndTheTapOpensTheGame() throws Exception {
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        TextView label = splash.findViewById(R.id.tvLoadingText);
        // The label changes only after loading ends, so the test waits for the text instead of
        // reading it right after setup.
        Waits.until(() -> "PRESS TO START".contentEquals(label.getText()));

        // Prints the label and the credit text to the test output; nothing here asserts on them.
        System.out.println("The splash shows: " + label.getText() + " / " + ((TextView) splash.findViewById(R.id.tv_credit)).getText());
        splash.findViewById(R.id.flStartGame).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The tap must start GameActivityNew, compared by its full class name.
        assertEquals(GameActivityNew.class.getName(), next.getComponent().getClassName());
        System.out.println("The tap opens: " + next.getComponent().getShortClassName());
    }

    @Test
    public void privacyPolicyLinkShowsTheBundledPolicy() {
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        splash.findViewById(R.id.privacyPolicy).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The intent started by the link is used to build the policy activity, so the URL its web
        // view loaded can be read.
        PrivacyPolictyActivity policy = Robolectric.buildActivity(PrivacyPolictyActivity.class, next).setup().get();
        // The web view is taken as the first child of the content view, so the policy activity
        // must place it directly as its content.
        WebView webView = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void unreadableCardsOfferARestart() throws Exception {
        // The app's context now finds no assets of the app, so the cards file cannot be read.
        Field appContext = App.class.getDeclaredField("appContext");
        // appContext is a private static field of App, so reflection makes it accessible and
        // set(null, ...) replaces the static value.
        appContext.setAccessible(true);
        // The wrapper passes every other call on to the old context but returns the system's
        // assets, which hold none of the app's files.
        appContext.set(null, new ContextWrapper((Context) appContext.get(null)) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        TextView label = splash.findViewById(R.id.tvLoadingText);
        // With the read failing, the label turns to the restart text, and the credit must show the
        // splash_credit_error string.
        Waits.until(() -> "PRESS TO RE-START".contentEquals(label.getText()));

        assertEquals(splash.getString(R.string.splash_credit_error), ((TextView) splash.findViewById(R.id.tv_credit)).getText().toString());
        splash.findViewById(R.id.flStartGame).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The restart tap starts SplashActivityNew again, so loading is tried once more.
        assertEquals(SplashActivityNew.class.getName(), next.getComponent().getClassName());
    }
}
