/*
 * Runs stubs/server.py as a child process for the length of a test and collects what the process
 * writes to stderr, so a test can check which requests reached it. start writes the optional data
 * to a temp file and launches the process. It then copies stderr into log on a daemon thread and
 * blocks until the first stdout line says READY. served searches the collected lines, and close
 * destroys the process and waits for it, so the object fits a try-with-resources block.
 */
package com.ixnonor.crafts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Starts/stops stubs/server.py (HTTPS on 127.0.0.1:443 for the app's hosts) from a test, with the
 * given data file contents (null: the shipped stubs/server-data.json). The JVM reaches it through
 * surefire's argLine: -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore.
 */
public final class StandIn implements AutoCloseable {
    /**
     * The launched server; close is the only place that stops it once start has returned.
     */
    private final Process process;
    /** The server's log lines: answered requests and recorded signups. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    private StandIn(Process process) {
        this.process = process;
    }

    /**
     * A null data keeps the shipped data file, and any other string, including an empty one, is
     * written as UTF-8 to a new temp file whose path goes to --data.
     */
    public static StandIn start(String data) throws IOException {
        String dataFile = "stubs/server-data.json";
        if (data != null) {
            Path file = Files.createTempFile("stand-in", ".json");
            Files.write(file, data.getBytes(StandardCharsets.UTF_8));
            dataFile = file.toString();
        }
        Process p = new ProcessBuilder("python3", "stubs/server.py", "serve", System.getProperty("standin.dir", "target/standin"),
                "--port", "443", "--data", dataFile, "--exit-on-stdin-eof").start();
        StandIn s = new StandIn(p);
        // Each stderr line is echoed to System.err and appended to log. The copy-on-write list
        // lets served iterate while this thread keeps adding lines.
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) {
                    System.err.println(l);
                    s.log.add(l);
                }
            } catch (IOException ignored) {
                // server gone
            }
        }, "stand-in-log");
        // As a daemon, a reader still blocked on a live server's stderr does not keep the JVM from
        // exiting.
        reader.setDaemon(true);
        reader.start();
        // Blocks with no timeout until the server prints its first line or closes stdout; a null
        // here means the process ended before printing anything.
        String line = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("READY")) {
            p.destroy();
            throw new IOException("stand-in server did not start (port 443 taken, or not root?)");
        }
        return s;
    }

    /**
     * Plain substring match over the lines logged so far; a line the reader thread has not added
     * yet is not seen, so callers may need to wait first.
     */
    public boolean served(String part) {
        return log.stream().anyMatch(l -> l.contains(part));
    }

    @Override
    public void close() {
        // Waits at most five seconds for the process to end; an interrupt during the wait is put
        // back on the thread instead of being thrown.
        process.destroy();
        try {
            process.waitFor(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
