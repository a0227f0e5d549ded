/*
 * Room database for the Ocrinfo table, schema version 1, exposing its DAO through getOcrinfoDao.
 */
package com.lorreza.ocr.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Ocrinfo.class},version = 1,exportSchema = false)
public abstract class OcrinfoDatabase extends RoomDatabase{
    public abstract OcrinfoDao getOcrinfoDao();

}
