/*
 * Converts SDK failures into ErrorDescriptor values. A null error gives the no-argument
 * descriptor, and a missing message or description gives an SDK_SIDE code without text. Otherwise
 * that text is carried over with SDK_SIDE.
 */
package com.synetec.plugindji.dji.wrapper;

import com.synetec.datastructs.ErrorDescriptor;

import dji.common.error.DJIError;

/**
 * Maps SDK errors to {@link ErrorDescriptor}s.
 */
public class ErrorDescriptorMapper {

    /**
     * Only the throwable's own message is used; its type is not kept.
     */
    public static ErrorDescriptor fromThrowable(Throwable error) {
        if (error == null) {
            return new ErrorDescriptor();
        } else if (error.getMessage() == null) {
            return new ErrorDescriptor(ErrorDescriptor.ErrorCode.SDK_SIDE);
        } else {
            return new ErrorDescriptor(ErrorDescriptor.ErrorCode.SDK_SIDE,
                    error.getMessage());
        }
    }

    public static ErrorDescriptor fromDjiError(DJIError error) {
        if (error == null) {
            return new ErrorDescriptor();
        } else if (error.getDescription() == null) {
            return new ErrorDescriptor(ErrorDescriptor.ErrorCode.SDK_SIDE);
        } else {
            return new ErrorDescriptor(ErrorDescriptor.ErrorCode.SDK_SIDE,
                    error.getDescription());
        }
    }

}
