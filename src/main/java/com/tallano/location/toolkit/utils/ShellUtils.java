package com.tallano.location.toolkit.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a shell command and gives back its output.
 */
public final class ShellUtils {

    /**
     * The lines the command writes to its standard output; an empty list when it cannot run.
     */
    public static List<String> execCommand(String command) {
        List<String> lines = new ArrayList<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            process.waitFor();
        } catch (Throwable e) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return lines;
    }

    private ShellUtils() {
    }
}
