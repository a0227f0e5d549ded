/*
 * Declares the Room operations on the ocrinfo table. It can read all rows, optionally newest time
 * first, insert one or many records, delete one record by its key, or clear the table.
 */
package com.lorreza.ocr.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface OcrinfoDao {
    @Query("select * from ocrinfo")
    List<Ocrinfo> findAll();
    @Insert
    void insert(Ocrinfo... ocrinfos);
    @Insert
    void insert(Ocrinfo ocrinfo);
    @Insert
    void insert(ArrayList<Ocrinfo> ocrinfos);
    @Query("SELECT * FROM ocrinfo ORDER BY time DESC")
    public List<Ocrinfo> findAllByDESC();

    /**
     * Room matches the row to delete by the entity's primary key.
     */
    @Delete
    void delete(Ocrinfo ocrinfo);
    @Query("delete from ocrinfo")
    void deleteAll();
}
