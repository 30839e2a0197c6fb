package com.galmeto.engine.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs shell commands.
 */
public class Shell {

    private static final String TAG = "Shell";

    /**
     * Commands run as root through the su binary.
     */
    public static class SU {

        /**
         * True when su runs a command as uid 0.
         */
        public static boolean available() {
            List<String> out = run("id");
            if (out == null) {
                return false;
            }
            for (String line : out) {
                if (line.contains("uid=0")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Runs `su -c cmd` and waits for it. Returns its standard output lines, or null when su
         * cannot be started or the command fails.
         */
        public static List<String> run(String cmd) {
            return Shell.run(new String[] { "su", "-c", cmd });
        }
    }

    private static List<String> run(String[] command) {
        java.lang.Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            List<String> out = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.add(line);
            }
            reader.close();
            int exit = process.waitFor();
            if (exit != 0) {
                Log.e(TAG, "command exited with " + exit + ": " + command[command.length - 1]);
                return null;
            }
            return out;
        } catch (IOException e) {
            Log.e(TAG, "cannot run " + command[0], e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
