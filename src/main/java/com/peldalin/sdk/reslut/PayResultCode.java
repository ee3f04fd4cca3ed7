package com.peldalin.sdk.reslut;

/**
 * Codes the pay listener receives.
 */
public interface PayResultCode {
    /**
     * The values overlap UserResultCode, so only the listener that receives a result tells which
     * set applies.
     */
    int CODE_PAY_FINISHED = 0;
    int CODE_PAY_SUCCESS = 1;
    int CODE_PAY_FAILED = 2;
    int CODE_PAY_CANCEL = 3;
}
