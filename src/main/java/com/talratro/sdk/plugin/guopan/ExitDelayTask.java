/*
 * A Runnable posted by ExitCallback that reports CODE_EXIT to the exit handler once the delay has
 * passed; ExitCallback checks cb for null before posting it.
 */
package com.talratro.sdk.plugin.guopan;

import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserResultCode;

final class ExitDelayTask implements Runnable {
    
    final ExitCallback exitCallback;
    
    ExitDelayTask(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }
    
    @Override
    public final void run() {
        exitCallback.cb.onHandleResult(new Result(UserResultCode.CODE_EXIT));
    }
    
}
