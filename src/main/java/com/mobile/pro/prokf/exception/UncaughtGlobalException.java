package com.mobile.pro.prokf.exception;

import android.content.Context;

import com.mobile.pro.prokf.mana.ExceptionManager;

/**
 * 全局未捕获异常处理：把崩溃记录为 ExceptionBean（由 ExceptionManager 之后上传），
 * 再交给系统原来的处理器结束进程。
 */
public class UncaughtGlobalException implements Thread.UncaughtExceptionHandler {
    private static UncaughtGlobalException instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private UncaughtGlobalException() {
    }

    public static synchronized UncaughtGlobalException getInstance() {
        if (instance == null) {
            instance = new UncaughtGlobalException();
        }
        return instance;
    }

    /**
     * Installs this handler for every thread of the process; the handler that was in place is
     * kept and called after the crash is recorded. A second call changes nothing.
     */
    public void init(Context context) {
        this.context = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ExceptionManager.saveExceptin(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
