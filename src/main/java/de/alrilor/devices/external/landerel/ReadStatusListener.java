package de.alrilor.devices.external.landerel;

import de.alrilor.devices.external.landerel.states.Status;

/**
 * Gets the answer of one read request: either a Status or a failure text.
 */
public interface ReadStatusListener {

    void onReadStatusSuccess(Status status);

    void onReadStatusFailure(String error);

}
