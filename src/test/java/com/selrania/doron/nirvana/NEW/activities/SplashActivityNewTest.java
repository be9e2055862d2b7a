package com.selrania.doron.nirvana.NEW.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityNewTest {

    @Test
    public void splashLoadsTheCardsAndTheTapOpensTheGame() throws Exception {
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        TextView label = splash.findViewById(R.id.tvLoadingText);
        Waits.until(() -> "PRESS TO START".contentEquals(label.getText()));

        splash.findViewById(R.id.flStartGame).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivityNew.class.getName(), next.getComponent().getClassName());
    }
}
