/*
 * Tests the app's daily log files. Logger.clearOrUpload deletes dated logs older than the
 * configured expiry. It starts UploadLogService only when the config's upload list names the
 * signed-in user. An upload pass sends earlier days' files to the S3 stub, removes them locally
 * and leaves today's file. Each test takes the live server's config, overrides fields and stores
 * it with useConfig before calling the logger.
 */
package com.renvonor.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.galmeto.priralix.R;
import com.renvonor.common.service.UploadLogService;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.Logger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class LogUploadTest extends FlowTest {

    /**
     * Gives the calendar day daysAgo days before now as yyyy-MM-dd, the name of a dated log file;
     * the long constant keeps the multiplication out of int range.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    private static File log(String name) throws IOException {
        // Uses files/log, creating it if needed, and writes one line so the file is not empty.
        File dir = new File(app().getFilesDir(), "log");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), "old line\n".getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void dailyFilesArePrunedAndUploadStartsForListedUsers() throws IOException {
        UserInfo me = signUp();
        ConfigInfo config = serverConfig();
        // With a 7-day expiry, the 9-day-old file is past it and the 3-day-old one is not.
        config.setAndroid_log_expiry_period("7");
        // The user's id follows "1-"; when the value is set to plain "1" below, no upload service
        // starts.
        config.setUpload_android_log("1-" + me.getId());
        useConfig(config);
        // notes.txt carries no date name, so pruning leaves it alone.
        File expired = log(day(9) + ".log"), recent = log(day(3) + ".log"), other = log("notes.txt");

        Logger.clearOrUpload(app());
        assertFalse(expired.exists());
        assertTrue(recent.exists());
        assertTrue(other.exists());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(UploadLogService.class.getName(), started.getComponent().getClassName());

        Logger.i("written to today's file");
        // Logger.i writes to the file named for today, prefixed with the level letter and the
        // caller's class name.
        String today = new String(Files.readAllBytes(new File(Logger.dir, day(0) + ".log").toPath()), StandardCharsets.UTF_8);
        assertTrue(today, today.contains("I/LogUploadTest: written to today's file"));

        config.setUpload_android_log("1");
        Logger.clearOrUpload(app());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void uploadPassSendsEarlierLogsAndDeletesExpiredOnes() throws IOException {
        useConfig(serverConfig());
        Logger.clearOrUpload(app());
        // A fixed device id, which becomes part of the upload key prefix together with the app
        // name and platform.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0d1e2b4c67");
        String prefix = "logs-android-ios/" + app().getString(R.string.app_name) + "/android/5f3c9a0d1e2b4c67/";
        // Remote objects already present: after the pass the day-9 one is gone and the day-3 one
        // stays, beside yesterday's new upload.
        server.aws().put(prefix + day(9) + ".log", new byte[1]);
        server.aws().put(prefix + day(3) + ".log", new byte[1]);
        File yesterday = log(day(1) + ".log"), today = log(day(0) + ".log");
        // Runs one pass of the service as the system would, with start id 1.
        ServiceController<UploadLogService> service = Robolectric.buildService(UploadLogService.class).create().startCommand(0, 1);
        waitFor("the service to stop itself", () -> shadowOf(service.get()).isStoppedBySelf());
        // The upload itself runs in the transfer service that the pass started.
        Robolectric.buildService(TransferService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // The local file is deleted once its upload completes, so its disappearance marks the end.
        waitFor("the upload to finish", () -> !yesterday.exists());
        assertEquals(Arrays.asList(prefix + day(3) + ".log", prefix + day(1) + ".log"), server.aws().paths(prefix));
        // Today's file is neither uploaded nor deleted.
        assertTrue(today.exists());
    }
}
