/*
 * Background task run from the splash screen that reads bundled JSON assets and refills the
 * app-wide card, death-card and achievement collections held by App. doInBackground parses the
 * cards file into per-type packs, then the death cards into a map keyed by death type and then
 * action type, then the achievements file into AchievementObj entries. Each phase catches its own
 * failures and prints them, so a broken file still lets the later phases run. onPostExecute then,
 * on the UI thread, marks the splash data as loaded and asks the activity to proceed, so the
 * activity should not rely on the collections before that call.
 */
package com.selrania.doron.nirvana.utils;

import android.os.AsyncTask;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants.enumCardType;
import com.selrania.doron.nirvana.NEW.activities.SplashActivityNew;
import com.selrania.doron.nirvana.OfflineCardsLoaderTask;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.enums.eDeathType;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.BaseCardObj;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGameCardsLoader extends AsyncTask<Void, Void, Void> {
    /**
     * Splash activity notified when loading ends; cleared afterwards so the finished task holds no
     * reference to it.
     */
    private SplashActivityNew actRef;

    public AsyncGameCardsLoader(SplashActivityNew mainActivity) {
        this.actRef=mainActivity;
    }

    /**
     * Reads the whole asset into one string, joining lines with no separator, and parses it as a
     * JSON object. Any failure, such as a missing asset or invalid JSON, is printed and yields
     * null, so callers must handle a null result.
     */
    private JSONObject loadJsonFromAssets(String path)
    {
        JSONObject jObject = null;
        try{
            InputStream inputStream = App.getAppContext().getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            jObject = new JSONObject(stringBuilder.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return jObject;
    }



    /**
     * The three phases run in order and each has its own try block, so a failure in the cards
     * phase does not stop the achievements phase.
     */
    @Override
    protected Void doInBackground(Void... params) {

        JSONObject jsonObject = null;
        try {
            // If loading failed, jsonAll is null and throws NullPointerException, caught here
            // like a malformed file.
            JSONObject jsonAll = loadJsonFromAssets("offline_cards_beta.json");
            // Only the "body" object is used; its child objects group the card arrays by section.
            jsonObject = jsonAll.getJSONObject("body");
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }

        try {
            // The maps are cleared before parsing. A JSONException partway through leaves the
            // packs that came before it loaded and the rest missing; with no file (jsonObject
            // null) none is loaded.
            App.getGameCards().clear();

            // Each pack maps one JSON array to the card type it is stored under; parseSinlePack
            // returns a map keyed by integer, as its use with cardsCreatorList below shows.
            App.getGameCards().put(enumCardType.TUTORIAL, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("tutorial").getJSONArray("tutorial"), enumCardType.TUTORIAL));

            HashMap<Integer, BaseCardObj> cardsCreatorList = new HashMap<>();
            // Three narrator arrays are merged into one CREATOR pack; with putAll, an entry whose
            // key already came from an earlier array is replaced by the later one.
            cardsCreatorList.putAll(OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("narator").getJSONArray("creator_talk"), enumCardType.CREATOR));
            cardsCreatorList.putAll(OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("narator").getJSONArray("narator_pack"), enumCardType.CREATOR));
            cardsCreatorList.putAll(OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("narator").getJSONArray("end_game"), enumCardType.CREATOR));
            App.getGameCards().put(enumCardType.CREATOR, cardsCreatorList);

            // Several types share the "narator" section but each has its own array, and the JSON
            // key names do not always match the enum names, so keep both sides in step when
            // renaming.
            App.getGameCards().put(enumCardType.LOST_SOUL, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("narator").getJSONArray("lost_soul_talk"), enumCardType.LOST_SOUL));
            App.getGameCards().put(enumCardType.BASE, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("base").getJSONArray("base_cards"), enumCardType.BASE));
            App.getGameCards().put(enumCardType.HOUNTED_HOUSE, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("narator").getJSONArray("hunted_house"), enumCardType.HOUNTED_HOUSE));
            App.getGameCards().put(enumCardType.SPHINX, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("narator").getJSONArray("sphinx_talk"), enumCardType.SPHINX));
            App.getGameCards().put(enumCardType.PRISON, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("prison").getJSONArray("prison_pack"), enumCardType.PRISON));
            App.getGameCards().put(enumCardType.GRIM_REAPER, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("death_talk").getJSONArray("death_talk"), enumCardType.GRIM_REAPER));
            App.getGameCards().put(enumCardType.ZOMBIE, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("zombi_pack"), enumCardType.ZOMBIE));
            App.getGameCards().put(enumCardType.ASSASSIN, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("assassin_pack"), enumCardType.ASSASSIN));
            App.getGameCards().put(enumCardType.HERO, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("super_hero_pack"), enumCardType.HERO));
            App.getGameCards().put(enumCardType.STAR, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("super_star_pack"), enumCardType.STAR));
            App.getGameCards().put(enumCardType.GANGSTA, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("gangsta_pack"), enumCardType.GANGSTA));
            App.getGameCards().put(enumCardType.ROCKEMON, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("rockemon_base"), enumCardType.ROCKEMON));
            App.getGameCards().put(enumCardType.ROCKEMON_PICKER, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("rockemon_tree_talk"), enumCardType.ROCKEMON_PICKER));
            App.getGameCards().put(enumCardType.WIZARD, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("wizard_base"), enumCardType.WIZARD));
            App.getGameCards().put(enumCardType.WIZARD_PICKER, OfflineCardsLoaderTask.getInstance().parseSinlePack(jsonObject.getJSONObject("side_cards").getJSONArray("wizard_sock"), enumCardType.WIZARD_PICKER));

            //Death packs
            App.getDeathCards().clear();
            // Death cards form a two-level map: death type UNDER or OVER, then action type HEALTH,
            // JOY, SOCIAL or MONEY, each filled from the matching under_ or over_ array.
            JSONObject deathJson = jsonObject.getJSONObject("death_cards");
            // Inner maps are created first so the get calls below never return null.
            App.getDeathCards().put(eDeathType.UNDER, new HashMap<>());
            App.getDeathCards().put(eDeathType.OVER, new HashMap<>());
            App.getDeathCards().get(eDeathType.UNDER).put(eActionType.HEALTH, OfflineCardsLoaderTask.getInstance().parseSingleDeathCardsPack(deathJson.getJSONArray("under_health"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.UNDER).put(eActionType.JOY, OfflineCardsLoaderTask.getInstance().parseSingleDeathCardsPack(deathJson.getJSONArray("under_joy"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.UNDER).put(eActionType.SOCIAL, OfflineCardsLoaderTask.getInstance().parseSingleDeathCardsPack(deathJson.getJSONArray("under_social"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.UNDER).put(eActionType.MONEY, OfflineCardsLoaderTask.getInstance().parseSingleDeathCardsPack(deathJson.getJSONArray("under_money"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.OVER).put(eActionType.HEALTH, OfflineCardsLoaderTask.getInstance().parseSingleDeathCardsPack(deathJson.getJSONArray("over_health"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.OVER).put(eActionType.JOY, OfflineCardsLoaderTask.getInstance().parseSingleDeathCardsPack(deathJson.getJSONArray("over_joy"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.OVER).put(eActionType.SOCIAL, OfflineCardsLoaderTask.getInstance().parseSingleDeathCardsPack(deathJson.getJSONArray("over_social"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.OVER).put(eActionType.MONEY, OfflineCardsLoaderTask.getInstance().parseSingleDeathCardsPack(deathJson.getJSONArray("over_money"), enumCardType.DEATH));

        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }

        //load achivments data

        try {
            // Only JSONException is caught here; a missing or unreadable file makes jsonAchAll
            // null, and the NullPointerException goes to the outer catch, which skips the clear
            // below and leaves the previous achievements in place.
            JSONArray jsonAchIndex = null;
            try {
                JSONObject jsonAchAll = loadJsonFromAssets("offline_achivments.json");
                jsonAchIndex = jsonAchAll.getJSONArray("body");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<AchievementObj> mGameAchievments = new ArrayList<>();
            for (int i = 0; i < jsonAchIndex.length(); i++) {
                try {
                    // Each field is read in its own try so a missing or mistyped field only falls
                    // back to its default (0, empty title, null conditionId, false) instead of
                    // dropping the whole entry.
                    int id = 0;
                    try {
                        id = jsonAchIndex.getJSONObject(i).getInt("id");
                    } catch (Exception e) {
                    }
                    String title = "";
                    try {
                        title = jsonAchIndex.getJSONObject(i).getString("title");
                    } catch (Exception e) {
                    }
                    int type = 0;
                    try {
                        type = jsonAchIndex.getJSONObject(i).getInt("type");
                    } catch (Exception e) {
                    }
                    int conditionIdType = 0;
                    try {
                        conditionIdType = jsonAchIndex.getJSONObject(i).getInt("conditionIdType");
                    } catch (Exception e) {
                    }
                    String conditionId = null;
                    try {
                        conditionId = jsonAchIndex.getJSONObject(i).getString("conditionId");
                    } catch (Exception e) {
                    }
                    boolean giveCard = false;
                    try {
                        giveCard = jsonAchIndex.getJSONObject(i).getBoolean("giveCard");
                    } catch (Exception e) {
                    }

                    AchievementObj ach = new AchievementObj(id, title, type, conditionIdType, conditionId, giveCard);
                    mGameAchievments.add(ach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The shared list is cleared and refilled only after the whole array is parsed, so a
            // failure earlier in this phase leaves the old contents.
            App.getGameAchievments().clear();
            App.getGameAchievments().addAll(mGameAchievments);

            // Clearing the local list does not touch App's list, which received its own copies of
            // the references through addAll.
            mGameAchievments.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread once doInBackground returns, which happens even when the files failed
     * to parse, as the catches above only print those errors.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The flag is set before the check so checkCanMoveToGameAndShow sees the data as loaded.
        SplashActivityNew.hasLoadedData=true;
        actRef.checkCanMoveToGameAndShow();
        actRef=null;
    }
}
