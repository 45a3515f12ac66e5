// Stand-in for FFmpegCommand (com.github.AnJoiner:FFmpegCommand): not the real library; only the members the app
// calls. Instead of the library's JNI build it runs the real ffmpeg executable on PATH (Debian's ffmpeg). A leading
// "ffmpeg" in the command array is the program name and is replaced by that executable. Each command runs on its
// own background thread, and the callbacks are called on that thread. Progress comes from "-progress pipe:1"
// (out_time_us) against the expected output length: -t, or -to minus -ss, or the input's "Duration:" minus -ss,
// times a "setpts=N*PTS" factor when the command has one.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FFmpegCommand {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Integer, Task> TASKS = new ConcurrentHashMap<>();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+:\\d+:[\\d.]+)");
    private static final Pattern SETPTS = Pattern.compile("setpts=([\\d.]+)\\*PTS");

    private FFmpegCommand() {
    }

    private static final class Task {
        Process process;
        boolean cancelled;
    }

    public static Integer runCmd(String[] cmd, IFFmpegCallBack callBack) {
        int id = NEXT_ID.incrementAndGet();
        Task task = new Task();
        TASKS.put(id, task);
        Thread t = new Thread(() -> {
            try {
                run(cmd, callBack, task);
            } finally {
                TASKS.remove(id);
            }
        }, "FFmpegCommand-" + id);
        t.setDaemon(true);
        t.start();
        return id;
    }

    public static void cancel(int id) {
        Task task = TASKS.get(id);
        if (task == null) return;
        synchronized (task) {
            task.cancelled = true;
            if (task.process != null) task.process.destroyForcibly();
        }
    }

    private static void run(String[] cmd, IFFmpegCallBack cb, Task task) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-nostdin");
        args.add("-nostats");
        args.add("-progress");
        args.add("pipe:1");
        for (int i = 0; i < cmd.length; i++) {
            if (i == 0 && "ffmpeg".equals(cmd[0])) continue;
            args.add(cmd[i]);
        }
        if (cb != null) cb.onStart();
        Process process;
        try {
            synchronized (task) {
                if (task.cancelled) {
                    if (cb != null) cb.onCancel();
                    return;
                }
                process = new ProcessBuilder(args).start();
                task.process = process;
            }
        } catch (Exception e) {
            if (cb != null) cb.onError(-1, "cannot start ffmpeg: " + e);
            return;
        }
        ArrayDeque<String> lastLines = new ArrayDeque<>();
        long[] inputDurationMs = {0};
        long lastOutMs = 0;
        Thread err = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    Matcher m = DURATION.matcher(line);
                    synchronized (lastLines) {
                        if (inputDurationMs[0] == 0 && m.find()) inputDurationMs[0] = parseTimeMs(m.group(1));
                        lastLines.addLast(line);
                        if (lastLines.size() > 15) lastLines.removeFirst();
                    }
                }
            } catch (Exception ignored) {
            }
        });
        err.start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.startsWith("out_time_us=") || cb == null) continue;
                long outMs;
                try {
                    outMs = Long.parseLong(line.substring(12).trim()) / 1000;
                } catch (NumberFormatException e) {
                    continue;
                }
                long total;
                synchronized (lastLines) {
                    total = expectedOutputMs(cmd, inputDurationMs[0]);
                }
                lastOutMs = outMs;
                if (total > 0) cb.onProgress((int) Math.max(0, Math.min(100, outMs * 100 / total)), outMs);
            }
        } catch (Exception ignored) {
        }
        int code;
        try {
            code = process.waitFor();
            err.join();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            code = -1;
        }
        if (cb == null) return;
        boolean cancelled;
        synchronized (task) {
            cancelled = task.cancelled;
        }
        if (cancelled) {
            cb.onCancel();
        } else if (code == 0) {
            cb.onProgress(100, lastOutMs);
            cb.onComplete();
        } else {
            synchronized (lastLines) {
                cb.onError(code, String.join("\n", lastLines));
            }
        }
    }

    private static long expectedOutputMs(String[] cmd, long inputMs) {
        long ss = 0, t = -1, to = -1;
        double factor = 1;
        for (int i = 0; i < cmd.length; i++) {
            String next = i + 1 < cmd.length ? cmd[i + 1] : null;
            if ("-ss".equals(cmd[i]) && next != null) ss = parseTimeMs(next);
            else if ("-t".equals(cmd[i]) && next != null) t = parseTimeMs(next);
            else if ("-to".equals(cmd[i]) && next != null) to = parseTimeMs(next);
            Matcher m = SETPTS.matcher(cmd[i]);
            if (m.find()) factor = Double.parseDouble(m.group(1));
        }
        long span = t >= 0 ? t : to >= 0 ? to - ss : inputMs > 0 ? inputMs - ss : 0;
        return (long) (span * factor);
    }

    /** "HH:MM:SS.mmm", "MM:SS" or plain seconds, to milliseconds. */
    private static long parseTimeMs(String s) {
        try {
            double seconds = 0;
            for (String part : s.trim().split(":")) seconds = seconds * 60 + Double.parseDouble(part);
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
