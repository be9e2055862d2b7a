/*
 * Provides a developer screen that edits the live game state held in App and redraws preview views
 * from it. Buttons read their EditText fields and write the card, age or action values into App.
 * After each handled click, updateDevToolsGui asks the avatar, properties and actions views to run
 * onGameLoop and refresh. Tagged children of the next-card layout act as shortcuts that set the
 * current card by the id in their tag, and Back opens GameActivityNew.
 */
package com.selrania.doron.nirvana.NEW.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.custom.CustomActionsView;
import com.selrania.doron.nirvana.NEW.custom.CustomAvatarFigureView;
import com.selrania.doron.nirvana.NEW.custom.CustomPropertiesView;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.BaseCardObj;

public class ToolsActivityNew extends Activity implements View.OnClickListener
{
    CustomAvatarFigureView avatarView;
    CustomPropertiesView propsView;
    CustomActionsView actionsView;
    FrameLayout actionsViewClick;
    Button setCardButton;
    Button setAgeButton;
    LinearLayout nextCardLayout;
    EditText nextCardIdField;
    EditText ageField;

    EditText healthField;
    EditText moodField;
    EditText socialField;
    EditText moneyField;

    Button setActionButton;

    /**
     * Launches from the application context rather than from an activity, which Android accepts
     * only with FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity()
    {
        Intent intent = new Intent(App.getAppContext(), ToolsActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(intent);
    }

    /**
     * Each custom view redraws from the current App state, so call this after any change to make
     * it visible.
     */
    private void updateDevToolsGui()
    {
        avatarView.onGameLoop();
        propsView.onGameLoop();
        actionsView.onGameLoop();
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, GameActivityNew.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(final View _view)
    {
        // A tag, as on the next-card shortcuts, must be a String holding a card id; this branch
        // returns early, so the views are not redrawn.
        if(_view.getTag() != null)
        {
            App.setCurrCard(App.getGameCardByID(Integer.parseInt((String)_view.getTag())));
            return;
        }
        else if(_view.getId() == setActionButton.getId())
        {
            // Each field is parsed in its own try, so an empty or non-numeric entry skips only
            // that action; for example health 5 with a blank mood still stores HEALTH=5.
            try
            {
                App.getGameData().playerActions.put(eActionType.HEALTH, Integer.parseInt(healthField.getText().toString()));
            } catch (Exception e)
            {

            }

            try
            {
                App.getGameData().playerActions.put(eActionType.JOY, Integer.parseInt(moodField.getText().toString()));
            } catch (Exception e)
            {

            }

            try
            {
                App.getGameData().playerActions.put(eActionType.SOCIAL, Integer.parseInt(socialField.getText().toString()));
            } catch (Exception e)
            {

            }

            try
            {
                App.getGameData().playerActions.put(eActionType.MONEY, Integer.parseInt(moneyField.getText().toString()));
            } catch (Exception e)
            {

            }
        }

        if(_view.getId() == setCardButton.getId())
        {
            BaseCardObj card = null;

            try
            {
                // A non-numeric id, or one with no matching card, leaves card null and the current
                // card unchanged.
                card = App.getGameCardByID(Integer.parseInt(nextCardIdField.getText().toString()));
            }
            catch (Exception _e)
            {

            }

            if(card != null)
            {
                // Looks the card up again by its own id string, so card.id must parse as an
                // integer.
                App.setCurrCard(App.getGameCardByID(Integer.parseInt(card.id)));
            }
        }

        if(_view.getId() == setAgeButton.getId())
        {
            // -1 marks a failed parse, so entering -1 itself is also ignored.
            int age = -1;

            try
            {
                age = Integer.parseInt(ageField.getText().toString());
            }
            catch (Exception _e)
            {

            }

            if(age != -1)
            {
                App.getGameData().playerAge = age;
            }
        }

        updateDevToolsGui();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dev_tools_layout);

        avatarView = findViewById(R.id.customAvatarView);
        propsView = findViewById(R.id.customPropsView);
        actionsView = findViewById(R.id.actionsView);

        // The actions view is inert, and clicks go to the actionsViewClick overlay instead; unless
        // the overlay carries a tag, its click only triggers a redraw.
        actionsView.setClickable(false);
        actionsView.setEnabled(false);

        actionsViewClick = findViewById(R.id.actionsViewClick);

        TextView tvSave = findViewById(R.id.tvSave);
        TextView tvCancel = findViewById(R.id.tvCancel);

        nextCardIdField = findViewById(R.id.etNExtCardID);
        setCardButton = findViewById(R.id.setCard);
        setCardButton.setOnClickListener(this);

        ageField = findViewById(R.id.etAge);
        setAgeButton = findViewById(R.id.setAge);
        setAgeButton.setOnClickListener(this);

        healthField = findViewById(R.id.etHealth);
        moodField = findViewById(R.id.etMood);
        socialField = findViewById(R.id.etSocial);
        moneyField = findViewById(R.id.etMoney);

        setActionButton = findViewById(R.id.setAction);
        setActionButton.setOnClickListener(this);

        updateDevToolsGui();

        // Found after the first redraw but before onStart, which needs it to wire the shortcut
        // children.
        nextCardLayout = findViewById(R.id.llNextCard);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The overlay listener is attached here and removed in onStop, so it is live only while
        // the screen is visible.
        actionsViewClick.setOnClickListener(this);

        for(int i =0; i < nextCardLayout.getChildCount(); ++i)
        {
            final View view = nextCardLayout.getChildAt(i);
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        actionsViewClick.setOnClickListener(null);
    }
}
