/*
 * Shows one diary entry, with its title, text and stored image, chosen by the position
 * FragmentDUSU saved in Preferencias. onCreateView reads the whole list from TarefaDAO and picks
 * the entry at that index. It then fills the views using the theme font and decodes the entry's
 * image bytes into a bitmap. The back button sets TELADEFINIDA(1) and calls the host's
 * OpenIntertertial, the same call FragmentDUSU makes on taps. contarpalavras counts the words in a
 * text, splitting on punctuation and spaces.
 */
package com.peltarel.olamundo.olamundo.Humano.Diario.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper.TarefaDAO
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo
import com.peltarel.olamundo.olamundo.MenuPrincipal.Main.Ouvintemain
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias
import com.peltarel.olamundo.olamundo.R

import java.util.ArrayList
import java.util.Scanner

class anotacao : Fragment() {
    private var anotacao: TextView? = null
    private var preferencias: Preferencias? = null
    private var voltar: ImageView? = null
    private var titulo: TextView? = null
    private var ouvintemain: Ouvintemain? = null
    private var imageupload: ImageView? = null
    private var tarefaAtual: Modelo? = null
    private var typeface: Typeface? = null
    private var activity: AppCompatActivity? =null

    private var listaTarefas: List<Modelo> = ArrayList()
    var anuncio = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity = getActivity() as AppCompatActivity?
        preferencias = Preferencias(activity)
        val view = inflater.inflate(R.layout.activity_anotacao, container, false)

        typeface = ResourcesCompat.getFont(requireActivity(), Preferencias.getTEMAFONTE())
        anotacao = view.findViewById(R.id.anotacao)
        imageupload = view.findViewById(R.id.imageupload)
        titulo = view.findViewById(R.id.titulo)
        voltar = view.findViewById(R.id.voltar)

        anotacao!!.typeface = typeface
        titulo!!.typeface = typeface

        listaTarefas = TarefaDAO(activity).listar()
        // The index matches the tapped row only while listar() returns the same order and count as
        // when the position was stored; an out-of-range value throws IndexOutOfBoundsException
        // here.
        tarefaAtual = listaTarefas[Preferencias.getPOSICAODIARIO()]
        titulo!!.text = tarefaAtual!!.titulo
        anotacao!!.text = tarefaAtual!!.getSubTitulo()
        // Any failure is caught, including a null image making image!! throw: the stack trace is
        // printed, a toast shows the exception, and the view is left without a bitmap.
        try {
            imageupload!!.setImageBitmap(
                    BitmapFactory.decodeByteArray(
                        tarefaAtual!!.image,
                            0,
                        tarefaAtual!!.image!!.size
                    )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "Error - $e", Toast.LENGTH_SHORT)
                .show()
        }
        // Sets value 1 before calling the host, where FragmentDUSU uses 0 and 2.
        voltar!!.setOnClickListener { Preferencias.TELADEFINIDA(1)
            ouvintemain!!.OpenIntertertial()}

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement Ouvintemain.
        ouvintemain = context as Ouvintemain
    }

    /**
     * Conta quantidade de palavras no texto
     */
    private fun contarpalavras(texto: String): String {
        val palavra = Scanner(texto)
        var contapalavra = 0
        // The delimiter matches a single punctuation mark or space, so ", " between words yields
        // an empty token, which the length check skips; for example, "Olá, mundo!" gives "Olá", ""
        // and "mundo" and returns "2".
        palavra.useDelimiter("[,;:.!? ]")
        while (palavra.hasNext()) {
            val p: String = palavra.next()
            if (p.length > 0) {
                ++contapalavra
            }
        }
        // The count is returned as decimal text rather than as a number.
        return contapalavra.toString()
    }
}
