package com.peltarel.olamundo.olamundo.ModelagemEstruturacao

import android.content.Context
import android.content.SharedPreferences

import com.peltarel.olamundo.olamundo.R

/**
 * The app's settings, in one SharedPreferences store. Creating a Preferencias opens the store; the
 * static calls then read and write it.
 */
class Preferencias(context: Context?) {

    init {
        context?.let { preferences = it.applicationContext.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE) }
    }

    companion object {
        private const val ARQUIVO = "preferencias"
        private lateinit var preferences: SharedPreferences

        private fun salvar(chave: String, valor: Int) = preferences.edit().putInt(chave, valor).apply()
        private fun salvar(chave: String, valor: String) = preferences.edit().putString(chave, valor).apply()
        private fun numero(chave: String, padrao: Int = 0) = preferences.getInt(chave, padrao)
        private fun texto(chave: String, padrao: String = "") = preferences.getString(chave, padrao)!!

        fun getTEMAFONTE(): Int = numero("TEMAFONTE", R.font.dejavusans)
        fun getTEMAAPP(): Int = numero("TEMAAPP", R.style.AppTheme)
        /** A purchase flag: nothing in the app sells premium, so it stays 0. */
        fun getPREMIUM(): Int = numero("PREMIUM")

        fun POSICAODIARIO(posicao: Int) = salvar("POSICAODIARIO", posicao)
        fun getPOSICAODIARIO(): Int = numero("POSICAODIARIO")
        fun TELADEFINIDA(tela: Int) = salvar("TELADEFINIDA", tela)
        fun getTELADEFINIDA(): Int = numero("TELADEFINIDA")
        fun frag(fragmento: Int) = salvar("FRAGMENT", fragmento)
        fun getFRAGMENT(): Int = numero("FRAGMENT")
        fun AVALIE(vezes: Int) = salvar("AVALIE", vezes)
        fun getAVALIE(): Int = numero("AVALIE")
        fun BEGUIN(inicio: Int) = salvar("BEGUIN", inicio)
        fun getBEGUIN(): Int = numero("BEGUIN")
        fun QDIADIARIO(dia: String) = salvar("QDIADIARIO", dia)
        fun getQDIADIARIO(): String = texto("QDIADIARIO")
        fun NDIARIO(quantidade: Int) = salvar("NDIARIO", quantidade)
        fun getNDIARIO(): Int = numero("NDIARIO")
        fun DIARIO(texto: String) = salvar("DIARIO", texto)
        fun DIAHOJE(dia: String) = salvar("DIAHOJE", dia)
        /** The language chosen in EscolherIdioma; Portuguese, the app's own, until one is chosen. */
        fun IDIOMA(idioma: String) = salvar("IDIOMA", idioma)
        fun getIDIOMA(): String = texto("IDIOMA", "pt")
    }
}
