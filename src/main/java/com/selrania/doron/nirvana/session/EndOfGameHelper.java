/*
 * Chooses the card that follows each card of the end-of-game sequence, based on the player data
 * held by App. getEndOfGameNextCard runs a chain of independent if blocks on the id of the card
 * just played. The first block sets 597 as a default, and a later matching block overwrites it.
 * getHiddenStateAmount reads hidden-state counts, treating a missing key as zero. The final cards
 * instead clear the current card, start an ending video and pause the music, and any exception
 * falls back to the end_a video.
 */
package com.selrania.doron.nirvana.session;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.activities.EndingVideoActivity;
import com.selrania.doron.nirvana.huhx0015.hxaudio.audio.HXMusic;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.DeathObj;
import com.selrania.doron.nirvana.utils.StringUtils;

import java.util.Iterator;
import java.util.Random;

public class EndOfGameHelper {

    /**
     * Card ids of the end sequence: 597 opens it, 625 and 631 begin the two last stretches
     * (without and with a lost soul), and 628, 635 and 637 are the last cards, each tied to an
     * ending video.
     */
    public static final int END_OF_CARDS_CARD_START = 597;
    public static final int END_OF_GAME_NO_SOUL_START = 625;
    public static final int END_OF_GAME_NO_SOUL_END = 628;
    public static final int END_OF_GAME_WITH_SOUL_START = 631;
    public static final int END_OF_GAME_WITH_SOUL_END_1 = 635;
    public static final int END_OF_GAME_WITH_SOUL_END_2 = 637;

    private static EndOfGameHelper instance;

    /**
     * Creates the helper on the first call and returns that same object afterwards.
     */
    public static EndOfGameHelper getInstance() {

        if (instance == null) {
            instance = new EndOfGameHelper();
        }

        return instance;
    }

