/*
 * Holds one process-wide ConfigInfo, loaded lazily from SPUtil on first request and guarded by a
 * lock so the getter and setter do not interleave.
 */
package com.renvonor.common;

import android.content.Context;

import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.util.SPUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SystemConfig {

    private static ConfigInfo configs;

    private static Lock lock = new ReentrantLock();

    public static ConfigInfo getConfigs(Context context){
        lock.lock();
        try {
            if (null == configs) {
                configs = SPUtil.getConfigInfo(context);
            }
            // If nothing is stored, a default ConfigInfo is used, so getConfigs never returns
            // null.
            if (null == configs) {
                configs = new ConfigInfo();
            }
            return configs;
        }finally {
            lock.unlock();
        }
    }

    public static void setConfigs(ConfigInfo configs) {
        lock.lock();
        try {
            // Setting null makes the next getConfigs call reload from SPUtil.
            SystemConfig.configs = configs;
        } finally {
            lock.unlock();
        }
    }
}
