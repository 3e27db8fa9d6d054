/*
 * Lets taps through but consumes drags: a down event passes through after its x is recorded, every
 * move is consumed, and an up event is judged by its horizontal distance from the down.
 */
package de.torralix.fleetbutler.ui

import android.view.MotionEvent
import android.view.View

class NoDragTouchListener: View.OnTouchListener {

    private var downXValue = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            downXValue = event.x
            return false
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            return true
        } else if (event.action == MotionEvent.ACTION_UP) {
            val currentX = event.x
            val dragAmount = if (currentX < downXValue) {
                downXValue - currentX
            } else if (currentX > downXValue) {
                currentX - downXValue
            } else {
                0f
            }
            // Example: down at x=100 and up at x=108 gives 8, so the up passes through as a tap.
            if (dragAmount >= 10) {
                return true
            }
        }
        return false
    }

}
