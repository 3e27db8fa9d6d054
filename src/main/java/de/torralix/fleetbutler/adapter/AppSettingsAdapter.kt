/*
 * Displays a list of app settings in a RecyclerView and routes user input back through the three
 * constructor callbacks. Each setting's type picks a view type and a row layout. Boolean rows use
 * a switch. String and double rows share a tappable row that shows the value as text.
 * updateAllSettings and updateSetting replace entries in the adapter's own mutable copy and then
 * send change notifications, so callers never mutate the list they passed in.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.AppSetting
import de.torralix.fleetbutler.data.SettingType

/**
 * The callbacks receive the setting name together with the new switch state or the tapped row's
 * current value; the adapter itself stores no result from them.
 */
class AppSettingsAdapter(
    allSettings: List<AppSetting> = listOf(),
    private val onBooleanSettingChanged: (name: String, value: Boolean) -> Unit,
    private val onStringSettingClicked: (name: String, value: String) -> Unit,
    private val onDoubleSettingClicked: (name: String, value: Double) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_BOOLEAN = 1
        private const val VIEW_TYPE_STRING = 2
        private const val VIEW_TYPE_DOUBLE = 3
    }

    /**
     * The adapter's private working copy; every update method replaces its elements in place and
     * then notifies.
     */
    private var settings: MutableList<AppSetting> = allSettings.toMutableList()

    override fun getItemCount(): Int {
        return settings.size
    }

    /**
     * The when must cover every SettingType, so adding a type forces a new view-type mapping here.
     */
    override fun getItemViewType(position: Int): Int {
        val setting = settings[position]
        return when (setting.type) {
            SettingType.BOOLEAN -> VIEW_TYPE_BOOLEAN
            SettingType.STRING -> VIEW_TYPE_STRING
            SettingType.DOUBLE -> VIEW_TYPE_DOUBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_BOOLEAN -> {
                val view = inflater.inflate(R.layout.item_simple_switch, parent, false)
                BooleanSettingViewHolder(view)
            }

            // Double and string settings share one layout and holder; onBindViewHolder tells them
            // apart by setting.type.
            VIEW_TYPE_STRING, VIEW_TYPE_DOUBLE -> {
                val view = inflater.inflate(R.layout.item_list_more_info_action, parent, false)
                StringSettingViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val setting = settings[position]
        when (holder) {
            is BooleanSettingViewHolder -> {
                holder.bind(
                    setting = setting,
                    onBooleanSettingChanged
                )
            }

            is StringSettingViewHolder -> {
                // The casts throw ClassCastException if a setting's value does not match its
                // declared type, for example a DOUBLE setting holding a String.
                when (setting.type) {
                    SettingType.STRING -> {
                        holder.bind(setting) { settingName, settingValue ->
                            onStringSettingClicked(settingName, settingValue as String)
                        }
                    }

                    SettingType.DOUBLE -> {
                        holder.bind(setting) { settingName, settingValue ->
                            onDoubleSettingClicked(settingName, settingValue as Double)
                        }
                    }

                    else -> {
                        error("Unexpected setting type: ${setting.type}")
                    }
                }
            }
        }
    }

    /**
     * Detaching listeners stops a recycled row from reporting changes for the setting it showed
     * before.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is BooleanSettingViewHolder -> {
                holder.clear()
            }

            is StringSettingViewHolder -> {
                holder.clear()
            }
        }
        super.onViewRecycled(holder)
    }

    /**
     * A size change forces a full replace. Otherwise, rows are matched by name and only
     * value-changed rows are notified. For example, with current [a=true, b="x"] and new [a=false,
     * b="x"], only position 0 is replaced and notified.
     */
    fun updateAllSettings(newSettings: List<AppSetting>) {
        // If the number of settings has changed, perform a full replacement.
        if (settings.size != newSettings.size) {
            performFullUpdate(newSettings)
            return
        }

        // Identify which items have value changes.
        val changedPositions = mutableListOf<Int>()
        // find returns the first setting with that name, so duplicate names in newSettings resolve
        // to the earliest one.
        for (i in settings.indices) {
            val currentSetting = settings[i]
            // Find the corresponding new setting by name.
            val newSetting = newSettings.find { it.name == currentSetting.name }
            // If the new setting exists and its value is different from the current one, record the position.
            if (newSetting != null && currentSetting.value != newSetting.value) {
                changedPositions.add(i)
            }
        }

        // When no value differs, the else branch replaces the whole list so that any reordering
        // still reaches the screen.
        if (changedPositions.isNotEmpty()) {
            // Update only rows with changed values
            changedPositions.forEach { position ->
                val currentSetting = settings[position]
                val newSetting = newSettings.find { it.name == currentSetting.name }
                if (newSetting != null) {
                    // Update the item in the adapter's internal list.
                    settings[position] = AppSetting(
                        name = newSetting.name,
                        type = newSetting.type,
                        value = newSetting.value
                    )
                    notifyItemChanged(position)
                }
            }
        } else {
            // If settings have no value changes but are in a different order.
            if (settings.size == newSettings.size) {
                performFullUpdate(newSettings)
            }
        }
    }

    /**
     * Copies each setting into a fresh AppSetting before storing it. notifyDataSetChanged then
     * rebinds every row.
     */
    private fun performFullUpdate(newSettings: List<AppSetting>) {
        val updatedSettings = newSettings.map {
            AppSetting(
                name = it.name,
                type = it.type,
                value = it.value
            )
        }
        settings.clear()
        settings.addAll(updatedSettings)
        notifyDataSetChanged()
    }

    /**
     * Does nothing when no setting has this name or when the value is equal by equals, which
     * avoids a needless rebind.
     */
    fun updateSetting(settingName: String, newValue: Any) {
        val index = settings.indexOfFirst { it.name == settingName }
        if (index != -1) {
            val setting = settings[index]
            if (setting.value != newValue) {
                settings[index] = AppSetting(setting.name, setting.type, newValue)
                notifyItemChanged(index)
            }
        }
    }

    class BooleanSettingViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val switchView: androidx.appcompat.widget.SwitchCompat =
            itemView.findViewById(R.id.simple_switch)
        /**
         * Set to true while bind changes isChecked, so that change is not reported as a user
         * action.
         */
        private var ignoreNextCheckedChange = false

        fun bind(
            setting: AppSetting,
            onBooleanSettingChanged: (String, Boolean) -> Unit,
        ) {
            // Removing the old listener first stops the programmatic isChecked change below from
            // firing a callback that belongs to a previously bound setting.
            switchView.setOnCheckedChangeListener(null)

            switchView.text = setting.formattedName

            ignoreNextCheckedChange = true
            switchView.isChecked = setting.value as Boolean
            // The listener is attached only after already-queued UI work has run, so a toggle
            // before then is not reported.
            itemView.post { // Reset flag after event processing is complete
                ignoreNextCheckedChange = false
                switchView.setOnCheckedChangeListener { _, isChecked ->
                    if (!ignoreNextCheckedChange) {
                        onBooleanSettingChanged(setting.name, isChecked)
                    }
                }
            }
        }

        fun clear() {
            switchView.setOnCheckedChangeListener(null)
        }
    }

    /**
     * Serves both STRING and DOUBLE settings; the value is shown through toString.
     */
    class StringSettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleText: TextView = itemView.findViewById(R.id.title)
        private val descriptionText: TextView = itemView.findViewById(R.id.description)

        fun bind(
            setting: AppSetting,
            onClicked: (String, Any) -> Unit,
        ) {
            titleText.text = setting.formattedName
            descriptionText.text = setting.value.toString()
            // The lambda captures the setting as it was at bind time, so a later updateSetting
            // shows up only after notifyItemChanged rebinds the row.
            itemView.setOnClickListener {
                onClicked.invoke(setting.name, setting.value)
            }
        }

        fun clear() {
            itemView.setOnClickListener(null)
        }
    }
}
