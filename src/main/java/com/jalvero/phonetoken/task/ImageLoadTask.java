/*
 * Downloads image bytes off the main thread and shows them in an ImageView. doInBackground passes
 * its first argument to ImageDownloader.download, and onPostExecute decodes the bytes on the main
 * thread. For one literal URL the result is always shown, with a default bitmap when the download
 * returns null. For any other URL, the bitmap is set only if bytes arrived and the view's tag
 * still equals this task's URL.
 */
package com.jalvero.phonetoken.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.util.ImageDownloader;

public class ImageLoadTask extends AsyncTask<String,Integer,byte[]> {
    private ImageView imageView;
    private Context context;
    /**
     * The constructor URL drives the tag check, while the download uses the execute argument.
     * GameListAdapter passes the same string to both.
     */
    private String url;
    public ImageLoadTask(Context context,ImageView imageView,String url){
        this.context=context;
        this.imageView=imageView;
        this.url=url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only the first argument is downloaded; any further ones are ignored.
     */
    protected byte[] downloadImage(String... url) {
        return ImageDownloader.download(url[0]);
    }

    protected void updateProgress(Integer... progress){
        super.onProgressUpdate(progress);

    }

    protected void showImage(byte[] result) {
        super.onPostExecute(result);
            // This branch skips the tag check, so its result lands on the view even if the row has
            // been rebound.
            if (url.equals("123")) {
                if (result != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    imageView.setImageBitmap(bitmap);
                } else {
                    // A null download result is replaced by the bundled default bitmap, and only
                    // in this branch; elsewhere a null result leaves the placeholder in place.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_item);
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                // Only set the bitmap if the view has not been recycled for another image
                if (result != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

    @Override
    protected void onPostExecute(byte[] imageBytes) {
        showImage(imageBytes);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected byte[] doInBackground(String... params) {
        return downloadImage(params);
    }
}
