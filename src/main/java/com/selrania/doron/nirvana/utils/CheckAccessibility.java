/*
 * Reports whether the device has accessibility on with touch exploration enabled; both flags from
 * the system AccessibilityManager must be set.
 */
package com.selrania.doron.nirvana.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class CheckAccessibility {
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = false;
        // Any exception, such as a null manager, is reported through StringUtils and the result is
        // false.
        try {
            isAccessibilityEnabled = am.isEnabled();
            boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

            if (isAccessibilityEnabled && isExploreByTouchEnabled) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }

        return false;
    }
}
