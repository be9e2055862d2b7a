/*
 * Builds a random full name from comma-separated lists in the app's assets: a first name from the
 * male or female file, then a surname from a file chosen by card type. genereteName only delegates
 * to getRandomName. Each lookup runs in its own try block, so a failure in one is sent through
 * StringUtils.sendExceptionToMail while the other still contributes.
 */
package com.selrania.doron.nirvana.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.selrania.doron.nirvana.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class NameUtils {

	public static String genereteName(Context context, boolean isMale, Constants.enumCardType cardType) {

		return getRandomName(context, isMale, cardType);

	}
	
	private static String getRandomName (Context context, boolean isMale, Constants.enumCardType cardType) {
        String firstName = "";
        try {
            // Each line is re-joined with a newline before splitting on commas, so one line may
            // hold several names.
            String fileName = isMale ? "male" : "female";
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("names/" + fileName);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line).append('\n');
            }
            r.close();
            String[] names  = total.toString().split(",");
            // The index runs from 0 to length minus two, and newlines are stripped after picking:
            // "Ann,\nBob,Cid\n" splits into Ann, \nBob and Cid\n, so the result is Ann or Bob.
            firstName = names[new Random().nextInt(names.length - 1)].replaceAll("\n", "");
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        try {
            String fileName = "names/last_names";
            // Null, or a type other than these three, keeps the generic surname file.
            if (cardType != null) {
                if (cardType == Constants.enumCardType.ASSASSIN)
                    fileName = "names/assassins_last_names";
                if (cardType == Constants.enumCardType.HERO)
                    fileName = "names/hero_last_names";
                if (cardType == Constants.enumCardType.STAR)
                    fileName = "names/star_last_names";
            }
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(fileName);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line).append('\n');
            }
            r.close();
            String[] last_names  = total.toString().split(",");
            String last_name = last_names[new Random().nextInt(last_names.length - 1)].replaceAll("\n", "");
            // If the first-name lookup failed, firstName is still empty, so the result starts with
            // a space.
            firstName += " " + last_name;
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return firstName;
    }

}
