/*
 * Copies the app's database file into external storage, packs it with the top-level log files into
 * a password-protected zip, and opens a chooser to send the result with a prefilled subject and
 * message template. If archiving fails, the database copy and log files are attached one by one
 * through FileProvider uris instead. An extra data uri from MophoClient is attached only next to a
 * successful archive. Any exception stops the share and is logged.
 */
package com.evvivan.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.mopho.MophoClient;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class DebugDataSharer {

    public static void shareDebugData(Context context) {

        String DATABASE_NAME = DatabaseManager.getInstance().getDatabaseName();
        // Database file path in the app's databases directory.
        File from = context.getDatabasePath(DATABASE_NAME);

        // Staging folder inside app-specific external storage; an existing folder is deleted
        // before mkdirs recreates the path.
        File debugTripsDir = new File(context.getExternalFilesDir(null),
                "/debug/trips/");
        if (debugTripsDir.exists()) {
            debugTripsDir.delete();
        }
        debugTripsDir.mkdirs();

        File to = new File(debugTripsDir, "DebugData");
        // Any earlier copy is removed so createNewFile starts from an empty file.
        if (to.exists()) to.delete();

        try {
            to.deleteOnExit();
            to.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(from);
            FileChannel src = fileInputStream.getChannel();
            FileOutputStream fileOutputStream = new FileOutputStream(to);
            FileChannel dst = fileOutputStream.getChannel();
            try {
                // Copies the whole database, from position 0 for src.size() bytes; the finally
                // block closes both channels even when the copy throws.
                src.transferTo(0, src.size(), dst);
            } finally {
                if (src != null)
                    src.close();
                if (dst != null)
                    dst.close();
            }

            Intent sharingIntent = new Intent();
            // Only the MIME type is set here; the action and attachments are chosen below,
            // depending on whether the archive was built.
            sharingIntent.setType("text/rfc822");
            sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"application_debug@company.example"});
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Trips Debug Data");
            String msgText1 = "Debug Data for Trips";
            String msgText2 = "Description of issue : ";
            String msgText3 = "Approx Local Time and Date of issue : \n";
            String msgText5 = "Thanks";
            // Template with blank prompts for the user to fill in: a header, a description line, a
            // time and date line, then a sign-off.
            String message = msgText1 + "\n\n" + msgText2 + "\n" + msgText3 + "\n\n" + msgText5;
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
            ArrayList<File> zipFiles = new ArrayList<>();
            // The database copy is archived only if it exists and is readable.
            if (to.exists()) {
                if (to.canRead())
                    zipFiles.add(to);
            }
            File logDirectory = new File(context.getExternalFilesDir(null), "/logs/");
            // listFiles returns null when the logs folder is missing, and the isFile check skips
            // subfolders, so only top-level log files are added.
            File[] files = logDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        zipFiles.add(file);
                    }
                }
            }
            // May be null; it is attached only in the archive branch below.
            Uri uri = MophoClient.getInstance(context).getDataUri(context);
            Uri zipUri = zipDebugFiles(context, zipFiles);
            ArrayList<Uri> uris = new ArrayList<>();

            if (zipUri != null) {
                uris.add(zipUri);
                if (uri != null)
                    uris.add(uri);
                sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, uris);

                // The plain copy is deleted once it has been packed into the archive.
                if (to.exists()) to.delete();
            } else {
                // Archiving failed: attach the files one by one instead
                sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                for (File file1 : zipFiles) {
                    // The authority, package name plus ".file_provider", must match the app's
                    // declared FileProvider, or getUriForFile throws and the catch below ends the
                    // share.
                    Uri uri1 = FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file1);
                    uris.add(uri1);
                }
                sharingIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, uris);
            }
            context.startActivity(Intent.createChooser(sharingIntent,
                    "Send Debug Data"));
        } catch (Exception e) {
            // Errors such as a missing database file or a failed copy are logged under the
            // "FileUtils" tag, and no chooser is shown.
            Logger.error("FileUtils", "Error while sending the debug data", e);
        }
    }

    // Packs the given files into a password-protected archive and returns its content uri, or null on failure
    private static Uri zipDebugFiles(Context context, ArrayList<File> zipFiles) {
        try {
            // The archive goes in the debug folder, one level above the trips staging folder.
            String zipFileName = context.getExternalFilesDir(null) + "/debug/AppData";
            ZipFile zipFile = new ZipFile(zipFileName);
            ZipParameters zipParameters = new ZipParameters();
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            // Deflate compression at normal level, with standard zip encryption under the password
            // set next.
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParameters.setPassword("ZIP_PASSWORD_PLACEHOLDER");
            zipFile.addFiles(zipFiles, zipParameters);
            File file = new File(zipFileName);
            // On any exception the stack trace is printed and null is returned, which makes the
            // caller fall back to separate attachments.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
