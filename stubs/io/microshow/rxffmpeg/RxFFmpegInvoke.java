/*
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow:rxffmpeg, not served by the registries
 * reached here). It hands the command on to the machine's ffmpeg program: the arguments are those
 * the app gives (a leading "ffmpeg" names the program), progress comes from the "time=" lines
 * against the input's "Duration:", and exit code 0 is onFinish, any other onError.
 */
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Command runCommandRxJava(String[] commands) {
        return new Command(commands);
    }

    /** One ffmpeg run, started when a subscriber subscribes. */
    public static class Command {
        private final String[] commands;

        Command(String[] commands) {
            this.commands = commands;
        }

        public void subscribe(RxFFmpegSubscriber subscriber) {
            Thread thread = new Thread(() -> run(subscriber), "rxffmpeg");
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * No path in this stub calls onCancel. dispose only ends the process and silences later
         * callbacks, whereas RxFFmpeg reports a run stopped through its exit() by onCancel.
         */
        private void run(RxFFmpegSubscriber subscriber) {
            Handler main = new Handler(Looper.getMainLooper());
            List<String> args = new ArrayList<>(Arrays.asList(commands));
            if (args.isEmpty() || !args.get(0).equals("ffmpeg")) {
                args.add(0, "ffmpeg");
            }
            StringBuilder log = new StringBuilder();
            try {
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                subscriber.attach(process);
                long duration = 0;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        log.append(line).append('\n');
                        Matcher d = DURATION.matcher(line);
                        if (duration == 0 && d.find()) {
                            duration = millis(d);
                        }
                        Matcher t = TIME.matcher(line);
                        if (duration > 0 && t.find()) {
                            long time = millis(t);
                            int progress = (int) Math.min(100, time * 100 / duration);
                            main.post(() -> {
                                if (!subscriber.isDisposed()) subscriber.onProgress(progress, time);
                            });
                        }
                    }
                }
                int code = process.waitFor();
                main.post(() -> {
                    if (subscriber.isDisposed()) return;
                    if (code == 0) {
                        subscriber.onFinish();
                    } else {
                        subscriber.onError("ffmpeg exited with " + code + ": " + last(log));
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (!subscriber.isDisposed()) subscriber.onError(String.valueOf(e.getMessage()));
                });
            }
        }

        private static long millis(Matcher m) {
            return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                    + (long) (Double.parseDouble(m.group(3)) * 1000);
        }

        private static String last(StringBuilder log) {
            String text = log.toString().trim();
            int cut = text.lastIndexOf('\n');
            return cut < 0 ? text : text.substring(cut + 1);
        }
    }
}
