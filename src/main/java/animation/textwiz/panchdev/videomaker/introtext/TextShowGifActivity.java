package animation.textwiz.panchdev.videomaker.introtext;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import animation.textwiz.panchdev.videomaker.R;

import com.bumptech.glide.Glide;

/**
 * Shows an exported GIF, opened with the extras "path" and "show" (see {@link TextViewerActions}).
 */
public class TextShowGifActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_gif);
        String path = getIntent().getStringExtra("path");
        Glide.with(this).load(path).asGif().into((ImageView) findViewById(R.id.ivGif));
        TextViewerActions.bind(this, path, "image/gif");
    }
}
