/*
 * Holds two AsyncTasks that run without returning anything to the caller. UpdateGCMRegId posts the
 * stored user id, a push registration id, an app key digest and the device type to
 * Constants.REFRESH_GCM_URL. It sets Constants.isGCMUpdated when the server answers with status
 * true, and updateGCMRegId starts it. DownloadImageTask fetches a bitmap from a URL and places it
 * in an ImageView when decoding succeeds.
 */
package com.elsarix.driver.epickmeup.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerUtilities {
    /**
     * params is filled in onPreExecute on the UI thread before doInBackground reads it.
     * html_response and status carry the outcome from the background thread to onPostExecute.
     */
    static class UpdateGCMRegId extends AsyncTask<Void, Void, Void> {

        private String regId;

        private Context context;
        private Map<String, String> params = new HashMap<String, String>();
        /**
         * Starting empty means a failed post leaves this blank, and onPostExecute then skips the
         * flag.
         */
        private String html_response = "";
        private ShaEncryption md5 = new ShaEncryption();
        private boolean status = false;

        public UpdateGCMRegId(String regId, Context context) {
            this.regId = regId;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A user id that was never stored is sent as an empty string.
            SharedPreferences preferences = context.getSharedPreferences(
                    Constants.PREF_NAME, Context.MODE_PRIVATE);

            params.put("userid",
                    preferences.getString(Constants.PREF_USER_ID, ""));
            params.put("gcm_id", regId);
            // appkey is the hex MD5 string produced by ShaEncryption.
            params.put("appkey", md5.md5Encrypt());
            params.put("device_type", "android");

            Log.e("GCM regId Update", "starting");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Both a non-empty response and status true are needed. A reply that isn't JSON, or
            // that lacks the status key, leaves status false.
            if (!html_response.equalsIgnoreCase("") && status) {
                Constants.isGCMUpdated = true;
            }
        }

        @Override
        protected Void doInBackground(Void... param) {

            try {
                html_response = HttpConnectionManager.post(
                        Constants.REFRESH_GCM_URL, params);
                JSONObject mJsonObject = new JSONObject(html_response);
                Log.e("Updating_GCM response", html_response + "jgh");

                status = mJsonObject.getBoolean("status");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Starts the task and always returns null, since the return type is Void.
     */
    public static Void updateGCMRegId(String regId, Context context) {
        UpdateGCMRegId entityConnector = new UpdateGCMRegId(regId, context);
        entityConnector.execute();
        return null;
    }

    public static class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
        ImageView bmImage;
        String urldisplay;
        public DownloadImageTask(ImageView bmImage,String url) {
            this.bmImage = bmImage;
            this.urldisplay = url;
            Log.e("bvg-----","reached");
        }

        /**
         * The varargs are ignored; the URL comes from the constructor. The try-with-resources
         * block closes the stream. decodeStream yields null when the data isn't an image.
         */
        protected Bitmap doInBackground(Void... urls) {
            Bitmap mIcon11 = null;

            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A failed download or decode leaves the ImageView's current image unchanged.
            if (result != null) {
                bmImage.setImageBitmap(result);
            }
        }
    }
}
