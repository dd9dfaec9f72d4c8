/*
 * Passes every touch the RecyclerView offers to a GestureDetector that answers true for a finished
 * single tap. When that happens over a row, onInterceptTouchEvent hands the row and its adapter
 * position to onItemClick and consumes the event. A long press is reported from the detector's own
 * callback, which finds the row under the press again. Any other touch is left to the
 * RecyclerView.
 */
package com.peltarel.olamundo.olamundo.ModelagemEstruturacao

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

/**
 * Turns touches on a RecyclerView into a tap or a long press on the row under the finger.
 */
class RecyclerItemClickListener(
    context: Context,
    recyclerView: RecyclerView,
    private val listener: OnItemClickListener
) : RecyclerView.OnItemTouchListener {

    /**
     * Extends AdapterView.OnItemClickListener, so implementers must also supply its four-argument
     * onItemClick, which this class does not call.
     */
    interface OnItemClickListener : AdapterView.OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onLongItemClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child))
            }
        }
    })

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val child = view.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child))
            return true
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
