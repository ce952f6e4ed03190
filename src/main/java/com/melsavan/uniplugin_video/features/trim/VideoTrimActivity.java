package com.melsavan.uniplugin_video.features.trim;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.melsavan.uniplugin_video.R;
import com.melsavan.uniplugin_video.VideoModule;
import com.melsavan.uniplugin_video.databinding.ActivityVideoTrimBinding;
import com.melsavan.uniplugin_video.utils.ImageUtils;
import com.melsavan.uniplugin_video.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import iknow.android.utils.BaseUtils;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Trims the video of the intent's data between a start and an end chosen on the slider (in
 * seconds). Save cuts it with ffmpeg into the cache's /trim folder and returns the new file's path
 * as extra "respond".
 */
public class VideoTrimActivity extends Activity {
    private ActivityVideoTrimBinding binding;
    private String sourcePath;
    private float start;
    private float end;
    private RxFFmpegSubscriber subscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.init(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_trim);
        sourcePath = localPath(getIntent().getData());

        float duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = millis == null ? 0 : Long.parseLong(millis) / 1000f;
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.videoTrimSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                start = leftValue;
                end = rightValue;
                binding.videoTrimRange.setText(String.format(Locale.US, "%.1fs - %.1fs", start, end));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
        binding.videoTrimSeekBar.setRange(0, duration);
        binding.videoTrimSeekBar.setProgress(0, duration);
        binding.videoTrimSave.setOnClickListener(v -> trim());
    }

    /**
     * A file Uri is used where it is; other content is copied into the cache's /trim folder first.
     */
    private String localPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(StorageUtil.getCacheDir() + VideoModule.TRIM_DIR, "source_" + SystemClock.elapsedRealtime() + ".mp4");
        ImageUtils.createDirectory(copy.getParent());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy.getAbsolutePath();
    }

    private void trim() {
        String outPath = StorageUtil.getCacheDir() + VideoModule.TRIM_DIR + "/trim_" + SystemClock.elapsedRealtime() + ".mp4";
        ImageUtils.createDirectory(new File(outPath).getParent());
        String[] command = {"ffmpeg", "-y", "-ss", String.format(Locale.US, "%.3f", start), "-i", sourcePath,
                "-t", String.format(Locale.US, "%.3f", end - start), "-c", "copy", outPath};
        subscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                setResult(RESULT_OK, new Intent().putExtra("respond", outPath));
                finish();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                Toast.makeText(VideoTrimActivity.this, R.string.video_trim_fail, Toast.LENGTH_SHORT).show();
            }
        };
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(subscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriber != null) {
            subscriber.dispose();
        }
    }
}
