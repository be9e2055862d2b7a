/*
 * Runs a screen where a player proposes a game card made of a question and two answer options,
 * each option carrying four stat effects (health, mood, social, money). Tapping an option's
 * actions area opens that option's dialog, whose plus and minus buttons step a per-option counter.
 * Each tap recolors the matching swatch on both the dialog and the main form, then clamps every
 * counter to the range -1..1. On send, the three texts are checked for minimum length, the
 * counters are folded into each option's text, and the request goes to an endpoint task. The form
 * is then swapped for a thank-you layout. The close and continue buttons start the main game
 * screen and finish this one.
 */
package com.selrania.doron.nirvana.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.base.BaseActivityNew;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.SuggestCardEndPointTask;
import com.selrania.doron.nirvana.model.SuggestCardRequest;

/**
 * Acts as its own click listener only for the send button; the option dialogs and other buttons
 * use separate anonymous listeners wired in onCreate and initializeDialogs.
 */
public class SuggestCardActivity extends BaseActivityNew implements View.OnClickListener {


    /**
     * Built once by initializeDialogs and reused for the life of the activity, so counter colors
     * shown inside it persist between openings.
     */
    private  Dialog leftActionsDialog;
    /**
     * Inflates the same layout as the left dialog, so both dialogs hold views with identical IDs;
     * which side a tap changes depends only on the listener attached, not on the ID.
     */
    private Dialog rightActionsDialog;
    /**
     * Tapping this area shows the left dialog, provided it exists and is not already showing.
     */
    private  LinearLayout llLeftActions;
    private  LinearLayout llRightActions;
    /**
     * Thank-you layout, hidden until sendSuggestion makes it visible in place of
     * suggestRootLayout.
     */
    LinearLayout tanksRootLayout;
    /**
     * Holds the suggestion form; sendSuggestion sets it to GONE after posting.
     */
    LinearLayout suggestRootLayout;
    /**
     * Each screen starts with every counter at 0, matching the neutral colors it shows. They
     * change only by one per tap and are then clamped by updateIntegers.
     */
    private  int leftHeathVal=0,leftJoyVal=0,leftSocialVal=0,leftMoneyVal=0;
    /**
     * Same rules as the left counters; sendSuggestion labels these with a "right" prefix.
     */
    private  int rightHeathVal=0,rightJoyVal=0,rightSocialVal=0,rightMoneyVal=0;

    /**
     * Swatches on the main form mirroring each counter's sign. They are looked up in onCreate
     * before initializeDialogs, and the dialog listeners dereference them on every tap.
     */
    View leftHealthColorView,leftJoyColorView,leftSocialColorView,leftMoneyColorView,rightHealthColorView,rightJoyColorView,rightSocialColorView,rightMoneyColorView;

