/*
 * Receives a tapped user with its row index, column index and image view.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

import android.widget.ImageView;

public interface OnChildClickListener {
    void onClickChild(int parentPosition, int position, UserItem downLineUserModel, ImageView userImage);
}
