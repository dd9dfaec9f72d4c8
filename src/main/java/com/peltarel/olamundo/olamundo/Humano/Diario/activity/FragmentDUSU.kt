/*
 * Shows the diary entries stored through TarefaDAO in a RecyclerView and reacts to taps on them.
 * onAttach captures the host as Ouvintemain, and onCreateView then inflates the layout, loads the
 * list and installs a touch listener. A tap records the row position in Preferencias and asks the
 * host to continue through OpenIntertertial. A long press on any row but the first opens the
 * confirm dialog built in deletar, whose "yes" button deletes through the DAO and reloads the
 * list. The anotacao fragment reads the recorded position back as an index into the same listar()
 * result.
 */
package com.peltarel.olamundo.olamundo.Humano.Diario.activity

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.adapter.ListaAdapter
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper.TarefaDAO
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo
import com.peltarel.olamundo.olamundo.MenuPrincipal.Main.Ouvintemain
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.RecyclerItemClickListener
import com.peltarel.olamundo.olamundo.R

import java.util.ArrayList

class FragmentDUSU : Fragment() {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the !! in
     * onCreateView holds whenever the host implements Ouvintemain.
     */
    private var ouvintemain: Ouvintemain? = null
    private var recyclerView: RecyclerView? = null
    private var tarefaAdapter: ListaAdapter? = null
    private var tarefaSelecionada: Modelo? = null
    /**
     * Snapshot of TarefaDAO.listar() that each reload replaces, so adapter positions index the
     * latest snapshot.
     */
    private var listaTarefas: List<Modelo> = ArrayList()
    private var posicao = 0
    private var counter: Int = 0
    private var activity: AppCompatActivity? = null
    private lateinit var preferencias: Preferencias
    /**
     * Assigned in deletar before show(), so the button listeners that dismiss it find it non-null
     * by the time a click can reach them.
     */
    private var alertadeletar: AlertDialog? = null
    private var textotitulo: TextView? = null
    private var textodelete: TextView? = null
    private var sim: TextView? = null
    private var nao: TextView? = null
    /**
     * Theme font taken from Preferencias, applied later to every text in the delete dialog.
     */
    var typeface: Typeface? = null
    private var quando = 0

    /**
     * Called to have the fragment instantiate its user interface view.
     * This will be called between [.onCreate] and
     * [.onActivityCreated].
     *
     *
     * If you return a View from here, you will later be called in
     * [.onDestroyView] when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_diario, container, false)
        // The safe cast gives null if no activity is attached; Preferencias and the dialog builder
        // both receive this value.
        activity = getActivity() as AppCompatActivity?
        preferencias = Preferencias(activity)

        typeface = ResourcesCompat.getFont(requireActivity(), Preferencias.getTEMAFONTE())

        recyclerView = view.findViewById(R.id.recyclerView)
        ouvintemain!!.setTitle(getString(R.string.app_name))

        // Must come after recyclerView is looked up, because carregarListaTarefas dereferences it
        // with !!.
        carregarListaTarefas()

        recyclerView!!.addOnItemTouchListener(
                RecyclerItemClickListener(
                        requireActivity().applicationContext,
                        recyclerView!!,
                        object : RecyclerItemClickListener.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {

                                // Stored so anotacao can index listar() with it; for example,
                                // tapping the third row stores 2.
                                Preferencias.POSICAODIARIO(position)
                                // Row 0 and all other rows differ only in the TELADEFINIDA value
                                // set before the host is called.
                                if (position == 0) {
                                    Preferencias.TELADEFINIDA(0)
                                    if (ouvintemain != null) {
                                        ouvintemain!!.OpenIntertertial()
                                    }
                                } else {
                                    Preferencias.TELADEFINIDA(2)
                                    if (ouvintemain != null) {
                                        ouvintemain!!.OpenIntertertial()

                                    }

                                }
                            }

                            override fun onLongItemClick(view: View, position: Int) {
                                // Row 0 cannot be deleted from here, so a long press on it does
                                // nothing.
                                if (position > 0) {

                                    deletar(position)
                                }
                            }

                            // Left empty, so this overload triggers nothing.
                            override fun onItemClick(
                                    parent: AdapterView<*>,
                                    view: View,
                                    position: Int,
                                    id: Long
                            ) {
                            }
                        })
        )

        return view

    }

    /**
     * Carrega as tarefas salvas e atualiza a lista exibida
     */
    private fun carregarListaTarefas() {
        // Builds a new adapter on every call instead of updating the old one, so after a delete
        // the whole list is re-read from the DAO and bound again.
        val dao = TarefaDAO(requireActivity().applicationContext)
        listaTarefas = dao.listar()
        tarefaAdapter = ListaAdapter(listaTarefas)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(
                requireActivity().applicationContext)
        recyclerView!!.layoutManager = layoutManager
        // Also resets the layout manager on each reload; setHasFixedSize tells RecyclerView that
        // item changes do not alter its own size.
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.adapter = tarefaAdapter
    }

    private fun deletar(position: Int) {

        val inflater: LayoutInflater = layoutInflater
        // Inflated with no parent because the dialog supplies the container.
        val view: View = inflater.inflate(R.layout.delete, null)
        textotitulo = view.findViewById(R.id.textotitulo)
        textodelete = view.findViewById(R.id.textodeletar)
        sim = view.findViewById(R.id.sim)
        nao = view.findViewById(R.id.nao)
        textotitulo!!.typeface = typeface
        textodelete!!.typeface = typeface
        sim!!.typeface = typeface
        nao!!.typeface = typeface

        // The body text comes from a string resource, while the title keeps the text from the
        // layout.
        textodelete!!.text = getString(R.string.gr5)
        view.findViewById<View>(R.id.sim).setOnClickListener {
            // Reads the entry at click time from the current snapshot, using the position captured
            // by the long press before the dialog opened.
            tarefaSelecionada = listaTarefas[position]
            val tarefaDAO = TarefaDAO(requireActivity().applicationContext)
            // Reloads and shows the toast only when deletar reports success; the dialog closes in
            // either case.
            if (tarefaDAO.deletar(tarefaSelecionada)) {
                carregarListaTarefas()
                Toast.makeText(
                        requireActivity().applicationContext, getString(R.string.gr23),
                                Toast.LENGTH_SHORT
                ).show()
            }
            alertadeletar!!.dismiss()
        }

        view.findViewById<View>(R.id.nao).setOnClickListener { alertadeletar!!.dismiss() }

        val alertaDialogbuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
        alertaDialogbuilder.setView(view)
        alertadeletar = alertaDialogbuilder.create()
        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        alertadeletar!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alertadeletar!!.show()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement Ouvintemain.
        ouvintemain = context as Ouvintemain
    }
}
