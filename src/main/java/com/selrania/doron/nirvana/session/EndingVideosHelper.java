/*
 * Records the ids of endings revealed to the user in a singleton set, persisted with Java
 * serialization to an app-private file. loadEndings reads the file only while the set is empty,
 * and save_ending_id adds one id and rewrites the whole set.
 */
package com.selrania.doron.nirvana.session;

import android.content.Context;

import com.selrania.doron.nirvana.App;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;

public class EndingVideosHelper extends BasePrefs  {

    private static EndingVideosHelper instance;

    private final String ENDING_KEY = "ending_revealed_to_user";
    private HashSet<String> cardsIdArr = new HashSet<>();

    public static EndingVideosHelper getInstance() {

        if(instance == null){
            instance = new EndingVideosHelper();
        }
        return instance;
    }

    /**
     * Only the instance is dropped; the next instance starts empty and reloads the file.
     */
    @Override
    public void factoryReset(){
        instance = null;
    }

    public HashSet<String> loadEndings() {

        if (!cardsIdArr.isEmpty()) return cardsIdArr;

        else {

            // Both streams close automatically; read errors are ignored and the empty set is
            // returned.
            try (FileInputStream fis = App.getAppContext().openFileInput(ENDING_KEY);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                cardsIdArr = (HashSet<String>)ois.readObject();
            } catch (Exception e) {
            }

            return cardsIdArr;
        }
    }

    public void save_ending_id(String id){

        try {

            cardsIdArr = loadEndings();
            // The HashSet ignores an id already saved, though the file is still rewritten.
            cardsIdArr.add(id);

            FileOutputStream fos = App.getAppContext().openFileOutput(ENDING_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(cardsIdArr);
            oos.close();
            fos.close();

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
