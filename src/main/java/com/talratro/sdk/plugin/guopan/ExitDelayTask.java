package com.talratro.sdk.plugin.guopan;

import com.peldalin.sdk.reslut.Result;

/**
 * Runs only when ExitCallback found cb non-null, so cb is not checked again here.
 */
final class ExitDelayTask implements Runnable {
    
    final ExitCallback exitCallback;
    
    ExitDelayTask(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }
    
    @Override
    public final void run() {
        exitCallback.cb.onHandleResult(new Result(4));
    }
    
}
