package de.torralix.fleetbutler.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.PrintHelper
import java.util.Calendar

/**
 * Modal to choose a time range. Start and end are each picked as a date, then a time. Apply
 * returns both as ARGUMENT_SELECTED_FROM and ARGUMENT_SELECTED_UNTIL with RESULT_OK; closing the
 * modal returns RESULT_CANCELED. ARGUMENT_DISABLE_FROM_PART_MODE keeps the start as passed (a
 * running booking), and ARGUMENT_DEFAULT_ON_UNTIL_MODE opens the end's picker right away.
 */
@AndroidEntryPoint
class ChooseTimeRangeModalActivity : Hilt_ChooseTimeRangeModalActivity() {

    private lateinit var selectedFrom: Calendar
    private lateinit var selectedUntil: Calendar
    private lateinit var fromValue: TextView
    private lateinit var untilValue: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModalTitle(getString(R.string.choose_time_range_title))
        layoutInflater.inflate(R.layout.layout_choose_time_range, findViewById<FrameLayout>(R.id.container_frame), true)

        // The passed calendars are copied, so picking never changes the caller's objects. Without a
        // start the range starts now, and without an end it lasts one hour.
        selectedFrom = (intent.getSerializableExtra(ARGUMENT_FROM_DATE) as Calendar?)?.clone() as Calendar?
            ?: Calendar.getInstance()
        selectedUntil = (intent.getSerializableExtra(ARGUMENT_UNTIL_DATE) as Calendar?)?.clone() as Calendar?
            ?: (selectedFrom.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }

        fromValue = findViewById(R.id.from_value)
        untilValue = findViewById(R.id.until_value)
        updateValues()

        val fromRow = findViewById<View>(R.id.from_row)
        if (intent.getBooleanExtra(ARGUMENT_DISABLE_FROM_PART_MODE, false)) {
            fromRow.isEnabled = false
            fromRow.alpha = 0.5f
        } else {
            fromRow.setOnClickListener { pickDateTime(selectedFrom) }
        }
        findViewById<View>(R.id.until_row).setOnClickListener { pickDateTime(selectedUntil) }
        findViewById<View>(R.id.apply).setOnClickListener { applyRange() }

        if (savedInstanceState == null && intent.getBooleanExtra(ARGUMENT_DEFAULT_ON_UNTIL_MODE, false)) {
            pickDateTime(selectedUntil)
        }
    }

    /**
     * Asks for a date, then for a time, and writes both into the given calendar. Cancelling either
     * dialog keeps what was set before it.
     */
    private fun pickDateTime(calendar: Calendar) {
        DatePickerDialog(
            this,
            R.style.DatePickerDialog,
            { _, year, month, dayOfMonth ->
                calendar.set(year, month, dayOfMonth)
                updateValues()
                TimePickerDialog(
                    this,
                    R.style.DatePickerDialog,
                    { _, hourOfDay, minute ->
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)
                        calendar.set(Calendar.SECOND, 0)
                        calendar.set(Calendar.MILLISECOND, 0)
                        updateValues()
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(this)
                ).show()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun updateValues() {
        fromValue.text = PrintHelper.getDateTimeString(selectedFrom)
        untilValue.text = PrintHelper.getDateTimeString(selectedUntil)
    }

    /**
     * A range whose end is not after its start is not returned; the modal stays open with an
     * error.
     */
    private fun applyRange() {
        if (!selectedUntil.after(selectedFrom)) {
            ErrorHelper.showError(this, getString(R.string.choose_time_range_until_before_from_error))
            return
        }
        val resultIntent = Intent()
        resultIntent.putExtra(ARGUMENT_SELECTED_FROM, selectedFrom)
        resultIntent.putExtra(ARGUMENT_SELECTED_UNTIL, selectedUntil)
        setResult(Activity.RESULT_OK, resultIntent)
        finishActivity()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "choose_time_range")
    }

    companion object {
        const val ARGUMENT_FROM_DATE = "ARGUMENT_FROM_DATE"
        const val ARGUMENT_UNTIL_DATE = "ARGUMENT_UNTIL_DATE"
        const val ARGUMENT_DISABLE_FROM_PART_MODE = "ARGUMENT_DISABLE_FROM_PART_MODE"
        const val ARGUMENT_DEFAULT_ON_UNTIL_MODE = "ARGUMENT_DEFAULT_ON_UNTIL_MODE"
        const val ARGUMENT_SELECTED_FROM = "ARGUMENT_SELECTED_FROM"
        const val ARGUMENT_SELECTED_UNTIL = "ARGUMENT_SELECTED_UNTIL"
    }
}
