package com.melsavan.uniplugin_video.features.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.melsavan.uniplugin_video.R;
import com.melsavan.uniplugin_video.databinding.ActivityVideoSelectBinding;
import com.melsavan.uniplugin_video.features.trim.VideoTrimActivity;

/**
 * Chooses a video through the system picker and opens the trim screen for it. The trimmed file's
 * path comes back from there as extra "respond" and is handed on to this screen's caller.
 */
public class VideoSelectActivity extends Activity {
    private static final int PICK_VIDEO = 1;
    private static final int TRIM_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityVideoSelectBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_video_select);
        binding.videoSelectBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, PICK_VIDEO);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_VIDEO && data.getData() != null) {
            startActivityForResult(new Intent(this, VideoTrimActivity.class).setData(data.getData()), TRIM_VIDEO);
        } else if (requestCode == TRIM_VIDEO) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
