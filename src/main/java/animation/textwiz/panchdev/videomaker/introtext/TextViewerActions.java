package animation.textwiz.panchdev.videomaker.introtext;

import android.app.Activity;
import android.view.View;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.utils.TextCommonUtils;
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
                TextShareUtils.startShareIntent(activity, TextCommonUtils.getFileUri(activity, new File(path)),
                        mimeType, activity.getString(R.string.share_legend));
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
