package com.peltarel.olamundo.olamundo.ModelagemEstruturacao

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.peltarel.olamundo.olamundo.R

import java.util.Locale

/**
 * Every screen extends this, so every screen shows the language chosen in EscolherIdioma.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        Preferencias(newBase)
        val locale = Locale(Preferencias.getIDIOMA())
        Locale.setDefault(locale)
        val configuration = Configuration(newBase.resources.configuration)
        configuration.setLocale(locale)
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title comes from the manifest's label in the system's language; read it again in the chosen one.
        setTitle(R.string.app_name)
    }
}
