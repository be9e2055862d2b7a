/*
 * Shows the player's four stat bars (health, joy, social and money) as ActionView children and
 * previews how the current card's left or right choice would change them. notifyGestureEvent reads
 * the current card from App and picks the swiped side's action. It keeps each effect whose
 * property conditions the player meets, parses an amount and sign from the effect's action string,
 * and hands them to the matching bar; centre gestures clear those previews. onGameUpdateAccur runs
 * on game updates: it refreshes the bar amounts and spoken descriptions, re-runs the centre
 * gesture, applies death masks and clears signs. Tapping the view shows a help layout for a few
 * seconds.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.ParseUtils;
import com.selrania.doron.nirvana.utils.StringUtils;

public class CustomActionsView extends BaseCustomView implements View.OnClickListener {

    ActionView healthView;
    ActionView socialView;
    ActionView moneyView;
    ActionView joyView;
    private Constants.eGestureType prevGesture;
    LinearLayout helpLayout;


    public CustomActionsView(Context context) {
        super(context);
    }

    public CustomActionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomActionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(View view) {
        findViewsById(view);
    }



    private void findViewsById(View view) {
        // The help layout starts hidden with a false tag, and onClick reads that tag to decide
        // whether to show it.
        helpLayout = view.findViewById(R.id.ll_help);
        helpLayout.setVisibility(View.GONE);
        helpLayout.setTag(false);
        // The listener is set on this whole custom view, so a tap anywhere on the bars opens the
        // help.
        setOnClickListener(this);
        healthView = view.findViewById(R.id.healthView);
        joyView = view.findViewById(R.id.joyView);
        socialView = view.findViewById(R.id.socialView);
        moneyView = view.findViewById(R.id.moneyView);

        // Default masks are set first so they stay in place if reading the game data below throws;
        // during the zombie quest all four are then swapped for zombie versions.
        healthView.setMask(R.drawable.mask_health);
        joyView.setMask(R.drawable.mask_mood);
        socialView.setMask(R.drawable.mask_social);
        moneyView.setMask(R.drawable.mask_money);

        try {
            if (App.getGameData().playerQuest == Constants.enumCardType.ZOMBIE) {
                healthView.setMask(R.drawable.zombie_mask_health);
                joyView.setMask(R.drawable.zombie_mask_mood);
                socialView.setMask(R.drawable.zombie_mask_social);
                moneyView.setMask(R.drawable.zombie_mask_money);
            }
        } catch (Exception ex){
            StringUtils.sendExceptionToMail(ex);
        }

    }


    public void hideAllDeathSkulls() {

        try {
            // All four calls share one try, so an exception from one bar skips the bars after it.
            healthView.hideDeath();
            socialView.hideDeath();
            joyView.hideDeath();
            moneyView.hideDeath();
        } catch (Exception ex){
            StringUtils.sendExceptionToMail(ex);
        }
    }


    public void showWarning(eActionType action) {

        // Any action type not listed here leaves every bar unchanged.
        switch (action) {
            case MONEY:
                moneyView.showWarning();
                break;
            case HEALTH:
                healthView.showWarning();
                break;
            case SOCIAL:
                socialView.showWarning();
                break;
            case JOY:
                joyView.showWarning();
                break;
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.actions_view_layout;
    }

    @Override
    public void hideMe() {
    }

    @Override
    public boolean getIsVisible() {
        return true;
    }


    public void notifyGestureEvent(Constants.eGestureType gestureType) {

        if(gestureType==null) {return;}
        //If ad card is visible, return!
        if(CustomInterfaceView.isAdCardVisible){return;}

        //Handle the visibility
        handleThisViewVisibility();

        //Get the action of current card
        ActionObj currAction = null;
        BaseCardObj currCard = App.getCurrCard() ;
        // Only SHOW_LEFT and SHOW_RIGHT pick an action; every other gesture, including CENTER,
        // leaves currAction null, so the effect loop is skipped and only the sign reset below can
        // run.
        if(currCard != null) {
            currAction = gestureType == Constants.eGestureType.SHOW_LEFT ? currCard.actionLeft : null;
            currAction = gestureType == Constants.eGestureType.SHOW_RIGHT ? currCard.actionRight : currAction;
        }

        //If the current action contains proper effect
        if (currAction != null && currAction.effects!=null && !currAction.effects.isEmpty()) {
            //For all of the effects
            for(EffectObj currEffect : currAction.effects) {

                //Check all "If"

                //1.If everything is ok
                boolean allow = true;

                //If there is no action, skip this effect
                if(currEffect.action == null){
                   allow=false;
                }

                // An effect passes only if every non-null condition with non-empty text names a
                // key in playerProps; a condition whose check throws is reported but does not
                // block the effect.
                if(allow) {
                    for (BasePropertyObj actTreat : currEffect.propertyCondition) {
                        if (actTreat != null) {
                                try {
                                    if (!actTreat.text.isEmpty() && !App.getGameData().playerProps.containsKey(actTreat.text)) {
                                    allow = false;
                                }
                                } catch (Exception ex) {
                                    StringUtils.sendExceptionToMail(ex);
                                }
                        }
                    }
                }

                if(!allow) {continue;}

                //2.Next. we get the amount of treatment
                //Parsing our parameters to understand the amount of treatment, and if we need to check min and max threshold for the bar

                double treatment = 0;
                //First, its with .. explicit indexes
                try {
                    // Only the part before the first comma is used, stripped to digits and dots,
                    // so an action such as "h+10,x" gives "h+10", then "10", then 10.0. The sign
                    // is read separately below. A part with no digits throws here and leaves
                    // treatment at 0.
                    String params[] = currEffect.action.split(",");
                    String amountStr = params[0];
                    amountStr = amountStr.replaceAll("[^\\d.]", "");
                    treatment = Double.parseDouble(amountStr);
                }catch (Exception ex)
                {
                }

                //If it was unsuccefull lets try with ..[]
                boolean isInterval = false;
                // A zero amount from the first parse falls back to the bracket form: the second
                // element returned by ParseUtils.breakTheBracketsParams has its first two
                // characters dropped before parsing, and success marks the effect as an interval
                // for the bar.
                if (treatment==0)
                {
                    try {
                        //We got first param
                        String firstParamInBrackets = ParseUtils.getInstance().breakTheBracketsParams(currEffect.action)[1];
                        String strAmount = firstParamInBrackets.substring(2,firstParamInBrackets.length());
                        treatment = Double.parseDouble(strAmount);
                        isInterval=true;
                    } catch (Exception ex) {
                     }
                }


                // A zero treatment skips only this effect; later effects are still previewed.
                if(treatment==0) {continue;}

                try {
                    // The flag passed to each bar is true when playerProps holds either "smart" or
                    // "smart_on".
                    boolean isAmulette = App.getGameData().playerProps.containsKey("smart") || App.getGameData().playerProps.containsKey("smart_on");
                    // The sign is the second character of the whole action string, so for "h+10"
                    // it is "+".
                    String sign = currEffect.action.substring(1,2);
                    // The bar is chosen by the first letter test that matches anywhere in the
                    // action string, checked in the order j, h, m, s; a string containing both "j"
                    // and "h" goes to the joy bar.
                    if(currEffect.action.contains("j"))
                    {
                        //Joy
                        joyView.handleEffectView(isAmulette, isInterval, treatment, sign);
                    }
                    else if(currEffect.action.contains("h"))
                    {
                        //Health
                        healthView.handleEffectView(isAmulette,isInterval, treatment, sign);
                    }
                    else if(currEffect.action.contains("m"))
                    {
                        //Money
                        moneyView.handleEffectView(isAmulette, isInterval, treatment, sign);
                    }
                    else if(currEffect.action.contains("s"))
                    {
                        //Social
                        socialView.handleEffectView(isAmulette,isInterval, treatment, sign);
                    }
                } catch(Exception ex) {
                    StringUtils.sendExceptionToMail(ex);
                }


             }

        }

        try {
            // Clearing the signs on CENTER and SELECT_CENTER removes previews left by an earlier
            // left or right gesture.
            if (gestureType == Constants.eGestureType.CENTER||gestureType == Constants.eGestureType.SELECT_CENTER) {
                //Hide the signs
                healthView.setSign(null);
                socialView.setSign(null);
                joyView.setSign(null);
                moneyView.setSign(null);
            }
        } catch (Exception ex){
            StringUtils.sendExceptionToMail(ex);

        }

    }

    @Override
    public void onClick(View v) {

        // While the help is already showing, taps are ignored, so no extra hide timers are queued.
        if(helpLayout.getVisibility()==View.VISIBLE){return;}
        // With the false tag set in findViewsById this shows the layout, and the posted runnable
        // hides it again 3000 ms later.
        boolean state = (boolean)helpLayout.getTag();
        helpLayout.setVisibility(state?View.GONE:View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                helpLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    @Override
    public void onGameUpdateAccur() {

        //Handle the visibility
        handleThisViewVisibility();


        // Each bar's value comes from playerActions keyed by action type, and the same value is
        // put into the bar's spoken description.
        healthView.setAmount(App.getGameData().playerActions.get(eActionType.HEALTH));
        healthView.setContentDescription("your health bar is at"+String.valueOf(App.getGameData().playerActions.get(eActionType.HEALTH))+"out of 100");
        joyView.setAmount(App.getGameData().playerActions.get(eActionType.JOY));
        joyView.setContentDescription("your joy bar is at"+String.valueOf(App.getGameData().playerActions.get(eActionType.JOY))+"out of 100");
        socialView.setAmount(App.getGameData().playerActions.get(eActionType.SOCIAL));
        socialView.setContentDescription("your social bar is at"+String.valueOf(App.getGameData().playerActions.get(eActionType.SOCIAL))+"out of 100");
        moneyView.setAmount(App.getGameData().playerActions.get(eActionType.MONEY));
        moneyView.setContentDescription("your money bar is at"+String.valueOf(App.getGameData().playerActions.get(eActionType.MONEY))+"out of 100");
        // Re-running the centre gesture applies the visibility rules for the new card and clears
        // any preview signs.
        notifyGestureEvent(Constants.eGestureType.CENTER);

        //Use the death masks on death cards
        try {
            // Death masks replace the bar masks when the current card is a death card or
            // CardsUtils reports an "oh no" card; any exception here, such as having no current
            // card, is ignored without a report.
            if (App.getCurrCard().isDeathCard || CardsUtils.getInstance().getIsOhNoCard()) {
                healthView.setMask(R.drawable.death_mask_health);
                joyView.setMask(R.drawable.death_mask_mood);
                socialView.setMask(R.drawable.death_mask_social);
                moneyView.setMask(R.drawable.death_mask_money);
            }
        }
        catch (Exception ex) {
         }

        try {
            //Hide the signs
            healthView.setSign(null);
            socialView.setSign(null);
            joyView.setSign(null);
            moneyView.setSign(null);
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }
    }

    private void handleThisViewVisibility() {

        // Special cards other than DEATH hide the bars with INVISIBLE, which keeps their space,
        // and a PRISON card overrides that to show them. With no current card, reading its type
        // throws; the exception is reported and the earlier choice stands.
        BaseCardObj currCard = App.getCurrCard();
        int visibility = View.VISIBLE;

        //If current card is special which mean - you cant see this view
        try {
            if (CardsUtils.getInstance().isCurrentSpecialCard(currCard) && currCard.type!= Constants.enumCardType.DEATH) {
                visibility = View.INVISIBLE;
            }

        }
        catch (Exception ex){
            StringUtils.sendExceptionToMail(ex);
        }

        //If it is prison - show the view
        try {
            if (currCard.type == Constants.enumCardType.PRISON) {
                visibility = View.VISIBLE;
            }

        }
        catch (Exception ex){
            StringUtils.sendExceptionToMail(ex);
        }


        setVisibility(visibility);
    }


}
