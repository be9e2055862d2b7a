/*
 * Interprets a small bracket syntax used in card and property data: a string holds groups such as
 * "(&,12,15)", joined as ")(", where the first token is an operator ("#", "&", "|", "~", "_", "!",
 * "%") and the other tokens are property names, card IDs or ages. breakTheBracketsParams turns one
 * group into tokens, and most other methods split their string into groups, run each group through
 * it, and then read or change the shared game state from App.getGameData(), such as playerProps,
 * playerContiniuedProps, sessionViewedCards, playerAge and playerActions.
 * givePropertiesFromBrackets and takePropertiesFromBrackets change playerProps. Several methods
 * draw from Random, so repeated calls on the same string can give different results. One instance
 * is created lazily and shared through getInstance.
 */
package com.selrania.doron.nirvana.utils;

import android.text.TextUtils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseUtils {

    /**
     * Reads the HEALTH, JOY, SOCIAL and MONEY stats from playerActions, takes the largest, and
     * returns the token paired with the first stat that equals it, checked in the order HEALTH
     * (params[1]), JOY (params[2]), SOCIAL (params[3]), MONEY (params[4]). Ties therefore go to
     * the earlier stat: with HEALTH 3, JOY 7, SOCIAL 7 and MONEY 1, the maximum is 7 and JOY
     * matches first, so params[2] is returned. A missing stat or a short params array throws, and
     * the "!" caller then falls back to params[1].
     */
    private String getHighestActionVal(String[] params) {
        HashMap<eActionType, Integer> playerStats = new HashMap<>();

        playerStats.put(eActionType.HEALTH, App.getGameData().playerActions.get(eActionType.HEALTH));
        playerStats.put(eActionType.JOY, App.getGameData().playerActions.get(eActionType.JOY));
        playerStats.put(eActionType.SOCIAL, App.getGameData().playerActions.get(eActionType.SOCIAL));
        playerStats.put(eActionType.MONEY, App.getGameData().playerActions.get(eActionType.MONEY));

        int maxVal = Collections.max(playerStats.values());

        if (maxVal == App.getGameData().playerActions.get(eActionType.HEALTH)) {
            return params[1];
        } else if (maxVal == App.getGameData().playerActions.get(eActionType.JOY)) {
            return params[2];
        } else if (maxVal == App.getGameData().playerActions.get(eActionType.SOCIAL)) {
            return params[3];
        } else if (maxVal == App.getGameData().playerActions.get(eActionType.MONEY)) {
            return params[4];
        }

        // Reached only if none of the stats, read again from playerActions, equals the maximum
        // computed above.
        return params[1];
    }

    //---------------------------------------------------------------------------------------//
    private static ParseUtils instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ParseUtils getInstance() {

        if (instance == null) {
            instance = new ParseUtils();
        }

        return instance;
    }

    //---------------------------------------------------------------------------------------//
    public String[] breakTheBracketsParams(String params) {
        // Strips every parenthesis, trims the ends, drops at most one leading and one trailing
        // comma, then splits on commas. For example, "(&,12,15)" becomes "&,12,15" and then
        // ["&","12","15"]. Single tokens are not trimmed, so "& , 12" keeps its spaces. An empty
        // or parenthesis-only input makes charAt(0) throw, and most callers catch that. Extra
        // commas leave empty tokens: ",,a" becomes ",a" and then ["", "a"].
        params = params.replaceAll("\\(", "").replaceAll("\\)", "").trim();

        //remove the first char if it is "," !!!//
        if (params.charAt(0) == ',') {
            params = params.substring(1, params.length());
        }

        //remove the last char if it is "," !!!//
        if (params.charAt(params.length() - 1) == ',') {
            params = params.substring(0, params.length() - 1);
        }

        return params.split(",");
    }

    //---------------------------------------------------------------------------------------//
    public String getNextCardIDFromBracket(String nextCardToAssign) {
        // Walks the groups in order and returns the first non-empty card ID that a group yields.
        // It returns null as soon as a "~" group names a property the player holds, and it returns
        // an empty string when no group yields an ID. Any exception that escapes a group ends the
        // walk, and the ID found so far is returned.
        String nextCardID = "";

        try {
            // Splitting on ")(" leaves an outer "(" on the first group and an outer ")" on the
            // last one; breakTheBracketsParams removes them.
            for (String bracket : nextCardToAssign.split("\\)\\(")) {
                String[] params = breakTheBracketsParams(bracket);

                // Snapshot of the continued properties, taken again for each group. The "#" and
                // "~" branches compare their tokens against each entry's text.
                ArrayList<BasePropertyObj> continuedProps = new ArrayList<>(App.getGameData().playerContiniuedProps.values());


                // -1 means the first token is not a whole number. The regex also accepts decimals,
                // but parseInt throws on "1.5", so the value stays -1. A first token of "-1"
                // parses to the same -1 and is therefore not taken as a card ID.
                int healthVal = -1;
                try {
                    if (params[0].matches("-?\\d+(\\.\\d+)?")) {  //match a number with optional '-' and decimal.
                        healthVal = Integer.parseInt(params[0]);
                    }
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }

                // Each token is tested as a held property key and as a continued-property text,
                // and on a match the token after it becomes the ID; later matches overwrite
                // earlier ones. With "(#,rich,40,poor,41)" and "poor" held, i=3 matches and 41 is
                // chosen. A match on the last token reads past the end of the array and throws to
                // the outer catch.
                if (params[0].equals("#")) { //DOWN CARDS
                    for (int i = 1; i < params.length; i++) {
                        if (App.getGameData().playerProps.containsKey(params[i])) {
                            nextCardID = params[i + 1];
                        }

                        for (BasePropertyObj cont : continuedProps) {
                            if (cont.text.equals(params[i])) {
                                nextCardID = params[i + 1];
                            }
                        }
                    }
                }

                // Because the list is shuffled and every valid card overwrites nextCardID, the
                // result is a random card among those that pass isCardValidForUseAfterFilter. The
                // ID stays empty if none pass.
                if (params[0].equals("&")) { //AND CONDITION !
                    ArrayList<BaseCardObj> cards = new ArrayList<>();
                    for (int i = 1; i < params.length; i++) {
                        cards.add(App.getGameCardByID(Integer.parseInt(params[i])));
                    }

                    Collections.shuffle(cards);

                    for (BaseCardObj res : cards) {
                        if (CardsUtils.getInstance().isCardValidForUseAfterFilter(res, null)) {
                            nextCardID = res.id;
                        }
                    }

                    cards.clear();
                }

                // This is the only branch that returns null. It does so on the first listed token
                // that the player holds, as a key or as a continued-property text, and skips all
                // later groups.
                if (params[0].equals("~")) { //NOT CONDITION !
                    for (int i = 1; i < params.length; i++) {
                        if (App.getGameData().playerProps.containsKey(params[i])) {
                            return null;
                        }

                        for (BasePropertyObj cont : continuedProps) {
                            if (cont.text.equals(params[i])) {
                                return null;
                            }
                        }
                    }
                }

                // Picks a random card from the listed IDs. For "(_)" the list is empty, so get(0)
                // throws and the outer catch returns the empty ID.
                if (params[0].equals("_")) { //UP CARDS
                    ArrayList<BaseCardObj> cards = new ArrayList<>();
                    for (int i = 1; i < params.length; i++) {
                        cards.add(App.getGameCardByID(Integer.parseInt(params[i])));
                    }

                    Collections.shuffle(cards);

                    nextCardID = cards.get(0).id;

                    cards.clear();
                } else if (healthVal != -1) { //HEALTH VAL CARDS
                    nextCardID = params[0];
                }

                try {
                    // Any failure in the stat lookup, such as too few tokens, falls back to the
                    // first token after "!".
                    if (params[0].equals("!")) { //HIGHEST STAT CHECK !
                        nextCardID = getHighestActionVal(params);
                    }
                } catch (Exception e) {
                    nextCardID = params[1];
                }

                // A group that yields nothing leaves nextCardID empty, so the loop moves on to the
                // next group.
                if (!TextUtils.isEmpty(nextCardID)) {
                    return nextCardID;
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return nextCardID;
    }

    //---------------------------------------------------------------------------------------//
    public BaseCardObj getNextCardFromBrackets(String brackets, Constants.enumCardType type) {
        // Unlike getNextCardIDFromBracket, every group overwrites nextCard, so the last group that
        // sets a card wins. The split pattern cuts at each ")" together with any "(" run just
        // before it, so "(|,5,6)(&,7)" gives "(|,5,6" and "(&,7". An exception stops the loop and
        // returns the card chosen so far, or null if there is none.
        BaseCardObj nextCard = null;
        String nextCardID = "";

        try {
            String[] splitRes = brackets.split("\\(*\\)");
            for (String str : splitRes) {
                String[] params = breakTheBracketsParams(str);

                if (params[0].equals("~")) { //NOT
                    // Only the first token after "~" is checked, and only against playerProps
                    // keys, not continued properties.
                    if (App.getGameData().playerProps.containsKey(params[1])) //card not valid
                    {
                        nextCard = null;
                        return nextCard;
                    }
                } else if (params[0].equals("|")) {
                    ArrayList<String> validParams = new ArrayList<>();
                    // The loop starts at index 1 to skip the "|" operator. The first ID not viewed
                    // in this session for the type is taken.
                    for (int i = 1; i < params.length; i++) {
                        // Trimming lets IDs written with spaces, such as "5 , 6", still parse.
                        params[i] = params[i].replaceAll(",", "").trim();

                        // If the type has no entry in sessionViewedCards, every ID counts as
                        // unviewed.
                        if (!App.getGameData().sessionViewedCards.containsKey(type) ||
                                !App.getGameData().sessionViewedCards.get(type).contains(Integer.parseInt(params[i]))) {
                            validParams.add(params[i]);
                        }
                    }

                    // If every listed ID was already viewed, validParams is empty, get(0) throws,
                    // and the card from earlier groups (or null) is returned.
                    nextCardID = validParams.get(0);
                    validParams.clear();

                    nextCard = App.getGameCardByID(Integer.parseInt(nextCardID));
                } else if (params[0].equals("&")) {
                    // The random index skips index 0, the "&" operator itself.
                    nextCardID = params[1 + new Random().nextInt(params.length - 1)];
                    // With ["&","7","9"], nextInt(2) yields 0 or 1, so index 1 or 2 is picked.
                    nextCard = App.getGameCardByID(Integer.parseInt(nextCardID));
                } else if (params[0].equals("#")) {
                    // When the player lacks params[1], nextCard keeps whatever an earlier group
                    // chose.
                    if (App.getGameData().playerProps.containsKey(params[1])) //card valid
                    {
                        nextCard = App.getGameCardByID(Integer.parseInt(params[2]));
                    }
                } else if (params[0].equals("%")) {
                    // Reuses the ID set by an earlier "|" or "&" group, as in "(|,5,6)(%)". When
                    // no earlier group set it, parseInt("") throws and the earlier card is
                    // returned.
                    nextCard = App.getGameCardByID(Integer.parseInt(nextCardID));
                } else
                {
                    nextCard = App.getGameCardByID(Integer.parseInt(nextCardID));
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return nextCard;
    }

    //---------------------------------------------------------------------------------------//
    public ArrayList<String> getPropsFromText(String text) {
        // Bracketed text yields its tokens after the operator, so "(&,a,b)" gives [a, b]. Text
        // without brackets yields a single-item list holding the text unchanged.
        ArrayList<String> props = new ArrayList<>();

        if (hasBrackets(text)) {
            String[] params = breakTheBracketsParams(text);
            props.addAll(Arrays.asList(params).subList(1, params.length));
        } else {
            props.add(text);
        }

        return props;
    }

    //---------------------------------------------------------------------------------------//
    public LinkedHashMap<String, BasePropertyObj> givePropertiesFromBrackets(BasePropertyObj property) {
        // Adds properties straight into the shared playerProps, keying each token to the given
        // property object. Groups come from splitting property.text on ")(".
        LinkedHashMap<String, BasePropertyObj> props = new LinkedHashMap<>();

        for (String bracket : property.text.split("\\)\\(")) {
            String[] params = breakTheBracketsParams(bracket);

            if (params[0].equals("#")) {
                //TODO: add this param !
                App.getGameData().playerProps.containsKey(params[1]);
            }

            // Every listed token is added. Re-adding a key already present replaces its value with
            // this property.
            if (params[0].equals("&")) { //props are given as AND
                for (int i = 1; i < params.length; i++) {
                    App.getGameData().playerProps.put(params[i], property);
                }
            }

            // Each token gets its own coin flip, so none, some or all of them may be added. With
            // three tokens there is a 1 in 8 chance that nothing is added.
            if (params[0].equals("|")) { //props are given randomly
                for (int i = 1; i < params.length; i++) {
                    if (new Random().nextBoolean()) {
                        App.getGameData().playerProps.put(params[i], property);
                    }
                }
            }
        }

        String propsDebugAdded = "";
        for (String key : props.keySet()) {
            propsDebugAdded += key + ", ";
        }

        Logger.d(Logger.eLogType.GAME_LOGIC, "properties added: " + propsDebugAdded);

        return props;
    }

    //---------------------------------------------------------------------------------------//
    public boolean hasBrackets(String text) {
        // Returns true when the text contains both "(" and ")" anywhere, in any order, so ")a("
        // also counts. A null text throws inside the try and gives false.
        boolean result = false;
        try {
            if ((text.contains("(") && text.contains(")")) || (text.contains("\\(") && text.contains("\\)"))) {
                result = true;
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return result;
    }

    //---------------------------------------------------------------------------------------//
    public boolean isAgeValid(String ageVal) {
        // The result is never reset once true, so the groups combine as an OR. Null or empty input
        // returns false before any parsing.
        boolean result = false;

        if (TextUtils.isEmpty(ageVal)) {
            return result;
        }

        String[] splitRes = ageVal.split("\\)\\(");

        for (String str : splitRes) {
            String[] params = breakTheBracketsParams(str);

            if (params[0].equals("%")) { //AND CONDITION ! & var
                ArrayList<BasePropertyObj> continuedProps = new ArrayList<>(App.getGameData().playerContiniuedProps.values());
                // The loop also looks up the "%" token itself. Any token that is a held key, or
                // equals the text of a continued property, makes the result true.
                for (String param : params) {

                    if (App.getGameData().playerProps.containsKey(param)) {
                        result = true;
                    }

                    for (BasePropertyObj property : continuedProps) {
                        if (!result) {
                            result = param.equals(property.text);
                        }
                    }
                }

            }

            if (params[0].equals("|")) { //OR CONDITION ! & var
                for (String param : params) {
                    // Ranges are compared with the bounds that CardsUtils returns for the token,
                    // and both bounds are inclusive. Other tokens must equal the age written as a
                    // decimal number.
                    if (param.contains("-")) { //should act on every age NUM
                        if (App.getGameData().playerAge >= CardsUtils.getInstance().getMinimumAgeCard(param) && App.getGameData().playerAge <= CardsUtils.getInstance().getMaximumAgeCard(param)) {
                            result = true;
                        }
                    } else {
                        if (param.equals(String.valueOf(App.getGameData().playerAge))) {
                            result = true;
                        }
                    }
                }
            }

            // This loop runs for every group, operator included. A range that misses keeps an
            // earlier match, and ranges include the maximum, as in the "|" branch above.
            for (String param : params) {

                if (param.contains("-")) {

                    if (App.getGameData().playerAge >= CardsUtils.getInstance().getMinimumAgeCard(param) && App.getGameData().playerAge <= CardsUtils.getInstance().getMaximumAgeCard(param)) {
                        result = true;
                    }
                } else {
                    if (param.equals(String.valueOf(App.getGameData().playerAge))) {
                        result = true;
                    }
                }
            }

        }

        return result;
    }

    //---------------------------------------------------------------------------------------//
    public boolean isContiniousPropertyValid(String property, ArrayList<BasePropertyObj> continuedProps) {
        // Checks against the list passed in, not the global props, and the result stays true once
        // set, so groups combine as an OR. An "&" group is met when every token after the operator
        // equals some entry's text; an "&" group with no tokens is met as well. If an exception is
        // thrown, for example by an empty group, the result gathered so far is returned.
        boolean result = false;

        try {
            String[] splitRes = property.split("\\)\\(");

            for (String str : splitRes) {
                String[] params = breakTheBracketsParams(str);

                if (params[0].equals("&")) { //AND CONDITION !
                    boolean allHeld = true;
                    for (int i = 1; i < params.length; i++) { //start from index 1, not 0 to skip the params[0]
                        String param = params[i];
                        boolean held = false;

                        for (BasePropertyObj prop : continuedProps) {

                            if (prop.text.equals(param)) {
                                held = true;
                            }
                        }
                        // A single missing token makes allHeld false for the rest of the group.
                        allHeld = allHeld && held;
                    }
                    if (allHeld) {
                        result = true;
                    }
                }

                if (params[0].equals("|")) { //OR CONDITION !
                    for (int i = 1; i < params.length; i++) { //start from index 1, not 0 to skip the params[0]
                        String param = params[i];

                        // Each token is checked only on a coin flip, so the result can be false
                        // even when the player holds the token.
                        if (new Random().nextBoolean()) {
                            for (BasePropertyObj prop : continuedProps) {
                                if (prop.text.equals(param)) {
                                    result = true;
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return result;
    }

    //---------------------------------------------------------------------------------------//
    public boolean isPropertyConditionValid(String property) {

        try {
            // Groups are checked in order, and the first one that decides ends the call. "&"
            // returns true when all tokens are held, "|" returns true when any token is held, and
            // "#" returns false when any token is held. Groups that do not decide let the loop go
            // on, and the default is false. Order matters: for "(|,a)(#,b)" with both a and b
            // held, the result is true.
            String[] splitRes = property.split("\\)\\(");

            for (String str : splitRes) {
                try {
                    // A group that fails to parse is reported and skipped, so the remaining groups
                    // are still checked.
                    String[] params = breakTheBracketsParams(str);

                    if (params[0].equals("&")) { //AND CONDITION !
                        boolean allHeld = true;
                        for (int i = 1; i < params.length; i++) { //start from index 1, not 0 to skip the params[0]
                            String param = params[i];

                            if (!App.getGameData().playerProps.containsKey(param)) {
                                allHeld = false;
                            }
                        }
                        if (allHeld) {
                            return true;
                        }
                    }

                    if (params[0].equals("|")) { //OR CONDITION !
                        for (int i = 1; i < params.length; i++) { //start from index 1, not 0 to skip the params[0]
                            String param = params[i];

                            if (App.getGameData().playerProps.containsKey(param)) { //card valid
                                return true;
                            }
                        }
                    }

                    if (params[0].equals("#")) {
                        for (int i = 1; i < params.length; i++) { //start from index 1, not 0 to skip the params[0]
                            String param = params[i];

                            if (App.getGameData().playerProps.containsKey(param)) { //card NOT valid
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
            }


        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return false;
    }

    //---------------------------------------------------------------------------------------//
    public BasePropertyObj[] parseStringArrayFromJSON(JSONArray propsJSON) {
        // The output array has the same length as the input. Each entry is read as a string and
        // handled in one of three ways. If it contains "property" anywhere, it is parsed as an
        // object with a nested property. Otherwise, if it contains "text", it is parsed as a flat
        // object. Otherwise the raw string becomes the text. The tests are plain substring checks,
        // so a plain name that contains "text", such as "context", is parsed as JSON, fails, and
        // leaves a BasePropertyObj whose fields were never set. An empty input gives a zero-length
        // array.
        BasePropertyObj[] props = new BasePropertyObj[0];

        if (propsJSON.length() > 0) {

            props = new BasePropertyObj[propsJSON.length()];

            for (int i = 0; i < propsJSON.length(); i++) {
                try {
                    props[i] = new BasePropertyObj();

                    if (propsJSON.getString(i).contains("property")) {
                        JSONObject propertyJSON = new JSONObject(propsJSON.getString(i));

                        // The nested "property" value is parsed again as its own JSON object, and
                        // its "text" is used.
                        props[i].text = new JSONObject(propertyJSON.getString("property")).getString("text");

                        if (propertyJSON.has("sign")) {
                            props[i].sign = propertyJSON.getString("sign");
                        }

                        if (propertyJSON.has("duration")) {
                            props[i].duration = propertyJSON.getString("duration");
                        }

                        if (propertyJSON.has("description")) {
                            props[i].description = propertyJSON.getString("description");
                        }

                        if (propertyJSON.has("title")) {
                            props[i].title = propertyJSON.getString("title");
                        }

                        // When the top-level object really has a "property" key, the nested title
                        // and description replace any top-level ones set above. If the nested
                        // object lacks either one, getString throws, and the fields set before the
                        // throw are kept.
                        if (propertyJSON.has("property")) {
                            props[i].text = new JSONObject(propertyJSON.getString("property")).getString("text");
                            props[i].title = new JSONObject(propertyJSON.getString("property")).getString("title");
                            props[i].description = new JSONObject(propertyJSON.getString("property")).getString("description");
                        }

                    } else if (propsJSON.getString(i).contains("text")) {
                        JSONObject propertyJSON = new JSONObject(propsJSON.getString(i));

                        props[i].text = propertyJSON.getString("text");

                        if (propertyJSON.has("sign")) {
                            props[i].sign = propertyJSON.getString("sign");
                        }

                        if (propertyJSON.has("duration")) {
                            props[i].duration = propertyJSON.getString("duration");
                        }

                        if (propertyJSON.has("description")) {
                            props[i].description = propertyJSON.getString("description");
                        }

                        if (propertyJSON.has("title")) {
                            props[i].title = propertyJSON.getString("title");
                        }

                        if (propertyJSON.has("property")) {
                            props[i].text = new JSONObject(propertyJSON.getString("property")).getString("text");
                            props[i].title = new JSONObject(propertyJSON.getString("property")).getString("title");
                            props[i].description = new JSONObject(propertyJSON.getString("property")).getString("description");
                        }

                    } else {
                        props[i].text = propsJSON.getString(i);
                    }

                } catch (Exception ex) {
                    // A failed entry stays in the array, keeping any fields that were set before
                    // the failure.
                    StringUtils.sendExceptionToMail(ex);
                }
            }
        }

        return props;
    }

    //---------------------------------------------------------------------------------------//
    public void takePropertiesFromBrackets(String params) {
        // Removes properties from the shared playerProps, mirroring givePropertiesFromBrackets.
        // Under "&" every listed key is removed. Under "|" each key is removed on its own coin
        // flip. Removing an absent key changes nothing but is still logged.
        try {
            for (String str : params.split("\\)\\(")) {
                String[] paramsSplit = breakTheBracketsParams(str);

                if (paramsSplit[0].equals("&")) { //props are given as AND
                    for (int i = 1; i < paramsSplit.length; i++) {
                        App.getGameData().playerProps.remove(paramsSplit[i]);
                        Logger.d(Logger.eLogType.GAME_LOGIC, "property Removed : " + paramsSplit[i]);
                    }
                }

                if (paramsSplit[0].equals("|")) { //props are given randomly
                    for (int i = 1; i < paramsSplit.length; i++) {
                        if (new Random().nextBoolean()) {
                            App.getGameData().playerProps.remove(paramsSplit[i]);
                            Logger.d(Logger.eLogType.GAME_LOGIC, "property Removed : " + paramsSplit[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }
}
