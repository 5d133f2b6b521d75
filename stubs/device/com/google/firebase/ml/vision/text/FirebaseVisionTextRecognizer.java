// Stand-in for Firebase ML Kit's on-device text recognizer,
// com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer, with only the members the app
// calls. There is no recognition model: it gives back, as blocks and lines, the text a run shows it
// with FirebaseVisionTextRecognizer.shownText (blocks split by blank lines); or, when a run sets
// failWith, it fails with that message. Results are posted on the main looper.
package com.google.firebase.ml.vision.text;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

public class FirebaseVisionTextRecognizer {

    private static final String TAG = "TextRecognizer";

    /** Stand-in hook for runs: the text on the photographed ticket (null reads as no text). */
    public static volatile String shownText = null;

    /** Stand-in hook for runs: when not null, recognition fails with this message. */
    public static volatile String failWith = null;

    public FirebaseVisionTextRecognizer() {
    }

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        final TaskCompletionSource<FirebaseVisionText> source = new TaskCompletionSource<>();
        final String text = shownText;
        final String failure = failWith;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    Log.i(TAG, "fails: " + failure);
                    source.setException(new Exception(failure));
                } else {
                    Log.i(TAG, "reads: " + text);
                    source.setResult(FirebaseVisionText.of(text));
                }
            }
        });
        return source.getTask();
    }
}
