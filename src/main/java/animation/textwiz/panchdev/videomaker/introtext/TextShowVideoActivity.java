package animation.textwiz.panchdev.videomaker.introtext;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import animation.textwiz.panchdev.videomaker.R;

/**
 * Plays an exported video, opened with the extras "path" and "show" (see {@link TextViewerActions}).
 */
public class TextShowVideoActivity extends AppCompatActivity {

    VideoView vvVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        String path = getIntent().getStringExtra("path");
        vvVideo = (VideoView) findViewById(R.id.vvVideo);
        vvVideo.setVideoPath(path);
        vvVideo.start();
        TextViewerActions.bind(this, path, "video/mp4");
    }
}
