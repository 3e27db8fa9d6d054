package com.talsano.surveys.traits

/**
 * A fact about the user (for example their id) that is sent with every request, so the survey
 * service can tell respondents apart.
 */
data class UserTrait(val key: String, val value: String)
