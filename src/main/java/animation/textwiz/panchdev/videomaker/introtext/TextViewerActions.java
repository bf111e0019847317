package animation.textwiz.panchdev.videomaker.introtext;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.utils.TextShareUtils;

import java.io.File;

/**
 * The share and delete buttons of the two viewers.
 */
class TextViewerActions {

    /**
     * Share always works. Delete shows only when the extra "show" is true (opened from a gallery):
     * it removes the file, answers RESULT_OK so that the gallery drops the entry, and closes.
     */
    static void bind(final Activity activity, final String path, final String mimeType) {
        activity.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(path);
                Uri uri;
                // Fall back to a plain file URI if FileProvider cannot map the file
                try {
                    uri = FileProvider.getUriForFile(activity, "animation.textwiz.panchdev.videomaker.files", file);
                } catch (Throwable e) {
                    uri = Uri.fromFile(file);
                }
                TextShareUtils.startShareIntent(activity, uri, mimeType, activity.getString(R.string.share_legend));
            }
        });
        View delete = activity.findViewById(R.id.btnDelete);
        delete.setVisibility(activity.getIntent().getBooleanExtra("show", false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new File(path).delete();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }
}
