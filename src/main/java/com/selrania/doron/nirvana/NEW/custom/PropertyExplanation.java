/*
 * Modal dialog that explains one property: an image found by a drawable name built from the
 * property text, a title, a description and, for four special property keys, an Activate button
 * that notifies an OnNirvanaActiviated listener. showPropertyExplanation fills the views, fades
 * the dialog in and loads a banner ad unless the user has bought something. Tapping the root or
 * the background, or calling hideMe, fades it out over 350 ms with YoYo. The view goes GONE at the
 * end only if it was not reopened during the fade. Enter keys click the Activate button.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.utils.StringUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PropertyExplanation extends BaseCustomView implements View.OnClickListener{

    AppCompatImageView dialogBackground;
    AppCompatImageView propertyImage;
    TextView titleText, descriptionText;
    CustomButton activateButton;
    FrameLayout dialogRoot;
    View closeButton;
    OnNirvanaActiviated nirvanaListener;
    /**
     * Set by showPropertyExplanation and cleared by hideMe or a dismissing tap; the fade-out
     * callbacks read it to decide whether to go GONE.
     */
    boolean isShowing = false;

    public PropertyExplanation(@NonNull Context context) {
        super(context);
    }

    public PropertyExplanation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PropertyExplanation(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean getIsVisible() {
        return isShowing;
    }
    @Override
    protected void setupView(View view) {

        // The close button only takes focus and is made non-clickable; it gets no listener in this
        // class.
        closeButton = view.findViewById( R.id.ivClose );
        closeButton.requestFocus();
        dialogRoot = view.findViewById(R.id.dialog_root);
        dialogBackground = view.findViewById( R.id.prop_dialog_bg );
        propertyImage = view.findViewById( R.id.iv_property );
        titleText = view.findViewById( R.id.tv_prop_title_diloag );
        descriptionText = view.findViewById( R.id.tv_prop_description_diloag );
        activateButton = view.findViewById( R.id.activate_button );
        adView = view.findViewById(R.id.adView);
        // Root and background send taps to onClick but start non-clickable;
        // showPropertyExplanation makes them clickable, so they cannot dismiss the dialog before
        // it is first shown.
        dialogRoot.setOnClickListener( this );
        dialogRoot.setClickable( false );
        dialogBackground.setOnClickListener( this );
        dialogBackground.setClickable( false );
        closeButton.setClickable( false );
        this.setVisibility( GONE );

    }

    @Override
    protected int getLayoutResource() {
        return  R.layout.property_explanation_dialog_layout;
    }

    @Override
    public void hideMe() {
        setClickable( false );
        this.setVisibility( VISIBLE );
        YoYo.with(Techniques.FadeOut).repeat(0).duration(350).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                // A reopen during the fade keeps the dialog.
                if( !isShowing )
                    setVisibility( View.GONE );
            }
        }).playOn( this );
        // The flag is cleared right after playOn starts the fade; the end callback reads it about
        // 350 ms later.
        isShowing = false;
    }

    @Override
    protected void onGameUpdateAccur() {

    }

    @Override
    public void onClick(View view) {

        // The button's tag set in showPropertyExplanation decides the callback: "NIRVANA" reports
        // true and "SMART" reports false. nirvanaListener must be set by then or the call throws.
        if( activateButton.getId() == view.getId() ) {
            boolean isNirvana =  activateButton.getTag() != null && activateButton.getTag().equals("NIRVANA") == true;
            boolean isSmart =  activateButton.getTag() != null && activateButton.getTag().equals("SMART") == true;

            if( isNirvana ) {
                nirvanaListener.onNirvanaActiviated( true );
            }
            if( isSmart )
                nirvanaListener.onNirvanaActiviated( false );
            // Afterwards the button shows a red "Activated" and has no listener, so a second tap
            // or an Enter key does nothing.
            activateButton.setVisibility( VISIBLE );
            activateButton.setOnClickListener( null );
            activateButton.setText( "Activated" );
            activateButton.setBackgroundRed();
            return;
        }

        // A tap on the root or the background closes the dialog with the same steps as hideMe.
        if( isShowing ) {
            setClickable( false );

            this.setVisibility( VISIBLE );
            YoYo.with(Techniques.FadeOut).repeat(0).duration(350).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    // A reopen during the fade keeps the dialog.
                    if( !isShowing )
                        setVisibility( View.GONE );
                }
            }).playOn( this );
            isShowing = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Views and the listener are dropped on detach, so showing or clicking after that would
        // hit nulls.
        nirvanaListener = null;
        propertyImage = null;
        titleText = null;
        descriptionText = null;
        activateButton = null;
    }

    public void setOnNirvanaListener( OnNirvanaActiviated nirvana ) {
        nirvanaListener = nirvana;
    }

    AdView adView;

    public void showPropertyExplanation( BasePropertyObj element ) {
        // Root and background become clickable only here, so taps dismiss the dialog only while it
        // is shown.
        dialogBackground.setClickable( true );
        dialogRoot.setClickable(true);
        isShowing = true;
        this.setVisibility( VISIBLE );
        YoYo.with(Techniques.FadeIn).repeat(0).duration(350).playOn( this );

        String drawablePrefix = "";
        try {
            // Builds the drawable name from the property text, e.g. "Night Owl" becomes
            // "prop_nightowl"; on failure the error is mailed and the name stays as initialised.
            drawablePrefix = "prop_" + element.text.replaceAll(" ", "").toLowerCase();
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        int drawableResID = getResources().getIdentifier(drawablePrefix, "drawable", getContext().getPackageName());
        propertyImage.setImageResource( drawableResID );
        // TextUtils.isEmpty treats null and "" the same, so a missing title falls back to the raw
        // property text.
        titleText.setText( TextUtils.isEmpty(element.title) ? element.text : element.title );
        descriptionText.setText( element.description );

        // The button is reset to hidden, without a listener and without text, so a property other
        // than the four keys shows no button and none of the previous property's button state
        // stays visible. The tag is not reset.
        activateButton.setVisibility( GONE );
        activateButton.setOnClickListener( null );
        activateButton.setText( "" );

        // element.text must be non-null here, since these checks are outside a try. An "_off" key
        // gets a clickable green "Activate" and an "_on" key gets an inert red "Activated".
        if( element.text.equals("nirvana_off" )) {
            activateButton.setTag( "NIRVANA" );
            activateButton.setVisibility( VISIBLE );
            activateButton.setOnClickListener( this );
            activateButton.setText( "Activate" );
            // The whole view becomes clickable only for the two "_off" keys.
            setClickable( true );
            activateButton.setBackgroundGreen();
        }
        if( element.text.equals("nirvana_on" )) {
            activateButton.setTag( "NIRVANA" );
            activateButton.setVisibility( VISIBLE );
            activateButton.setOnClickListener( null );
            activateButton.setText( "Activated" );
            activateButton.setBackgroundRed();
        }
        if( element.text.equals("smart_off" )) {
            activateButton.setTag( "SMART" );
            activateButton.setVisibility( VISIBLE );
            activateButton.setOnClickListener( this );
            activateButton.setText( "Activate" );
            setClickable( true );
            activateButton.setBackgroundGreen();
        }
        if( element.text.equals("smart_on" )) {
            activateButton.setTag( "SMART" );
            activateButton.setVisibility( VISIBLE );
            activateButton.setOnClickListener( null );
            activateButton.setText( "Activated" );
            activateButton.setBackgroundRed();
        }
        try {
            // Buyers see no ad; everyone else gets a new ad request on every show. Any failure is
            // mailed and the dialog still opens.
            if (BaseGameActivity.hasUserBoughtSomething())
                adView.setVisibility(View.GONE);
            else {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
        }catch(Exception e){
            StringUtils.sendExceptionToMail(e);
        }
        // Focus is taken so that onKeyDown receives the Enter keys.
        this.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Both Enter keys click the Activate button. With no listener attached the click runs no
        // onClick, but the key is still reported as handled.
        switch(keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // fall through
            case KeyEvent.KEYCODE_ENTER:
                activateButton.performClick();
                handled = true;
                break;

        }

        return handled;
    }



    /**
     * isActivated is true for the nirvana property and false for the smart one.
     */
    public interface OnNirvanaActiviated {
        void onNirvanaActiviated(boolean isActivated);
    }
}
