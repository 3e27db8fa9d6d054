/*
 * Shows the latest driver license verification attempt as key/value rows, one row per
 * LatestAttemptInfo in the given list. Each row's title comes from its type's localized label. Its
 * value is formatted according to that type: a date/time, a status with its own text color, a
 * failure reason, or a count of attempts left. setEntries swaps the whole list and redraws every
 * row.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity.EnumLatestAttemptInfoType
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity.LatestAttemptInfo
import de.torralix.fleetbutler.databinding.ListEntryGenericKeyValueBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.EnumGraphitiLatestDriverLicenseVerificationStatus

import java.util.Calendar

class LatestDriverLicenseVerificationAttemptInfoAdapter(
    private var latestAttemptInfo: List<LatestAttemptInfo>
) :
    RecyclerView.Adapter<LatestDriverLicenseVerificationAttemptInfoAdapter.LatestAttemptInfoViewHolder>() {

    /**
     * The list is replaced wholesale and all rows are rebound; there is no per-item change
     * tracking.
     */
    fun setEntries(latestAttemptInfo: List<LatestAttemptInfo>) {
        this.latestAttemptInfo = latestAttemptInfo
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LatestAttemptInfoViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemBinding = ListEntryGenericKeyValueBinding.inflate(layoutInflater, parent, false)
        return LatestAttemptInfoViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: LatestAttemptInfoViewHolder, position: Int) {
        holder.bind(latestAttemptInfo[position])
    }

    override fun getItemCount() = latestAttemptInfo.size

    class LatestAttemptInfoViewHolder(private val itemBinding: ListEntryGenericKeyValueBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * The value is first reset to "-" in the dark text color so that a recycled row never
         * keeps an earlier row's text or status color. Each branch then overwrites it only when
         * the value has the type expected for that row.
         */
        fun bind(latestAttemptInfo: LatestAttemptInfo) {
            val context = itemBinding.rowFrame.context
            itemBinding.value.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
            itemBinding.value.text = "-"
            itemBinding.title.text = latestAttemptInfo.type.localize(context)
            when (latestAttemptInfo.type) {
                EnumLatestAttemptInfoType.DATE -> {
                    // A safe cast yields null for a value of any other type, and the row then
                    // keeps "-".
                    val date = latestAttemptInfo.value as? Calendar
                    val dateString = PrintHelper.getDateTimeString(date)
                    dateString?.let { itemBinding.value.text = dateString }
                }
                // The status text is always set from the helper, even when the cast gives null,
                // whereas the color changes only when the helper returns one.
                EnumLatestAttemptInfoType.STATE -> {
                    val status =
                        latestAttemptInfo.value as? EnumGraphitiLatestDriverLicenseVerificationStatus
                    itemBinding.value.text =
                        PrintHelper.latestDriverLicenseVerificationStatus(context, status)
                    val color =
                        PrintHelper.latestDriverLicenseVerificationStatusColor(context, status)
                    color?.let { itemBinding.value.setTextColor(color) }
                }
                // Empty strings pass the null check, so an empty failure reason replaces the "-"
                // with empty text.
                EnumLatestAttemptInfoType.FAILURE_REASON -> {
                    val failureReason = latestAttemptInfo.value as? String
                    failureReason?.let { itemBinding.value.text = failureReason }
                }
                EnumLatestAttemptInfoType.ATTEMPTS_LEFT -> {
                    // For example, a value of 3 shows "3", while 3L or "3" fails the Int cast and
                    // leaves "-".
                    val attemptsLeft = latestAttemptInfo.value as? Int
                    attemptsLeft?.let { itemBinding.value.text = attemptsLeft.toString() }
                }
            }

        }
    }
}
