/*
 * Photographs a parking ticket with the camera and reads its printed text on the device to pull
 * out an entry date, an entry time, a ticket number and whether the ticket is marked as released,
 * then returns them to the calling screen as result extras. onCreate checks the camera and storage
 * permissions. takePhotoFromCamera then has the camera write into a temporary file through a
 * FileProvider URI. onActivityResult loads that image with grabImage, which deletes the file, and
 * runs the ML Kit text recognizer on it. The fields entryDate, entryTime, ticket and liberated
 * collect results across every recognized line. Cancelling the camera or a recognizer failure
 * finishes without setting result data.
 */
package cl.galvitec.parkingapp.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCRPhotoActivity extends AppCompatActivity {
    private static final String TAG = "OCRPhotoActivity";
    private Context mContext;
    private ProgressDialog progressDialog;
    private Uri mImageUri;
    private File photo;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognize
     * the camera's answer.
     */
    private int CAMERA = 2;
    private Bitmap photoBitmap;
    /**
     * Request code for the combined camera and storage permission request, checked in
     * onRequestPermissionsResult.
     */
    private int REQUEST_CODE_PERMISSIONS = 201;
    /**
     * These start empty so the isEmpty guards in the parser keep the first date and time found; an
     * empty string is what the caller gets when nothing matched.
     */
    private String entryDate = "";
    private String entryTime = "";
    private String ticket = "";
    /**
     * Set once any line contains a release or exit phrase, and never cleared afterwards.
     */
    private Boolean liberated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_registration_photo);
        // Created here, shown just before the camera opens and dismissed only after a successful
        // parse.
        progressDialog = LoadingDialog.create(mContext, "Procesando imagen...");
        checkPermissions();
    }

    /**
     * Both permissions are needed: the camera to capture, and external storage because
     * createTemporaryFile writes to the external storage root.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            takePhotoFromCamera();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // grantResults follows the order of the requested array, so index 0 is the camera and
            // index 1 is storage. If either is refused the same request is made again while the
            // system still shows it, else the screen closes; the camera opens only once both are
            // granted.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePhotoFromCamera();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSIONS);
            } else {
                finish();
            }
        }
    }


    private void takePhotoFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String authorities = "cl.galvitec.parkingapp2.provider";
        try {
            // The camera app writes the full-size image into this file via EXTRA_OUTPUT, so the
            // intent returns no data of its own.
            photo = this.createTemporaryFile("picture", ".jpg");
            mImageUri = FileProvider.getUriForFile(mContext, authorities, photo);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // With no app able to take pictures, nothing is launched and the progress dialog is
            // never shown.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                progressDialog.show();
                startActivityForResult(cameraIntent, CAMERA);
            }
        } catch (Exception e) {
            // A failure to create the file or the URI is logged, and the activity closes with no
            // result.
            Log.d(TAG, e.getMessage());
            finish();
        }
    }

    private File createTemporaryFile(String part, String ext) throws Exception {
        // A hidden ".temp" folder at the external storage root; mkdirs also creates any missing
        // parents. createTempFile puts random digits between prefix and suffix, for example
        // picture123456.jpg.
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (!tempDir.exists())
            tempDir.mkdirs();

        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * Decodes the captured image from mImageUri before deleting the temporary file. Any exception
     * yields null.
     */
    public Bitmap grabImage() {
        this.getContentResolver().notifyChange(mImageUri, null);
        ContentResolver cr = this.getContentResolver();

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, mImageUri);
            photo.delete();
            String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

            // This device also keeps a copy of the photo in the camera folder
            if (deviceModel.equals("TCL 5010S")) {
                // On the single model checked, the newest regular file in DCIM/Camera is taken to
                // be the duplicate of this capture and is deleted.
                File f = lastFileModified(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/");
                f.delete();
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the regular file in dir with the greatest lastModified, skipping subdirectories
     * through the filter, or null when the directory has no entries. Starting from Long.MIN_VALUE
     * lets any file win the first comparison. Example: a.jpg at 100 and b.jpg at 250 returns
     * b.jpg.
     */
    public File lastFileModified(String dir) {
        File directory = new File(dir);
        File choice = null;
        if (directory.listFiles().length > 0) {
            File[] files = directory.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return file.isFile();
                }
            });

            long lastMod = Long.MIN_VALUE;

            for (File file : files) {
                if (file.lastModified() > lastMod) {
                    choice = file;
                    lastMod = file.lastModified();
                }
            }
        }
        return choice;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Backing out of the camera closes this screen at once with no result extras.
        if (resultCode == RESULT_CANCELED) {
            photo.delete();
            progressDialog.dismiss();
            finish();
        } else if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA) {
                photoBitmap = grabImage();
                // An image that cannot be read closes the screen with no result, as a failed
                // recognition does.
                if (photoBitmap == null) {
                    progressDialog.dismiss();
                    finish();
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }

                FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(photoBitmap);
                // The on-device recognizer needs no network access.
                FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
                detector.processImage(image)
                        .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                            @Override
                            public void onSuccess(FirebaseVisionText firebaseVisionText) {
                                // Every line of every block is tested against all the patterns
                                // independently, so one line can supply a date, a time and a
                                // ticket.
                                for (FirebaseVisionText.TextBlock block : firebaseVisionText.getTextBlocks()) {
                                    for (FirebaseVisionText.Line line : block.getLines()) {
                                        String lineText = line.getText();
                                        // A line with exactly three slashes gives its last part as
                                        // the ticket, for example "A/B/C/12345" gives "12345". A
                                        // date such as "05/03/24" splits into only three parts, so
                                        // it is never taken as a ticket. A later matching line
                                        // overwrites an earlier one.
                                        String[] ticketSplit = lineText.split("/");
                                        if(ticketSplit.length == 4){
                                            ticket = ticketSplit[3];
                                        }
                                        // Slash date: a two-digit year, "05/03/24", is rewritten as
                                        // "05/03/2024" by prefixing it with "20"; a four-digit one
                                        // is kept.
                                        Pattern slashDatePattern = Pattern.compile("\\d{2}\\/\\d{2}\\/\\d{2}(\\d{2})?");
                                        Matcher slashDateMatcher = slashDatePattern.matcher(lineText);
                                        if (slashDateMatcher.find() && entryDate.isEmpty()) {
                                            String[] dateSplit = slashDateMatcher.group(0).split("/");
                                            if (dateSplit[2].length() == 2)
                                                dateSplit[2] = "20" + dateSplit[2];
                                            entryDate = dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2];
                                        }

                                        // Four-digit-year date with dots, "05.03.2024" becoming
                                        // "05/03/2024". It is used only when no slash date was
                                        // found first, including one earlier on the same line.
                                        Pattern dotDatePattern = Pattern.compile("\\d{2}\\.\\d{2}\\.\\d{4}");
                                        Matcher dotDateMatcher = dotDatePattern.matcher(lineText);
                                        if (dotDateMatcher.find() && entryDate.isEmpty()) {
                                            dotDateMatcher.group();
                                            String[] dateSplit = dotDateMatcher.group(0).split("\\.");
                                            entryDate = dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2];
                                        }

                                        // First HH:MM found, for example "14:32". The pattern
                                        // checks only digits, not hour or minute ranges.
                                        Pattern timePattern = Pattern.compile("\\d{2}:\\d{2}");
                                        Matcher timeMatcher = timePattern.matcher(lineText);
                                        if (timeMatcher.find() && entryTime.isEmpty()) {
                                            entryTime = timeMatcher.group(0);
                                        }

                                        if(lineText.contains("Ticket Liberado") || lineText.contains("Ticket de Salida")){
                                            liberated = true;
                                        }

                                    }
                                }

                                // The intent goes only to setResult. The caller reads the extras
                                // "date", "time", "ticket" and "liberated".
                                Intent intent = new Intent(mContext, FastEntryActivity.class);
                                intent.putExtra("date", entryDate);
                                intent.putExtra("time", entryTime);
                                intent.putExtra("ticket", ticket);
                                intent.putExtra("liberated", liberated);

                                setResult(RESULT_OK, intent);
                                progressDialog.dismiss();
                                finish();
                            }
                        })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // The error message is shown and the screen closes without
                                        // result data, so the caller sees RESULT_CANCELED.
                                        Toast.makeText(OCRPhotoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                        finish();
                                    }
                                });
            }
        }
        // super is reached for every result, including after finish() has been requested above.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