    public BaseCardObj getEndOfGameNextCard(BaseCardObj endOfGameCard) {
        BaseCardObj nextCard = null;
        try {
            // True for the last cards 628, 635 and 637, which get no next card.
            boolean isEndingCard =
                    (Integer.parseInt(endOfGameCard.id)) ==
                            END_OF_GAME_NO_SOUL_END
                            || (Integer.parseInt(endOfGameCard.id)) == END_OF_GAME_WITH_SOUL_END_1
                            || Integer.parseInt(endOfGameCard.id) == END_OF_GAME_WITH_SOUL_END_2;

            // Default for every other id is to go back to 597. Ids that no block below handles,
            // such as 616, return card 597.
            if (Integer.parseInt(endOfGameCard.id) != END_OF_CARDS_CARD_START && (!isEndingCard)) {
                nextCard = App.getGameCardByID(END_OF_CARDS_CARD_START);
            }

            // Card 597 leads to 598, whose title gets the average death age in place of # and the
            // body count in place of $.
            if (Integer.parseInt(endOfGameCard.id) == END_OF_CARDS_CARD_START) {
                nextCard = App.getGameCardByID(598);
                int amountOfAges = 0;
                for (DeathObj d : App.getGameData().playerDeadBodiesArr) {
                    amountOfAges += d.age;
                }
                // This is integer division: ages 30, 45 and 50 give 125 / 3 = 41. An empty list
                // divides by zero, which throws into the catch at the end.
                String avgAge = String
                        .valueOf(amountOfAges / App.getGameData().playerDeadBodiesArr.size());
                String totalBodies =
                        String.valueOf(App.getGameData().playerDeadBodiesArr.size());
                nextCard.cardTitle = nextCard.cardTitle.replaceAll("#", avgAge);
                // The $ is escaped because a bare $ in a regex matches the end of input, not the
                // character.
                nextCard.cardTitle = nextCard.cardTitle.replaceAll("\\$",
                        totalBodies);
            }

            if (Integer.parseInt(endOfGameCard.id) == 598) {
                String maxCount = "";
                // This random fallback is kept when no death cause has a count above zero, for
                // example when the map is empty.
                if ((new Random().nextBoolean())) {
                    maxCount = "belowHealth";
                } else {
                    maxCount = "overHealth";
                }
                int max = 0;
                // Takes the key with the strictly highest count, and on a tie the key seen first
                // wins. For {overJoy: 3, belowMoney: 5} the result is belowMoney, which maps to
                // 605. A key not in the switch leaves the 597 default.
                for (String key : App.getGameData().playerDeathCount.keySet()) {
                    if (App.getGameData().playerDeathCount.get(key) > max) {
                        max = App.getGameData().playerDeathCount.get(key);
                        maxCount = key;
                    }
                }
                if (maxCount != null) {
                    switch (maxCount) {
                        case "overHealth":
                            nextCard = App.getGameCardByID(600);
                            break;
                        case "belowHealth":
                            nextCard = App.getGameCardByID(599);
                            break;

                        case "overJoy":
                            nextCard = App.getGameCardByID(601);
                            break;
                        case "belowJoy":
                            nextCard = App.getGameCardByID(602);
                            break;

                        case "overSocial":
                            nextCard = App.getGameCardByID(604);
                            break;
                        case "belowSocial":
                            nextCard = App.getGameCardByID(603);
                            break;

                        case "overMoney":
                            nextCard = App.getGameCardByID(606);
                            break;
                        case "belowMoney":
                            nextCard = App.getGameCardByID(605);
                            break;
                    }
                }
            }

            // Death-cause cards lead to a kill card. 0 to 4 kills give 608, 5 to 9 give 672,
            // exactly 10 gives 608 again, and 11 or more give 609. Seven kills, for example, pass
            // only the first test and pick 672.
            if (Integer.parseInt(endOfGameCard.id) <= 606
                    && Integer.parseInt(endOfGameCard.id) >= 599) {
                int numOfKills = getHiddenStateAmount("kill");

                nextCard = App.getGameCardByID(608);
                if (numOfKills >= 5) {
                    nextCard = App.getGameCardByID(672);
                }
                if (numOfKills >= 10) {
                    nextCard = App.getGameCardByID(608);
                }
                if (numOfKills >= 11) {
                    nextCard = App.getGameCardByID(609);
                }
                nextCard.cardTitle = nextCard.cardTitle.replaceAll("#", String.valueOf(numOfKills));
            }

            // Kill cards lead to a superhero comparison: a tie, including 0 against 0, gives 673,
            // more superheroes give 610 and more villains give 611. The next two blocks repeat
            // this for superstar against failedstar and for assassin against ninja.
            if ((Integer.parseInt(endOfGameCard.id) >= 607
                    && Integer.parseInt(endOfGameCard.id) <= 609) || (Integer.parseInt(endOfGameCard.id) == 672)) {
                int numOfVillains = getHiddenStateAmount("villain");
                int numOfSuperHero = getHiddenStateAmount("superhero");
                if (numOfSuperHero == numOfVillains) {
                    nextCard = App.getGameCardByID(673);
                } else if (numOfSuperHero > numOfVillains) {
                    nextCard = App.getGameCardByID(610);
                } else {
                    nextCard = App.getGameCardByID(611);
                }
            }

            if ((Integer.parseInt(endOfGameCard.id) >= 610
                    && Integer.parseInt(endOfGameCard.id) <= 611) ||
                    (Integer.parseInt(endOfGameCard.id) == 673)) {
                int numOfSuperStars = getHiddenStateAmount("superstar");
                int numOfFailedStars = getHiddenStateAmount("failedstar");
                if (numOfSuperStars == numOfFailedStars) {
                    nextCard = App.getGameCardByID(674);
                } else if (numOfSuperStars > numOfFailedStars) {
                    nextCard = App.getGameCardByID(612);
                } else {
                    nextCard = App.getGameCardByID(613);
                }
            }

            if ((Integer.parseInt(endOfGameCard.id) >= 612
                    && Integer.parseInt(endOfGameCard.id) <= 613) ||
                    (Integer.parseInt(endOfGameCard.id) == 674)) {
                int numOfAssassins = getHiddenStateAmount("assassin");
                int numOfNinjas = getHiddenStateAmount("ninja");
                if (numOfAssassins == numOfNinjas) {
                    nextCard = App.getGameCardByID(675);
                } else if (numOfAssassins > numOfNinjas) {
                    nextCard = App.getGameCardByID(614);
                } else {
                    nextCard = App.getGameCardByID(615);
                }
            }

            // Cards 622, 623 and 678 go to 624 whenever the carpetstore key exists, whatever its
            // count. This flag also stops the block below from overriding that choice.
            boolean toCarpetStoreEnd = App.getGameData().playerHiddenStates.containsKey("carpetstore") && (
                    ((Integer.parseInt(endOfGameCard.id) >= 622
                            && Integer.parseInt(endOfGameCard.id) <= 623) ||
                            (Integer.parseInt(endOfGameCard.id) == 678)));
            if (toCarpetStoreEnd) {
                nextCard = App.getGameCardByID(624);
            }

            // A lost soul counts if the hidden-state key is present or if any continued property
            // text matches below.
            boolean hasLostSoul = App.getGameData().playerHiddenStates.containsKey("lostsoul");
            for (BasePropertyObj bProp : App.getGameData().playerContiniuedProps.values()) {
                try {
                    // Spaces are removed and case is ignored, so "Lost Soul" matches.
                    if (bProp.text.replaceAll(" ", "").toLowerCase()
                            .equals("lostSoul".toLowerCase())) {
                        hasLostSoul = true;
                    }
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
            }

            // This is the last branch before the final cards: with a lost soul the sequence
            // continues at 631, otherwise at 625. A card sent to 624 above stays there.
            if (!toCarpetStoreEnd && ((Integer.parseInt(endOfGameCard.id) == 678)
                    || (Integer.parseInt(endOfGameCard.id) == 624)
                    || (Integer.parseInt(endOfGameCard.id) <= 623
                    && Integer.parseInt(endOfGameCard.id) >= 622
                    || (Integer.parseInt(endOfGameCard.id) >= 614
                    && Integer.parseInt(endOfGameCard.id) <= 615)
                    || (Integer.parseInt(endOfGameCard.id) == 675)))) {
                if (hasLostSoul) {
                    nextCard = App.getGameCardByID(END_OF_GAME_WITH_SOUL_START);
                } else {
                    nextCard = App.getGameCardByID(END_OF_GAME_NO_SOUL_START);
                }
            }

            // nextCard stays null for the three last ids, so these calls return null after
            // starting their video.
            if (END_OF_GAME_NO_SOUL_END == Integer.parseInt(endOfGameCard.id)) {
                App.setCurrCard(null);
                EndingVideoActivity.startActivity(R.raw.end_a, R.raw.end_a_loop);
                HXMusic.pause();
            }

            if (END_OF_GAME_WITH_SOUL_END_1 == Integer.parseInt(endOfGameCard.id)) {
                App.setCurrCard(null);
                EndingVideoActivity.startActivity(R.raw.end_b, R.raw.end_b_loop);
                HXMusic.pause();
            }

            if (END_OF_GAME_WITH_SOUL_END_2 == Integer.parseInt(endOfGameCard.id)) {
                App.setCurrCard(null);
                EndingVideoActivity.startActivity(R.raw.end_c, R.raw.end_c_loop);
                HXMusic.pause();
            }
        } catch (Exception e) {
            // Covers failures such as a non-numeric id or a null card from a lookup. The caller
            // still gets whatever nextCard held at the throw.
            App.setCurrCard(null);
            EndingVideoActivity.startActivity(R.raw.end_a, R.raw.end_a_loop);
        }

        return nextCard;
    }

    /**
     * Returns the stored count for a hidden-state key, or 0 when the key is absent.
     */
    private int getHiddenStateAmount(String key) {
        int state = 0;
        if (App.getGameData().playerHiddenStates.containsKey(key)) {
            state = App.getGameData().playerHiddenStates.get(key);
        }
        return state;
    }

}
