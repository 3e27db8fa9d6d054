/*
 * Sends a request to join a carpool, with a pickup place chosen beforehand and an optional message
 * typed here. onCreate reads the carpool id and the pickup Place from the arguments. onCreateView
 * shows the place and enables the send button only when both are usable, and sendJoinRequest
 * builds the request from the place's coordinates and address. On success a toast confirms the
 * request and the host finishes with RESULT_OK; finished() dismisses the progress and enables the
 * button again.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.RoundEdgeModalActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EmptyHash

/**
 * Asks the driver of a carpool to pick the user up at the chosen place, with an optional message.
 * Once the request is sent the screen closes with RESULT_OK.
 */
class CarpoolJoinRequestFragment : Fragment() {

    private var mCarpoolId: String? = null
    private var mPickupLocation: Place? = null
    private var mMessageInput: EditText? = null
    private var mSendButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mCarpoolId = it.getString(ARGUMENT_CARPOOL_ID)
            mPickupLocation = it.getParcelable(ARGUMENT_PICKUP_LOCATION)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_carpool_join_request, container, false)
        view.findViewById<TextView>(R.id.carpool_join_pickup).text =
            mPickupLocation?.address ?: mPickupLocation?.name ?: getString(R.string.carpool_join_request_no_pickup_text)
        mMessageInput = view.findViewById(R.id.carpool_join_message)
        mSendButton = view.findViewById(R.id.carpool_join_send)
        // Both a carpool and a pickup place are needed for a request.
        mSendButton?.isEnabled = mCarpoolId != null && mPickupLocation?.latLng != null
        mSendButton?.setOnClickListener { sendJoinRequest() }
        return view
    }

    /**
     * Checks the same conditions as the button state again, so a call without an id or coordinates
     * returns without sending.
     */
    private fun sendJoinRequest() {
        val carpoolId = mCarpoolId ?: return
        val latLng = mPickupLocation?.latLng ?: return
        val activity = activity ?: return
        // The message is trimmed. Example: "  hi " sends "hi", while an empty or blank field is
        // passed as null.
        val message = mMessageInput?.text?.toString()?.trim()

        // The keyboard is hidden before the progress is shown over the screen.
        KeyboardHelper.hideKeyboard(activity, mMessageInput)
        // Disabled while the request runs so the request cannot be sent twice.
        mSendButton?.isEnabled = false
        (activity as? RoundEdgeModalActivity)?.showGlobalProgress()
        Api.getInstance().requestToJoinCarpool(activity, carpoolId,
            Api.ParamsForRequestToJoinCarpoolBuilder()
                .setPickupLat(latLng.latitude)
                .setPickupLng(latLng.longitude)
                .setPickupAddress(mPickupLocation?.address)
                .setMessage(if (message.isNullOrEmpty()) null else message),
            object : BasicCallback<EmptyHash>(activity) {
                override fun success(data: EmptyHash?) {
                    super.success(data)
                    AcknowledgementHelper.showToast(activity, activity.getString(R.string.carpool_join_request_sent_text), Toast.LENGTH_LONG)
                    // RESULT_OK carries no data; the caller learns only that a request was sent.
                    activity.setResult(Activity.RESULT_OK)
                    (activity as? RoundEdgeModalActivity)?.finishActivity()
                }

                override fun finished() {
                    super.finished()
                    (activity as? RoundEdgeModalActivity)?.dismissGlobalProgress()
                    // The button is enabled again in finished(); if the host is not a
                    // RoundEdgeModalActivity, the screen stays open and the request can be sent
                    // again.
                    mSendButton?.isEnabled = true
                }
            })
    }

    companion object {
        const val ARGUMENT_CARPOOL_ID = "ARGUMENT_CARPOOL_ID"
        const val ARGUMENT_PICKUP_LOCATION = "ARGUMENT_PICKUP_LOCATION"

        @JvmStatic
        fun newInstance(carpoolId: String?, pickupLocation: Place?): CarpoolJoinRequestFragment {
            val fragment = CarpoolJoinRequestFragment()
            fragment.arguments = Bundle().apply {
                putString(ARGUMENT_CARPOOL_ID, carpoolId)
                putParcelable(ARGUMENT_PICKUP_LOCATION, pickupLocation)
            }
            return fragment
        }
    }
}
