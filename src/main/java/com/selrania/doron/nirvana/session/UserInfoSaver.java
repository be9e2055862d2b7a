/*
 * Keeps one RatingComplex in the app-private file "rateUser" by Java-serializing it on save and
 * deserializing it on load, through a shared instance that is created lazily.
 */
package com.selrania.doron.nirvana.session;

import android.content.Context;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.model.RatingComplex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserInfoSaver {
	private static UserInfoSaver instance = null;

	public UserInfoSaver() {

	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static UserInfoSaver getInstance() {
		if (instance == null) {
			instance = new UserInfoSaver();
		}
		return instance;
	}


	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	// rating
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	public RatingComplex loadRating() {
		RatingComplex obj = null;
		// Any failure leaves obj at its initial null, because every exception is swallowed. That
		// covers a missing file, an unreadable stream and an object of another type.
		try (FileInputStream fileInputStream = App.getAppContext().openFileInput("rateUser");
			 ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
			obj = (RatingComplex) objectInputStream.readObject();
		} catch (Exception e) {

		}

		return obj;
	}

	public void saveRating(RatingComplex obj) {

		try {
			// MODE_PRIVATE replaces the whole file, so each save keeps only the latest rating.
			FileOutputStream fout = App.getAppContext().openFileOutput("rateUser", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(obj);

			oos.close();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
