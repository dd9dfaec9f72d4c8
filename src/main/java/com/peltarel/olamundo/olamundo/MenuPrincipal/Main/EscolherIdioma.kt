package com.peltarel.olamundo.olamundo.MenuPrincipal.Main

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.peltarel.olamundo.olamundo.MenuPrincipal.SplashActivity
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.BaseActivity
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias
import com.peltarel.olamundo.olamundo.R

/**
 * First start: one button for each language the app has strings for. The choice is kept, and the app
 * goes on through the splash.
 */
class EscolherIdioma : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_escolher_idioma)
        findViewById<View>(R.id.portugues).setOnClickListener { escolher("pt") }
        findViewById<View>(R.id.english).setOnClickListener { escolher("en") }
    }

    private fun escolher(idioma: String) {
        Preferencias.IDIOMA(idioma)
        Preferencias.BEGUIN(1)
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }
}
