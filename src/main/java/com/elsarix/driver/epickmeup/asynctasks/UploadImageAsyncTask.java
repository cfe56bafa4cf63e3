/*
 * Uploads one image as a POST to the registrationImgUpload endpoint and reports the outcome
 * through a broadcast. AsyncTask runs onPreExecute on the UI thread, where the progress dialog is
 * shown and the request parameters are built. doInBackground then sends those parameters.
 * onPostExecute hides the dialog and sends an Intent with action "upload_pic_broadcast_intent"
 * that carries the status and the image type.
 */
package com.elsarix.driver.epickmeup.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.JsonParser;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private final Context context;
    /**
     * Filled in onPreExecute rather than the constructor, so it is only populated once the task is
     * executed; doInBackground reads it afterwards.
     */
    private HashMap<String, String> params;
    private ProgressDialog progressDialog;
    private String imageName;
    private String image;
    private final String imageType;

    public UploadImageAsyncTask(Context context, String imageType, String imageName, String image) {
        this.context = context;
        this.imageType = imageType;
        this.imageName = imageName;
        this.image = image;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        params = new HashMap<>();
        // Needs a UI-capable Context, so this must run on the UI thread, which onPreExecute
        // guarantees.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.uploading_images));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ShaEncryption enc = new ShaEncryption();
        params.put("appkey", enc.md5Encrypt());
        params.put("type", imageType);
        params.put("name", imageName);
        params.put("image", image);
    }

    @Override
    protected JSONObject doInBackground(Void... param) {

        JsonParser jsonParser = new JsonParser();
        return jsonParser.makeHttpRequest(Constants.BASE_URL + "registrationImgUpload", "POST", params);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        progressDialog.dismiss();

        // Stays false when the response is null or when "status" is missing or not a boolean, so
        // listeners see every failure as status false.
        boolean status = false;
        if (jsonObject != null) {
            try {
                status = jsonObject.getBoolean("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The image type is echoed back so a receiver can tell which of several concurrent uploads
        // finished.
        Intent i = new Intent("upload_pic_broadcast_intent");
        i.putExtra("status", status);
        i.putExtra("image_type", imageType);
        context.sendBroadcast(i);
    }
}
