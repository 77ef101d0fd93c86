/*
 * Dialog that stacks a list of bitmaps vertically, one ImageView per bitmap, built in code without
 * a layout file. The constructor only stores the context and the list, and the views are made in
 * onCreate, so the list is read when the dialog is first created rather than when it is
 * constructed.
 */
package app.core.shared.lib.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Shows the given bitmaps, one ImageView each.
 */
public class ImageDialog extends Dialog {

    private Context context;
    private ArrayList<Bitmap> images;

    /**
     * The activity owns the dialog window, and the separate context is used only to build the
     * layout and image views.
     */
    public ImageDialog(Activity activity, Context context, ArrayList<Bitmap> images) {
        super(activity);
        this.context = context;
        this.images = images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (Bitmap image : images) {
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(image);
            layout.addView(imageView);
        }
        setContentView(layout);
    }
}
