package com.peltarel.olamundo.olamundo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * Starts the app the way Android would, under Robolectric, its host here: the manifest's launcher
 * activity first, then each activity that a screen asks for, printing every screen it reaches. It does
 * the host's part only: it lets timers run out but taps nothing. Run by the README's start command,
 * not by the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        while (intent != null) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            print(activity)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun print(activity: Activity) {
        val title = (activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title
        println("== ${activity.javaClass.simpleName} | title: $title")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
