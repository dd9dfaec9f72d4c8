/*
 * Creates and versions the SQLite database that stores diary entries as rows of title, subtitle
 * and an optional image blob. Android calls onCreate the first time the database is opened and
 * calls onUpgrade when VERSION exceeds the stored version. onUpgrade drops the table and reruns
 * onCreate, so every saved row is lost on a version change.
 */
package com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class  DbHelper  (context: Context?) : SQLiteOpenHelper(  context, NOME_DB, null,  VERSION) {
    companion object{
        var VERSION = 1;
        var NOME_DB = "DB_DIARIOU"
        @JvmField
        var TABELA_TAREFAS = "diariou"
    }

    override fun onCreate(db: SQLiteDatabase) {
        val sql =
            "CREATE TABLE IF NOT EXISTS $TABELA_TAREFAS (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " titulo TEXT NOT NULL, " +
                    " subtitulo TEXT NOT NULL, " +
                    " image BLOB); "
        // Failures are only logged and not rethrown, so a failed create leaves the database
        // without the table.
        try{
            db.execSQL(sql)
            Log.i("INFO DB","Sucesso ao criar a tabela")
        }catch (e : Exception){
            Log.i("INFO DB", "Erro ao criar a tabela" + e.message )
        }

    }



    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        val sql = "DROP TABLE IF EXISTS $TABELA_TAREFAS ;"
        try{
            db.execSQL(sql)
            onCreate(db)
            Log.i("INFO DB","Sucesso ao atualizar App")
        }catch (e : Exception){
            Log.i("INFO DB", "Erro ao atualizar App" + e.message)
        }

    }



}
