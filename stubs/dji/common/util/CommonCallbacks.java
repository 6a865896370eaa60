// Stand-in for the DJI Mobile SDK (a device SDK): the completion callbacks of its asynchronous calls.
package dji.common.util;

import dji.common.error.DJIError;

public class CommonCallbacks {

    /** A null error means success. */
    public interface CompletionCallback<T extends DJIError> {
        void onResult(DJIError error);
    }

    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }
}
