/*
 * Drives TelaPrincipal's diary screens under Robolectric by touching rows and clicking views, then
 * checks the rows TarefaDAO returns. Before each test, three entries, Dia 1 to Dia 3, each with
 * the item0 picture, are saved and the activity is set up. The view helpers look inside whichever
 * fragment is in R.id.conteudo at that moment, so they follow screen changes. Touches go through
 * dispatchTouchEvent so they reach RecyclerItemClickListener. idle() runs the main looper so that
 * posted fragment commits, dialogs and toasts take effect before each assertion.
 */
package com.peltarel.olamundo.olamundo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper.TarefaDAO
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo
import com.peltarel.olamundo.olamundo.Humano.Diario.activity.FragmentDUSU
import com.peltarel.olamundo.olamundo.Humano.Diario.activity.anotacao
import com.peltarel.olamundo.olamundo.Humano.Diario.activity.salvarnotas
import com.peltarel.olamundo.olamundo.MenuPrincipal.Main.TelaPrincipal
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DiarioTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao = TarefaDAO(app)
    /**
     * The raw bytes of the item0 drawable, also the expected picture whenever a save keeps the old
     * one.
     */
    private val item0 = app.resources.openRawResource(R.drawable.item0).use { it.readBytes() }
    private lateinit var main: TelaPrincipal

    @Before
    fun open() {
        // Saved in the order Dia 1, 2, 3; the list tests expect them back in reverse.
        for (dia in 1..3) {
            dao.salvar(Modelo().apply { titulo = "Dia $dia"; subTitulo = "Nota $dia"; image = item0 })
        }
        // Set up only after the rows are saved, so the first list shown can hold all three.
        main = Robolectric.buildActivity(TelaPrincipal::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun screen() = main.supportFragmentManager.findFragmentById(R.id.conteudo)!!

    private fun <T : View> view(id: Int): T = screen().requireView().findViewById(id)

    private fun row(position: Int) = view<RecyclerView>(R.id.recyclerView).getChildAt(position)

    private fun touch(position: Int, action: Int) {
        val row = row(position)
        val now = SystemClock.uptimeMillis()
        // A single-pointer event at the row's centre; left and top are relative to the
        // RecyclerView, which is where the event is dispatched.
        val event = MotionEvent.obtain(now, now, action, row.left + row.width / 2f, row.top + row.height / 2f, 0)
        view<RecyclerView>(R.id.recyclerView).dispatchTouchEvent(event)
    }

    /**
     * Down then up with no wait is a single tap for the GestureDetector, so onItemClick fires on
     * the up.
     */
    private fun tap(position: Int) {
        touch(position, MotionEvent.ACTION_DOWN)
        touch(position, MotionEvent.ACTION_UP)
        idle()
    }

    private fun longPress(position: Int) {
        touch(position, MotionEvent.ACTION_DOWN)
        // Runs the looper's clock past the long-press timeout so the detector's delayed long press
        // fires; the cancel then ends the gesture without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        touch(position, MotionEvent.ACTION_CANCEL)
        idle()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** Opens the newest entry for editing and saves the text given. */
    private fun saveText(texto: String) {
        // Row 0 is the newest entry, and tapping it opens the edit screen.
        tap(0)
        view<EditText>(R.id.anotacao).setText(texto)
        click(R.id.salvar)
    }

    @Test
    fun listShowsEveryEntryNewestFirst() {
        assertTrue(screen() is FragmentDUSU)
        assertEquals("Diário", main.supportActionBar!!.title)
        assertEquals(listOf("Dia 3", "Dia 2", "Dia 1"), (0..2).map { text(row(it), R.id.titulo) })
        assertEquals("Nota 3", text(row(0), R.id.subtitulo))
        assertTrue(row(0).findViewById<ImageView>(R.id.imageupload).drawable != null)
    }

    @Test
    fun rowsOpenTheEditAndReadScreens() {
        // Tapping an older row opens the read screen, while row 0, tapped below, opens the edit
        // screen.
        tap(1)
        assertTrue(screen() is anotacao)
        assertEquals("Dia 2", text(screen().requireView(), R.id.titulo))
        assertEquals("Nota 2", text(screen().requireView(), R.id.anotacao))
        click(R.id.voltar)
        assertTrue(screen() is FragmentDUSU)

        tap(0)
        assertTrue(screen() is salvarnotas)
        assertEquals("Nota 3", view<EditText>(R.id.anotacao).text.toString())
    }

    @Test
    fun longPressAndYesDeletesTheEntry() {
        longPress(1)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Excluir esta anotação?", text(shadowOf(dialog).view, R.id.textodeletar))
        shadowOf(dialog).view.findViewById<View>(R.id.sim).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // Only Dia 2, the entry at position 1, is removed, from both the database and the adapter.
        assertEquals(listOf("Dia 3", "Dia 1"), dao.listar().map { it.titulo })
        assertEquals(2, view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals("Anotação excluída", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rowZeroOffersNoDeleteAndNoDeletesNothing() {
        // Row 0 gets no delete dialog, so none has been shown yet.
        longPress(0)
        assertNull(ShadowAlertDialog.getLatestDialog())

        longPress(2)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        shadowOf(dialog).view.findViewById<View>(R.id.nao).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(3, dao.total())
    }

    @Test
    fun saveWritesTheTextIntoTheNewestEntry() {
        saveText("Hoje choveu")
        assertEquals("Anotação salva", ShadowToast.getTextOfLatestToast())
        // Only the newest entry's text changes, and the list shows it after returning.
        assertEquals(listOf("Hoje choveu", "Nota 2", "Nota 1"), dao.listar().map { it.subTitulo })

        click(R.id.listadiario)
        assertTrue(screen() is FragmentDUSU)
        assertEquals("Hoje choveu", text(row(0), R.id.subtitulo))
    }

    @Test
    fun blankTextIsRefusedAndNothingChanges() {
        // Spaces, a newline and a tab count as nothing written.
        saveText(" \n\t ")
        assertEquals("Não há nada escrito para salvar", ShadowToast.getTextOfLatestToast())
        assertEquals("Nota 3", dao.listar()[0].subTitulo)
    }

    /** Picks a file with the bytes given in the gallery; the compression then runs in the background. */
    private fun pick(bytes: ByteArray) {
        // With the permission already granted, permissionread opens the gallery at once without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        tap(0)
        click(R.id.upload)
        assertTrue(screen() is salvarnotas)
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        assertEquals("image/*", picker.intent.type)

        val picked = File(app.cacheDir, "picked.png")
        picked.writeBytes(bytes)
        // receiveResult hands the file's URI back as the gallery's answer to the pick intent.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
    }

    /** Runs the main thread until [done], for 10 s at most. */
    private fun runUntil(done: () -> Boolean) {
        // A wall-clock limit, because the compression thread is not driven by the looper's clock;
        // each pass sleeps, then runs whatever that thread posted back.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    @Test
    fun aPickedPictureIsCompressedAndSaved() {
        pick(item0)
        val shown = view<ImageView>(R.id.imageupload).drawable
        // The ImageView gets a new drawable once the compressed picture is posted back, so
        // identity shows the work is done.
        runUntil { view<ImageView>(R.id.imageupload).drawable !== shown }
        assertNotSame(shown, view<ImageView>(R.id.imageupload).drawable)

        click(R.id.salvar)
        val saved = dao.listar()[0].image!!
        // FF D8 opens every JPEG file, so the saved bytes are JPEG data.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), saved.take(2))
    }

    /** Native graphics, as a device has: the legacy shadows decode any bytes as a picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aFileThatIsNoPictureShowsAnErrorAndKeepsTheOldOne() {
        // A throw on a background thread goes to the default handler, not to the test, so a
        // recording handler is put in and restored in finally.
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        try {
            pick("no picture".toByteArray())
            runUntil { crash != null || ShadowToast.getTextOfLatestToast() == "Error" }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertNull(crash)
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        click(R.id.salvar)
        // Saving after the failed pick keeps the entry's earlier picture byte for byte.
        assertArrayEquals(item0, dao.listar()[0].image)
    }

    @Test
    fun aRefusedPermissionOpensNoGallery() {
        tap(0)
        click(R.id.upload)
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
        // Robolectric records the system permission request as an activity started for a result
        // with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).nextStartedActivityForResult.intent.action)
        // Answering denied reaches the launcher's callback in TelaPrincipal with false.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertNull(shadowOf(main).nextStartedActivityForResult)
        // FRAGMENT still reads its default 0, so the edit screen was not told to open the gallery.
        assertEquals(0, Preferencias.getFRAGMENT())
    }
}
