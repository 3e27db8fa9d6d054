/*
 * Reads damages and category names out of a DamageProtocol and places a round marker button over a
 * damage image at a location's stored point. The filter functions return null, not an empty list,
 * when their input is missing. The button function scales the location's x and y from thousandths
 * of the image width into pixel margins. When a ConstraintLayout is given, it adds the button to
 * that layout, constrains it to the image view, and then sets the button to 48 dp square.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.button.MaterialButton
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Damage
import de.torralix.fleetbutler_sdk.models.DamageLocation
import de.torralix.fleetbutler_sdk.models.DamageProtocol

class DamageProtocolHelper {

    companion object {

        @JvmStatic
        fun getDamagesWithoutLocation(damageProtocol: DamageProtocol?): List<Damage>? {
            // Keeps only damages whose locationRecord is null; a null protocol or damage list
            // gives null.
            return damageProtocol?.damages?.filter { it.locationRecord == null }
        }

        @JvmStatic
        fun getDamagesForLocation(damageProtocol: DamageProtocol?, locationId: Int?): List<Damage>? {
            // A null locationId returns null before filtering. Damages without a locationRecord
            // never match, because their id check yields null.
            return if (locationId == null) {
                null
            } else {
                damageProtocol?.damages?.filter { it.locationRecord?.id == locationId }
            }
        }

        @JvmStatic
        fun getAllDamageCategoriesNames(damageProtocol: DamageProtocol?): List<String>? {
            // mapNotNull drops categories without a name, so the result can be shorter than the
            // category list, and duplicate names are kept.
            return damageProtocol?.categories?.mapNotNull { it.name }
        }


        @JvmStatic
        fun addDamageButtonForLocation(
            context: Context,
            damageImageFrameConstraintLayout: ConstraintLayout?,
            damageImageViewWidth: Int,
            damageImageViewId: Int,
            location: DamageLocation,
            isNewDamageMode: Boolean? = false
        ): MaterialButton? {
            // Both coordinates are required; if either is null, no button is built and null is
            // returned.
            val x = location.x
            val y = location.y
            return if (x != null && y != null) {
                // Real position -24dp because the button is 48dp and has top/left handled as upper left corner
                val leftMargin = ((x * damageImageViewWidth) / 1000) - PrintHelper.dpToPx(24)
                // The y coordinate is also scaled by the width, not the height. The result feeds
                // an Int margin, so the division is integer division. Example: x=250 and width 800
                // give 200; if dpToPx(24) is 72, the margin is 128. Points within 24 dp of the
                // image edge give negative margins.
                val topMargin = ((y * damageImageViewWidth) / 1000) - PrintHelper.dpToPx(24)
                // A generated id is needed so that ConstraintSet can refer to the new button.
                MaterialButton(context, null, R.attr.materialButtonStyle).also { damageB ->
                    damageB.id = View.generateViewId()
                    // Apply style: reduced insets to save space for text
                    damageB.cornerRadius = PrintHelper.dpToPx(24)
                    damageB.insetTop = 0
                    damageB.insetBottom = 0
                    ViewCompat.setBackgroundTintList(damageB, ContextCompat.getColorStateList(context, R.color.colorPrimary))
                    // The stroke is dark only when isNewDamageMode is exactly true; false and null
                    // both use the accent colour.
                    damageB.strokeColor = ContextCompat.getColorStateList(context, if (isNewDamageMode == true) R.color.colorTextDark else R.color.colorAccentDark)
                    damageB.strokeWidth = PrintHelper.dpToPx(3)
                    damageB.elevation = PrintHelper.dpToPx(4).toFloat()
                    damageB.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
                    damageB.textSize = 12f
                    damageB.ellipsize = TextUtils.TruncateAt.END
                    damageB.maxLines = 1
                    damageB.rippleColor = ContextCompat.getColorStateList(context, R.color.colorLightGray)

                    // Without a layout, the button is styled and returned but never attached, so
                    // placing it is up to the caller.
                    if (damageImageFrameConstraintLayout != null) {
                        damageImageFrameConstraintLayout.addView(damageB)
                        // The clone runs after addView so that the set includes the new button.
                        // applyTo then writes the cloned constraints back, with only top and start
                        // tied to the image view's corner.
                        ConstraintSet().also {
                            it.clone(damageImageFrameConstraintLayout)
                            it.connect(damageB.id, ConstraintSet.TOP, damageImageViewId, ConstraintSet.TOP, topMargin)
                            it.connect(damageB.id, ConstraintSet.START, damageImageViewId, ConstraintSet.START, leftMargin)
                            it.applyTo(damageImageFrameConstraintLayout)
                        }
                    }
                    // These are read after addView, which gives the button its layout params, or
                    // made here when no layout was given. The 48 dp size must stay twice the 24 dp
                    // offset above to keep the button centred on the point.
                    val layoutParams = damageB.layoutParams ?: ConstraintLayout.LayoutParams(0, 0)
                    layoutParams.width = PrintHelper.dpToPx(48)
                    layoutParams.height = PrintHelper.dpToPx(48)
                    damageB.layoutParams = layoutParams
                }
            } else {
                null
            }
        }




    }
}
