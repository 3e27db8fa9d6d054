package de.torralix.fleetbutler.api;

import android.app.Activity;
import android.content.Context;

import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.models.GraphitiValidationError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * {@link BasicCallback} for Graphiti requests. A Graphiti error body ({"errors": [...]}) that
 * carries messages is shown as they are; any other failure gets the handling of BasicCallback.
 */
public class GraphitiBasicCallback<T> extends BasicCallback<T> {

    private final WeakReference<Context> mContext;

    public GraphitiBasicCallback(Context context) {
        super(context);
        mContext = new WeakReference<>(context);
    }

    @Override
    public void failure(Error error, JSONObject errorResponse) {
        Context context = mContext.get();
        GraphitiValidationError graphitiValidationError = errorResponse != null ? GraphitiValidationError.fromJSON(errorResponse.toString()) : null;
        String message = graphitiValidationError != null ? graphitiValidationError.getErrorMessage() : null;
        if (message != null && context instanceof Activity) {
            // Same not-authenticated check as BasicCallback, then the Graphiti messages.
            handleNotAuthenticatedError(error);
            ErrorHelper.onApiError((Activity) context, message);
        } else {
            super.failure(error, errorResponse);
        }
    }
}
