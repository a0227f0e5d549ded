/*
 * Builds the Room database "ocr_database" once and hands the same instance to every later caller.
 * Only the context given on the first call is used to build it.
 */
package com.lorreza.ocr.db;

import android.content.Context;

import androidx.room.Room;

public class DatabaseFactory {

    private static DatabaseFactory databaseFactory;
    private OcrinfoDatabase ocrinfoDatabase;

    private DatabaseFactory(Context context){
        // allowMainThreadQueries lets DAO calls run on the UI thread, as the adapter's delete
        // click does.
        ocrinfoDatabase = Room.databaseBuilder(context, OcrinfoDatabase.class,"ocr_database").allowMainThreadQueries().build();
    }
    public static OcrinfoDatabase get(Context context){
        if (databaseFactory==null ){
            databaseFactory = new DatabaseFactory(context);
        }
        return databaseFactory.ocrinfoDatabase;
    }
    public void closeDB(){
        if(ocrinfoDatabase!=null){
            ocrinfoDatabase.close();
        }
    }

}
