/*
 * Shows a prize wheel and grants the player one prize per spin. onResume puts the end button into
 * one of three modes, based on a purchase, the static canSpin flag and whether a rewarded ad is
 * loaded. In those modes a click spins the wheel, shows a rewarded ad, or returns to
 * GameActivityNew. A spin draws prizeIndex and turns the wheel to the matching 60-degree slot.
 * When the animation ends, the title, message and awarded property all come from that same
 * prizeIndex, and the game data is saved. After that the button only returns to the game.
 */
package com.selrania.doron.nirvana.NEW.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.PropertyFactory;
import com.selrania.doron.nirvana.utils.RandomUtils;

import java.util.Random;

public class LuckyWheelActivity extends Activity {
    LottieAnimationView bgAnimation;
TextView titleView;
    TextView descView;
    TextView playAgainView;
    TextView adStatusView;
    AppCompatImageView wheelView;
    AppCompatImageView stompView;
    AppCompatImageView endButtonView;
    LottieAnimationView clickAnimation;
    LottieAnimationView finishAnimation;
    FrameLayout closeView;
    /**
     * Values 0 to 5 pick one of six prizes; each slot covers 60 degrees of the wheel.
     */
    private int prizeIndex = 0;

    public static void launch() {
        // The app context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to start an activity
        // from it.
        Intent i =new Intent(App.getAppContext(), LuckyWheelActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(i);
    }

    /**
     * Static, so a granted spin outlives this instance. It is set in onResume and by a completed
     * wheel ad, and cleared only when a spin starts.
     */
    public static boolean canSpin;
    /**
     * When true, the end button just returns to GameActivityNew instead of spinning or showing an
     * ad.
     */
    private boolean returnToGame = false;
@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_wheel_layout_nirvana);
       // The close button always leaves for GameActivityNew and finishes this activity, whatever
       // the spin state.
       closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(LuckyWheelActivity.this, GameActivityNew.class);
                LuckyWheelActivity.this.startActivity(i);
                finish();
            }
        });

        titleView = findViewById(R.id.tvTitle);
        descView = findViewById(R.id.tvDesc);
        wheelView = findViewById(R.id.iv_wheel);
        stompView = findViewById(R.id.iv_stomp);
        playAgainView = findViewById(R.id.tvplayagain);
        adStatusView = findViewById(R.id.tvVideoAdShown);
        endButtonView = findViewById(R.id.iv_end_button_bg);
        clickAnimation = findViewById(R.id.lottie_click);
        finishAnimation = findViewById(R.id.lottfinish);
        bgAnimation = findViewById(R.id.lottBg);
        // 0.6 is the resting frame of the background animation; onAnimationEnd resets it to the
        // same value.
        bgAnimation.setProgress(0.6f);
    }


    @Override
    protected void onResume() {
        super.onResume();

      // Any exception from these calls is ignored, and the method still goes on to wire up the end
      // button.
      try{
          adStatusView.setText("video ad will be shown");

          // Either condition puts the button in spin mode; a purchase also sets canSpin so the
          // spin is kept.
          if (BaseGameActivity.hasUserBoughtSomething() || canSpin) {
              adStatusView.setVisibility(View.INVISIBLE);
              playAgainView.setText("SPIN");
            canSpin = true;
            returnToGame = false;

          } else {

              playAgainView.setText("Watch ad to spin");
              adStatusView.setVisibility(View.VISIBLE);
              returnToGame = false;
              // With no rewarded ad ready, the button is turned into a Close that returns to the
              // game.
              if (!GameActivityNew.isRewardedAdLoaded()) {
                  returnToGame = true;
                  playAgainView.setText("Close");
                  adStatusView.setText("come back later");
              }

          }
      }catch (Exception e){

      }




        // The handle is kept so a spin can stop this fade-in.
        YoYo.YoYoString stompFadeIn = YoYo.with(Techniques.FadeIn).repeat(0).duration(2000).playOn(stompView);
        // setOnClickListener replaces any earlier listener, so each resume installs a fresh
        // handler, even over the OKAY handler left by a finished spin.
        clickAnimation.post(new Runnable() {
            @Override
            public void run() {
                endButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checked first, so the Close mode wins over both the ad and the spin
                        // branches.
                        if (returnToGame) {
                            returnToGame = false;
                            Intent i =new Intent(LuckyWheelActivity.this, GameActivityNew.class);
                            LuckyWheelActivity.this.startActivity(i);
                            finish();
                            return;
                        }
                        // No spin happens on this click: it requests the rewarded ad, marks the
                        // wheel as the reward target and logs an "AD" event with show=WHEEL.
                        if (!canSpin){
                            GameActivityNew.showAdRewarded();
                            GameActivityNew.isLuckyWheelRewarded = true;
                            Bundle params = new Bundle();
                            params.putString("show", "WHEEL");
                            AnalyticMgr.getInstnace().trackEvent("AD", params);
                            return;

                        } else {
                            //spin

                            canSpin = false;
                            playAgainView.setText("Spinning");
                            // The start value comes from RandomUtils and is then overridden by
                            // coin flips in order (0, 3, 5, then 1, 2, 4 only when rand < 30), so
                            // the last true flip wins. Example: rand 45 with the flips for 0 and 5
                            // true gives 5. Rand 12 with the flip for 2 true and the flip for 4
                            // false gives 2. If every flip is false, the RandomUtils value stays.
                            prizeIndex = RandomUtils.getRandomNumber(0, 5);
                            // Drawn once from 0 to 99; 30 of the 100 values open the second round
                            // of flips.
                            int rand = new Random().nextInt(100);

                            if (new Random().nextBoolean()) {
                                prizeIndex = 0;
                            }
                            if ( new Random().nextBoolean()) {
                                prizeIndex = 3;
                            }
                            if ( new Random().nextBoolean()) {
                                prizeIndex = 5;
                            }
                            if (rand < 30) {

                                if (new Random().nextBoolean()) {

                                    prizeIndex = 1;
                                }
                                if ( new Random().nextBoolean()) {
                                    prizeIndex = 2;
                                }
                                if ( new Random().nextBoolean()) {
                                    prizeIndex = 4;
                                }
                            }

                            // Further clicks are ignored while the wheel turns; onAnimationEnd
                            // enables the button again.
                            endButtonView.setEnabled(false);
                            stompFadeIn.stop();

                            // These looping animations are kept in variables so onAnimationEnd can
                            // stop them.
                            YoYo.YoYoString endButtonRubberBand  =  YoYo.with(Techniques.RubberBand)
                                    .repeat(-1)
                                    .duration(900)
                                    .playOn(endButtonView);

                            YoYo.YoYoString playAgainRubberBand  =  YoYo.with(Techniques.RubberBand).repeat(-1).duration(900).playOn(playAgainView);

                            YoYo.YoYoString stompAnimate  =  YoYo.with(Techniques.Swing).repeat(-1).duration(1000).playOn(stompView);
                           bgAnimation.playAnimation();
                            clickAnimation.playAnimation();
                            YoYo.with(Techniques.Tada).repeat(0).duration(1000).playOn(endButtonView);

                            YoYo.with(Techniques.Shake).repeat(0).duration(1000).playOn(findViewById(R.id.tvplayagain));
                            // Slot angle is prizeIndex × 60, plus 5 to 8 full turns. Example:
                            // prizeIndex 3 with 6 turns gives 180 and 2340 degrees, and a duration
                            // of 800×6 + 2×180 = 5160 ms. The long casts keep the duration product
                            // in long arithmetic.
                            int randPosition = prizeIndex * 60;
                            int randRotation = new Random().nextInt(4)  + 5;
                            int truePosition = 360 * randRotation + randPosition ;

                            long totalTime = 800 * (long)randRotation + (2*(long)randPosition );
                            Log.d("ROULETTE_ACTION", "randPosition : "+randPosition+" randRotation : "+randRotation+" totalTime : "+totalTime+" truePosition : "+truePosition);
                            // The wheel rotates from 0 to the negative angle, i.e.
                            // counterclockwise. It starts from 0 on every spin, so it ends 180
                            // degrees short of a full turn in the example, at the prize slot.
                            ObjectAnimator rotation = ObjectAnimator.ofFloat(wheelView, "rotation", 0, truePosition * -1);
                            rotation.setDuration(totalTime);
                            // Deceleration makes the wheel slow down as it reaches the slot.
                            rotation.setInterpolator(new DecelerateInterpolator()); // Smooth out the rotation
                            rotation.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    // One roulette token is spent per spin, when the rotation
                                    // starts.
                                    App.getGameData().availableGameRouletteToken--;
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                    YoYo.with(Techniques.FadeIn).repeat(0).duration(1000).playOn(titleView);
                                    YoYo.with(Techniques.FadeIn).repeat(0).duration(1300).playOn(descView);

                                    // Without these calls the looping animations would keep
                                    // running after the result is shown.
                                    stompAnimate.stop();
                                    endButtonRubberBand.stop();
                                    playAgainRubberBand.stop();
                                    bgAnimation.cancelAnimation();
                                    bgAnimation.clearAnimation();
                                    bgAnimation.setProgress(0.6f);

                                    finishAnimation.playAnimation();

                                    // Text and award below read the same prizeIndex. A value
                                    // outside 0 to 5 shows "You Got " with an empty message and
                                    // awards nothing.
                                    titleView.setText("You Got "+getResultTitle());
                                    descView.setText(getResultMessage());

                                    switch (prizeIndex) {
                                        case 0:
                                            awardProperty(PropertyFactory.getInstance().getPoopProp());
                                            break;
                                        case 1:
                                            awardProperty(PropertyFactory.getInstance().getSmartProp());
                                            break;
                                        case 2:
                                            awardProperty(PropertyFactory.getInstance().getBreathProp());
                                                break;
                                        case 3:
                                            awardProperty(PropertyFactory.getInstance().getLollypopProp());
                                            break;
                                        case 4:
                                            awardProperty(PropertyFactory.getInstance().getNirvanaProp());
                                            break;
                                        case 5:
                                            awardProperty(PropertyFactory.getInstance().getDuckProp());
                                            break;
                                    }

                                    playAgainView.setText("OKAY");
                                    endButtonView.setEnabled(true);
                                    // Replaces the spin handler, so after a result the button can
                                    // only return to the game.
                                    endButtonView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent i =new Intent(LuckyWheelActivity.this, GameActivityNew.class);
                                            LuckyWheelActivity.this.startActivity(i);
                                            finish();
                                        }
                                    });

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            rotation.start();


                        }
                    }
                });
            }
        });
    }

    /**
     * The map is keyed by prop.text, so winning a prize with the same key replaces the stored entry
     * rather than adding a second one. The whole game state is then saved.
     */
    private void awardProperty(BasePropertyObj prop) {
        App.getGameData().playerProps.put(prop.text, prop);
        PrefsManager.getInstance().saveGameObject(App.getGameData());
    }

    /**
     * Cases match the award switch in onAnimationEnd; any other index yields an empty string.
     */
    private String getResultMessage() {
    switch (prizeIndex)

    {
        case 0:
    return "Smell you later!";
        case 1:
          return "Put on your glasses to see better.";
        case 2:
            return  "Die ones, shame on whatever.\nDie twice, shame on you.";
        case 3:
            return "Give that candy back to the baby!";
        case 4:
   return "Stay calm and keep swiping.";
        case 5:
   return  "Quak!";
        default:
            return "";


    }
}

/**
 * Titles follow the same index order as getResultMessage and the award switch.
 */
private String getResultTitle() {

    switch (prizeIndex)

    {
        case 0:
            return "POOP";
        case 1:
            return "SMART";
        case 2:
            return  "BREATH OF LIFE";
        case 3:
            return "LOLLYPOP";
        case 4:
            return "NIRVANA";
        case 5:
            return  "DUCK";
        default:
            return "";

    }

}

}
