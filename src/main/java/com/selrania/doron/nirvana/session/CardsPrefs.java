/*
 * Caches game cards grouped by eCardsKeyType and death cards grouped by death type and then by
 * action type, and persists each map to its own app-private file with Java serialization. The load
 * methods read a file only while its static cache is empty, so later calls return the cached map;
 * the save methods write the file first and then refill the cache. The lookups go through the
 * loaders, so they work whether or not anything was loaded before, and factoryReset empties the
 * caches so that the next load reads the files again.
 */
package com.selrania.doron.nirvana.session;

import android.content.Context;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.enums.eCardActionType;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.enums.eDeathType;
import com.selrania.doron.nirvana.model.BaseCardObj;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class CardsPrefs extends BasePrefs {

    // DESCRIPTION
    // This class manages all game and death cards

    public static final String GAME_CARDS = "game_cards";
    public static final String DEATH_CARDS_PACK = "death_cards_pack";

    /**
     * Static, so every instance and getInstance share the same cached cards.
     */
    private static LinkedHashMap<eCardsKeyType, List<BaseCardObj>> gameCards = new LinkedHashMap<eCardsKeyType, List<BaseCardObj>>();
    private static HashMap<eDeathType, HashMap<eCardActionType, ArrayList<BaseCardObj>>> deathCards = new HashMap<>();

    private static CardsPrefs mInstance = null;

    public static CardsPrefs getInstance() {
        if (mInstance == null) {
            mInstance = new CardsPrefs();
        }
        return mInstance;
    }

    @Override
    public void factoryReset(){
        gameCards.clear();
        deathCards.clear();
        mInstance = null;
    }

    /**
     * Scans every list in key order and returns the first card whose Id matches; returns null when
     * none matches, when the id is null or when loading fails.
     */
    public BaseCardObj getCardByID(String id){

        try {
            LinkedHashMap<eCardsKeyType, List<BaseCardObj>> cardsMap = getInstance().loadGameCardsFromDevice();
            for (eCardsKeyType key : cardsMap.keySet()){
                for (BaseCardObj obj : cardsMap.get(key)){
                    if (id.equals(obj.Id)) {
                        return obj;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    // Returns the death card with the given id, or a random card of that death and action type
    public BaseCardObj getDeathCardByID(eDeathType deathType, eCardActionType card_type, String id){
        // Unlike getCardByID, the last match wins, since the loop does not stop. An unknown death
        // type leaves cardsMap null and returns null without the random fallback, and an empty
        // list makes nextInt(0) throw, which also returns null.
        BaseCardObj card = null;
        try {
            HashMap<eCardActionType, ArrayList<BaseCardObj>> cardsMap = getInstance().loadDeathCardsFromDevice().get(deathType);
            for (BaseCardObj obj : cardsMap.get(card_type)){
                if (id.equals(obj.Id)) {
                    card = obj;
                }
            }
            if (card == null){
                try {
                    card = getInstance().loadDeathCardsFromDevice().get(deathType).get(card_type)
                            .get(new Random().nextInt(getInstance().loadDeathCardsFromDevice().get(deathType).get(card_type).size()));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return card;
    }

    public HashMap<eDeathType, HashMap<eCardActionType, ArrayList<BaseCardObj>>> loadDeathCardsFromDevice() {

        // If the file is missing or unreadable, the empty cache is returned and the next call
        // tries the file again.
        if (deathCards == null || deathCards.isEmpty()) {

            try {
                FileInputStream fis = App.getContext().openFileInput(DEATH_CARDS_PACK);
                ObjectInputStream ois = new ObjectInputStream(fis);
                deathCards = (HashMap<eDeathType, HashMap<eCardActionType, ArrayList<BaseCardObj>>>)ois.readObject();
                ois.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deathCards;
    }

    public LinkedHashMap<eCardsKeyType, List<BaseCardObj>> loadGameCardsFromDevice() {
        if (gameCards == null || gameCards.isEmpty()) {

            try {
                FileInputStream fis = App.getContext().openFileInput(GAME_CARDS);
                ObjectInputStream ois = new ObjectInputStream(fis);
                gameCards = (LinkedHashMap<eCardsKeyType, List<BaseCardObj>>)ois.readObject();

                // readObject can yield null for a file that holds null; this keeps callers from
                // getting null.
                if (gameCards == null) gameCards = new LinkedHashMap<eCardsKeyType, List<BaseCardObj>>();

                ois.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return gameCards;
    }

    public void saveDeathCardsToDevice(HashMap<eDeathType, HashMap<eCardActionType, ArrayList<BaseCardObj>>> cardsMap) {

        try {

            FileOutputStream fos = App.getContext().openFileOutput(DEATH_CARDS_PACK, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(cardsMap);
            oos.close();
            fos.close();

            // Reached only when the write succeeded, so a failed write leaves the cache as it was.
            // If cardsMap is the cached map itself, clear() empties it before putAll, so the cache
            // ends up empty and the next load re-reads the file just written.
            deathCards.clear();
            deathCards.putAll(cardsMap);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveGameCardsToDevice(LinkedHashMap<eCardsKeyType, List<BaseCardObj>> cardsMap) {

        try {

            FileOutputStream fos = App.getContext().openFileOutput(GAME_CARDS, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(cardsMap);
            oos.close();
            fos.close();

            // Same order and edge cases as saveDeathCardsToDevice.
            gameCards.clear();
            gameCards.putAll(cardsMap);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
