package com.peltarel.olamundo.olamundo.MenuPrincipal.Main

/**
 * What the fragments ask of the activity that hosts them.
 */
interface Ouvintemain {
    fun setTitle(titulo: String)

    /** Runs the ad step, then shows the screen that Preferencias.TELADEFINIDA names. */
    fun OpenIntertertial()

    /** Runs the ad step alone. */
    fun OpenIntertertialNormal()

    /** Asks to read images; once allowed, the edit screen opens the gallery. */
    fun permissionread()
}
