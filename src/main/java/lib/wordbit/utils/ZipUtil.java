package lib.wordbit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    // The app keeps all of the user's lists and records in its word database.
    public static final String[] backupDatabaseNames = {"words.db"};

    public final void addFileEntry(ZipOutputStream zipOut, String entryName, File inputFile) throws IOException {
        zipOut.putNextEntry(new ZipEntry(entryName));
        try (InputStream input = new FileInputStream(inputFile)) {
            copyStream(input, zipOut);
        }
        zipOut.closeEntry();
    }

    public final void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
    }

    /**
     * Checks that the backup holds each expected database exactly once, non-empty and
     * starting with the SQLite header.
     * */
    public void validateBackup(File backupFile) throws IOException {
        try (ZipFile zipFile = new ZipFile(backupFile)) {
            Set<String> databaseNames = new HashSet<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = new File(entry.getName()).getName();
                if (!Arrays.asList(backupDatabaseNames).contains(entryName)) {
                    continue;
                }
                if (entry.isDirectory() || entry.getSize() <= 0
                        || !databaseNames.add(entryName)) {
                    throw new IOException("Invalid or duplicate database in backup: " + entryName);
                }
                try (InputStream input = zipFile.getInputStream(entry)) {
                    byte[] header = new byte[16];
                    int offset = 0;
                    while (offset < header.length) {
                        int read = input.read(header, offset, header.length - offset);
                        if (read < 0) {
                            break;
                        }
                        offset += read;
                    }
                    if (!Arrays.equals(header, "SQLite format 3\u0000".getBytes(StandardCharsets.US_ASCII))) {
                        throw new IOException("Invalid SQLite database: " + entryName);
                    }
                }
            }

            if (databaseNames.size() != backupDatabaseNames.length) {
                throw new IOException("Backup databases are missing");
            }
        }
    }

    public void createBackup(String directory, String backupFileName, File userContentFile) throws IOException {
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(new File(directory, backupFileName)))) {
            zipOut.setLevel(Deflater.BEST_COMPRESSION);
            for (String databaseName : backupDatabaseNames) {
                addFileEntry(zipOut, databaseName, new File(directory, databaseName));
            }
            if (userContentFile != null) {
                addFileEntry(zipOut, "user-content.json", userContentFile);
            }
        }
    }

    /**
     * Validates the backup and then extracts the expected databases into the directory.
     * */
    public void restoreBackup(String directory, String backupFileName) throws IOException {
        File backupFile = new File(directory, backupFileName);
        validateBackup(backupFile);

        try (ZipFile zipFile = new ZipFile(backupFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = new File(entry.getName()).getName();
                if (!Arrays.asList(backupDatabaseNames).contains(entryName)) {
                    continue;
                }
                File target = new File(directory, entryName);
                File temp = new File(directory, entryName + ".tmp");
                try (InputStream input = zipFile.getInputStream(entry);
                     OutputStream output = new FileOutputStream(temp)) {
                    copyStream(input, output);
                } catch (IOException e) {
                    temp.delete();
                    throw e;
                }
                if (!temp.renameTo(target)) {
                    temp.delete();
                    throw new IOException("Could not replace database: " + entryName);
                }
            }
        }
    }

}
