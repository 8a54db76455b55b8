/*
 * Converts image data: it decodes a Base64 string into a Bitmap, and it writes a Bitmap as a PNG
 * file, named by the current time in milliseconds, into a named folder and returns the file's
 * absolute path, or null on failure.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap Util用クラス。
 */
public abstract class BitmapUtil {

    public static Bitmap decodeBase64Bitmap(String imageData) {
        // Uses Base64.DEFAULT decoding. decodeByteArray returns null when the bytes are not a
        // decodable image.
        byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * BitmapをPNG成形して保存する。
     */
    public static String saveBitmapToPng(Context context, Bitmap bitmapImage, String folderName) {
        String timestamp;
        File dir;
        String retValue = null;
        // With a context the folder sits under the app's internal files directory; without one it
        // sits under the shared public Pictures directory.
        if (context != null) {
            dir = new File(context.getFilesDir().toString() + "/" + folderName);
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + folderName + "/");
        }
        if (! dir.exists()) {
            // A failed mkdirs is only logged; the file open below then fails and the method
            // returns null.
            if (! dir.mkdirs()) {
                Log.e("error", "failed : dir.mkdirs()");
            }
        }
        // Two saves into the same folder within the same millisecond get the same name, and the
        // later one overwrites the earlier.
        timestamp = String.valueOf(System.currentTimeMillis());
        File file = new File(dir.getAbsolutePath() + "/" + timestamp + ".png");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file.getAbsolutePath());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The whole image is compressed into memory before writing. PNG is lossless, so the
            // quality value 0 has no effect.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 0, os);
            byte[] fileData = os.toByteArray();
            fileOutputStream.write(fileData);
            fileOutputStream.close();
            retValue = file.getAbsolutePath();
        } catch (Exception e) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception closeError) {
                }
            }
            return retValue;
        }
        return retValue;
    }
}
