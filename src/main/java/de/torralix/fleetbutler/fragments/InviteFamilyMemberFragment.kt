/*
 * Shows the family passed in the arguments and lets the user send its invite link through the
 * system share chooser. newInstance packs the Family as a parcelable under ARGUMENT_FAMILY,
 * onCreate unpacks it into mFamily, and onCreateView fills the texts from that field and wires the
 * share button to shareInvite, which reads the same field again.
 */
package de.torralix.fleetbutler.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Family

/**
 * Invites a new member into the family: the family's invite and benefits texts, and the invite
 * link, which is sent through the share sheet (messenger, e-mail, ...).
 */
class InviteFamilyMemberFragment : Fragment() {

    /**
     * Null when the arguments hold no family. Every reader uses safe calls, so the screen then
     * shows blank texts and a disabled share button.
     */
    private var mFamily: Family? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFamily = arguments?.getParcelable(ARGUMENT_FAMILY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_invite_family_member, container, false)
        view.findViewById<TextView>(R.id.family_name).text = mFamily?.name
        setTextOrHide(view.findViewById(R.id.family_invite_description), mFamily?.inviteDescription)
        setTextOrHide(view.findViewById(R.id.family_benefits_description), mFamily?.benefitsDescription)
        setTextOrHide(view.findViewById(R.id.family_invite_url), mFamily?.inviteUrl)

        val shareButton = view.findViewById<Button>(R.id.family_invite_share)
        // Without an invite link there is nothing to send.
        shareButton.isEnabled = !mFamily?.inviteUrl.isNullOrEmpty()
        shareButton.setOnClickListener { shareInvite() }
        return view
    }

    /**
     * A null or empty text collapses the view with GONE, so no blank gap remains. For example, a
     * null benefits description removes that line entirely.
     */
    private fun setTextOrHide(textView: TextView, text: String?) {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun shareInvite() {
        // Ends quietly if there is no link, even though the button is disabled in that case.
        val inviteUrl = mFamily?.inviteUrl ?: return
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // A missing family name fills the subject's placeholder with an empty string.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_family_member_share_subject, mFamily?.name ?: ""))
        shareIntent.putExtra(Intent.EXTRA_TEXT, inviteUrl)
        startActivity(Intent.createChooser(shareIntent, getString(R.string.invite_family_member_share_button)))
    }

    companion object {
        const val ARGUMENT_FAMILY = "ARGUMENT_FAMILY"

        @JvmStatic
        fun newInstance(family: Family?): InviteFamilyMemberFragment {
            val fragment = InviteFamilyMemberFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARGUMENT_FAMILY, family)
            }
            return fragment
        }
    }
}
