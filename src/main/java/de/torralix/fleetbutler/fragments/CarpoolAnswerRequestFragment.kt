/*
 * Shows a pending carpool join request to the driver and sends the driver's answer. onCreate reads
 * the carpool and the requesting user from the arguments, onCreateView fills the texts and hides
 * the empty ones, and each button calls answerRequest with true or false. While the request runs,
 * both buttons are disabled, and the host's progress is shown when the host is a
 * RoundEdgeModalActivity; finished() undoes both.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.RoundEdgeModalActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolUser

/**
 * The request of a user to join the carpool: the user's message, phone number, pickup place and
 * trip. The driver accepts or declines it; the answered carpool goes back to the caller as
 * [ARGUMENT_CARPOOL] with RESULT_OK.
 */
class CarpoolAnswerRequestFragment : Fragment() {

    /**
     * Both come from the arguments and may be null; answerRequest then sends nothing.
     */
    private var mCarpool: Carpool? = null
    private var mCarpoolUser: CarpoolUser? = null
    /**
     * Kept as fields so setButtonsEnabled can lock both answers at once.
     */
    private var mAcceptButton: Button? = null
    private var mDeclineButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mCarpool = it.getParcelable(ARGUMENT_CARPOOL)
            mCarpoolUser = it.getParcelable(ARGUMENT_CARPOOL_USER)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_carpool_answer_request, container, false)

        // A one-time trip request shows that trip; otherwise the trip preview of the carpool.
        val trip = if (mCarpoolUser?.isOneTimeTrip == true) mCarpoolUser?.oneTimeTrip else mCarpoolUser?.tripPreview
        setTextOrHide(view.findViewById(R.id.carpool_request_message), mCarpoolUser?.message)
        setTextOrHide(view.findViewById(R.id.carpool_request_trip), PrintHelper.getDateTimeString(trip?.departureTime))
        setTextOrHide(view.findViewById(R.id.carpool_request_pickup), mCarpoolUser?.location?.address)
        setTextOrHide(view.findViewById(R.id.carpool_request_phone), mCarpoolUser?.phone)

        mAcceptButton = view.findViewById(R.id.carpool_request_accept)
        mDeclineButton = view.findViewById(R.id.carpool_request_decline)
        mAcceptButton?.setOnClickListener { answerRequest(true) }
        mDeclineButton?.setOnClickListener { answerRequest(false) }
        return view
    }

    /**
     * The text is set even when the view is hidden; null or empty text hides the view, so a
     * request without a message or phone number leaves no empty row.
     */
    private fun setTextOrHide(textView: TextView, text: String?) {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Without a carpool or a user there is nothing to answer, and nothing is sent.
     */
    private fun answerRequest(accepted: Boolean) {
        val carpoolId = mCarpool?.id ?: return
        val userId = mCarpoolUser?.id ?: return
        val activity = activity ?: return

        // Disabled before the call so the request cannot be answered twice while the first answer
        // is running, for example accept and then decline.
        setButtonsEnabled(false)
        (activity as? RoundEdgeModalActivity)?.showGlobalProgress()
        // The carpool id is sent as a string and the user id as it is.
        Api.getInstance().answerCarpoolRequest(activity, carpoolId.toString(), userId,
            Api.ParamsForAnswerCarpoolRequestBuilder().setAccepted(accepted),
            object : BasicCallback<Carpool>(activity) {
                override fun success(carpool: Carpool?) {
                    // The result extra holds the carpool as the response returned it, which may be
                    // null.
                    super.success(carpool)
                    val resultIntent = Intent()
                    resultIntent.putExtra(ARGUMENT_CARPOOL, carpool)
                    // The result is set before finishing so the caller receives it; a host that is
                    // not a RoundEdgeModalActivity keeps the screen open.
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                    (activity as? RoundEdgeModalActivity)?.finishActivity()
                }

                override fun finished() {
                    super.finished()
                    (activity as? RoundEdgeModalActivity)?.dismissGlobalProgress()
                    // The buttons are enabled again in finished(), so they come back whenever the
                    // callback finishes, including when the screen stays open.
                    setButtonsEnabled(true)
                }
            })
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        mAcceptButton?.isEnabled = enabled
        mDeclineButton?.isEnabled = enabled
    }

    companion object {
        const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
        const val ARGUMENT_CARPOOL_USER = "ARGUMENT_CARPOOL_USER"

        @JvmStatic
        fun newInstance(carpool: Carpool?, carpoolUser: CarpoolUser?): CarpoolAnswerRequestFragment {
            val fragment = CarpoolAnswerRequestFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARGUMENT_CARPOOL, carpool)
                putParcelable(ARGUMENT_CARPOOL_USER, carpoolUser)
            }
            return fragment
        }
    }
}
