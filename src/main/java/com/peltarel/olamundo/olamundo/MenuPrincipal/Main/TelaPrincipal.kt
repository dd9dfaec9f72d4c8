/*
 * Holds one diary screen at a time in R.id.conteudo, chosen by the screen number stored in
 * Preferencias.TELADEFINIDA. Fragments call back through Ouvintemain: they store a screen number
 * and call OpenIntertertial, which runs the ad step and then swaps in the screen that number
 * names. The read-image permission is checked or requested here. Once it is granted, the activity
 * stores FRAGMENT 5 and screen 0, so the edit screen opens with the gallery. Preferencias must be
 * opened before any of these calls, which BaseActivity.attachBaseContext does.
 */
package com.peltarel.olamundo.olamundo.MenuPrincipal.Main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.peltarel.olamundo.olamundo.Humano.Diario.activity.FragmentDUSU
import com.peltarel.olamundo.olamundo.Humano.Diario.activity.anotacao
import com.peltarel.olamundo.olamundo.Humano.Diario.activity.salvarnotas
import com.peltarel.olamundo.olamundo.MenuPrincipal.MyApplication
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.BaseActivity
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias
import com.peltarel.olamundo.olamundo.R

/**
 * Hosts the diary's screens: 0 edit (salvarnotas), 1 list (FragmentDUSU), 2 read (anotacao).
 */
class TelaPrincipal : BaseActivity(), Ouvintemain {

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires; a
     * refusal calls nothing, so no gallery opens and FRAGMENT is not written.
     */
    private val pedirpermissao = registerForActivityResult(ActivityResultContracts.RequestPermission()) { concedida ->
        if (concedida) {
            abrirgaleria()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tela_principal)
        // On a recreation the fragment manager restores the screen already shown, so only a fresh
        // start resets to the list.
        if (savedInstanceState == null) {
            Preferencias.TELADEFINIDA(1)
            mostrartela()
        }
    }

    private fun mostrartela() {
        // Any stored number other than 0 or 2, such as the 1 set in onCreate, gives the list.
        val tela = when (Preferencias.getTELADEFINIDA()) {
            0 -> salvarnotas()
            2 -> anotacao()
            else -> FragmentDUSU()
        }
        supportFragmentManager.beginTransaction().replace(R.id.conteudo, tela).commit()
    }

    /** The ad step, skipped when PREMIUM is 1. */
    private fun passoanuncio(depois: () -> Unit) {
        // With PREMIUM at 1 the callback runs at once and MyApplication is not called.
        if (Preferencias.getPREMIUM() == 1) {
            depois()
            return
        }
        (application as MyApplication).showAdIfAvailable(this, object : MyApplication.OnShowAdCompleteListener {
            override fun onShowAdComplete() = depois()
        })
    }

    override fun setTitle(titulo: String) {
        supportActionBar?.title = titulo
    }

    override fun OpenIntertertial() = passoanuncio { mostrartela() }

    override fun OpenIntertertialNormal() = passoanuncio {}

    override fun permissionread() {
        // From Android 13 (TIRAMISU) image reading has its own permission; older versions ask for
        // READ_EXTERNAL_STORAGE.
        val permissao = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permissao) == PackageManager.PERMISSION_GRANTED) {
            abrirgaleria()
        } else {
            pedirpermissao.launch(permissao)
        }
    }

    /** FRAGMENT 5 makes salvarnotas open the gallery once it is shown. */
    private fun abrirgaleria() {
        Preferencias.frag(5)
        Preferencias.TELADEFINIDA(0)
        mostrartela()
    }
}
