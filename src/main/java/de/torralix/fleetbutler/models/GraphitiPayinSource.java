/*
 * Extends the payin source model with a kind, an id and an organization id read from JSON.
 */
package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.PayinSource;

public class GraphitiPayinSource extends PayinSource {

    @JsonProperty("kind")
    public String kind;

    @JsonProperty("id")
    public String id;

    @JsonProperty("organization_id")
    public String organizationId;

}
