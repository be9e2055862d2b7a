/*
 * Draws the avatar area for the current card: the character figure, prison bars, a bulb image and
 * a "press me" prompt. isMainActivity sets a flag that onGameUpdateAccur reads on each game
 * update, and with it set the view shows the character avatar and hides the prompt. Otherwise it
 * resets its images and visibilities, then chooses images from the current card's type, falling
 * back to the character avatar for unlisted types. showCharacterAvatar builds the avatar drawable
 * from a resource name held in the game data and themes it with a style that is also looked up by
 * name.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.utils.StringUtils;

public class CustomAvatarFigureView extends BaseCustomView
{
    AppCompatImageView ageImage;
    AppCompatImageView prisonBarsImage;
    AppCompatImageView bulbImage;
    TextView pressMeText;
    Drawable avatarDrawable;
    /**
     * Defaults to false, so updates use the card-driven branch until isMainActivity(true) is
     * called.
     */
    boolean mainActivity=false;

    public CustomAvatarFigureView(@NonNull Context context) {
        super(context);
    }

    public CustomAvatarFigureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAvatarFigureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.avatar_figure_view_layout;
    }

    @Override
    public void hideMe() {

    }

    @Override
    public boolean getIsVisible() {
        return true;
    }

    @Override
    protected void setupView(View view) {
        ageImage = view.findViewById(R.id.ivAge);
        prisonBarsImage = view.findViewById(R.id.ivPrisonBars);
        pressMeText = view.findViewById(R.id.tv_press_me);
        bulbImage = view.findViewById(R.id.ivBulb);
    }

    public void isMainActivity(boolean mainActivity) {

        try {
            this.mainActivity = mainActivity;

        } catch (Exception ex){
            StringUtils.sendExceptionToMail(ex);

        }

    }

    @Override
    protected void onGameUpdateAccur() {


        // On the main screen the current card is not read: only the character avatar shows and the
        // prompt is removed.
        if(mainActivity)
        {
            showCharacterAvatar();
            pressMeText.setVisibility(View.GONE);
        }
        else
        {
            BaseCardObj currCard = App.getCurrCard();

            if(currCard != null && currCard.type != null) {
                // A tutorial card hides the prompt with INVISIBLE and returns before the reset,
                // leaving the rest of the view as the previous update left it.
                if (currCard.type == Constants.enumCardType.TUTORIAL) {
                    pressMeText.setVisibility(View.INVISIBLE);
                    return;
                }
            }

            try {

                // The prompt is shown by default and hidden once the stored
                // "achivment_counter_pressed_key" count reaches 5; the card types below may still
                // hide it.
                pressMeText.setVisibility(View.VISIBLE);

                if(PrefsManager.getInstance().loadInt("achivment_counter_pressed_key")>=5){
                    pressMeText.setVisibility(View.GONE);
                }


                // These resets run before the switch so that images and visibilities set for an
                // earlier card, such as prison bars or a hidden bulb, do not carry over.
                setVisibility(View.VISIBLE);
                prisonBarsImage.setVisibility(View.INVISIBLE);
                ageImage.setVisibility(View.VISIBLE);
                bulbImage.setVisibility(View.VISIBLE);

                bulbImage.setImageResource(0);
                ageImage.setImageResource(0);

                // With no card or no type, the view stays in the reset state, with both images
                // empty and the prompt following the counter rule.
                if(currCard!=null && currCard.type!=null)
                {
                    switch (currCard.type)
                    {
                        case LOST_SOUL:
                            if(!mainActivity)
                            {
                                ageImage.setImageResource(R.drawable.av_lost_soul);
                                pressMeText.setVisibility(View.GONE);
                                bulbImage.setImageResource(0);
                            }
                            break;

                        case PRISON:
                            if(!mainActivity)
                            {
                                // The bulb is hidden here; the reset above shows it again for the
                                // next card.
                                bulbImage.setVisibility(View.INVISIBLE);
                                pressMeText.setVisibility(View.GONE);
                                // Prison keeps the character avatar visible with the bars shown
                                // over it.
                                prisonBarsImage.setVisibility(View.VISIBLE);
                                ageImage.setVisibility(View.VISIBLE);
                                showCharacterAvatar();
                            }

                            break;

                        case CREATOR:
                            if(!mainActivity)
                            {
                                ageImage.setImageResource(R.drawable.av_creator);
                                bulbImage.setImageResource(R.drawable.card_limbo_bulb);
                                pressMeText.setVisibility(View.GONE);
                            }

                            break;

                        case GRIM_REAPER:
                            if(!mainActivity)
                            {
                                ageImage.setImageResource(R.drawable.av_death);
                                bulbImage.setImageResource(R.drawable.card_death_bulb);
                                pressMeText.setVisibility(View.GONE);
                            }

                            break;

                        case SPHINX:
                            if(!mainActivity)
                            {
                                // The sphinx hides the figure entirely and shows only its bulb.
                                ageImage.setVisibility(View.INVISIBLE);
                                bulbImage.setImageResource(R.drawable.card_sphinx_bulb);
                                pressMeText.setVisibility(View.GONE);
                            }

                            break;

                        // Any other card type shows the character avatar above an empty bulb
                        // image.
                        default:
                            showCharacterAvatar();
                            break;
                    }

                }

            }
            catch(Exception ex)
            {
                StringUtils.sendExceptionToMail(ex);
            }
        }

    }

    private void showCharacterAvatar() {

        //If child push avatar down
        try {
            // Padding is reset first so that an older character loses the child offset; a
            // playerAge below 6, for example 5, adds 25 dp of top padding to push the figure down.
            ageImage.setPadding(0, 0, 0, 0);
            if (App.getGameData().playerAge < 6) {
                ageImage.setPadding(0, dpToPx(25), 0, dpToPx(0));
            }
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }

        // The theme and the drawable are both resolved by name with getIdentifier, which yields id
        // 0 when a name matches no resource.
        ContextThemeWrapper newCtx = new ContextThemeWrapper(getContext(), getContext().getResources().getIdentifier(App.getGameData().avatartTheme, "style", getContext().getPackageName()));
        int drw = getResources().getIdentifier(App.getGameData().avatarDrawable, "drawable", getContext().getPackageName());
        // API levels up to KITKAT_WATCH (20) have no platform vector drawables, so
        // VectorDrawableCompat inflates the avatar there and newer levels load it through
        // ResourcesCompat. Both use the wrapper's theme, so theme attributes in the drawable
        // resolve against the chosen style.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            avatarDrawable = VectorDrawableCompat.create(getResources(), drw, newCtx.getTheme());
        } else {
            avatarDrawable=ResourcesCompat.getDrawable(getResources(), drw, newCtx.getTheme());
        }

        //Show the drawable
        ageImage.setImageDrawable(avatarDrawable);
        ageImage.setVisibility(VISIBLE);

    }

}
