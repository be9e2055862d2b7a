/*
 * Picks the card shown when a stat has left its live range, from App's death cards grouped by
 * direction (under or over) and then by stat. The first "Oh no..." card in the list wins, unless
 * the current card is itself an "Oh no..." card or has one of a fixed set of ids. In that case the
 * list is shuffled and cards are matched first by the player's properties, then by age, with
 * non-death cards tried before death cards. When nothing matches, the first card of the list is
 * returned, or null if even that lookup fails.
 */
package com.selrania.doron.nirvana.utils;

import android.text.TextUtils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.enums.eDeathType;
import com.selrania.doron.nirvana.model.BaseCardObj;

import java.util.ArrayList;
import java.util.Collections;

public class DeathCardMng {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static DeathCardMng instance;

    public static DeathCardMng getInstance() {
        if (instance == null) {
            instance = new DeathCardMng();
        }

        return instance;
    }

    public BaseCardObj getDeathCard(eActionType action) {
        BaseCardObj deathCard = null;

        eDeathType type = null;
        try {
            // UNDER is the default, so a stat missing from playerActions, whose unboxing throws,
            // still selects the UNDER list; 100 or more gives OVER and 0 or less gives UNDER.
            type = eDeathType.UNDER;
            if (App.getGameData().playerActions.get(action) >= 100) {
                type = eDeathType.OVER;
            }

            if (App.getGameData().playerActions.get(action) <= 0) {
                type = eDeathType.UNDER;
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        BaseCardObj currCard = App.getCurrCard();
        try {
            ArrayList<BaseCardObj> arr = App.getDeathCards().get(type).get(action);
            boolean currCardIsSpecialDeath = false;
            try {
                String phrase;
                // The title is used when present, else the description; a null current card, a
                // null phrase or a non-numeric id throws and leaves the current card counted as
                // not special.
                if (!TextUtils.isEmpty(currCard.cardTitle)) {
                    phrase = currCard.cardTitle;
                } else {
                    phrase = currCard.cardDescription;
                }
                int cardID = Integer.parseInt(currCard.id);
                if (phrase.equalsIgnoreCase("Oh no...") ||
                        (cardID == 338 || cardID == 344 || cardID == 349
                                || cardID == 353 || cardID == 347 || cardID == 359 ||
                                cardID == 366 || cardID == 371)
                        ) {
                    currCardIsSpecialDeath = true;
                }
            } catch (Exception ex) {
                // missing title or non-numeric id
                StringUtils.sendExceptionToMail(ex);
            }

            // For a current card that is not special, the first "Oh no..." card in list order
            // wins, checked before the shuffle.
            if (!currCardIsSpecialDeath) {
                for (BaseCardObj cardObj : arr) {
                    if (!TextUtils.isEmpty(cardObj.cardTitle) &&
                            cardObj.cardTitle.equalsIgnoreCase("Oh no...")) {
                        return cardObj;
                    }
                }
            }

            // active with death property if the prop is there
            Collections.shuffle(arr);
            // Non-death cards are tried first: one whose first property condition names a property
            // the player holds, else the first with a valid age.
            if (currCardIsSpecialDeath) {
                // not death card
                for (BaseCardObj card : arr) {
                    if (!card.isDeathCard) {
                        if (card.propertyCondition != null &&
                                card.propertyCondition.length > 0) {
                            if (!TextUtils.isEmpty(card.propertyCondition[0].text) &&
                                    App.getGameData().playerProps.containsKey(card.propertyCondition[0].text)) {
                                return card;
                            }
                        }
                    }
                }

                // if has no props, check by age
                for (BaseCardObj card : arr) {
                    if (!card.isDeathCard) {
                        if (ParseUtils.getInstance().isAgeValid(card.ageCondition)) {
                            return card;
                        }
                    }
                }
            }

            // If no non-death card fitted, death cards are tried: one whose first condition lists
            // any property the player holds, else one with a valid age and no property conditions.
            if (currCardIsSpecialDeath) {
                // death card
                for (BaseCardObj card : arr) {
                    if (card.isDeathCard) {
                        if (card.propertyCondition != null &&
                                card.propertyCondition.length > 0) {
                            String propText = card.propertyCondition[0].text;
                            for (String prop : ParseUtils.getInstance().getPropsFromText(propText)) {
                                if (App.getGameData().playerProps.containsKey(prop)) {
                                    return card;
                                }
                            }
                        }
                    }
                }

                // if has no props, check by age
                for (BaseCardObj card : arr) {
                    if (card.isDeathCard) {
                        if (ParseUtils.getInstance().isAgeValid(card.ageCondition) &&
                                (card.propertyCondition == null ||
                                card.propertyCondition.length <= 0)) {
                            return card;
                        }
                    }
                }
            }
        } catch (Exception e2) {
            StringUtils.sendExceptionToMail(e2);
        }

        try {
            // Reached when nothing above returned, including a current card that is not special
            // with no "Oh no..." card in the list; a missing type or stat entry, or an empty list,
            // throws and gives null.
            deathCard = App.getDeathCards().get(type).get(action).get(0);
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return deathCard;
    }
}
