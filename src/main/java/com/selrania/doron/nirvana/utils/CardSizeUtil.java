/*
 * Computes card dimensions in pixels from the screen size once and caches them in static fields,
 * with -1 meaning not yet computed.
 */
package com.selrania.doron.nirvana.utils;

import com.selrania.doron.nirvana.App;

public class CardSizeUtil {
    private static int cardWidth = -1;
    private static int cardHeight = -1;
    private static int cardBottomMargin = -1;

    public static int getCardWidth() {
        try{
        if (cardWidth == -1) {
            int screenWidth = App.getAppContext().getResources().getDisplayMetrics().widthPixels;
            cardWidth = screenWidth;
            // Example: a 1080-pixel-wide screen gives 432 in landscape or on TV and 972 otherwise;
            // if an exception occurs before caching, the method returns -1.
            if (App.isLandscape() || App.isDeviceTv()) {
                cardWidth = (int) (cardWidth * 0.4);
            } else {
                cardWidth = (int) (cardWidth * 0.9);
            }
        }
        } catch (Exception e){
            StringUtils.sendExceptionToMail(e);
        }
        return cardWidth;
    }

    public static int getCardHeight() {
        try {
            if (cardHeight == -1) {
                cardHeight = App.getAppContext().getResources().getDisplayMetrics().heightPixels;
                // Example: 1920 pixels high gives 1056.
                cardHeight = (int) (cardHeight*0.55f);
            }
        } catch (Exception e){
                StringUtils.sendExceptionToMail(e);
            }
        return cardHeight;
    }

}
