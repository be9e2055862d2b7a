/*
 * Keeps a set of string ids in memory and persists it as one serialized HashSet in a private app
 * file. loadShowOnces reads the file only when the in-memory set is empty. saveShowOnceArr and
 * reset each load the set, change it, and rewrite the whole file.
 */
package com.selrania.doron.nirvana.session;

import android.content.Context;

import com.selrania.doron.nirvana.App;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;

public class ShowOnceHelper extends BasePrefs {
    private static ShowOnceHelper instance;
    private final String SHOW_ONCE_CARDS = "show_once_cards_";
    private HashSet<String> cardsIdArr = new HashSet<>();

    public ShowOnceHelper() {
    }

   public static ShowOnceHelper getInstance() {
       if (instance == null) {
           instance = new ShowOnceHelper();
       }

       return instance;
   }

    @Override
    public void factoryReset() {

        cardsIdArr.clear();
        // Only memory is cleared, so the file keeps its ids. The next getInstance builds a new
        // object whose empty set makes loadShowOnces read them back.
        instance = null;
    }

    public HashSet<String> loadShowOnces() {

        // An empty set is read again from the file on every call, for example after reset, which
        // writes an empty set.
        if (!cardsIdArr.isEmpty()) {
            return cardsIdArr;
        }

        try {
            FileInputStream fis = App.getAppContext().openFileInput(SHOW_ONCE_CARDS);
            ObjectInputStream is = new ObjectInputStream(fis);
            // On any failure, including a missing file on first run, the current set is returned
            // unchanged.
            cardsIdArr = (HashSet<String>) is.readObject();
            is.close();
            fis.close();
        } catch (Exception e) {
        }

        return cardsIdArr;
    }

    public void reset() {

        try {

            cardsIdArr = loadShowOnces();
            cardsIdArr.clear();

            FileOutputStream fos = App.getAppContext().openFileOutput(SHOW_ONCE_CARDS, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(cardsIdArr);
            os.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveShowOnceArr(String id) {
        try {

            cardsIdArr = loadShowOnces();
            // A duplicate id leaves the set as it is, but the file is still rewritten.
            cardsIdArr.add(id);

            FileOutputStream fos = App.getAppContext().openFileOutput(SHOW_ONCE_CARDS, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(cardsIdArr);
            os.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
