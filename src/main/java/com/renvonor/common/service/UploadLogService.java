/*
 * Runs as a started, unbound Android service that sends finished daily log files to an S3 bucket
 * and removes old ones there. onStartCommand builds the Cognito credentials, the S3 client, the
 * TransferUtility, the per-device key prefix and the expiry window, then starts LogRunnable on a
 * new thread that reads those fields. LogRunnable first deletes bucket objects under the prefix
 * whose date-named key is older than the window. It then queues an upload for each local log dated
 * before today. UploadListener deletes a local file once its upload completes, and every pass ends
 * by posting to logHandler, which stops the service.
 */
package com.renvonor.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.badoo.mobile.util.WeakHandler;
import com.galmeto.priralix.R;
import com.renvonor.common.SystemConfig;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class UploadLogService extends Service {
    /**
     * Single bucket used for listing, deleting and uploading; every key this class touches in it
     * starts with keyPrefix.
     */
    private static final String BUCKET_NAME = "logs-android-ios";
    /**
     * Ends keyPrefix, and is also the split point LogRunnable uses to take the last segment of a
     * key as a file name.
     */
    private static final String KEY_SEPARATOR = "/";
    private static final String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /**
     * Handles the message posted at the end of each LogRunnable pass by calling stopSelf; this
     * happens once the upload requests are issued, without waiting for UploadListener callbacks.
     */
    private WeakHandler logHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.d("stopSelf...");
            stopSelf();
            return false;
        }
    });

    private TransferUtility transferUtility;

    private String keyPrefix;

    /**
     * Expiry window in milliseconds, set in onStartCommand from a day count and read by
     * LogRunnable.
     */
    private long expiryPeriod;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("onStartCommand...");

        credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                COGNITO_POOL_ID,
                Regions.EU_WEST_1
        );
        s3 = new AmazonS3Client(credentialsProvider);
        // The endpoint comes from the s3.endpoint system property, and falls back to the public S3
        // host when that property is unset.
        s3.setEndpoint(System.getProperty("s3.endpoint", "s3.amazonaws.com"));
        transferUtility = new TransferUtility(s3, getApplicationContext());
        // The prefix is the app name, the segment android, the device IMEI and a trailing
        // separator, so the listing below only sees this device's keys.
        keyPrefix = getString(R.string.app_name) + "/android/" + PhoneUtil.getImei(this) + KEY_SEPARATOR;
        ConfigInfo cfg = SystemConfig.getConfigs(getApplicationContext());
        // Day count, with 10 used when the config value is missing or not an integer; 10 days
        // gives 10*24*60*60*1000 = 864,000,000 ms.
        Integer peroid = cfg.getAndroid_log_expiry_period(10);
        // 单位：天
        expiryPeriod = peroid * 24 * 60 * 60 * 1000L;

        // Network and file work runs off the main thread, and each start command spawns another
        // pass.
        new Thread(new LogRunnable()).start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        // The null check covers low memory arriving before onStartCommand has built the utility.
        if (transferUtility != null)
            transferUtility.pauseAllWithType(TransferType.UPLOAD);
    }

    // 文件上传进度监听
    private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Logger.e("Error during upload: " + id, e);
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            Logger.i(String.format(Locale.getDefault(), "onProgressChanged: %d, total: %d, current: %d",
                    id, total, current));
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Logger.d("onStateChanged: " + id + ", " + newState + ", time: " + System.currentTimeMillis());
            // Cleanup happens only on COMPLETED, so after a failed upload the local file stays and
            // is offered again on the next pass.
            if (newState == TransferState.COMPLETED) {
                TransferObserver to = transferUtility.getTransferById(id);
                Logger.d("Upload log complete, file name: " + to.getAbsoluteFilePath()
                        + ", end time: " + System.currentTimeMillis());
                // 上传成功，删除已上传日志
                FileUtils.deleteQuietly(new File(to.getAbsoluteFilePath()));
            }
        }
    }

    class LogRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // One formatter parses bucket key names and local file names and also builds
                // today's date, so both sides rely on the yyyy-MM-dd name prefix.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                ObjectListing objectListing = s3.listObjects(BUCKET_NAME, keyPrefix);
                List<S3ObjectSummary> s3ObjectSummaries = objectListing.getObjectSummaries();
                if (s3ObjectSummaries != null && s3ObjectSummaries.isEmpty() == false) {
                    for (S3ObjectSummary s3ObjectSummary : s3ObjectSummaries) {
                        Logger.i("list s3 logs: " + s3ObjectSummary.getKey());
                        // 删除超过X天的日志
                        String logFile = s3ObjectSummary.getKey().substring(s3ObjectSummary.getKey().lastIndexOf(KEY_SEPARATOR) + 1);
                        // Cuts the name at its first dot, so a key ending in D.log is parsed from
                        // D. A name that does not parse throws, and the outer catch then ends the
                        // whole pass, which also skips the local uploads.
                        if (StringUtils.isNotBlank(logFile) && logFile.contains(".")) {
                            logFile = logFile.substring(0, logFile.indexOf("."));
                            long fileTime = sdf.parse(logFile).getTime();
                            // With 10 days, a file dated 11 days back is at least 950,400,000 ms
                            // old, which is over 864,000,000, so it is deleted.
                            if (new Date().getTime() - fileTime > expiryPeriod) {
                                Logger.d("s3 log expired, key: " + s3ObjectSummary.getKey());
                                s3.deleteObject(BUCKET_NAME, s3ObjectSummary.getKey());
                            }
                        }
                    }
                }
                // If the folder is missing there is nothing to upload; the early return still runs
                // the finally block.
                File logDir = new File(Logger.dir);
                if (logDir.exists() == false) {
                    return;
                }
                // 只上传非当天日志
                File[] logs = logDir.listFiles();
                // listFiles returns null when the path is not a readable directory.
                if (logs != null && logs.length > 0) {
                    for (File tLog : logs) {
                        String fileName = tLog.getName();
                        if (fileName.contains(".")) {
                            fileName = fileName.substring(0, fileName.indexOf("."));
                            try {
                                // Formatting and then re-parsing now yields today's midnight, so a
                                // file dated today compares equal and is skipped, while any
                                // earlier day is uploaded.
                                if (sdf.parse(fileName).compareTo(sdf.parse(sdf.format(new Date()))) < 0) {
                                    Logger.d("Upload log, file name: " + fileName
                                            + ", start time: " + System.currentTimeMillis());
                                    // The object key is the prefix plus the full local name,
                                    // suffix included, which is the form the expiry loop above
                                    // parses back.
                                    if (transferUtility != null)
                                        transferUtility.upload(BUCKET_NAME, keyPrefix + tLog.getName(), tLog)
                                                .setTransferListener(new UploadListener());
                                }
                            } catch (Exception e) {
                                // A bad name skips only this file; the loop continues.
                                Logger.e("", e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("", e);
            } finally {
                // Posted even after an exception or the early return, so every pass ends the
                // service.
                logHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Set in onStartCommand and read by LogRunnable on its worker thread.
     */
    CognitoCachingCredentialsProvider credentialsProvider;

    AmazonS3 s3;
}
