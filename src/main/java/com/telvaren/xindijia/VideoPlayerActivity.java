package com.telvaren.xindijia;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The full-screen video screen (category com.telvaren.xindijia.android.intent.VIDEO): plays the
 * intent's data, or its "url" extra, with the platform VideoView; "title" names the screen.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Uri uri = getIntent().getData();
        if (uri == null) {
            uri = Uri.parse(getIntent().getStringExtra("url"));
        }
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        videoView.setVideoURI(uri);
        videoView.start();
    }
}
