package com.peltarel.olamundo.olamundo.MenuPrincipal

import android.app.Activity
import android.app.Application

/**
 * The app's Application: it holds the ad step that runs before some screens open.
 */
open class MyApplication : Application() {

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    /**
     * The ad service has only a stand-in here (stubs/), which serves no ad, so the step ends at once.
     */
    open fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        onShowAdCompleteListener.onShowAdComplete()
    }
}
