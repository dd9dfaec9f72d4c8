/*
 * Contract for persisting diary entries as Modelo objects, along with a row count, a full list and
 * two plain-text exports of the stored text.
 */
package com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper

import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo

interface ITarefaDAO {
    fun salvar(tarefa: Modelo? ) : Boolean
    fun atualizar(tarefa: Modelo? ) : Boolean
    fun deletar(tarefa: Modelo? ) : Boolean
    fun total(): Int?
    fun listar() : MutableList<Modelo>
    fun listYouexport() : String
    fun totalpalavras() : String
}
