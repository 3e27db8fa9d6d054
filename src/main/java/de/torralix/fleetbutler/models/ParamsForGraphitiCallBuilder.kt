package de.torralix.fleetbutler.models

import android.text.TextUtils

import de.torralix.fleetbutler.helper.CalendarHelper

import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Parameterbuilder to conform to graphitis json doc api specs
 */
class ParamsForGraphitiCallBuilder {
    /**
     * Keys are complete query-parameter names; setting the same key again overwrites the earlier
     * value.
     */
    private val mParams = HashMap<String, Any>()

    /**
     * @param [fieldName] the payload object
     * @param [values] must be properties of given [fieldName]
     * @return [ParamsForGraphitiCallBuilder]
     */
    fun setFields(fieldName: String?, values: List<String?>): ParamsForGraphitiCallBuilder {
        // Values ["id", "plate"] become the single value "id,plate".
        val properties = TextUtils.join(",", values)
        // fieldName "vehicles" gives the key "fields[vehicles]".
        val fields = String.format(Locale.getDefault(), "fields[%s]", fieldName)
        mParams[fields] = properties
        return this
    }

    /**
     * @param [paramName] mostly the payload object (eg. exported services) or another endpoint id (ie. vehicles, devices)
     * @param [paramProperty] mostly the fieldName or property of [paramName] (ie. deleted_at, plate)
     * @param [value] the parameters value
     * @return [ParamsForGraphitiCallBuilder]
     */
    fun setParams(paramName: String?, paramProperty: String?, value: Any): ParamsForGraphitiCallBuilder {
        var EP_MASK = "%s"
        // With no property the brackets are dropped: ("vehicles", "") gives "vehicles",
        // ("vehicles", "plate") gives "vehicles[plate]".
        if (!TextUtils.isEmpty(paramProperty)) EP_MASK = "%s[%s]"

        val parameterName = String.format(Locale.getDefault(), EP_MASK, paramName, paramProperty)
        mParams[parameterName] = value

        return this
    }

    /**
     * @param[fieldName] an endpoint like [setFields]
     * @param values some properties related to [fieldName]
     * @return [ParamsForGraphitiCallBuilder]
     */
    fun setExtraFields(
        fieldName: String?,
        values: List<String?>
    ): ParamsForGraphitiCallBuilder {
        val properties = TextUtils.join(",", values)
        val extraFields = String.format(Locale.getDefault(), "extra_fields[%s]", fieldName)

        mParams[extraFields] = properties
        return this
    }

    /**
     * Sets given [value] for a given [fieldName]/[propertyName]
     * @param[fieldName] Your chosen field name like exported_services, clients
     * @param[propertyName] Your chosen related property name like amount_net, minimum_payout
     * @Return ParamsForGraphitiCallBuilder
     */
    fun setFilter(fieldName: String?, propertyName: String?, value: Any): ParamsForGraphitiCallBuilder {
        var EP_MASK = "filter[%s]"
        // Gives "filter[clients][amount_net]", or "filter[clients]" without a property; the unused
        // format argument is ignored.
        if (!TextUtils.isEmpty(propertyName)) EP_MASK = "filter[%s][%s]"

        return when (value) {
            is Calendar -> {
                val calendar = String.format(Locale.getDefault(), EP_MASK, fieldName, propertyName)

                // Calendar values are sent as ISO 8601 text rather than as the object.
                mParams[calendar] = CalendarHelper.getISO8601String(value)
                this
            }
            is List<*> -> {
                val commaSeparatedValues = String.format(Locale.getDefault(), EP_MASK, fieldName, propertyName)
                // Lists are flattened to one comma-separated value, e.g. [3, 7] becomes "3,7".
                mParams[commaSeparatedValues] = TextUtils.join(",", value)

                this
            }
            else -> {
                mParams[String.format(Locale.getDefault(), EP_MASK, fieldName, propertyName)] = value
                this
            }
        }
    }

    /**
     * @param [values] Properties to include
     * Use it like "include=driver,vehicle,card,zones"
     */
    fun setInclude(values: List<String?>): ParamsForGraphitiCallBuilder {
        val include = TextUtils.join(",", values)
        mParams["include"] = include

        return this
    }

    /**
     * @param [fieldName] The top level (Corresponding Endpoint)
     * @param [value] The number of objects to be included till next page
     */
    fun setPage(fieldName: String?, value: Any): ParamsForGraphitiCallBuilder {
        mParams[String.format(Locale.getDefault(), "page[%s]", fieldName)] = value
        return this
    }

    /**
     * @param [sortByFieldName] The top level (Corresponding Endpoint)
     * @param [isDescending] Sorting order parameter
     */
    fun setSort(sortByFieldName: String, isDescending: Boolean): ParamsForGraphitiCallBuilder {
        // A leading minus requests descending order, e.g. "-created_at"; only one sort key is
        // kept, so a later call replaces it.
        mParams["sort"] = if (isDescending) "-$sortByFieldName" else sortByFieldName

        return this
    }

    /**
     * @param [fieldName] The top level (Corresponding Endpoint)
     * @param [value] The Stats property, i.e sum_net, sum_vat, sum_gross, count, *
     */
    fun setStats(fieldName: String?, value: Any): ParamsForGraphitiCallBuilder {
        mParams[String.format(Locale.getDefault(), "stats[%s]", fieldName)] = value
        return this
    }

    /**
     * Returns the builder's own map, so later setter calls still change what the caller holds.
     */
    fun export(): HashMap<String, Any> = mParams
    override fun toString() = "Parameters for graphitiCall (" + mParams.size + " values set)"
}
