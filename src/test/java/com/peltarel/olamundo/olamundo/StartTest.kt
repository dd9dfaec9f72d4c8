/*
 * Starts SplashActivity under Robolectric and checks which activity it starts next and what it
 * writes to TarefaDAO and Preferencias. The cases are a first start, a later start, a chosen
 * language and the PREMIUM flag. The start helper lets the splash's timer run out and returns the
 * intent the splash started. CountingApplication, put in place through @Config, counts calls to
 * showAdIfAvailable while still completing each one through MyApplication.
 */
package com.peltarel.olamundo.olamundo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper.TarefaDAO
import com.peltarel.olamundo.olamundo.MenuPrincipal.MyApplication
import com.peltarel.olamundo.olamundo.MenuPrincipal.SplashActivity
import com.peltarel.olamundo.olamundo.MenuPrincipal.Main.EscolherIdioma
import com.peltarel.olamundo.olamundo.MenuPrincipal.Main.TelaPrincipal
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.time.Duration

/** Counts the ad steps that the app runs. */
class CountingApplication : MyApplication() {
    var adSteps = 0

    /**
     * Counts only the calls that reach the Application; a step skipped for PREMIUM does not call
     * it.
     */
    override fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        adSteps++
        super.showAdIfAvailable(activity, onShowAdCompleteListener)
    }
}

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the splash (by the intent given, else the plain one), lets its timer run out and returns what it starts. */
    private fun start(intent: Intent = Intent(app, SplashActivity::class.java)): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Advances the looper's clock by three seconds, so the splash's delayed work runs without
        // a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    private fun item0() = app.resources.openRawResource(R.drawable.item0).use { it.readBytes() }

    @Test
    fun firstStartOpensTheLanguageScreenAndMakesNoEntry() {
        // With BEGUIN still 0 the splash goes to the language screen and saves no entry.
        assertEquals(EscolherIdioma::class.java.name, start().component!!.className)
        assertEquals(0, TarefaDAO(app).total())
    }

    @Test
    fun laterStartMakesOneEntryADayAndOpensTheList() {
        // Opens the store before any static call; without it the lateinit preferences field is not
        // yet set.
        Preferencias(app)
        Preferencias.BEGUIN(1)
        assertEquals(TelaPrincipal::class.java.name, start().component!!.className)
        // single() fails unless exactly one entry exists.
        val entry = TarefaDAO(app).listar().single()
        assertEquals("Escreva aqui como foi o seu dia.", entry.subTitulo)
        assertArrayEquals(item0(), entry.image)
        assertEquals(1, Preferencias.getAVALIE())

        // A second start the same day adds no entry, but AVALIE still counts it, from 1 to 2.
        start()
        assertEquals(1, TarefaDAO(app).total())
        assertEquals(2, Preferencias.getAVALIE())
    }

    @Test
    fun choosingEnglishGoesOnThroughTheSplashInEnglish() {
        val screen = Robolectric.buildActivity(EscolherIdioma::class.java).setup().get()
        // No language is chosen yet, so IDIOMA reads its default pt and the title is Portuguese.
        assertEquals("Diário", screen.title)
        screen.findViewById<View>(R.id.english).performClick()
        assertTrue(screen.isFinishing)

        // The intent EscolherIdioma started is run through the splash, as the app itself does.
        val next = start(shadowOf(screen).nextStartedActivity)
        assertEquals(TelaPrincipal::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(TelaPrincipal::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // BaseActivity reads en from the store in attachBaseContext, so the title and the new
        // entry's text come from the English strings.
        assertEquals("Diary", main.supportActionBar!!.title)
        val row = main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        assertEquals("Write here how your day went.", row.findViewById<TextView>(R.id.subtitulo).text.toString())
    }

    @Test
    @Config(application = CountingApplication::class)
    fun premiumSkipsTheAdStep() {
        Preferencias(app)
        Preferencias.BEGUIN(1)
        start()
        // One ad step for this start while PREMIUM is still 0.
        assertEquals(1, (app as CountingApplication).adSteps)

        // Written straight into the same store under the key that getPREMIUM reads, since
        // Preferencias has no setter for it; commit writes at once.
        app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit().putInt("PREMIUM", 1).commit()
        assertEquals(TelaPrincipal::class.java.name, start().component!!.className)
        val main = Robolectric.buildActivity(TelaPrincipal::class.java).setup().get()
        // With PREMIUM at 1, neither the second start nor this call reaches the Application, so
        // the count stays at 1.
        main.OpenIntertertialNormal()
        assertEquals(1, app.adSteps)
    }
}
