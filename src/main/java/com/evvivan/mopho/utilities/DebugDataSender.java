/*
 * Copies the app database and every file in the log folder, packs them into a password-protected
 * deflate zip under the external files folder, and hands the result on. sendDebugData opens a
 * share chooser with a prefilled email, while getDebugDataUri returns the zip's content URI
 * instead; both build their file list the same way and call buildDebugZipUri. URIs come from the
 * FileProvider authority made of the package name plus ".file_provider", so that provider has to
 * cover both the debug and log folders or getUriForFile throws.
 */
package com.evvivan.mopho.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.evvivan.mopho.storage.DatabaseConfig;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DebugDataSender {

    /**
     * Adds the given files to an encrypted zip at debug/SseData and returns a content URI for it.
     * Any exception, from zipping or from URI creation, is printed and turned into null, which
     * callers treat as failure.
     */
    private static Uri buildDebugZipUri(Context context, ArrayList<File> files) {
        try {
            String zipPath = context.getExternalFilesDir(null) + "/debug/SseData";

            ZipFile zipFile = new ZipFile(zipPath);

            ZipParameters zipParameters = new ZipParameters();
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParameters.setPassword("ZIP_PASSWORD_PLACEHOLDER");

            zipFile.addFiles(files, zipParameters);

            return FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", new File(zipPath));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends debug data to a predetermined mailId
     */
    public static void sendDebugData(Context context) {

        String dbFileName = DatabaseConfig.getInstance().getDatabaseName();

        File databaseFile = context.getDatabasePath(dbFileName);

        // An existing debug/sse folder is deleted, which only succeeds when it is empty, and then
        // recreated. A fresh DebugData file then receives a byte-for-byte copy of the database
        // file through a channel transfer.
        File debugFile = new File(context.getExternalFilesDir(null), "/debug/sse/");
        if (debugFile.exists()) {
            debugFile.delete();
        }
        debugFile.mkdirs();

        debugFile = new File(debugFile, "DebugData");
        if (debugFile.exists()) {
            debugFile.delete();
        }

        try {
            // deleteOnExit is a fallback; the copy is also deleted explicitly after a successful
            // zip.
            debugFile.deleteOnExit();
            debugFile.createNewFile();
            FileChannel src = new FileInputStream(databaseFile).getChannel();
            FileChannel dst = new FileOutputStream(debugFile).getChannel();

            // The finally block closes both channels even if the transfer throws, before the outer
            // catch logs the error.
            try {
                src.transferTo(0, src.size(), dst);
            } finally {
                if (src != null) {
                    src.close();
                }

                if (dst != null) {
                    dst.close();
                }
            }

            Intent sendIntent = new Intent();
            // The action is left unset here; it becomes ACTION_SEND or ACTION_SEND_MULTIPLE below,
            // depending on whether the zip was built.
            sendIntent.setType("text/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@example.com"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SSE Debug Data");

            StringBuilder text = new StringBuilder();
            text.append("Debug Data for SSE").append("\n\n");
            text.append("Description of issue : ").append("\n");
            text.append("Approx Local Time and Date of issue : ").append("\n").append("\n\n");
            text.append("Thanks");

            sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());

            ArrayList<File> files = new ArrayList<>();
            // The database copy is attached only if it exists and is readable. Log files come from
            // sselogs with subfolders skipped, and a missing folder (a null listing) adds nothing.
            if (debugFile.exists() && debugFile.canRead()) {
                files.add(debugFile);
            }

            File logsLocation = new File(context.getExternalFilesDir(null), "/sselogs/");
            File[] list = logsLocation.listFiles();

            if (list != null) {
                for (File f : list) {
                    if (f.isFile()) {
                        files.add(f);
                    }
                }
            }

            Uri zipUri = buildDebugZipUri(context, files);
            // With a zip, one stream is shared, and the plain database copy is removed because the
            // zip holds it.
            if (zipUri != null) {
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, zipUri);
                if (debugFile.exists()) {
                    debugFile.delete();
                }
            } else {

                // If zipping failed, each file is shared unencrypted under its own URI, and the
                // database copy stays on disk because its URI is attached.
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> uris = new ArrayList<>();
                for (File f : files) {
                    uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", f));
                }
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            context.startActivity(Intent.createChooser(sendIntent, "Send Debug Data"));
        } catch (Exception e) {
            // Any failure in copying, building URIs or starting the chooser only logs here, and no
            // chooser is shown.
            SseLogger.logErrorWithCause("MophoFileUtils", "Error while sending the debug data", e);
        }
    }

    /**
     * Gathers the same files as sendDebugData, but returns the archive URI instead of opening a
     * chooser. Returns null on any failure. The plain database copy is removed once zipped.
     */
    public static Uri getDebugDataUri(Context context) {

        String dbFileName = DatabaseConfig.getInstance().getDatabaseName();

        File databaseFile = context.getDatabasePath(dbFileName);

        File debugFile = new File(context.getExternalFilesDir(null), "/debug/sse/");
        if (debugFile.exists()) {
            debugFile.delete();
        }
        debugFile.mkdirs();

        debugFile = new File(debugFile, "DebugData");
        if (debugFile.exists()) {
            debugFile.delete();
        }

        try {
            debugFile.deleteOnExit();
            debugFile.createNewFile();
            FileChannel src = new FileInputStream(databaseFile).getChannel();
            FileChannel dst = new FileOutputStream(debugFile).getChannel();

            try {
                src.transferTo(0, src.size(), dst);
            } finally {
                if (src != null) {
                    src.close();
                }

                if (dst != null) {
                    dst.close();
                }
            }

            ArrayList<File> files = new ArrayList<>();
            if (debugFile.exists() && debugFile.canRead()) {
                files.add(debugFile);
            }

            File logsLocation = new File(context.getExternalFilesDir(null), "/sselogs/");
            File[] list = logsLocation.listFiles();

            if (list != null) {
                for (File f : list) {
                    if (f.isFile()) {
                        files.add(f);
                    }
                }
            }

            // On this path the database copy is deleted whether or not the zip was built, so a
            // null return leaves no plain copy behind.
            Uri zipUri = buildDebugZipUri(context, files);
            if (debugFile.exists()) {
                debugFile.delete();
            }
            return zipUri;
        } catch (Exception e) {
            SseLogger.logErrorWithCause("MophoFileUtils", "getDBDumpAndLogs Error while sending the debug data", e);
            return null;
        }
    }

}
