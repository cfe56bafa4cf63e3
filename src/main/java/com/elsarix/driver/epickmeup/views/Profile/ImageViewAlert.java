/*
 * Shows a cancelable dialog holding one image view and loads a document image into it from the
 * server with Picasso. The constructor inflates the layout, binds the view and shows the dialog;
 * setData then starts the load, so callers chain createInstance(context).setData(name).
 */
package com.elsarix.driver.epickmeup.views.Profile;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.squareup.picasso.Picasso;

public class ImageViewAlert {

    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private Context context;
    private ImageView docIV;

    public ImageViewAlert(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);

        View layout = LayoutInflater.from(context).inflate(
                R.layout.layout_image_view_alert,
                null, false
        );

        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);


        initView(layout);

        alertDialog.show();
    }

    private void initView(View layout) {

        docIV = (ImageView) layout.findViewById(R.id.docIV);
    }

    /**
     * The URL is DOCUMENTS_URL, then the address_proof folder, then the given name; if the load
     * fails, the document drawable is shown instead. Picasso loads asynchronously, so the dialog
     * is visible before the image arrives.
     */
    public ImageViewAlert setData(String imageName) {

        Picasso.with(context).load(Constants.DOCUMENTS_URL + "address_proof/" + imageName).
                error(R.drawable.document).into(docIV);

        return this;
    }


    public static ImageViewAlert createInstance(Context context) {
        return new ImageViewAlert(context);
    }
}
