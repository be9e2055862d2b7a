package com.selrania.doron.nirvana.utils;

import android.text.TextUtils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.EmailEndPointTask;
import com.selrania.doron.nirvana.activities.UserFeedbackActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtils {

    /***
     * construct email message for reporting errors in app
     * @param e
     */
    public static String getMessageforAppEmail(Throwable e){
        String errorText = null;
        String cause;
        String message;
        String causeMessage;
        try {

            // An exception with no cause leaves the cause lines empty.
            cause = e.getCause() == null || TextUtils.isEmpty(e.getCause().toString()) ? "" : e.getCause().toString();
            message = TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage();
            causeMessage = e.getCause() == null || TextUtils.isEmpty(e.getCause().getMessage()) ? "" : e.getCause().getMessage();

            errorText = "Device: " + UserFeedbackActivity.getDeviceName() + "\n\n"+
                    "Cause: " + cause +"\n\n"+
                    "Message: " + message +"\n\n"+
                    "CauseMessage: " + causeMessage +"\n\n";
        }
        catch (Exception ex){
        }
        return errorText;
    }

    /***
     * handle text for user : convert underline char: '_' to '\n' in the text
     */
    public static String handleAnswer(String text) {
        try {
            // replaceAll takes a regex, but "_" has no special meaning there, so every underscore
            // becomes a line break.
            text = text.replaceAll("_", "\n");

            if (text.contains(":")) {
                // Every colon gains a space and line break, so "a:b" becomes "a: \nb".
                text = text.replace(":", ": \n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;

    }

    /***
     * handle text for user : convert underline char: '_' to '\n' in the text
     */
    public static String handleTextToUser(String text) {
        try {
            // A null text throws here; the catch keeps the null and returns it.
            text = text.replaceAll("_", "\n");
            // The pattern is a regex where "." matches any character, so two slashes plus the next
            // character become ".\n".
            text = text.replaceAll("//.", ".\n");

            if (text.contains(":")) {
                text = text.replace(":", ": \n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;

    }

    /***
     * build an error report with the app version and the stack trace and post it to the game's server
     */
    public static void sendExceptionToMail(Exception e) {
        final StringWriter result;
        PrintWriter printWriter;
        String versionName;

        result = new StringWriter();
        printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        versionName = "";
        try {
            versionName = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName;
        } catch (Exception e1) {
        }
        // Stack trace and version name are joined into one string; a failed version lookup leaves
        // the version line empty.
        new EmailEndPointTask("ERROR EMAIL: \n" + versionName + "\n" + result.toString()).execute();

    }

    /***
     * convert text to show as new pack text
     */
    public static String showNewPackText(String text) {
        try {
            // Underscores and colons become spaces, so "new_pack:x" becomes "new pack x".
            text = text.replaceAll("_", " ");

            if (text.contains(":")) {
                text = text.replace(":", " ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
