/*
 * Binds a list of Modelo entries to RecyclerView rows that each show a title, subtitle and image.
 * onCreateViewHolder inflates the row layout and resolves the font chosen in Preferencias into a
 * field. onBindViewHolder then applies that font to both text views of every row, so binding
 * relies on at least one holder having been created first.
 */
package com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.adapter

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias
import com.peltarel.olamundo.olamundo.R

class ListaAdapter(  private val listaModelos: List<Modelo>) : RecyclerView.Adapter<ListaAdapter.MyViewHolder>(){
    var preferencias: Preferencias? = null
    var typeface: Typeface? = null
    /**
     * Looks up the three views once per inflated row, so binding does not search the layout again.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titulo: TextView = itemView.findViewById(R.id.titulo)
        var subtitulo: TextView = itemView.findViewById(R.id.subtitulo)
        var image: ImageView = itemView.findViewById(R.id.imageupload)
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): ListaAdapter.MyViewHolder {
        preferencias = Preferencias(parent.context)
        val itemList: View =  LayoutInflater.from(parent.context).inflate(R.layout.lista_tarefa_adapter,parent, false)
        // The stored font id is resolved again on each holder creation, and every bound row uses
        // the latest result.
        val typefaceid = Preferencias.getTEMAFONTE()
        typeface = ResourcesCompat.getFont(parent.context, typefaceid)
        return MyViewHolder(itemList)
    }

    override fun onBindViewHolder( holder: ListaAdapter.MyViewHolder, position: Int) {
        holder.subtitulo.typeface = typeface
        holder.titulo.typeface = typeface
        val modelo = listaModelos[position]
        holder.titulo.text = modelo.titulo
        holder.subtitulo.text = modelo.subTitulo
        // Expects every Modelo to carry image bytes; decodeByteArray reads the whole array and
        // yields null when the bytes are not a decodable image, which leaves the view empty.
        holder.image.setImageBitmap( BitmapFactory.decodeByteArray(modelo.image, 0,modelo.image!!.size))
    }

    override fun getItemCount(): Int {
        return listaModelos.size
    }
}
