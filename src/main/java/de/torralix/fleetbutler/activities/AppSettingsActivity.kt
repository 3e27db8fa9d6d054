/*
 * Shows the app settings as a list and lets the user change them: boolean rows update the view
 * model directly, while string and double rows are sent to the view model as clicks. The view
 * model answers through a UI event stream, and a `ShowEditDialog` event makes the activity open a
 * typed edit dialog. Saving that dialog calls `updateSetting` again. The settings stream is pushed
 * into the adapter as a whole on each emission. The adapter has to exist before the observers are
 * registered, and the last dialog shown is dismissed in `onDestroy`.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.AppSettingsAdapter
import de.torralix.fleetbutler.data.AppSetting
import de.torralix.fleetbutler.data.SettingType
import de.torralix.fleetbutler.databinding.ActivityAppSettingsBinding
import de.torralix.fleetbutler.events.AppSettingsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.viewmodels.AppSettingsViewModel

@AndroidEntryPoint
class AppSettingsActivity : Hilt_AppSettingsActivity() {

    /**
     * Provided by `viewModels()`, so the same instance survives configuration changes; this is why
     * initialization below runs only on first creation.
     */
    private val viewModel: AppSettingsViewModel by viewModels()
    private lateinit var binding: ActivityAppSettingsBinding
    private lateinit var adapter: AppSettingsAdapter
    /**
     * Only the most recently shown edit dialog is kept here, so `onDestroy` can dismiss it.
     */
    private var currentDialog: AlertDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAppSettingsBinding.inflate(layoutInflater).apply {
            // Makes this activity the lifecycle owner so LiveData used in the binding's layout
            // expressions updates while the activity is active.
            lifecycleOwner = this@AppSettingsActivity
        }
        setContentView(binding.root)

        setupToolbarWithHome()
        // Must run before `setupObservers`, because `adapter::updateAllSettings` reads the
        // lateinit `adapter`. Reversing the two calls would throw
        // `UninitializedPropertyAccessException`.
        setupRecyclerView()
        setupObservers()

        binding.resetButton.setOnClickListener {
            viewModel.resetSettings(this)
        }

        // A null bundle means first creation; after recreation the retained view model is reused
        // rather than initialized again.
        if (savedInstanceState == null) {
            viewModel.initializeSettings(this)
        }
    }

    private fun setupRecyclerView() {
        // String and double clicks do not open a dialog here. They are wrapped in an `AppSetting`
        // of the matching type and passed to `onSettingClicked`, and a dialog appears only if the
        // view model emits `ShowEditDialog`.
        adapter = AppSettingsAdapter(
            onBooleanSettingChanged = { settingName, newValue ->
                viewModel.updateSetting(settingName, newValue)
            },
            onStringSettingClicked = { settingName, currentValue ->
                val setting =
                        AppSetting(
                                name = settingName,
                                type = SettingType.STRING,
                                value = currentValue
                        )
                viewModel.onSettingClicked(setting)
            },
            onDoubleSettingClicked = { settingName, currentValue ->
                val setting =
                        AppSetting(
                                name = settingName,
                                type = SettingType.DOUBLE,
                                value = currentValue
                        )
                viewModel.onSettingClicked(setting)
            }
        )

        binding.appSettingsData.apply {
            layoutManager = LinearLayoutManager(this@AppSettingsActivity)
            // Inside `apply`, `this.adapter` is the RecyclerView's property and the right side is
            // the activity's field of the same name.
            this.adapter = this@AppSettingsActivity.adapter
        }
    }

    private fun setupObservers() {
        observe(viewModel.settings, adapter::updateAllSettings)

        observe(viewModel.uiEvent, ::handleUiEvent)
    }

    private fun handleUiEvent(event: Event<AppSettingsEvent>) {
        val appSettingsEvent = event.content

        when (appSettingsEvent) {
            is AppSettingsEvent.ShowMessage -> {
                // Messages stay on screen with `LENGTH_LONG`, while errors below use
                // `LENGTH_SHORT`.
                Toast.makeText(this, getString(appSettingsEvent.messageResId), Toast.LENGTH_LONG)
                        .show()
            }
            is AppSettingsEvent.ShowEditDialog<*> -> {
                val currentValue = appSettingsEvent.currentValue
                // The event is star-projected, so the dialog is chosen by runtime type: a value of
                // `3.5` opens the double dialog, and `"abc"` opens the string dialog. Any other
                // type, or null, throws `IllegalArgumentException`.
                when (currentValue) {
                    is String -> showEditStringDialog(
                        appSettingsEvent.settingName, 
                        currentValue
                    )
                    is Double -> showEditDoubleDialog(
                        appSettingsEvent.settingName, 
                        currentValue
                    )
                    else -> throw IllegalArgumentException("Unsupported type for editing: ${currentValue?.javaClass}")
                }
            }
            is AppSettingsEvent.ShowError -> {
                Toast.makeText(this, getString(appSettingsEvent.messageResId), Toast.LENGTH_SHORT)
                        .show()
            }
        }
    }

    private fun showEditStringDialog(settingName: String, currentValue: String) {
        val input = EditText(this).apply {
            setText(currentValue)
            // Preselecting the old text means the first keystroke replaces the whole value.
            selectAll()
            inputType = InputType.TYPE_CLASS_TEXT
        }

        currentDialog =
                MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                        .setTitle(getString(R.string.app_settings_edit_alert_title))
                        .setMessage(R.string.app_settings_edit_alert_message)
                        .setView(input)
                        .setPositiveButton(R.string.common_save) { _, _ ->
                            val newValue = input.text.toString().trim()
                            // The text is trimmed before saving, so `"  Berlin "` is stored as
                            // `"Berlin"`, and input of only spaces is passed on as an empty
                            // string.
                            viewModel.updateSetting(settingName, newValue)
                        }
                        .setNegativeButton(R.string.common_cancel) { dialog, _ -> dialog.dismiss() }
                        .setCancelable(true)
                        .show()
    }

    private fun showEditDoubleDialog(settingName: String, currentValue: Double) {
        val input = EditText(this).apply {
            // Shown through `Double.toString`, so `2.5` appears as `"2.5"` and `10000000.0` as
            // `"1.0E7"`.
            setText(currentValue.toString())
            selectAll()
            // Asks the keyboard for digits with a decimal separator.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        currentDialog = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                        .setTitle(getString(R.string.app_settings_edit_alert_title))
                        .setMessage(R.string.app_settings_edit_alert_message)
                        .setView(input)
                        .setPositiveButton(R.string.common_save) { _, _ ->
                            val newValue = input.text.toString().trim()
                            // The value is handed over as trimmed text, not as a `Double`; for
                            // example `"2.50 "` becomes `"2.50"`, and `updateSetting` receives the
                            // string.
                            viewModel.updateSetting(settingName, newValue)
                        }
                        .setNegativeButton(R.string.common_cancel) { dialog, _ -> dialog.dismiss() }
                        .setCancelable(true)
                        .show()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "app_settings")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes with the custom transition instead of the default up navigation.
        overridePendingTransitionAndFinish()
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialog here keeps its window from staying attached to the destroyed
        // activity.
        currentDialog?.dismiss()
        currentDialog = null
    }
}
