/*
 * Checks TarefaDAO through ITarefaDAO, starting from an empty database. total counts the entries.
 * listYouexport writes each entry, newest first, as a blank line, the title, the text and a dashed
 * line. totalpalavras joins every text, newest first, with no separator.
 */
package com.peltarel.olamundo.olamundo

import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper.ITarefaDAO
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper.TarefaDAO
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TarefaDAOTest {
    private val dao: ITarefaDAO = TarefaDAO(RuntimeEnvironment.getApplication())
    private val dashes = "-------------------------------------------"

    private fun save(titulo: String, texto: String) = dao.salvar(Modelo().apply { this.titulo = titulo; subTitulo = texto; image = byteArrayOf(1) })

    @Test
    fun totalExportAndAllTextGiveEveryEntryNewestFirst() {
        assertEquals("", dao.listYouexport())
        save("A", "x")
        save("B", "y")
        assertEquals(2, dao.total())
        // B, saved second, comes first in the export.
        assertEquals("\nB\ny\n$dashes\n\nA\nx\n$dashes\n", dao.listYouexport())
        assertEquals("yx", dao.totalpalavras())
    }

    @Test
    fun exportKeepsATextWithLineBreaksAsWritten() {
        // Newlines inside a text are exported unchanged.
        save("A", "one\ntwo")
        assertEquals("\nA\none\ntwo\n$dashes\n", dao.listYouexport())
    }
}
