package com.selrania.doron.nirvana.utils;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 
 * This Classos Responsobility is to check if a card has prop
 * if so get the last matching image prop
 */
public class PropImgUtil {

	/**
	 * Returns "" for an empty property or empty prop list; a property without brackets comes back
	 * as it is.
	 */
	public static String getPropertyImageName(String property, ArrayList<String> allPropsOfCard) {
		String result = "";
		if(TextUtils.isEmpty(property) || allPropsOfCard == null || allPropsOfCard.isEmpty()){
			return result;
		}
		if (ParseUtils.getInstance().hasBrackets(property)) {
			// Splits groups like "(a)(b)" at each ")(" boundary, one group at a time.
			String[] pics = property.split("\\)\\(");
			for (String string : pics) {
				String[] params = ParseUtils.getInstance().breakTheBracketsParams(string);
				// The "&" and "|" groups are treated the same: the last listed prop the card has
				// wins, and later groups overwrite earlier ones.
				if (params[0].equals("&")) {
					for (int i = 1; i < params.length; i++) {
						if (allPropsOfCard.contains(params[i])) {
							result = params[i];
						}
					}
				}
				if (params[0].equals("|")) {
					for (int i = 1; i < params.length; i++) {
						if (allPropsOfCard.contains(params[i])) {
							result = params[i];
						}
					}
				}
			}
		}else{
			return property;//else need to return self prop name
		}
		return result;
	}

	
}
