package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.tapadoo.alerter.Alert
import com.tapadoo.alerter.Alerter
import de.torralix.fleetbutler.R

/**
 * This class is a utility class in order to display several kinds of feedback to the user.
 */
class AcknowledgementHelper {
    /**
     * Selects the background colour and icon of an Alerter popup. NO_CONTEXT shows a dark popup
     * without an icon.
     */
    enum class EnumAlertContext {
        SUCCESS, WARNING, FAILURE, NOTICE, NO_CONTEXT
    }
    companion object {
        /**
         * Displays a customized [Alerter]-popup with `message`, using
         * the design according to `alertContext`.
         *
         * @param activity The [Activity] in which the alert should be displayed
         * @param message The message to be displayed in the alert
         * @param duration The duration after which the [Alert] should hide itself. `null` is possible as well
         * @param alertContext The [EnumAlertContext] to be applied
         */
        @JvmStatic
        fun showAcknowledgement(activity: Activity?, message: String, duration: Int?, alertContext: EnumAlertContext): Alert? {
            // Nothing is shown for a missing or finishing activity, and the caller gets null.
            if (activity != null && !activity.isFinishing) {
                val alert = Alerter.create(activity)
                    .setText(message)
                    .enableSwipeToDismiss()
                    .setTextAppearance(R.style.AlertTextAppearance_Text_Custom)
                    .enableIconPulse(false)
                when (alertContext) {
                    EnumAlertContext.SUCCESS -> {
                        alert.setBackgroundColorRes(R.color.successBackground)
                        alert.setIcon(R.drawable.ic_check_white)
                    }
                    EnumAlertContext.WARNING -> {
                        alert.setBackgroundColorRes(R.color.warningBackground)
                        alert.setIcon(R.drawable.ic_error_outline_white_24dp)
                    }
                    EnumAlertContext.FAILURE -> {
                        alert.setBackgroundColorRes(R.color.errorBackground)
                        alert.setIcon(R.drawable.ic_error_outline_white_24dp)
                    }
                    EnumAlertContext.NOTICE -> {
                        alert.setBackgroundColorRes(R.color.colorAccent)
                        alert.setIcon(R.drawable.ic_error_outline_white_24dp)
                    }
                    EnumAlertContext.NO_CONTEXT -> {
                        alert.setBackgroundColorRes(R.color.colorTextDark)
                        alert.hideIcon()
                    }
                }
                // Without a duration, Alerter keeps its own default hide delay.
                if (duration != null) alert.setDuration(duration)
                return alert.show()
            }
            return null
        }

        /**
         * Shows a [Snackbar] containing the message `message`, for `duration` and
         * using the app's color resources.
         *
         * @param activity  The [Activity] in which the [Snackbar] should be displayed
         * @param message   The message to be displayed
         * @param duration  The duration for which the [Snackbar] should be displayed
         * @return The [Snackbar] which is headed to be shown or null
         */
        @JvmStatic
        fun showSnackbar(activity: Activity?, message: String, duration: Int): Snackbar? {
            if (activity != null){
                val coordinatorLayout = activity.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
                // A null activity, or one without a coordinator_layout view, falls through to the
                // Toast below. With a null activity the Toast is skipped as well.
                if (coordinatorLayout != null) {
                    // LENGTH_LONG is only the initial value, because the caller's duration
                    // replaces it before show().
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)

                    val snackbarView = snackbar.view
                    snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorTextDark))

                    val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                    textView?.let {
                        // Unlimited lines and no ellipsis, so long messages are shown in full
                        // instead of being cut off.
                        textView.maxLines = Int.MAX_VALUE
                        textView.ellipsize = null
                        textView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    }
                    snackbar.duration = duration
                    snackbar.show()
                    return snackbar
                }
            }
            /*
             * If we get here, the snackbar was *not* created & shown. Fallback to Toast.
             */
            showToast(activity, message, duration)
            return null
        }

        /**
         * Shows a [Toast] containing the message `message`, for `duration`.
         *
         * @param context   The [Context] used to display the [Toast]
         * @param message   The message to be displayed
         * @param duration  The duration for which the [Toast] should be displayed
         */
        @JvmStatic
        fun showToast(context: Context?, message: String, duration: Int){
            context?.let {
                // Posting to the main looper lets this be called from any thread. The application
                // context keeps the Toast from holding on to the activity.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(it.applicationContext, message, Toast.LENGTH_LONG).apply {
                        // The caller's value replaces LENGTH_LONG. It is expected to be a Toast
                        // length constant.
                        this.duration = duration
                    }.show()
                }
            }
        }

        /**
         * Shows an [AlertDialog] containing title in `titleText` and the contents that are supplied
         * in `contentText`.
         *
         * @param context  The [Context] in which the [AlertDialog] should be displayed
         * @param titleText The title of the [AlertDialog] to be displayed
         * @param contentText The contents of the [AlertDialog]
         */
        @JvmStatic
        fun showAlertDialog(context: Activity?, titleText: String, contentText: String): AlertDialog? {
            // An empty content text, or a missing or finishing activity, shows no dialog and
            // returns null.
            if (contentText != "" && context != null && !context.isFinishing) {
                return MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
                        .setTitle(titleText)
                        .setMessage(contentText)
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
            }
            return null
        }

        /**
         * Shows a custom dialog, which contains the success image and the given success text.
         * It will dismiss automatically after 2 seconds.
         *
         * @param context The [Context] in which the [MaterialDialog] should be displayed
         * @param successText The text that will be shown
         * @param dismissListener An optional listener for handling events on dismiss
         */
        @JvmStatic
        fun showSuccessDialog(context: Activity?, successText: String, dismissListener: DialogInterface.OnDismissListener?): MaterialDialog? {
            if (context != null && !context.isFinishing) {
                val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_checkmark, null)
                dialogView?.findViewById<TextView>(R.id.text)?.text = successText
                // set image as animated-vector-drawable and let it go
                val animationImageView = dialogView?.findViewById<ImageView>(R.id.image)
                // The background must be an AnimatedVectorDrawable. Otherwise the cast on the next
                // line throws before any dialog is shown.
                animationImageView?.setBackgroundResource(R.drawable.animated_check_mark)
                (animationImageView?.background as AnimatedVectorDrawable).start()
                // noAutoDismiss keeps the dialog open on button taps, so only the timer below or
                // an outside dismissal closes it.
                val successDialog = MaterialDialog(context).show {
                    customView(view = dialogView)
                }.noAutoDismiss()
                // The dialog closes after 2000 ms. If the activity is finishing or destroyed by
                // then, the timer skips dismiss, so it does not fire the listener.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!context.isFinishing && !context.isDestroyed) successDialog.dismiss()
                }, 2000)
                // The listener is attached after show(), so it covers any later dismissal, whether
                // by the timer or by the user.
                successDialog.onDismiss {
                    dismissListener?.onDismiss(it)
                }
                return successDialog
            }
            return null
        }

        /**
         * Shows a [Snackbar] containing the message `message` and an action which can be used with
         * `onClickListener`.
         *
         * @param activity  The [Activity] in which the [Snackbar] should be displayed
         * @param message   The message to be displayed
         * @param action    The action to be displayed
         * @param onClickListener  The command to be executed when [action] has been clicked
         */
        @JvmStatic
        fun showSnackbarAction(activity: Activity, message: String, action: String, onClickListener: View.OnClickListener){
            val coordinatorLayout = activity.findViewById<CoordinatorLayout>(R.id.coordinator_layout)

            if (coordinatorLayout != null) {
                // The snackbar stays until it is dismissed, because the action is the only
                // built-in way out. Without a coordinator_layout, the message goes to
                // ErrorHelper.onApiError instead.
                val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(action, onClickListener)
                val snackbarTextView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                if (snackbarTextView != null) {
                    snackbarTextView.maxLines = Int.MAX_VALUE
                    snackbarTextView.ellipsize = null
                }
                snackbar.show()
            } else ErrorHelper.onApiError(activity.applicationContext, message)
        }
    }
}
