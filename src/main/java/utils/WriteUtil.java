package utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.locks.Lock;

public class WriteUtil {
    /**
     * Replaces the file's content, creating the file and its missing parent folders.
     */
    public static void write(String text, String path) {
        save(text, path, StandardOpenOption.TRUNCATE_EXISTING);
    }

    /**
     * Appends to the file while holding the lock, so that writers sharing it do not interleave.
     */
    public static void append(String text, String path, Lock lock) {
        lock.lock();
        try {
            save(text, path, StandardOpenOption.APPEND);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Failures are printed to standard error and not thrown, so a request thread always finishes.
     */
    private static void save(String text, String path, OpenOption mode) {
        try {
            Path file = Paths.get(path).toAbsolutePath();
            Files.createDirectories(file.getParent());
            Files.write(file, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE, mode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