    /**
     * Creates each dialog only when its field is still null, so calling this again leaves existing
     * dialogs and their colors untouched. Both dialogs get a close icon that dismisses only if
     * showing, dismissal on outside touch, and all eight plus and minus buttons routed to the
     * side's listener.
     */
    private void initializeDialogs() {

        if (leftActionsDialog==null){
            leftActionsDialog = new Dialog(this);
            leftActionsDialog.setContentView(R.layout.suggest_card_dialog_actions_layout);
            View ivclose = leftActionsDialog.findViewById(R.id.iv_add_card_close);
            ivclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing an already hidden dialog is skipped by this check.
                    if (leftActionsDialog!=null && leftActionsDialog.isShowing())
                        leftActionsDialog.dismiss();
                }
            });
            // Tapping outside hides the dialog without resetting any counter, so values survive
            // closing and reopening.
            leftActionsDialog.setCanceledOnTouchOutside(true);
            leftActionsDialog.findViewById(R.id.health_plus).setOnClickListener(leftActionsClickListener);
            leftActionsDialog.findViewById(R.id.mood_plus).setOnClickListener(leftActionsClickListener);
            leftActionsDialog.findViewById(R.id.social_plus).setOnClickListener(leftActionsClickListener);
            leftActionsDialog.findViewById(R.id.money_plus).setOnClickListener(leftActionsClickListener);

            leftActionsDialog.findViewById(R.id.health_minus).setOnClickListener(leftActionsClickListener);
            leftActionsDialog.findViewById(R.id.mood_minus).setOnClickListener(leftActionsClickListener);
            leftActionsDialog.findViewById(R.id.social_minus).setOnClickListener(leftActionsClickListener);
            leftActionsDialog.findViewById(R.id.money_minus).setOnClickListener(leftActionsClickListener);
        }

        // Built the same way as the left dialog, with only the listener differing.
        if (rightActionsDialog==null){
            rightActionsDialog = new Dialog(this);
            rightActionsDialog.setContentView(R.layout.suggest_card_dialog_actions_layout);
            View ivclose = rightActionsDialog.findViewById(R.id.iv_add_card_close);
            ivclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightActionsDialog!=null && rightActionsDialog.isShowing())
                        rightActionsDialog.dismiss();
                }
            });
            rightActionsDialog.setCanceledOnTouchOutside(true);
            rightActionsDialog.findViewById(R.id.health_plus).setOnClickListener(rightActionsClickListener);
            rightActionsDialog.findViewById(R.id.mood_plus).setOnClickListener(rightActionsClickListener);
            rightActionsDialog.findViewById(R.id.social_plus).setOnClickListener(rightActionsClickListener);
            rightActionsDialog.findViewById(R.id.money_plus).setOnClickListener(rightActionsClickListener);

            rightActionsDialog.findViewById(R.id.health_minus).setOnClickListener(rightActionsClickListener);
            rightActionsDialog.findViewById(R.id.mood_minus).setOnClickListener(rightActionsClickListener);
            rightActionsDialog.findViewById(R.id.social_minus).setOnClickListener(rightActionsClickListener);
            rightActionsDialog.findViewById(R.id.money_minus).setOnClickListener(rightActionsClickListener);
        }


    }

    /**
     * Steps one left counter by the tapped button and recolors all four left swatches, then
     * clamps. Colors are set from the value before clamping, but since green starts at 1 and red
     * at -1, a counter pushed to 2 or -2 shows the same color it keeps after clamping.
     */
    View.OnClickListener leftActionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An ID not in this switch changes no counter but still repaints all four swatches
            // from current values.
            switch (view.getId()){
                case R.id.health_plus:
                    leftHeathVal++;

                    break;
                case R.id.health_minus:
                    leftHeathVal--;
                    break;
                case R.id.mood_plus:
                    leftJoyVal++;
                    break;
                case R.id.mood_minus:
                    leftJoyVal--;
                    break;
                case R.id.social_plus:
                    leftSocialVal++;
                    break;
                case R.id.social_minus:
                    leftSocialVal--;
                    break;
                case R.id.money_plus:
                    leftMoneyVal++;
                    break;
                case R.id.money_minus:
                    leftMoneyVal--;
                    break;
            }
            // Resetting to the base color first is what clears green or red when a counter returns
            // to 0; without it the old color would remain. For example, health at 1 and a minus
            // tap gives 0, so neither branch runs and the swatch stays neutral.
            leftActionsDialog.findViewById(R.id.card_health_color).setBackgroundResource(R.color.action_base_background_color);
            leftHealthColorView.setBackgroundResource(R.color.action_base_background_color);
            // Positive means green and negative means red, on both the form swatch and the dialog
            // swatch, so the two always match.
            if (leftHeathVal>=1)
            {
                leftHealthColorView.setBackgroundResource(R.color.green);
                leftActionsDialog.findViewById(R.id.card_health_color).setBackgroundResource(R.color.green);
            }
            else if (leftHeathVal<=-1)
            {
                leftHealthColorView.setBackgroundResource(R.color.red);
                leftActionsDialog.findViewById(R.id.card_health_color).setBackgroundResource(R.color.red);
            }
            leftActionsDialog.findViewById(R.id.card_joy_color).setBackgroundResource(R.color.action_base_background_color);
            leftJoyColorView.setBackgroundResource(R.color.action_base_background_color);
            if (leftJoyVal>=1)
            {
                leftJoyColorView.setBackgroundResource(R.color.green);
                leftActionsDialog.findViewById(R.id.card_joy_color).setBackgroundResource(R.color.green);
            }
            else if (leftJoyVal<=-1)
            {
                leftJoyColorView.setBackgroundResource(R.color.red);
                leftActionsDialog.findViewById(R.id.card_joy_color).setBackgroundResource(R.color.red);
            }
            leftActionsDialog.findViewById(R.id.card_social_color).setBackgroundResource(R.color.action_base_background_color);
            leftSocialColorView.setBackgroundResource(R.color.action_base_background_color);
            if (leftSocialVal>=1)
            {
                leftSocialColorView.setBackgroundResource(R.color.green);
                leftActionsDialog.findViewById(R.id.card_social_color).setBackgroundResource(R.color.green);
            }
            else if (leftSocialVal<=-1)
            {
                leftSocialColorView.setBackgroundResource(R.color.red);
                leftActionsDialog.findViewById(R.id.card_social_color).setBackgroundResource(R.color.red);
            }
            leftActionsDialog.findViewById(R.id.card_money_color).setBackgroundResource(R.color.action_base_background_color);
            leftMoneyColorView.setBackgroundResource(R.color.action_base_background_color);
            if (leftMoneyVal>=1)
            {
                leftMoneyColorView.setBackgroundResource(R.color.green);
                leftActionsDialog.findViewById(R.id.card_money_color).setBackgroundResource(R.color.green);
            }
            else if (leftMoneyVal<=-1)
            {
                leftMoneyColorView.setBackgroundResource(R.color.red);
                leftActionsDialog.findViewById(R.id.card_money_color).setBackgroundResource(R.color.red);
            }
            // Runs last, so the next tap starts from a value in -1..1. For example, from 1 a plus
            // tap gives 2, the swatch stays green, and this call sets it back to 1.
            updateIntegers();

        }

    };

    /**
     * Mirrors the left listener for the right option, using the right dialog and right swatches;
     * the same color order and clamp rules apply.
     */
    View.OnClickListener rightActionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.health_plus:
                    rightHeathVal++;
                    break;
                case R.id.health_minus:
                    rightHeathVal--;
                    break;
                case R.id.mood_plus:
                    rightJoyVal++;
                    break;
                case R.id.mood_minus:
                    rightJoyVal--;
                    break;
                case R.id.social_plus:
                    rightSocialVal++;
                    break;
                case R.id.social_minus:
                    rightSocialVal--;
                    break;
                case R.id.money_plus:
                    rightMoneyVal++;
                    break;
                case R.id.money_minus:
                    rightMoneyVal--;
                    break;
            }
            // The reset comes first here too, so a counter stepped back to 0 shows the base color
            // again.
            rightActionsDialog.findViewById(R.id.card_health_color).setBackgroundResource(R.color.action_base_background_color);
            rightHealthColorView.setBackgroundResource(R.color.action_base_background_color);
            if (rightHeathVal>=1)
            {
                rightHealthColorView.setBackgroundResource(R.color.green);
                rightActionsDialog.findViewById(R.id.card_health_color).setBackgroundResource(R.color.green);
            }
            else if (rightHeathVal<=-1)
            {
                rightHealthColorView.setBackgroundResource(R.color.red);
                rightActionsDialog.findViewById(R.id.card_health_color).setBackgroundResource(R.color.red);
            }
            rightActionsDialog.findViewById(R.id.card_joy_color).setBackgroundResource(R.color.action_base_background_color);
            rightJoyColorView.setBackgroundResource(R.color.action_base_background_color);
            if (rightJoyVal>=1)
            {
                rightJoyColorView.setBackgroundResource(R.color.green);
                rightActionsDialog.findViewById(R.id.card_joy_color).setBackgroundResource(R.color.green);
            }
            else if (rightJoyVal<=-1)
            {
                rightJoyColorView.setBackgroundResource(R.color.red);
                rightActionsDialog.findViewById(R.id.card_joy_color).setBackgroundResource(R.color.red);
            }
            rightActionsDialog.findViewById(R.id.card_social_color).setBackgroundResource(R.color.action_base_background_color);
            rightSocialColorView.setBackgroundResource(R.color.action_base_background_color);
            if (rightSocialVal>=1)
            {
                rightSocialColorView.setBackgroundResource(R.color.green);
                rightActionsDialog.findViewById(R.id.card_social_color).setBackgroundResource(R.color.green);
            }
            else if (rightSocialVal<=-1)
            {
                rightSocialColorView.setBackgroundResource(R.color.red);
                rightActionsDialog.findViewById(R.id.card_social_color).setBackgroundResource(R.color.red);
            }
            rightActionsDialog.findViewById(R.id.card_money_color).setBackgroundResource(R.color.action_base_background_color);
            rightMoneyColorView.setBackgroundResource(R.color.action_base_background_color);
            if (rightMoneyVal>=1)
            {
                rightMoneyColorView.setBackgroundResource(R.color.green);
                rightActionsDialog.findViewById(R.id.card_money_color).setBackgroundResource(R.color.green);
            }
            else if (rightMoneyVal<=-1)
            {
                rightMoneyColorView.setBackgroundResource(R.color.red);
                rightActionsDialog.findViewById(R.id.card_money_color).setBackgroundResource(R.color.red);
            }
            // Clamps all eight counters, not only the right ones, but the left ones are already in
            // range, so only the tapped value can change.
            updateIntegers();

        }
    };

    /**
     * Reads the question and both option texts. It builds a summary for each option by appending
     * the stat values in parentheses, after two spaces. For example, with health 1 and the rest 0,
     * the summary ends with "(leftHealth: 1, leftMood: 0, leftSocial: 0, leftMoney: 0)". It posts
     * them with the e-mail to the game's server, then hides the form and shows the thank-you layout
     * in its place.
     */
    private void sendSuggestion(){
        // The three text fields are looked up inside the form group, while the e-mail field is
        // looked up from the activity root.
        ViewGroup formGroup = findViewById(R.id.form);
        EditText question = formGroup.findViewById(R.id.et_question);
        EditText leftText = formGroup.findViewById(R.id.et_left);
        EditText rightText = formGroup.findViewById(R.id.et_right);
        String questionString = question.getText().toString();
        // Two spaces separate the typed text from the stat summary. Empty option text cannot reach
        // here, because onClick requires at least 2 characters.
        String leftString = leftText.getText().toString() + "  ";
        leftString = leftString + "(leftHealth: " + String.valueOf(leftHeathVal);
        leftString = leftString + ", leftMood: " + String.valueOf(leftJoyVal);
        leftString = leftString + ", leftSocial: " + String.valueOf(leftSocialVal);
        leftString = leftString + ", leftMoney: " + String.valueOf(leftMoneyVal)+")";
        String rightString = rightText.getText().toString() + "  ";
        rightString = rightString + "(rightHealth: " + String.valueOf(rightHeathVal);
        rightString = rightString + ", rightMood: " + String.valueOf(rightJoyVal);
        rightString = rightString + ", rightSocial: " + String.valueOf(rightSocialVal);
        rightString = rightString + ", rightMoney: " + String.valueOf(rightMoneyVal)+")";
        // The e-mail is sent as typed; onClick applies no length or format check to it, so an
        // empty string can be posted.
        EditText email = findViewById(R.id.et_email);
        // A new task object is made per send. The layout swap below happens right after this call
        // returns, so the thank-you view does not reflect whether posting succeeded.
        new SuggestCardEndPointTask(new SuggestCardRequest(questionString, leftString, rightString, email.getText().toString())).execute();
        // Hiding the form removes the send button from view, which keeps the same suggestion from
        // being sent twice from this screen.
        suggestRootLayout.setVisibility(View.GONE);
        tanksRootLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Starts this screen from any activity with no extras; all state starts fresh, with counters
     * at 0.
     */
    public static void startTheActivity(Activity activity){
        Intent intent  = new Intent(activity, SuggestCardActivity.class);
        activity.startActivity(intent);
    }






    /**
     * Wires the views in a fixed order: the close and send buttons, the two layouts swapped by
     * sendSuggestion, the actions areas, the continue and social buttons, and then the eight
     * swatches. initializeDialogs comes last, after the swatches are assigned, because the dialog
     * listeners use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_card_activity);

        AppCompatImageView close = findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Starts the game screen and finishes this one, so pressing back from the game
                    // does not return to the unsent form.
                    startActivity(new Intent(SuggestCardActivity.this, GameActivityNew.class));
                    finish();
            }
        });

        FrameLayout sendSuggestion = findViewById(R.id.btn_send_suggestion);
        sendSuggestion.setOnClickListener(this);
        tanksRootLayout = findViewById(R.id.ll_tanks_root);
        suggestRootLayout = findViewById(R.id.ll_suggest_root);


        llLeftActions = findViewById(R.id.ll_left_actions);
        llRightActions = findViewById(R.id.ll_right_actions);


        // The null check covers taps that arrive before initializeDialogs has run, and the
        // isShowing check avoids calling show on an open dialog.
        llLeftActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(leftActionsDialog!=null && !leftActionsDialog.isShowing())
                    leftActionsDialog.show();
            }
        });

        llRightActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rightActionsDialog!=null && !rightActionsDialog.isShowing())
                    rightActionsDialog.show();
            }
        });

        // Does the same as the close icon: it returns to the game screen and removes this
        // activity.
        findViewById(R.id.btn_continiue_playing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    startActivity(new Intent(SuggestCardActivity.this, GameActivityNew.class));
                    finish();
            }
        });
        // Each social icon hands a web address to whatever app handles ACTION_VIEW, and this
        // screen stays open behind it.
        findViewById(R.id.iv_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplegame/")));
            }
        });
        findViewById(R.id.iv_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000")));
            }
        });
        findViewById(R.id.iv_twiter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_studio")));
            }
        });

        // These lookups must finish before any dialog tap, since every tap repaints all four
        // swatches of its side.
        leftHealthColorView = findViewById(R.id.left_health_color);
        leftJoyColorView = findViewById(R.id.left_joy_color);
        leftSocialColorView = findViewById(R.id.left_social_color);
        leftMoneyColorView = findViewById(R.id.left_money_color);

        rightHealthColorView = findViewById(R.id.right_health_color);
        rightJoyColorView = findViewById(R.id.right_joy_color);
        rightSocialColorView = findViewById(R.id.right_social_color);
        rightMoneyColorView = findViewById(R.id.right_money_color);

        initializeDialogs();
    }

    /**
     * Handles the send button by checking the fields in order and stopping at the first failure
     * with a short toast. The question needs at least 5 characters and each option at least 2,
     * counting spaces. For example, the question "Why?" has 4 characters and stops at the first
     * check, even if both options are empty.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_suggestion:

                ViewGroup formGroup = findViewById(R.id.form);
                EditText question = formGroup.findViewById(R.id.et_question);

                EditText leftText = formGroup.findViewById(R.id.et_left);
                EditText rightText = formGroup.findViewById(R.id.et_right);

                // Each failure shows one message and sends nothing, so the user fixes fields one
                // at a time in this order.
                if (question.getText().length() < 5) {
                    Toast.makeText(this, "Question must be at least 5 characters", Toast.LENGTH_SHORT).show();
                } else if (leftText.getText().length() < 2) {
                    Toast.makeText(this, "Option left must be at least 2 characters", Toast.LENGTH_SHORT).show();
                } else if (rightText.getText().length() < 2) {
                    Toast.makeText(this, "Option right must be at least 2 characters", Toast.LENGTH_SHORT).show();
                } else {
                    // Only reached when all three length checks pass; the counters are sent as
                    // they stand, which may all be 0.
                    sendSuggestion();
                }

                break;
            case R.id.tv_close:
                    startActivity(new Intent(SuggestCardActivity.this, GameActivityNew.class));
                    finish();

                break;


        }
    }

    /**
     * Keeps every counter in -1..1. A counter enters here in the range -2..2, since each tap moves
     * it by 1 from a clamped value, so setting 2 back to 1 and -2 back to -1 is enough. For
     * example, money at -1 and a minus tap gives -2, which becomes -1 again here.
     */
    private void updateIntegers() {
        if (leftHeathVal>=2)
            leftHeathVal =1;
        if (leftHeathVal<=-2)
            leftHeathVal =-1;

        if (leftJoyVal>=2)
            leftJoyVal =1;
        if (leftJoyVal<=-2)
            leftJoyVal =-1;

        if (leftSocialVal>=2)
            leftSocialVal =1;
        if (leftSocialVal<=-2)
            leftSocialVal =-1;

        if (leftMoneyVal>=2)
            leftMoneyVal =1;
        if (leftMoneyVal<=-2)
            leftMoneyVal =-1;


        // The right counters are clamped by the same rule on every call, whichever side was
        // tapped.
        if (rightHeathVal>=2)
            rightHeathVal =1;
        if (rightHeathVal<=-2)
            rightHeathVal =-1;

        if (rightJoyVal>=2)
            rightJoyVal =1;
        if (rightJoyVal<=-2)
            rightJoyVal =-1;

        if (rightSocialVal>=2)
            rightSocialVal =1;
        if (rightSocialVal<=-2)
            rightSocialVal =-1;

        if (rightMoneyVal>=2)
            rightMoneyVal =1;
        if (rightMoneyVal<=-2)
            rightMoneyVal =-1;

    }
}
