/*
 * A card view that flips and repaints itself from the app's current card whenever a game update
 * arrives. setupView finds the front, back and pattern images, the text and the flip layout, and
 * records the text's starting size in sp so that each repaint can restore it. For non-ad cards,
 * onGameUpdateAccur clears pending work on gameUpdateHandler and posts cardUpdateRunnable, with a
 * 600 ms delay in translate mode. The runnable reads App.getCurrCard() and sets the text, images
 * and text colour by card type. The three flags set through the setters choose between these
 * paths, and detaching cancels pending work and clears the images.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.EasyFlipView;
import com.selrania.doron.nirvana.utils.StringUtils;

public class CustomCardView extends BaseCustomView {

    /**
     * Public so outside code can flip it; onConfigurationChanged, cardUpdateRunnable and setAdCard
     * also flip it.
     */
    public EasyFlipView flipLayout;
    private AppCompatImageView ivCardBack, ivCardFront, ivPattern;
    private TextView tvText;
    /**
     * -1 means not yet measured; setupView fills it only while it is -1, so later calls keep the
     * first measured size.
     */
    private float originalTextSize = -1;
    /**
     * isAdCard stops game-update repaints and enables setAdCard. Any of the three flags keeps the
     * card's side on a configuration change. isTranslate also delays repaints and clears the back
     * and pattern images.
     */
    private boolean isTranslate, isAdCard, isFake;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view; Android requires that thread to have a looper.
     */
    private Handler gameUpdateHandler = new Handler();

    @Override
    public boolean getIsVisible() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.card_view_layout;
    }

    @Override
    protected void setupView(View view) {

        ivCardFront = view.findViewById(R.id.iv_card_front);
        ivCardBack = view.findViewById(R.id.iv_card_back);
        ivPattern = view.findViewById(R.id.iv_pattern);
        tvText = view.findViewById(R.id.tv_text);
        flipLayout = view.findViewById(R.id.efLayout);
        // Each flip animation lasts 1000 ms.
        flipLayout.setFlipDuration(1000);

        try {
            // The distance scales with screen density, e.g. density 3.0 gives 24000. A larger
            // camera distance flattens the perspective during the 3D flip. A failure is reported
            // and setup goes on.
            float scale = getContext().getResources().getDisplayMetrics().density * 8000;
            flipLayout.setCameraDistance(scale);
        }catch (Exception ex){
            StringUtils.sendExceptionToMail(ex);
        }
        // getTextSize returns pixels and dividing by scaledDensity gives sp, e.g. 42 px / 2.625 =
        // 16 sp. This matches the COMPLEX_UNIT_SP unit used when the size is restored.
        if(originalTextSize == -1){
            originalTextSize =  (tvText.getTextSize())/getResources().getDisplayMetrics().scaledDensity;
        }
    }

    public CustomCardView(Context context) {
        super(context);
    }

    public CustomCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a plain card (not ad, fake or translate) calls flipTheView(false) when the
        // configuration changes.
        if (!isAdCard && !isFake && !isTranslate) {
            flipLayout.flipTheView(false);
        }
    }

    @Override
    public void hideMe() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued cardUpdateRunnable so it cannot repaint a detached view. Resource id 0
        // then clears each image.
        gameUpdateHandler.removeCallbacksAndMessages(null);
        ivCardBack.setImageResource(0);
        ivCardFront.setImageResource(0);
        ivPattern.setImageResource(0);
    }

    @Override
    protected void onGameUpdateAccur() {
        if (isAdCard) {
            return;
        } else {
            // Clearing the queue first collapses a burst of updates into one repaint of the latest
            // current card.
            gameUpdateHandler.removeCallbacksAndMessages(null);
            if (isTranslate)
                gameUpdateHandler.postDelayed(cardUpdateRunnable, 600);
            else
                gameUpdateHandler.post(cardUpdateRunnable);
        }
    }

    /**
     * Runs on gameUpdateHandler. The text step and the image step each have their own catch, so a
     * failure in the text step still lets the images be set.
     */
    final Runnable cardUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                BaseCardObj currCard = App.getCurrCard();
                // True only when a description is shown on an ordinary card; the default branch
                // then uses the description front image.
                boolean dadSpeach = false;
                //restore original tv size
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, originalTextSize);
                //set the card text
                try {
                    // A non-numeric id makes parseInt throw. The inner catch then skips only the
                    // text step.
                    if (!(Integer.parseInt(currCard.id) == 28)) {  // the card with id 28 keeps the current text
                        String cardContent = "";  //empty by defualt, so i can overwrite with the title or the description
                        // When both are present the description wins, e.g. title "A" with
                        // description "B" shows "B" and sets dadSpeach.
                        if (!TextUtils.isEmpty(currCard.cardTitle))
                            cardContent = StringUtils.handleTextToUser(currCard.cardTitle);
                        if (!TextUtils.isEmpty(currCard.cardDescription)) {
                            cardContent = StringUtils.handleTextToUser(currCard.cardDescription);
                            dadSpeach = true;
                        }
                        // Death cards and the current special card never get the description
                        // front, even when they have a description.
                        if (currCard.isDeathCard || CardsUtils.getInstance().isCurrentSpecialCard(currCard)) {
                            dadSpeach = false;
                        }
                        tvText.setText(cardContent);
                        // In translate mode a card still showing its front side is flipped with
                        // flipTheView(false).
                        if (isTranslate && flipLayout.isFrontSide()) {
                            flipLayout.flipTheView(false);
                        }
                    }
                } catch (Exception ex) {
                    StringUtils.sendExceptionToMail(ex);
                }

                //set the card images and text color by card type
                switch (currCard.type) {
                    case SPHINX:
                        ivCardBack.setImageResource(R.drawable.bg_card_sphinix);
                        ivPattern.setImageResource(R.drawable.card_back_sphinix);
                        ivCardFront.setImageResource(R.drawable.card_front_sphinix);
                        tvText.setTextColor(getResources().getColor(R.color.card_text_color_regular));
                        // Translate mode shows only the front image: it clears the pattern and
                        // back images. Every branch below repeats this.
                        if (isTranslate){
                            ivCardFront.setImageResource(R.drawable.card_front_sphinix);
                            ivPattern.setImageResource(0);
                            ivCardBack.setImageResource(0);
                        }
                        break;
                    case ZOMBIE:
                        ivCardBack.setImageResource(R.drawable.bg_card_zombie);
                        ivPattern.setImageResource(R.drawable.card_back_zombie);
                        ivCardFront.setImageResource(R.drawable.card_front_zombie);
                        tvText.setTextColor(getResources().getColor(R.color.card_text_color_regular));
                        if (isTranslate){
                            ivCardFront.setImageResource(R.drawable.card_front_zombie);
                            ivPattern.setImageResource(0);
                            ivCardBack.setImageResource(0);
                        }
                        break;
                    case PRISON:
                        ivCardBack.setImageResource(R.drawable.bg_card_prison);
                        ivPattern.setImageResource(R.drawable.card_back_prison);
                        // The prison card uses its background as the front image and white text.
                        ivCardFront.setImageResource(R.drawable.bg_card_prison);
                        tvText.setTextColor(Color.WHITE);
                        if (isTranslate){
                            ivCardFront.setImageResource(R.drawable.bg_card_prison);
                            ivPattern.setImageResource(0);
                            ivCardBack.setImageResource(0);
                        }
                        break;
                    case HOUNTED_HOUSE:
                        ivCardBack.setImageResource(R.drawable.bg_card_haunted);
                        ivPattern.setImageResource(R.drawable.card_back_haunted);
                        ivCardFront.setImageResource(R.drawable.card_haunted);
                        tvText.setTextColor(getResources().getColor(R.color.hunted_house_text));
                        if (isTranslate){
                            ivCardFront.setImageResource(R.drawable.card_haunted);
                            ivPattern.setImageResource(0);
                            ivCardBack.setImageResource(0);
                        }
                        break;
                    // Grim reaper and death share the death artwork and text colour.
                    case GRIM_REAPER:
                    case DEATH:
                        ivCardBack.setImageResource(R.drawable.bg_card);
                        ivPattern.setImageResource(R.drawable.card_back_pattern);
                        ivCardFront.setImageResource(R.drawable.card_death);
                        tvText.setTextColor(getResources().getColor(R.color.card_text_color_death));
                        if (isTranslate){
                            ivCardFront.setImageResource(R.drawable.card_death);
                            ivPattern.setImageResource(0);
                            ivCardBack.setImageResource(0);
                        }
                        break;
                    // Creator and lost soul share the narrator background and limbo artwork.
                    case CREATOR:
                    case LOST_SOUL:
                        ivCardBack.setImageResource(R.drawable.bg_card_nurator);
                        ivPattern.setImageResource(R.drawable.card_back_limbo);
                        ivCardFront.setImageResource(R.drawable.card_limbo);
                        tvText.setTextColor(getResources().getColor(R.color.card_text_color_narator));
                        if (isTranslate){
                            ivCardFront.setImageResource(R.drawable.card_limbo);
                            ivPattern.setImageResource(0);
                            ivCardBack.setImageResource(0);
                        }
                        break;
                    // Any other type gets the regular art. That art is then overridden first by
                    // the description front and then by the zombie quest artwork.
                    default:
                        ivCardBack.setImageResource(R.drawable.bg_card);
                        ivPattern.setImageResource(R.drawable.card_back);
                        ivCardFront.setImageResource(R.drawable.card_front_regular);
                        tvText.setTextColor(getResources().getColor(R.color.card_text_color_regular));
                        if (isTranslate) {
                            ivCardFront.setImageResource(R.drawable.card_front_regular);
                            ivPattern.setImageResource(0);
                            ivCardBack.setImageResource(0);
                        }
                        if (dadSpeach) {
                            ivCardFront.setImageResource(R.drawable.card_front_description);
                            if (isTranslate) {
                                ivCardFront.setImageResource(R.drawable.card_front_description);
                                ivPattern.setImageResource(0);
                                ivCardBack.setImageResource(0);
                            }
                        }
                        // During a zombie quest, every card reaching the default branch gets
                        // zombie art. With a description, it gets the zombie description front
                        // instead.
                        if(App.getGameData().playerQuest == Constants.enumCardType.ZOMBIE){
                            ivCardBack.setImageResource(R.drawable.bg_card_zombie);
                            ivPattern.setImageResource(R.drawable.card_back_zombie);
                            ivCardFront.setImageResource(R.drawable.card_front_zombie);
                            tvText.setTextColor(getResources().getColor(R.color.card_text_color_regular));
                            if (isTranslate){
                                ivCardFront.setImageResource(R.drawable.card_front_zombie);
                                ivPattern.setImageResource(0);
                                ivCardBack.setImageResource(0);
                            }
                            if (dadSpeach){
                                ivCardFront.setImageResource(R.drawable.card_front_zombie_desc);
                                tvText.setTextColor(getResources().getColor(R.color.card_text_color_regular));
                            }
                        }
                        break;
                }
            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }
        }
    };

    /**
     * The next repaint replaces this text unless the current card's id is 28.
     */
    public void setCardCustomText(String text){
        tvText.setText(text);
    }

    /**
     * Acts only when setIsAdCard(true) was called first. It paints the regular card with the
     * card's title at the original size, then flips with flipTheView(). A null card throws and is
     * reported.
     */
    public void setAdCard(BaseCardObj card) {
        try {
            if (isAdCard) {
                setCardCustomText(card.cardTitle);
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, originalTextSize);
                ivCardBack.setImageResource(R.drawable.bg_card);
                ivPattern.setImageResource(R.drawable.card_back);
                ivCardFront.setImageResource(R.drawable.card_front_regular);
                tvText.setTextColor(getResources().getColor(R.color.card_text_color_regular));
                flipLayout.flipTheView();
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Read on the next game update and the next configuration change; nothing is repainted here.
     */
    public void setIsTranslate(boolean isTranslate) {
        this.isTranslate = isTranslate;
    }

    /**
     * True stops game-update repaints and lets setAdCard paint.
     */
    public void setIsAdCard(boolean isAdCard) {
        this.isAdCard = isAdCard;
    }

    /**
     * Only onConfigurationChanged reads this flag.
     */
    public void setIsFake(boolean isFakeCard) {
        this.isFake = isFakeCard;
    }
}
