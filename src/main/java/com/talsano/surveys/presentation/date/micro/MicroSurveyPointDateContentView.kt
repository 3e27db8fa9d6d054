/*
 * Shows a compact date question as three wheel pickers for day, month and year, plus an optional
 * comment field. A single Calendar holds the selected date and is the source of truth for every
 * wheel. bindData must run before getAnswer or anything else that reads the binding data. It seeds
 * the calendar from the initial date, lets a saved Bundle override it, and only then builds the
 * wheels so they show the final date. Wheel changes move the calendar by deltas. getAnswer and
 * getCurrentUiState read the calendar and comment text back out, and the Bundle keys match
 * restoreSelectedDate and restoreComment.
 */
package com.talsano.surveys.presentation.date.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal class MicroSurveyPointDateContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defAttrs: Int = 0,
) : FrameLayout(context, attrs, defAttrs) {

    companion object {
        /**
         * The year wheel spans this many years before and after the calendar's year at the time
         * the wheels are built.
         */
        private const val YEARS_BACK = 80
        private const val YEARS_FORWARD = 20
        private const val RESPONDENT_API_DATE_FORMAT = "yyyy-MM-dd"

        private const val MONTHS_IN_YEAR = 12
        private const val MONTH_NAMES_FIRST_INDEX = 0
        private const val MONTH_NAMES_DAY = 1
        /**
         * Stepping starts on day 1 of a fixed year, so adding one month at a time always lands on
         * the next month's first day and never skips a short month.
         */
        private const val MONTH_NAMES_YEAR = 2020

        const val COMMENT_FIELD_TEXT = "COMMENT_FIELD_TEXT"
        const val SELECTED_DATE = "SELECTED_DATE"
    }

    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val commentHint: String,
        val initialDate: Date,
    )

    private lateinit var bindingData: BindingData

    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint


    var onValidationStateUpdate: (() -> Unit)? = null
    var commentFieldText: String = ""
        private set

    /**
     * The "LLLL" pattern gives standalone month names in the device locale, and these strings are
     * what the month wheel shows and returns.
     */
    private val monthDateFormatter = SimpleDateFormat("LLLL", Locale.getDefault())
    private val monthsCalendar = Calendar.getInstance().apply {
        set(MONTH_NAMES_YEAR, MONTH_NAMES_FIRST_INDEX, MONTH_NAMES_DAY)
    }

    // Localized month names, read by stepping through a fixed reference year
    private val currentMonths: List<String> =
        List(MONTHS_IN_YEAR) {
            // The calendar is read before it is advanced, so entry 0 is the first month and entry
            // 11 the last. The list index matches the Calendar.MONTH value.
            monthDateFormatter.format(monthsCalendar.time).also { monthsCalendar.add(Calendar.MONTH, 1) }
        }

    /**
     * Holds the current selection. Wheel listeners, getAnswer and getCurrentUiState all read or
     * change this one instance.
     */
    private val calendar = Calendar.getInstance(Locale.getDefault())

    private val surveyPointSettings: SurveyPointDateSettings
        get() = surveyPoint.settings as SurveyPointDateSettings

    private val questionHeaderView: MicroQuestionHeader
    private val dayWheelView: MicroWheelPickerView
    private val monthWheelView: MicroWheelPickerView
    private val yearWheelView: MicroWheelPickerView
    private val wheelOverlayView: View
    private val commentField: MicroTalsanoCommentField

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        questionHeaderView.applyColorScheme(colorScheme)

        val wheelOverlayColor = ColorHelper.getArgbValue(
            colorScheme.answer,
            MicroColorControlOpacity.DatePickerOverlay.opacityValue,
        )
        val colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(wheelOverlayColor, BlendModeCompat.SRC_IN)
        // SRC_IN tints the overlay drawable's shape with the answer color at the date picker
        // overlay opacity.
        wheelOverlayView.background.colorFilter = colorFilter

        dayWheelView.setupView(colorScheme)
        monthWheelView.setupView(colorScheme)
        yearWheelView.setupView(colorScheme)

        commentField.applyColorScheme(colorScheme)
    }

    init {
        val view = View.inflate(context, R.layout.view_micro_survey_point_date_content, this)
        questionHeaderView = view.findViewById(R.id.view_micro_survey_point_date_content_header)
        dayWheelView = view.findViewById(R.id.view_micro_survey_point_date_content_day_wheel)
        monthWheelView = view.findViewById(R.id.view_micro_survey_point_date_content_month_wheel)
        yearWheelView = view.findViewById(R.id.view_micro_survey_point_date_content_year_wheel)
        wheelOverlayView = view.findViewById(R.id.view_micro_survey_point_date_content_wheel_overlay)
        commentField = view.findViewById(R.id.view_micro_survey_point_date_content_comment)
    }

    /**
     * The order matters. The calendar has to hold the initial or restored date before setupWheels,
     * because every wheel takes its starting value from it.
     */
    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        this.bindingData = bindingData
        calendar.time = bindingData.initialDate
        bindHeader()
        restoreSelectedDate(savedState)
        bindCommentField(savedState)
        setupWheels()
    }

    private fun bindHeader() {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    /**
     * On TIRAMISU and later the type-checked getSerializable is used. Older versions cast the
     * result, and a value that is not a Date is ignored.
     */
    private fun restoreSelectedDate(savedState: Bundle?) {
        val restoredDate = savedState?.let { state ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                state.getSerializable(SELECTED_DATE, Date::class.java)
            } else {
                @Suppress("DEPRECATION")
                state.getSerializable(SELECTED_DATE) as? Date
            }
        }
        if (restoredDate != null) {
            calendar.time = restoredDate
        }
    }

    private val isCommentAvailable: Boolean
        get() = surveyPointSettings.addComment

    /**
     * Month and year changes can alter how many days the month has, so those listeners rebuild the
     * day wheel afterwards. Day changes don't need to.
     */
    private fun setupWheels() {
        setupDayWheel { newValue ->
            updateCalendar(calendar.get(Calendar.DAY_OF_MONTH), newValue.toInt(), Calendar.DAY_OF_MONTH)
        }
        setupMonthWheel { month ->
            updateCalendar(calendar.get(Calendar.MONTH), currentMonths.indexOf(month), Calendar.MONTH)
            recalculateDaysCount()
        }
        setupYearWheel { newValue ->
            updateCalendar(calendar.get(Calendar.YEAR), newValue.toInt(), Calendar.YEAR)
            recalculateDaysCount()
        }
    }

    private fun setupDayWheel(listener: (String) -> Unit) {
        val daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val days = List(daysCount) { i ->
            (i + 1).toString()
        }
        dayWheelView.setWheelData(days)
        dayWheelView.setNewValue(calendar.get(Calendar.DAY_OF_MONTH).toString())
        dayWheelView.setOnValueChanged(listener)
    }

    private fun setupMonthWheel(listener: (String) -> Unit) {
        monthWheelView.setWheelData(currentMonths)
        // Calendar.MONTH is zero-based, which lines up with the index order of currentMonths.
        val currentMonth = currentMonths[calendar[Calendar.MONTH]]
        monthWheelView.setNewValue(currentMonth)
        monthWheelView.setOnValueChanged(listener)
    }

    private fun setupYearWheel(listener: (String) -> Unit) {
        val currentYear = calendar.get(Calendar.YEAR)
        // For calendar year Y this gives 101 entries, running from Y-80 to Y+20 in ascending
        // order.
        val content = List(YEARS_BACK + YEARS_FORWARD + 1) { i -> (currentYear - YEARS_BACK + i).toString() }

        yearWheelView.setWheelData(content)
        yearWheelView.setNewValue(currentYear.toString())
        yearWheelView.setOnValueChanged(listener)
    }

    /**
     * Moves the field by the difference instead of setting it. For example, going from day 15 to
     * day 3 adds -12 days. Calendar.add on MONTH or YEAR clamps the day, so moving from the 31st
     * into a 30-day month ends on the 30th.
     */
    private fun updateCalendar(currentValue: Int, newValue: Int, calendarFieldToUpdate: Int) {
        calendar.add(calendarFieldToUpdate, newValue - currentValue)
    }

    /**
     * Rebuilds the day list for the month the calendar now holds and reselects its day. This keeps
     * the day wheel in step after clamping, for example when a leap-year 29th clamps to the 28th.
     */
    private fun recalculateDaysCount() {
        val daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val days = List(daysCount) { i -> (i + 1).toString() }
        dayWheelView.setWheelData(days)
        dayWheelView.setNewValue(calendar.get(Calendar.DAY_OF_MONTH).toString())
    }

    private fun bindCommentField(savedState: Bundle?) {
        // A restored comment takes priority. Without saved state the field starts empty.
        this.commentFieldText = restoreComment(savedState)

        commentField.setLabel(surveyPointSettings.commentLabel ?: "")
        commentField.setInputHint(
            bindingData.commentHint.ifEmpty { context.getString(R.string.talsano_input_text_placeholder) },
        )
        commentField.isVisible = isCommentAvailable
        commentField.bindTextInput(
            commentFieldText,
            ::onCommentChanged,
        )
    }

    private fun restoreComment(savedState: Bundle?): String {
        return savedState?.getString(COMMENT_FIELD_TEXT) ?: ""
    }

    /**
     * Each edit stores the text and notifies the owner, which can then re-check whether the answer
     * is valid.
     */
    private fun onCommentChanged(text: String) {
        commentFieldText = text
        updateValidationState()
    }

    private fun updateValidationState() {
        onValidationStateUpdate?.invoke()
    }

    fun getAnswer(): List<SurveyAnswer> {
        val selectedDate = calendar.time
        // The comment is sent only when the field is shown for this point and holds non-whitespace
        // text. Otherwise it is null.
        val commentContent = commentFieldText.takeIf { it.isNotBlank() && isCommentAvailable }

        return SurveyAnswer().apply {
            // Locale.US keeps the year-month-day digits ASCII whatever the device locale is. The
            // same string is used for both content and answer.
            content = SimpleDateFormat(RESPONDENT_API_DATE_FORMAT, Locale.US).format(selectedDate)
            answer = content
            comment = commentContent
        }.let { listOf(it) }
    }

    /**
     * Saves the selected date and the comment under the keys that restoreSelectedDate and
     * restoreComment read back in bindData.
     */
    fun getCurrentUiState(): Bundle {
        return bundleOf(
            SELECTED_DATE to calendar.time,
            COMMENT_FIELD_TEXT to commentFieldText,
        )
    }
}
