/*
 * Walks the asset tree under one top-level folder and copies every file to the same relative path
 * under the app's files directory, overwriting what is there on each call. An IOException anywhere
 * ends the whole walk and is only logged, so files copied before it stay while the rest are
 * missing.
 */
package tech.belnevex.core.utils;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unpacks the engine data the app ships (assets/madp: central config, stage index, stages) to
 * the worker's repo under files/madp, so the worker reads and serves them as files.
 */
public class Bootstrapper {
    private static final String REPO = "madp";

    public static void init(Application application) {
        try {
            copy(application.getAssets(), REPO, new File(application.getFilesDir(), REPO));
        } catch (IOException e) {
            MADPLogger.e("Bootstrapper::init::" + e);
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        // AssetManager.list gives an empty array for a file, so an empty listing is taken as a
        // file and opened.
        if (children == null || children.length == 0) {
            // Parent folders are made on demand, since the target tree is built file by file.
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return;
        }
        for (String child : children) {
            copy(assets, path + "/" + child, new File(target, child));
        }
    }
}
