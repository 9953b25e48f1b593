/*
 * Wraps a Status as a Google API Result, so a call whose only outcome is a status can still return
 * a Result.
 */
package api;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A result that carries only its status.
 */
public class StatusResult implements Result {
    private final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
