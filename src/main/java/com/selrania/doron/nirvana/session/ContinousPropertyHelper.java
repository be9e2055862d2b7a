/*
 * Keeps a list of BasePropertyObj in a singleton and persists it to an app-private file with Java
 * serialization. loadContinousProperty reads the file only while the in-memory list is empty;
 * saveContiniousProperty appends one property and rewrites the whole list, and reset rewrites it
 * empty.
 */
package com.selrania.doron.nirvana.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.model.BasePropertyObj;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ContinousPropertyHelper extends BasePrefs  {

    private static ContinousPropertyHelper instance;

    private SharedPreferences prefs;
    private final String CONTINOUS_KEY = "continous_key_shot_fuck_fuck";
    private ArrayList<BasePropertyObj> propArr = new ArrayList<>();

    public static ContinousPropertyHelper getInstance() {
        if(instance == null){
            instance = new ContinousPropertyHelper();
            instance.prefs =  App.getAppContext().getSharedPreferences("ContinousPropertyHelper", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Drops only the in-memory list and the instance; the file stays, so a later load reads it
     * back.
     */
    @Override
    public void factoryReset(){
        propArr.clear();
        instance = null;
    }

    public ArrayList<BasePropertyObj> loadContinousProperty() {

        // An empty list counts as not loaded, so each call re-reads the file until it holds
        // something; a missing or unreadable file is ignored and the empty list returned.
        if (!propArr.isEmpty()) return propArr;

        else {

            try {
                FileInputStream fis = App.getAppContext().openFileInput(CONTINOUS_KEY);
                ObjectInputStream ois = new ObjectInputStream(fis);
                propArr = (ArrayList<BasePropertyObj>)ois.readObject();
                ois.close();
                fis.close();
            } catch (Exception e) {
            }

            return propArr;
        }
    }

    /**
     * Duplicates are kept, since the list does not check for them; each save writes out the full
     * list.
     */
    public void saveContiniousProperty(BasePropertyObj property){

        try {

            propArr = loadContinousProperty();
            propArr.add(property);

            FileOutputStream fos = App.getAppContext().openFileOutput(CONTINOUS_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(propArr);
            oos.close();
            fos.close();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears memory and overwrites the file, unlike factoryReset, which leaves the file.
     */
    public void reset(){
        try {
            propArr = loadContinousProperty();
            propArr.clear();

            FileOutputStream fos = App.getAppContext().openFileOutput(CONTINOUS_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(propArr);
            oos.close();
            fos.close();

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
