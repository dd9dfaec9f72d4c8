/*
 * The splash screen plays a Lottie animation and a logo animation, then starts a three-second
 * CountDownTimer. When the timer ends, it may show an ad through MyApplication and then routes to
 * language selection or the main screen according to the BEGUIN preference. During setup,
 * returning users (BEGUIN 1) get at most one automatic diary entry per calendar day, saved through
 * TarefaDAO with the bytes of a bundled drawable. Other helpers copy a content Uri into the
 * external cache, compress it to JPEG and keep the bytes in imagesalva.
 */
package com.peltarel.olamundo.olamundo.MenuPrincipal

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.OpenableColumns
import android.view.animation.AnimationUtils
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.MobileAds
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper.TarefaDAO
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo
import com.peltarel.olamundo.olamundo.MenuPrincipal.Main.EscolherIdioma
import com.peltarel.olamundo.olamundo.MenuPrincipal.Main.TelaPrincipal
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.BaseActivity
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias
import com.peltarel.olamundo.olamundo.R

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashActivity: BaseActivity()  {

    //variaves
    private var secondsRemaining: Long= 0
    /**
     * Kept in a field so onDestroy can cancel the running countdown.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Loaded in onCreate before carregarintro runs, because carregarintro applies it to the logo
     * text.
     */
    private var typeface: Typeface? = null
    private lateinit var preferencias: Preferencias
    /**
     * Filled only by compressAndSetImage, on the UI thread, after compression finishes.
     */
    private var imagesalva: ByteArray? = null//verificar  desativar
    //variaveis Layout
    //layout componentes
    var context: Context? = null
    private lateinit var logoplif: LinearLayout
    private lateinit var textologoplif: TextView
    private lateinit var animationView: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //variaves base das telas
            val context: Context = this
            // The Preferencias instance is built first, before any of its getters are read below.
            preferencias= Preferencias(context)

        val appTheme = Preferencias.getTEMAAPP()
        setTheme(appTheme)
        setContentView(R.layout.activity_intro)

        typeface = ResourcesCompat.getFont(context, Preferencias.getTEMAFONTE())

     //inicia anuncio
        val premium= Preferencias.getPREMIUM()
        // The ads SDK is initialized only when PREMIUM is exactly 0; a null value skips
        // initialization here.
        if(premium!=null&&premium==0){
            MobileAds.initialize(context) {}
        }
        carregarintro()
        // The intro is set up first so the animations run while the three-second countdown is
        // pending.
        createTimer(3)
    }

    //*******************************************
    // Cria um cronômetro de contagem regressiva com uma duração especificada em segundos.
    // A cada intervalo de 1 segundo, o tempo restante é atualizado e, ao final do cronômetro, o temporizador entra em ação de acordo com as condições definidas.
