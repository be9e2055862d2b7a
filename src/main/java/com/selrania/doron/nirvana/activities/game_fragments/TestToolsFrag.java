/*
 * Builds a developer screen that writes the current game's name, age, card, properties, continuous
 * properties, hidden states and quest into text views, and offers toggles and inputs that change
 * how the game runs. newInstance puts the game on a field. onCreateView inflates the layout and
 * findViewsByIds fills it, with each section in its own try block, so a failure in one section
 * still lets the later ones fill. Toggles write straight to GamePrefs on click. The save button
 * puts the next card and a new age into static Game fields and then calls the parent GameFragment.
 */
package com.selrania.doron.nirvana.activities.game_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.activities.menu_frags.GameFragment;
import com.selrania.doron.nirvana.game_model.Game;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.session.CardsPrefs;
import com.selrania.doron.nirvana.session.ContinousPropertyHelper;
import com.selrania.doron.nirvana.session.HiddenStateHelper;
import com.selrania.doron.nirvana.utils.GamePrefs;

import java.util.HashMap;
import java.util.Set;

public class TestToolsFrag extends Fragment {
    private Game game;
    TextView tvName;
    TextView tvProperties;
    TextView tvContinous;
    TextView tvStates;
    TextView tvQuest;
    ToggleButton newCardsToggle;
    Button saveButton;
    ToggleButton sideQuestToggle;
    ToggleButton godToggle;

    private void findViewsByIds(View convertView) {
        try{
            //name + age + years alive + current card ID
                tvName = convertView.findViewById(R.id.tv_name);
                // Years alive comes from GamePrefs, not from the game object.
                String nameText = "name: "+this.game.getUserName()+"\n"+"age: "+this.game.getUserAge()+"\n"+"years alive: "+GamePrefs.getInstance().getYearsAlive();
                nameText = nameText + "\n"+"current cardID : "+this.game.lastCardID;
                tvName.setText(nameText);
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            tvProperties = convertView.findViewById(R.id.tv_properties);
            String props = "";
            // One property per line; an empty property list leaves the view blank.
            for (String p: game.getUserProperties()) {
                props = props + p + "\n";
            }
            tvProperties.setText(props);
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            tvContinous = convertView.findViewById(R.id.tv_continous);
            String continousProps = "";
            for (BasePropertyObj p: ContinousPropertyHelper.getInstance().loadContinousProperty()) {
                try {
                    continousProps = continousProps + p.text + "\n";
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            tvContinous.setText(continousProps);
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            tvStates = convertView.findViewById(R.id.tv_states);
            String states = "";
            // Each hidden state is listed with its stored count, in HashMap iteration order, which
            // is unspecified.
            HashMap<String,Integer> statesMap = HiddenStateHelper.getInstance().loadHiddenStates();
            Set<String> keys = statesMap.keySet();
            for (String p: keys ) {
                try {
                    states = states + p + ", amout: "+ statesMap.get(p)+"\n";
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            tvStates.setText(states);
        } catch (Exception e){
            e.printStackTrace();
        }


        try{
            tvQuest = convertView.findViewById(R.id.tv_quest);
            // With no game or no quest set the base pack name is shown.
            Object quest = this.game != null && this.game.getQuest() != null ? this.game.getQuest() : "base_cards_pack";
            tvQuest.setText(String.valueOf(quest));


            newCardsToggle = convertView.findViewById(R.id.toggle_new_cards);
            newCardsToggle.setChecked(GamePrefs.getInstance().loadDownloadNewCards());
            // The click has already flipped the toggle, so isChecked is the new value that gets
            // saved.
            newCardsToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = newCardsToggle.isChecked();
                    GamePrefs.getInstance().saveDownloadNewCards(checked);
                    newCardsToggle.setChecked(checked);
                }
            });

            sideQuestToggle = convertView.findViewById(R.id.next_card_is_side_quest);

            View actions = convertView.findViewById(R.id.actions);
            actions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

        try{
            this.godToggle = convertView.findViewById(R.id.toggle_god);
            // Starts from the saved god mode, so the toggle matches the stored value.
            this.godToggle.setChecked(GamePrefs.getInstance().loadGodMode());
            this.godToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = godToggle.isChecked();
                    GamePrefs.getInstance().saveGodMode(checked);
                    godToggle.setChecked(checked);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

        try{

            saveButton = convertView.findViewById(R.id.btn_Save);
            // The fields are read at click time from the fragment's current view. An empty field
            // leaves its static Game value as it was.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText etNextCard = getView().findViewById(R.id.et_nextcard_id);
                    String nextCardId = etNextCard.getText().toString();
                    if (!TextUtils.isEmpty(nextCardId)){
                        // The card is looked up by the typed ID string and parked in a static
                        // field of Game.
                        Game.nextCardFromToolsScreen = CardsPrefs.getInstance().getCardByID(nextCardId);
                    }

                    EditText etnewAge = getView().findViewById(R.id.et_new_age);
                    String newAgeStr = etnewAge.getText().toString();
                    if (!TextUtils.isEmpty(newAgeStr)){
                        // Text that is not a whole number in int range leaves the age unchanged.
                        try {
                            Game.newAgeFromToolsScreen = Integer.parseInt(newAgeStr);
                        } catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                    }

                    // The cast requires this page to be hosted as a child of GameFragment. Any
                    // other parent throws ClassCastException, and with no parent fragment the call
                    // throws NullPointerException.
                    GameFragment gameFrag = (GameFragment) getParentFragment();
                    gameFrag.updateFromToolsFragment();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The game is set on a field, not in arguments, so a fragment recreated by the system has a
     * null game and the name and properties sections fail inside their try blocks.
     */
    public static TestToolsFrag newInstance(Game game){
        TestToolsFrag frag = new TestToolsFrag();
        frag.game = game;
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are filled once during inflation, so the screen shows the state taken when it was
        // created.
        View convertView=inflater.inflate(R.layout.tool_test_layout, container, false);
        findViewsByIds(convertView);
        return convertView;
    }
}
