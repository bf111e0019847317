package animation.textwiz.panchdev.videomaker.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.ex.TextVideoMessengerShareActivity;
import animation.textwiz.panchdev.videomaker.introtext.TextMyImageActivity;

/**
 * Launcher screen: the legend is typed here, then previewed and exported on the share screen.
 * The galleries list what was exported.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The legend text, read by the share screen when it opens.
     */
    public static String name;

    EditText etLegend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        etLegend = (EditText) findViewById(R.id.etLegend);

        findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = etLegend.getText().toString();
                startActivity(new Intent(MainActivity.this, TextVideoMessengerShareActivity.class));
            }
        });
        findViewById(R.id.btnGifGallery).setOnClickListener(new GalleryClick("gif"));
        findViewById(R.id.btnVideoGallery).setOnClickListener(new GalleryClick("mp4"));
    }

    class GalleryClick implements View.OnClickListener {
        private final String extention;

        GalleryClick(String extention) {
            this.extention = extention;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, TextMyImageActivity.class).putExtra("extention", extention));
        }
    }
}
