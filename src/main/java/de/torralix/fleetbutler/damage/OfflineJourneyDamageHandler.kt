package de.torralix.fleetbutler.damage

/**
 * DamageHandlerHelper only calls this on handlers that implement it.
 */
interface OfflineJourneyDamageHandler {
    /**
     * Replaces or sets (in case the offline information is not yet available) the previewed detailed remote damages
     * The local damages must be removed manually or reset after successful damage report upload
     *  @see DeprecatedDamageHelper.clearLocalDamages
     */
    fun setOfflineDamagesFromRemote()
}
