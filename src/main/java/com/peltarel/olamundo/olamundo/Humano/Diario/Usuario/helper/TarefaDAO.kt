/*
 * Implements ITarefaDAO over the table built by DbHelper. It opens the database once in init and
 * reuses those handles for every call. Writes use ContentValues and return a Boolean, where false
 * means an exception was caught. Reads run SELECT * ordered by id descending, so lists and exports
 * come newest first. The two export methods read only the text columns and join them into one
 * string.
 */
package com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo

class TarefaDAO(context: Context?) : ITarefaDAO {

    private val escreve: SQLiteDatabase
    private val le: SQLiteDatabase


    /**
     * Getting these handles opens the database, which runs DbHelper.onCreate or onUpgrade on first
     * use.
     */
    init {
        val db = DbHelper( context )
        escreve = db.writableDatabase
        le = db.readableDatabase
    }

    override fun salvar(tarefa: Modelo?): Boolean {
        val contentValues = ContentValues()
        // A null tarefa throws here, before the try, so the exception reaches the caller instead
        // of producing false.
        contentValues.put( "titulo", tarefa!!.titulo)
        contentValues.put( "subtitulo", tarefa.subTitulo)
        contentValues.put( "image", tarefa.image)
        try {
            escreve.insert(DbHelper.TABELA_TAREFAS, null, contentValues)
            Log.i("INFO","Tarefa salva com sucesso!")
        } catch ( e: Exception) {
            Log.e("INFO", "Erro ao salvar tarefa ${e.message}")
            return false
        }

        return true
    }

    override fun atualizar(tarefa: Modelo?): Boolean {
        val contentValues = ContentValues()
        contentValues.put( "titulo", tarefa!!.titulo)
        contentValues.put( "subtitulo", tarefa.subTitulo)
        contentValues.put( "image", tarefa.image)
        try {
            // The row is chosen by tarefa.id as a bound argument; for id 7 the clause id=? is run
            // with args ["7"].
            val args = arrayOf( tarefa.id.toString() )
            escreve.update(DbHelper.TABELA_TAREFAS, contentValues,"id=?", args)
            Log.i("INFO","Tarefa atualizada com sucesso!")
        } catch ( e: Exception) {
            Log.e("INFO", "Erro ao atualizada tarefa ${e.message}")
            return false
        }

        return true
    }

    override fun deletar(tarefa: Modelo?): Boolean {
        try {
            // Here the non-null assertion sits inside the try, so a null tarefa is caught and the
            // method returns false.
            val args = arrayOf( tarefa!!.id.toString() )
            escreve.delete(DbHelper.TABELA_TAREFAS, "id=?", args)
            Log.i("INFO","Tarefa removida com sucesso!")
        } catch ( e: Exception) {
            Log.e("INFO", "Erro ao remover tarefa ${e.message}")
            return false
        }

        return true
    }
    override fun total(): Int? {
        val select = "SELECT * FROM ${DbHelper.TABELA_TAREFAS}"
        // Counts rows by running the full select and reading the cursor's count; use closes the
        // cursor even if reading the count throws.
        return le.rawQuery(select,null).use { it.count }
    }
    override fun listar(): MutableList<Modelo> {
        val Inicial: MutableList<Modelo> = ArrayList()
        val sql = "SELECT * FROM ${DbHelper.TABELA_TAREFAS} ORDER BY id DESC; "
        val cursor: Cursor = le.rawQuery( sql, null)
        while (cursor.moveToNext()) {
            val tarefa = Modelo()

            val indexId = cursor.getColumnIndexOrThrow("id")
            val indexTitulo = cursor.getColumnIndexOrThrow("titulo")
            val indexSubtitulo = cursor.getColumnIndexOrThrow("subtitulo")
            val indexImage = cursor.getColumnIndexOrThrow("image")

            val id = cursor.getLong(indexId)
            val titulo = cursor.getString(indexTitulo)
            val subtitulo = cursor.getString(indexSubtitulo)
            // getBlob returns null when the image column holds NULL, which the schema allows.
            val image = cursor.getBlob(indexImage)

            tarefa.id = id
            tarefa.titulo = titulo
            tarefa.subTitulo = subtitulo
            tarefa.image = image
            Inicial.add(tarefa)

        }
        cursor.close()
        return Inicial
    }
    override fun listYouexport(): String {
        val Inicial: MutableList<String> = ArrayList()
        val sql = "SELECT * FROM ${DbHelper.TABELA_TAREFAS} ORDER BY id DESC; "
        val cursor: Cursor = le.rawQuery( sql, null)
        while (cursor.moveToNext()) {
            val indexTitulo = cursor.getColumnIndexOrThrow("titulo")
            val indexSubtitulo = cursor.getColumnIndexOrThrow("subtitulo")


            val titulo = cursor.getString(indexTitulo)
            val subtitulo = cursor.getString(indexSubtitulo)


            // Each entry is the title, a newline, the subtitle, a newline, a dashed rule and a
            // final newline.
            Inicial.add("$titulo\n$subtitulo\n-------------------------------------------\n")

        }
        cursor.close()
        var resultado = ""


        // Every entry gets a newline in front, so rows id 2 (B, b) and id 1 (A, a) give
        // "\nB\nb\n---\n\nA\na\n---\n" with the full dash line; an empty table gives an empty
        // string.
        for (item in Inicial) {
            resultado = "$resultado\n$item"
        }

        return resultado

    }
    override fun totalpalavras(): String {
        val Inicial: MutableList<String> = ArrayList()
        val sql = "SELECT * FROM ${DbHelper.TABELA_TAREFAS} ORDER BY id DESC; "
        val cursor: Cursor = le.rawQuery( sql, null)
        while (cursor.moveToNext()) {
            val indexSubtitulo = cursor.getColumnIndexOrThrow("subtitulo")

            val subtitulo = cursor.getString(indexSubtitulo)

            Inicial.add(subtitulo)

        }
        cursor.close()
        var resultado = ""


        // Subtitles are joined with no separator, newest first: "cd" from id 2 and "ab" from id 1
        // give "cdab"; an empty table returns an empty string.
        for (item in Inicial) {
            resultado += item
        }

        return resultado

    }
    
}
