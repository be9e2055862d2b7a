/*
 * Button with the game's look: it starts on the greenBackground drawable, uses a Roboto Condensed
 * Bold font from assets and a fixed text colour, and plays its own tap sound. The three
 * setBackground methods switch between the drawables held in the fields, and setBackgroundYellow
 * applies background_button_blue.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.utils.SFXManager;

public class CustomButton extends AppCompatButton {

    int yellowBackground = R.drawable.background_button_blue;
    int greenBackground = R.drawable.feedback_long;

    //Background drawables
    int redBackground = R.drawable.feedback_short;

    public CustomButton(Context context) {
        super(context);

        initialize();
    }

    public CustomButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public CustomButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    private void initialize() {

        setSoundEffectsEnabled(false);

        setBackgroundGreen();
        // The font is loaded from assets each time a button is constructed.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto_condensed_bold.ttf"));
        setTextColor(Color.parseColor("#002d0f"));

        setSoundEffectsEnabled(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching clears the background and text, so a button that is reattached later shows
        // neither until they are set again.
        setBackgroundResource(0);
        setText("");
    }

    public void setBackgroundYellow() {
        setBackgroundResource(yellowBackground);
    }

    public void setBackgroundGreen() {
        setBackgroundResource(greenBackground);
    }

    public void setBackgroundRed() {

        setBackgroundResource(redBackground);
    }

    @Override
    public void playSoundEffect(int soundConstant) {
        // This override replaces the framework's click sound with the "button_tap" effect played
        // through SFXManager, whatever sound constant is requested.
        SFXManager.getInstance().sound("button_tap", getContext());
    }
}
