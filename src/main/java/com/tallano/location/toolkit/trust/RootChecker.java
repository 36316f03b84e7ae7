/*
 * Scores root access by probing fixed system directories for an su file. getRootScore maps a found
 * binary to 100, and maps anything else, including an exception, to 0.
 */
package com.tallano.location.toolkit.trust;

import com.tallano.location.toolkit.utils.Logger;

import java.io.File;

public class RootChecker {

    public static int getRootScore(){
        int score=0;
        try {
            if (RootChecker.isSuBinaryPresent()){
                score=100;
            }else {
                score=0;
            }
        } catch (Exception e) {
            score=0;
        }
        return  score;
    }

    public static boolean isSuBinaryPresent() {
        // The first hit ends the search. An exception during the probe is logged and counts as not
        // found.
        String[] paths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/" ,"/vendor/bin/"};
        try {
            for (int i = 0; i < paths.length; i++) {
                if (new File(paths[i] + "su").exists()) {
                    Logger.logLong("DETECTOR", "su文件检测: true");
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.logLong("DETECTOR", "su文件检测: false");
        return false;
    }
}
