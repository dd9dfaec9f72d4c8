/*
 * Lets the user edit a diary note and attach a picture to it. On view creation it loads entries
 * through TarefaDAO, takes the first as tarefaAtual, and shows its title, text and image. A picked
 * gallery image is copied into the external cache and compressed to JPEG in a coroutine. The
 * compressed bytes land in imagesalva, which salvar writes into a Modelo together with the edited
 * text. tarefaAtual and imagesalva are the state shared between loading, picking and saving.
 * ouvintemain must be set by onAttach before any click listener runs, and resultLauncher is
 * registered when the fragment is constructed.
 */
package com.peltarel.olamundo.olamundo.Humano.Diario.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.peltarel.olamundo.olamundo.R
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.helper.TarefaDAO
import com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model.Modelo
import com.peltarel.olamundo.olamundo.MenuPrincipal.Main.Ouvintemain
import com.peltarel.olamundo.olamundo.ModelagemEstruturacao.Preferencias

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.Random
import java.util.Scanner

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class salvarnotas : Fragment() {
    private var preferencias: Preferencias? = null
    private lateinit var titulo:TextView
    private lateinit var editanotacao: EditText
    private lateinit var salvar: ImageView
    private lateinit var listadiario:ImageView
    private lateinit var upload: ImageView
    private lateinit var imageupload:ImageView

    private var counter = 0
    /**
     * Word count of the text last saved, written only by contarpalavras.
     */
    private var totaisdepalavras = 0
    /**
     * Entry being edited; when non-null, salvar updates it by id instead of inserting a new one.
     */
    private var tarefaAtual: Modelo? = null
    private var listaTarefas: List<Modelo> = ArrayList()
    private var arquivo: String? = null
    /**
     * Image bytes to persist: loaded from the entry, then replaced by a compressed pick or by
     * setImageDataFromBitmap, and copied into the Modelo on save.
     */
    private var imagesalva: ByteArray? = null
    private var rand: Random? = null
    private var typeface: Typeface? = null
    private var activity: AppCompatActivity? = null
    // Parent of every compression, cancelled when the screen is destroyed.
    private val compressao = SupervisorJob()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Host activity cast, reused for Toasts and for building Preferencias and the DAO.
        activity = getActivity() as AppCompatActivity?
        preferencias= Preferencias(activity)


        val root= inflater.inflate(R.layout.activity_salvarnotas, container, false)
        // Font chosen by the stored theme preference, applied to both the editor and the title.
        typeface = ResourcesCompat.getFont(requireActivity(), Preferencias.getTEMAFONTE())

        editanotacao= root.findViewById(R.id.anotacao)
        salvar=root.findViewById(R.id.salvar)
        listadiario=root.findViewById(R.id.listadiario)
        upload=root.findViewById(R.id.upload)
        imageupload=root.findViewById(R.id.imageupload)
        titulo=root.findViewById(R.id.titulo)

        editanotacao.typeface =typeface
        titulo.typeface =typeface

        rand = Random()
        val tarefaDAO = TarefaDAO(activity)
        listaTarefas = tarefaDAO.listar()

        // The first listed entry becomes the one being edited.
        tarefaAtual = listaTarefas[0]
        titulo.text=tarefaAtual!!.titulo
        editanotacao.setText(tarefaAtual!!.subTitulo)

        // Keeping the existing bytes means saving without picking a new image preserves the old
        // one.
        imagesalva=tarefaAtual!!.image
        try {
            val imagem = tarefaAtual!!.image
            // When the entry has no image, imagem!! throws and the catch below shows a Toast
            // instead of crashing the view.
            val bitmap = BitmapFactory.decodeByteArray(imagem, 0, imagem!!.size)
            imageupload.setImageBitmap(bitmap)
        }catch (e:Exception){
            e.printStackTrace()
            Toast.makeText(activity,"Error - $e",Toast.LENGTH_SHORT).show()
        }


        // The host shows its interstitial first, then the note is saved; any exception from salvar
        // becomes a Toast.
        salvar.setOnClickListener {
            ouvintemain!!.OpenIntertertialNormal()
            try {
                salvar()
            }catch (e:Exception){
                e.printStackTrace()
                Toast.makeText(activity,"Error - $e",Toast.LENGTH_SHORT).show()
            }
        }

        listadiario.setOnClickListener {
            // Stores screen choice 1 before asking the host to open its interstitial.
            Preferencias.TELADEFINIDA(1)
            ouvintemain!!.OpenIntertertial()
        }
        upload.setOnClickListener {
            ouvintemain!!.permissionread()
        }

        // When the stored fragment flag equals 5, the picker opens as soon as the view is built.
        // The flag is then reset to 0 so a later re-creation does not reopen it.
        if (Preferencias.getFRAGMENT()==5){
            chooseImageGallery()
            Preferencias.frag(0)
        }


        return root
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks; returns null when the resolver gives
     * no stream, and use closes the input.
     */
    private fun getImageBytes(uri: Uri): ByteArray? {
        val inputStream = requireActivity().contentResolver.openInputStream(uri)
        inputStream?.use { stream ->
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var length: Int
            while (stream.read(buffer).also { length = it } != -1) {
                outputStream.write(buffer, 0, length)
            }
            return outputStream.toByteArray()
        }
        return null
    }


    /**
     * The copy to cache runs on the calling thread, while compression and reading bytes run on IO.
     * The bitmap is decoded back on the UI thread. Each scope is a child of compressao, so
     * onDestroy cancels pending work, and the handler turns failures into a Toast.
     */
    fun compressAndSetImage(result: Uri) {
        // Crie um escopo de corrotina para as operações de compressão
        // A failure inside the coroutine is shown like the picker's own errors, instead of crashing.
        val scope = CoroutineScope(Dispatchers.IO + compressao + CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            activity?.runOnUiThread { Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show() }
        })

        val filePathFromUri = getFilePathFromUri(result, requireActivity())

        scope.launch {
            // Use o Compressor em um contexto de corrotina
            val compressedFile = Compressor.compress(requireActivity(), File(filePathFromUri.path!!)) {
                quality(50)
                format(Bitmap.CompressFormat.JPEG)
            }

            val resultUri = Uri.fromFile(compressedFile)

            // Written from the IO thread; the UI block below reads the same field.
            imagesalva = getImageBytes(resultUri)

            // Atualize a interface do usuário

            requireActivity().runOnUiThread {
                if (resultUri != null) {
                    val bitmap = BitmapFactory.decodeByteArray(imagesalva, 0, imagesalva!!.size)
                    imageupload.setImageBitmap(bitmap)
                }
            }

        }
    }




    /**
     * Copies the content behind the Uri into externalCacheDir under its display name and returns a
     * file Uri. createNewFile returns false for an existing name, but FileOutputStream truncates
     * that file, so the last copy wins.
     */
    fun getFilePathFromUri(uri: Uri?, context: Context?): Uri {
        var fileName: String = getFileName(uri, context)
        // keep only the last name segment so the copy stays inside the cache dir
        val file = File(context?.externalCacheDir, File(fileName).name)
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
     * Copies in 1024-byte chunks until read returns -1; it closes neither stream, leaving that to
     * the caller's use blocks.
     */
    @Throws(IOException::class)
    private fun copyFile(input: InputStream?, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int
        while (input?.read(buffer)!!.also { read = it } != -1) {
            out.write(buffer, 0, read)
        }
    }


    //get file real name
    fun getFileName(uri: Uri?, context: Context?): String {
        var result = getFileNameFromCursor(uri, context)
        if (result == null) {
            val fileExtension: String? = getFileExtension(uri, context)
            result = "temp_file" + if (fileExtension != null) ".$fileExtension" else ""
        } else if (!result.contains(".")) {
            val fileExtension: String? = getFileExtension(uri, context)
            result += if (fileExtension != null) ".$fileExtension" else ""
        }
        return result
    }
    //get file real name
    fun getFileNameFromCursor(uri: Uri?, context: Context?): String? {
        val fileCursor: Cursor? =
            context?.contentResolver?.query(uri!!, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        var fileName: String? = null
        if (fileCursor != null && fileCursor.moveToFirst()) {
            val cIndex: Int = fileCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (cIndex != -1) {
                fileName = fileCursor.getString(cIndex)
            }
        }
        fileCursor?.close()
        return fileName
    }
    //get file extension
    fun getFileExtension(uri: Uri?, context: Context?): String? {
        // Maps the resolver's MIME type to an extension, giving null for types MimeTypeMap does
        // not know.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(context?.getContentResolver()?.getType(uri!!));
    }


    private val READ_PERMISSION_REQUEST_CODE = 1
    private val SELECT_PICTURE = 200
    private val PICK_IMAGE_REQUEST = "image/*"
    val IMAGE_REQUEST_CODE = 1000

    /**
     * Registered as a field initializer, so it exists before the fragment starts, as the Activity
     * Result API requires. Only RESULT_OK with a non-null data Uri reaches compression.
     * Synchronous failures, such as the cache copy, become a Toast.
     */
    var resultLauncher: ActivityResultLauncher<Intent?> = registerForActivityResult<Intent?, ActivityResult?>(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultCallback { result: ActivityResult? ->
            if (result != null) {
                if (result.resultCode==Activity.RESULT_OK) {
                    try {
                        if (result.data?.data != null) {
                            compressAndSetImage(result.data?.data!!)
                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                        Toast.makeText(activity,"Error",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

    private fun chooseImageGallery() {
        // ACTION_PICK filtered to image MIME types opens a gallery chooser whose result goes to
        // resultLauncher.
        val galleryIntent = Intent(Intent.ACTION_PICK)
        galleryIntent.setType("image/*")
        resultLauncher.launch(galleryIntent)
    }

    /**
     * A null bitmap clears the pending image, so the next save stores no picture.
     */
    fun setImageDataFromBitmap(image: Bitmap?) {
        if (image != null) {
            this.imagesalva = bitmapToByte(image)
        } else {
            imagesalva = null
        }
    }

    /**
     * Encodes losslessly as PNG; the quality value 100 has no effect for PNG.
     */
    fun bitmapToByte(bitmap: Bitmap): ByteArray? {
        try {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val byteArray = stream.toByteArray()
            stream.close()
            return byteArray
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Points at profile.png in the external cache; when that directory is unavailable, the !!
     * throws.
     */
    private fun getCaptureImageOutputUri(): Uri {
        var outputFileUri: Uri? = null
        val getImage = requireActivity().externalCacheDir
        if (getImage != null) {
            outputFileUri = Uri.fromFile(File(getImage.path, "profile.png"))
        }
        return outputFileUri!!
    }



    /**
     * DAY_OF_WEEK runs 1 to 7, matching the weekdays array index, e.g. Sunday=1 → weekdays[1].
     */
    private fun weekDay(cal: Calendar): String{
        val dfs = DateFormatSymbols().weekdays
        return dfs[cal[Calendar.DAY_OF_WEEK]]
    }

    /**
     * MONTH is zero-based, so January=0 → months[0].
     */
    private fun mes(cal: Calendar): String{
        val dfs = DateFormatSymbols().months
        return dfs[cal[Calendar.MONTH]]
    }

    /**
     * Today's day of month as text, e.g. "7".
     */
    private fun dianumero(): String{
        val cal = GregorianCalendar()
        return cal[Calendar.DAY_OF_MONTH].toString()
    }

    /**
     * Full localized date of now, used as the title of newly created entries.
     */
    private fun datacompleta(): String{
        val currentTime = Date()
        val format = DateFormat.getDateInstance(DateFormat.FULL,
            Locale.getDefault())
        return format.format(currentTime)
    }


    /**
     * An existing entry keeps its title and id while its text and image are replaced; otherwise a
     * new entry is titled with today's full date. Blank text only shows the gr0 message and writes
     * nothing. The success Toast depends on the DAO's boolean, but the word count is updated
     * either way.
     */
    private fun salvar(){
        val tarefaDAO = TarefaDAO(requireActivity())

        if (tarefaAtual!=null) {

            val objetotarefaAntiga = tarefaAtual
            val novoTitulotarefa = editanotacao.text.toString()

            if (isEmpty(editanotacao)) {
                Toast.makeText(requireActivity(), getString(R.string.gr0), Toast.LENGTH_LONG)
                    .show()
            }else{

                val tarefa= Modelo()
                tarefa.titulo=objetotarefaAntiga!!.titulo
                tarefa.subTitulo=novoTitulotarefa
                tarefa.image=imagesalva
                tarefa.id = objetotarefaAntiga.id


                if (tarefaDAO.atualizar(tarefa)){
                    Toast.makeText(requireActivity(), getString(R.string.gr1), Toast.LENGTH_LONG).show()
                }
                contarpalavras(novoTitulotarefa)
            }

        }else{


            val novoTitulotarefa=editanotacao.text.toString()

            if (isEmpty(editanotacao)){
                Toast.makeText(requireActivity(), getString(R.string.gr0), Toast.LENGTH_LONG).show()
            }else{

                val tarefa= Modelo()
                tarefa.titulo=datacompleta()
                tarefa.subTitulo=novoTitulotarefa
                tarefa.image=imagesalva

                if (tarefaDAO.salvar(tarefa)){
                    Toast.makeText(requireActivity(), getString(R.string.gr1), Toast.LENGTH_LONG).show()
                }
                contarpalavras(novoTitulotarefa)
            }
        }
    }

    /**
     * Trimming every char up to space removes spaces and control chars, so whitespace-only text
     * counts as empty.
     */
    private fun isEmpty(etText: EditText): Boolean {
        var str = ""
        if (etText.text.toString().trim { it <= ' ' }.isNotEmpty()) {
            str = etText.text.toString().trim { it <= ' ' }
        }
        if (str.isEmpty()) {
            return true
        }
        return false
    }

    /**
     * Splits on any single one of , ; : . ! ? or space and skips empty tokens. Newlines are not
     * delimiters. For example, "Oi, tudo bem?" counts 3, while "a\nb" counts 1.
     */
    private fun contarpalavras(texto:String){
        val contador = Scanner(texto).useDelimiter("[,;:.!? ]")
        var palavras = 0
        while (contador.hasNext())
            if (contador.next().isNotEmpty())
                palavras++
        totaisdepalavras=palavras
    }
    /**
     * Set in onAttach; the cast throws if the host does not implement Ouvintemain, and every click
     * listener relies on it with !!.
     */
    private var ouvintemain: Ouvintemain? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancels all running compressions; a cancelled SupervisorJob stays cancelled, so later
        // launches in this instance would not run.
        compressao.cancel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ouvintemain = context as Ouvintemain?
    }
}
