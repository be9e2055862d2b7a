/*
 * Runs the splash screen's background loading. It looks up the device advertising ID and stores it
 * in preferences if none is stored yet. It then rebuilds App's shared card, death-card and
 * achievement collections from bundled JSON assets. run fixes the order: the ID first, then
 * loadCards, then loadAchievements, with both loaders reading through readAssetJson via the
 * activity given at construction. Every failure is logged or swallowed rather than thrown, so a
 * bad asset can leave a collection unchanged or only partly rebuilt.
 */
package com.selrania.doron.nirvana.NEW.runnables;

import android.app.Activity;
import android.text.TextUtils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants.enumCardType;
import com.selrania.doron.nirvana.NEW.activities.SplashActivityNew;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.OfflineCardsLoaderTask;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.enums.eDeathType;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.utils.StringUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashDataRunnable implements Runnable
{
    /**
     * Used only as the source of the AssetManager for the bundled JSON reads.
     */
    private SplashActivityNew activity;

    public SplashDataRunnable(SplashActivityNew activity)
    {
        this.activity = activity;
    }

    /**
     * Returns the whole asset parsed as one JSON object, or null if the asset is missing,
     * unreadable or not valid JSON. Callers must handle that null.
     */
    private JSONObject readAssetJson(Activity activity,String fileName)
    {
        JSONObject j = null;

        try
        {
            InputStream is = activity.getAssets().open(fileName);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line = "";


            // Line breaks are dropped when joining, which JSON tolerates because whitespace
            // between tokens carries no meaning.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            String json = builder.toString();

            j = new JSONObject(json);
        }
        catch(Exception exception)
        {
            StringUtils.logException(exception);
        }

        return j;
    }

    /**
     * Rebuilds App's card maps from the bundled asset. If reading fails, the exception is logged
     * and the maps are left as they were.
     */
    private void loadCards(Activity activity)
    {
        JSONObject j = null;
        JSONObject internalJson = null;

        try
        {
            // A null result from readAssetJson makes getJSONObject throw. That exception is caught
            // below, so the method returns before anything is cleared and the old maps survive.
            j = this.readAssetJson(activity,"offline_cards_beta");
            internalJson = j.getJSONObject("body");
        }
        catch(Exception e)
        {
            StringUtils.logException(e);
            return;
        }

        try
        {
            // From here on, a failure in any parse leaves the card map partly rebuilt. Types put
            // before the failing one stay, and later ones are missing.
            App.getCards().clear();

            //TUTORIAL
            App.getCards().put(enumCardType.TUTORIAL,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("tutorial").getJSONArray("tutorial"),enumCardType.TUTORIAL));

            // Three arrays are merged into one CREATOR map, and putAll lets later arrays overwrite
            // earlier ones on equal keys. If key 5 appears in both creator_talk and end_game, the
            // end_game card is kept.
            HashMap<Integer, BaseCardObj> creatorCards = new HashMap<Integer,BaseCardObj>();
            creatorCards.putAll(OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("narator").getJSONArray("creator_talk"),enumCardType.CREATOR));
            creatorCards.putAll(OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("narator").getJSONArray("narator_pack"),enumCardType.CREATOR));
            creatorCards.putAll(OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("narator").getJSONArray("end_game"),enumCardType.CREATOR));
            App.getCards().put(enumCardType.CREATOR, creatorCards);

            App.getCards().put(enumCardType.LOST_SOUL,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("narator").getJSONArray("lost_soul_talk"),enumCardType.LOST_SOUL));
            App.getCards().put(enumCardType.BASE,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("base").getJSONArray("base_cards"),enumCardType.BASE));
            App.getCards().put(enumCardType.HOUNTED_HOUSE,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("narator").getJSONArray("hunted_house"),enumCardType.HOUNTED_HOUSE));
            App.getCards().put(enumCardType.SPHINX,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("narator").getJSONArray("sphinx_talk"),enumCardType.SPHINX));
            App.getCards().put(enumCardType.PRISON,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("prison").getJSONArray("prison_pack"),enumCardType.PRISON));
            App.getCards().put(enumCardType.GRIM_REAPER,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("death_talk").getJSONArray("death_talk"),enumCardType.GRIM_REAPER));
            App.getCards().put(enumCardType.STAR,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("side_cards").getJSONArray("super_star_pack"),enumCardType.STAR));
            App.getCards().put(enumCardType.HERO,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("side_cards").getJSONArray("super_hero_pack"),enumCardType.HERO));
            App.getCards().put(enumCardType.ASSASSIN,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("side_cards").getJSONArray("assassin_pack"),enumCardType.ASSASSIN));
            App.getCards().put(enumCardType.ZOMBIE,OfflineCardsLoaderTask.getInstance().parseCardMap(internalJson.getJSONObject("side_cards").getJSONArray("zombi_pack"),enumCardType.ZOMBIE));


            // This step is reached only if every card type above parsed. Otherwise the jump to the
            // catch skips it and the death cards keep their previous contents.
            App.getDeathCards().clear();

            JSONObject deathJson = internalJson.getJSONObject("death_cards");

            // Both inner maps must exist before the puts below, because get would return null for
            // a missing death type.
            App.getDeathCards().put(eDeathType.UNDER,new HashMap<eActionType, ArrayList<BaseCardObj>>());
            App.getDeathCards().put(eDeathType.OVER,new HashMap<eActionType, ArrayList<BaseCardObj>>());

            // Death cards are kept as lists, not maps. Each is filed under UNDER or OVER and one
            // action type, read from the matching "under_" or "over_" array.
            App.getDeathCards().get(eDeathType.UNDER).put(eActionType.HEALTH,OfflineCardsLoaderTask.getInstance().parseCardList(deathJson.getJSONArray("under_health"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.UNDER).put(eActionType.JOY,OfflineCardsLoaderTask.getInstance().parseCardList(deathJson.getJSONArray("under_joy"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.UNDER).put(eActionType.SOCIAL,OfflineCardsLoaderTask.getInstance().parseCardList(deathJson.getJSONArray("under_social"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.UNDER).put(eActionType.MONEY,OfflineCardsLoaderTask.getInstance().parseCardList(deathJson.getJSONArray("under_money"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.OVER).put(eActionType.HEALTH,OfflineCardsLoaderTask.getInstance().parseCardList(deathJson.getJSONArray("over_health"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.OVER).put(eActionType.JOY,OfflineCardsLoaderTask.getInstance().parseCardList(deathJson.getJSONArray("over_joy"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.OVER).put(eActionType.SOCIAL,OfflineCardsLoaderTask.getInstance().parseCardList(deathJson.getJSONArray("over_social"), enumCardType.DEATH));
            App.getDeathCards().get(eDeathType.OVER).put(eActionType.MONEY,OfflineCardsLoaderTask.getInstance().parseCardList(deathJson.getJSONArray("over_money"), enumCardType.DEATH));

        }
        catch(Exception e)
        {
            StringUtils.logException(e);
        }
    }

    /**
     * Replaces App's achievements with those in the bundled asset. The old list is cleared only
     * after every entry has been processed, so a missing asset or body leaves it untouched.
     */
    private void loadAchievements(Activity activity)
    {
        JSONArray internalJson = null;

        //load achievements from the bundled asset file
        try {
            JSONObject j = this.readAssetJson(activity, "offline_achivments");

            // Only JSONException is caught here. A null asset result throws NullPointerException
            // instead, which falls through to the silent outer catch.
            try {
                internalJson = j.getJSONArray("body");
            } catch (JSONException e) {
                StringUtils.logException(e);
            }

            int id = 0;
            String title = "";
            int type = 0;
            int conditionIdType = 0;
            String conditionId = "";
            boolean giveCard = false;

            ArrayList<AchievementObj> achList = new ArrayList<>();

            // If "body" was missing, internalJson is still null and length() throws into the outer
            // catch, skipping the replacement.
            for (int i = 0; i < internalJson.length(); i++)
            {
                try
                {
                    // Resetting every field per entry stops a missing value from carrying over
                    // from the previous achievement.
                    id = 0;
                    title = "";
                    type = 0;
                    conditionIdType = 0;
                    conditionId = "";
                    giveCard = false;

                    try {
                        id = internalJson.getJSONObject(i).getInt("id");
                    } catch (Exception e) {
                        StringUtils.logException(e);
                        id = 0;
                    }

                    boolean cutOut = false;

                    // Both branches set cutOut, so this loop always runs once and acts as a plain
                    // try/catch. A missing title becomes "".
                    while (!cutOut) {
                        try {
                            title = internalJson.getJSONObject(i).getString("title");
                            cutOut = true;
                        } catch (Exception e) {
                            StringUtils.logException(e);
                            title = "";
                            cutOut = true;
                        }
                    }

                    cutOut = false;

                    while (!cutOut)
                    {
                        try {
                            // On failure type keeps the 0 set by the reset above.
                            type = internalJson.getJSONObject(i).getInt("type");
                            cutOut = true;
                        } catch (Exception e) {
                            StringUtils.logException(e);
                            cutOut = true;
                        }
                    }

                    cutOut = false;

                    while (!cutOut)
                    {
                        try {
                            conditionIdType = internalJson.getJSONObject(i).getInt("conditionIdType");
                        } catch (Exception e) {
                            cutOut = true;
                        }

                        try {
                            conditionId = internalJson.getJSONObject(i).getString("conditionId");
                        } catch (Exception e) {
                            conditionId = null;
                            cutOut = true;
                        }

                        try {
                            giveCard = internalJson.getJSONObject(i).getBoolean("giveCard");
                        } catch (Exception e) {
                            cutOut = true;
                        }

                        cutOut = true;
                    }

                    // Anything thrown while building or adding this entry is caught per entry, so
                    // that one is skipped and the loop goes on.
                    AchievementObj obj = new AchievementObj(id,title,type,conditionIdType,conditionId,giveCard);
                    achList.add(obj);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The shared list is cleared and refilled only after the loop finishes, so readers
            // never see a partly parsed set from this method.
            App.getAchievements().clear();
            App.getAchievements().addAll(achList);

            achList.clear();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Must run on a worker thread: getAdvertisingIdInfo blocks, and the Play services library
     * rejects calls from the main thread.
     */
    @Override
    public void run()
    {
        AdvertisingIdClient.Info adInfo = null;

        try
        {
            // Any failure, such as Play services being unavailable, is logged and leaves adInfo
            // null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.getContext());
        }
        catch (Exception e)
        {
            StringUtils.logException(e);
            adInfo = null;
        }

        String adId = null;

        try
        {
            // A null adInfo makes getId throw, and the catch leaves adId null.
            adId = adInfo.getId();
        }
        catch (Exception e)
        {
            StringUtils.logException(e);
            adId = null;
        }

        // The write happens only while the stored value is null or empty. Once a non-empty ID is
        // saved it is never replaced, and if the lookup failed, the null adId is what gets passed
        // to putString.
        if(TextUtils.isEmpty(PrefsManager.getInstance().getString("user_ads_id")))
        {
            PrefsManager.getInstance().putString("user_ads_id",adId);
        }

        // Each loader catches its own exceptions, so a card failure does not stop the achievements
        // from loading.
        this.loadCards(activity);
        this.loadAchievements(activity);
    }
}