//*******************************************
    //recebe em segundos
    private fun createTimer(seconds: Long) {
        // The total duration is seconds * 1000 with a tick every 1000 ms, so createTimer(3)
        // finishes after 3000 ms.
        countDownTimer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // ***ao finalizar uma contagem
                secondsRemaining = (millisUntilFinished / 1000) + 1
            }
            override fun onFinish() {
                secondsRemaining = 0
                //**********verifica propagandas se disponiveis****************
                val application = application
                // If the application is not an instance of MyApplication, start the next Activity immediately.
                if (application !is MyApplication) {
                    definirtela()
                    return
                }
//vde se o usuario possue premium//Se ja estiver no preminum não mostrar p anuncio
                val premium= Preferencias.getPREMIUM()
                // Here the ad path is taken unless PREMIUM is exactly 1, including when it is
                // null.
                if(premium==null||premium!=1){

                    // Show the ad (if available) when the timer completes.
                    application.showAdIfAvailable(
                        this@SplashActivity,
                        object : MyApplication.OnShowAdCompleteListener {
                            // Navigation waits for this callback, so the next screen opens only
                            // after the ad flow reports completion.
                            override fun onShowAdComplete() {
                                definirtela()
                            }
                        }
                    )

                }else{
                    definirtela()
                }
            }
        }
        countDownTimer?.start()
    }

    // A splash closed before the timer ends opens no next screen.
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }


    private fun telaprincipal(){
        val intent= Intent(this, TelaPrincipal::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish()
    }

    private fun escolheridioma() {
        val intent= Intent(this, EscolherIdioma::class.java)
        startActivity(intent)
        finish()
    }

    private fun carregarintro() {
        //monta tela
        context= this
        logoplif=findViewById(R.id.logoempresa)
        animationView = findViewById(R.id.animation_view)
        textologoplif=findViewById(R.id.textologoplif)

        // Cria um ValueAnimator para controlar o progresso da animação
        val animator = ValueAnimator.ofFloat(0f, 1f)

        // Define um listener de atualização para atualizar o progresso da animação
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            // The animator runs from 0 to 1, which maps directly onto the Lottie progress range
            // and uses ValueAnimator's default duration.
            animationView.progress = value
        }

        // Inicia a animação
        animator.start()

        textologoplif.typeface=typeface
        //anima logo
        val animação= AnimationUtils.loadAnimation(applicationContext,R.anim.animationintro)
        logoplif.animation=animação
        //Inicia fragmento base
        Preferencias.frag(0)
        // Counts splash openings by incrementing the stored AVALIE value once per onCreate.
        Preferencias.AVALIE(Preferencias.getAVALIE()+1)
        // Logica trafego iniciai
        if(Preferencias.getBEGUIN()==1) {
            // The diary check runs only for users who have already been through language
            // selection.
            definirdiario()
        }
    }

    /**
     * BEGUIN 0 opens language selection and 1 opens the main screen; any other value opens
     * neither, and the splash stays.
     */
    internal fun definirtela() {
        //definir for de execução.
        if(Preferencias.getBEGUIN()==0){
            escolheridioma()
        }
        if(Preferencias.getBEGUIN()==1){
            telaprincipal()
        }

    }


    private fun definirdiario() {
        //verifica se ja tem anotação diaria do dia concluida
        if(Preferencias.getQDIADIARIO()!=diatual()){
            Preferencias.NDIARIO(Preferencias.getNDIARIO()+1)// apoio para incrementação animação
            val dao = TarefaDAO(applicationContext)
            val tarefa = Modelo()

            tarefa.titulo =datacompleta()
            tarefa.subTitulo = getString(R.string.gr4)

            //cria foto diario
            val drawableResourceId = R.drawable.item0
            // An android.resource Uri built from the package name and resource id lets
            // contentResolver open the bundled drawable as a stream.
            val uri = Uri.parse("android.resource://$packageName/$drawableResourceId")
            tarefa.image = getImageBytes(uri)

            dao.salvar(tarefa)
            Preferencias.DIARIO(getString(R.string.gr4))
            Preferencias.DIAHOJE(datacompleta())
            // The day marker is written after the entry is saved, so later launches on the same
            // day skip creating another entry.
            Preferencias.QDIADIARIO(diatual())

        }
    }

    /**
     * The source is copied to a cache file on the calling thread, then compressed at quality 50 as
     * JPEG on the IO dispatcher, and the result's bytes are read back into imagesalva.
     */
    fun compressAndSetImage(result: Uri) {
        val job = Job()
        val uiScope = CoroutineScope(Dispatchers.IO + job)

        val filePath = getFilePathFromUri(result, this)

        uiScope.launch {
            // Compressor.compress suspends inside the IO-dispatcher coroutine, so the compression
            // work stays off the main thread.
            val compressedImageFile = Compressor.compress(this@SplashActivity, File(filePath!!.path)) {
                quality(50)
                format(Bitmap.CompressFormat.JPEG)
            }
            val resultUri = Uri.fromFile(compressedImageFile)

            // The field assignment is moved to the main thread, so imagesalva is written there.
            runOnUiThread {

                if (resultUri != null) {
                    imagesalva = getImageBytes(resultUri)
                }

            }
        }
    }
    /**
     * The file in externalCacheDir is named by getFileName. createNewFile leaves an existing file
     * in place, and FileOutputStream then truncates it, so a second copy with the same name
     * overwrites the first.
     */
    fun getFilePathFromUri(uri: Uri?, context: Context?): Uri? {
        val fileName = getFileName(uri, context)
        val file = File(context?.externalCacheDir, fileName)
        file.createNewFile()
        FileOutputStream(file).use { outputStream ->
            context?.contentResolver?.openInputStream(uri!!).use { inputStream ->
                copyFile(inputStream, outputStream)
                outputStream.flush()
            }
        }
        return Uri.fromFile(file)
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read in
     * each pass.
     */
    private fun copyFile(inputStream: InputStream?, outputStream: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int?
        while (inputStream?.read(buffer).also { read = it }!! != -1) {
            outputStream.write(buffer, 0, read!!)
        }
    }

    /**
     * The extension comes from the resolver's MIME type, for example image/jpeg gives jpg; an
     * unknown or null type yields null.
     */
    fun getFileExtension(uri: Uri?, context: Context?): String? {
        val contentType = context?.contentResolver?.getType(uri!!)
        val mimeTypeMap = MimeTypeMap.getSingleton()
        return mimeTypeMap.getExtensionFromMimeType(contentType)
    }

    /**
     * A display name that already has a dot is kept. A name without a dot gets the MIME extension
     * appended, so "photo" with image/jpeg becomes "photo.jpg". With no display name, the result
     * is "temp_file" plus any extension.
     */
    fun getFileName(uri: Uri?, context: Context?): String {
        val fileNameFromCursor = getFileNameFromCursor(uri, context)
        return if (fileNameFromCursor == null) {
            val extension = getFileExtension(uri, context)
            "temp_file" + if (extension != null) ".$extension" else ""
        } else {
            if (!fileNameFromCursor.contains(".")) {
                val extension = getFileExtension(uri, context)
                fileNameFromCursor + if (extension != null) ".$extension" else ""
            } else {
                fileNameFromCursor
            }
        }
    }

    /**
     * Only DISPLAY_NAME is queried. The method returns null when the cursor is null, the cursor is
     * empty or the column is absent.
     */
    fun getFileNameFromCursor(uri: Uri?, context: Context?): String? {
        var fileName: String? = null
        val cursor = context?.contentResolver?.query(uri!!, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        cursor?.run {
            if (moveToFirst()) {
                val index = getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index != -1) {
                    fileName = getString(index)
                }
            }
            close()
        }
        return fileName
    }
    /**
     * Reads the whole stream into memory and returns null if the resolver gives no stream.
     */
    private fun getImageBytes(uri: Uri): ByteArray? {
        return contentResolver.openInputStream(uri)?.let { inputStream ->
            inputStream.buffered().use { it.readBytes() }
        }
    }
    /**
     * The full, locale-dependent date is used as the diary title and stored as DIAHOJE.
     */
    private fun datacompleta(): String {
        val currentDate = Date()
        val dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())
        return dateFormat.format(currentDate)
    }
    /**
     * Uses day-level precision only, so every launch on the same calendar day produces an equal
     * string for the comparison in definirdiario.
     */
    private fun  diatual(): String {
        val currentDate = Date()
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        return dateFormat.format(currentDate)

    }
}
