/*
 * Builds card objects from JSON arrays of cards for one pack type, either as an id-keyed map or as
 * a list. Both paths read each card the same way: a few string and boolean fields, two required
 * actions, and property arrays. Property arrays are handed to ParseUtils. parseSinlePack builds on
 * parseSingleDeathCardsPack and only re-keys its list by numeric id.
 */
package com.selrania.doron.nirvana;

import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.utils.ParseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns the card packs of assets/offline_cards_beta.json into card objects. The JSON keys are the
 * model's field names; arrays are never null.
 */
public class OfflineCardsLoaderTask {

    private static OfflineCardsLoaderTask instance;

    public static OfflineCardsLoaderTask getInstance() {
        if (instance == null) {
            instance = new OfflineCardsLoaderTask();
        }
        return instance;
    }

    /**
     * The cards of one pack, by their numeric id.
     */
    public HashMap<Integer, BaseCardObj> parseSinlePack(JSONArray cards, Constants.enumCardType type) throws JSONException {
        // Integer.parseInt throws NumberFormatException, not JSONException, for a non-numeric id
        // such as "a1". If two cards share an id, the later one replaces the earlier.
        HashMap<Integer, BaseCardObj> pack = new HashMap<>();
        for (BaseCardObj card : parseSingleDeathCardsPack(cards, type)) {
            pack.put(Integer.parseInt(card.id), card);
        }
        return pack;
    }

    public ArrayList<BaseCardObj> parseSingleDeathCardsPack(JSONArray cards, Constants.enumCardType type) throws JSONException {
        ArrayList<BaseCardObj> list = new ArrayList<>();
        // id, actionLeft and actionRight are required; getString and getJSONObject throw
        // JSONException if they are missing, which aborts the whole pack. Missing opt fields
        // become "" or false.
        for (int i = 0; i < cards.length(); i++) {
            JSONObject json = cards.getJSONObject(i);
            BaseCardObj card = new BaseCardObj();
            card.id = json.getString("id");
            card.type = type;
            card.cardTitle = json.optString("cardTitle");
            card.cardDescription = json.optString("cardDescription");
            card.ageCondition = json.optString("ageCondition");
            card.propertyCondition = parseProperties(json, "propertyCondition");
            card.cardLimitCondition = json.optString("cardLimitCondition");
            card.isDeathCard = json.optBoolean("isDeathCard");
            card.isRepeat = json.optBoolean("isRepeat");
            card.showOnce = json.optBoolean("showOnce");
            card.actionLeft = parseAction(json.getJSONObject("actionLeft"));
            card.actionRight = parseAction(json.getJSONObject("actionRight"));
            list.add(card);
        }
        return list;
    }

    private ActionObj parseAction(JSONObject json) throws JSONException {
        ActionObj action = new ActionObj();
        action.ID = json.optString("ID");
        action.actionName = json.optString("actionName");
        action.shortAnswer = json.optString("shortAnswer");
        action.actionToast = json.optString("actionToast");
        action.achievmentIdGiven = json.optString("achievmentIdGiven");
        action.nextCardId = json.optString("nextCardId");
        action.newAgeGiven = json.optString("newAgeGiven");
        action.effects = new ArrayList<>();
        JSONArray effects = json.optJSONArray("effects");
        // A missing effects array skips the loop and leaves an empty list. Every effect that is
        // present needs an "action" string.
        for (int i = 0; effects != null && i < effects.length(); i++) {
            JSONObject effect = effects.getJSONObject(i);
            action.effects.add(new EffectObj(parseProperties(effect, "propertyCondition"), effect.getString("action")));
        }
        action.propertyGiven = parseProperties(json, "propertyGiven");
        action.propertyTaken = parseProperties(json, "propertyTaken");
        action.continuesProperty = parseProperties(json, "continuesProperty");
        action.hiddenState = parseProperties(json, "hiddenState");
        return action;
    }

    private BasePropertyObj[] parseProperties(JSONObject json, String key) {
        JSONArray props = json.optJSONArray(key);
        // A missing or non-array key turns into an empty JSONArray, so the parser never gets null.
        return ParseUtils.getInstance().parseStringArrayFromJSON(props == null ? new JSONArray() : props);
    }
}
