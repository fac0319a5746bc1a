/*
 * Feeds a Gallery with full-size images from a list of AddOnItem entries. Each image is loaded
 * from its filePath on local storage, and its trimmed text becomes a caption. Three setters,
 * called from outside, decide whether captions show and how large the caption box is; both are
 * applied to every view as it is bound. Both dimensions are 0 until set. A caption appears only
 * when captions are enabled and the trimmed text is not empty.
 */
package at.apa.pdfwlclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import at.apa.pdfwlclient.model.AddOnItem;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.Vector;

public final class ImageGalleryAdapter extends BaseAdapter {

    private Context context;

    private Vector items;
    
    private boolean captionVisible;
    
    private int captionHeight;
    
    private int captionWidth;
    

    public ImageGalleryAdapter(Context c, Vector items) {

        context = c;
        
        this.items = items;

    }

    @Override
    public final int getCount() {

        return items.size();

    }

    /**
     * Returns the position itself, boxed, rather than the AddOnItem.
     */
    @Override
    public final Object getItem(int pos) {

        return pos;

    }

    @Override
    public final long getItemId(int position) {

        return position;

    }

    @Override
    public final View getView(int position, View inView, ViewGroup parent) {

        // Recycled views are reused as they are; the image, caption text, caption box size and
        // visibility are all rebound below.
        if (inView == null) {

            LayoutInflater li = (LayoutInflater) 
            
            context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            
            inView = 
            
            li.inflate(R.layout.jpg_viewer_gallery_dialog_item, null);
            
        }

        ImageView imageView = (ImageView) inView
                .findViewById(R.id.dialog_gallery_image);

        imageView
            .setImageURI(Uri.parse("file://" + 
                    ((AddOnItem) items.get(position)).filePath));
        
        imageView.setBackgroundColor(Color.BLACK);

        inView.setLayoutParams(new 
                Gallery.LayoutParams(
                        Gallery.LayoutParams.FILL_PARENT,
                        Gallery.LayoutParams.FILL_PARENT));

        // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);

        FrameLayout.LayoutParams plp = 
            new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, 
                            FrameLayout.LayoutParams.FILL_PARENT);

        plp.gravity = Gravity.CENTER_VERTICAL;

        imageView.setLayoutParams(plp);

        String caption = 
            ((AddOnItem) items.get(position)).text.trim();
        
        ((TextView) inView.findViewById(R.id.dialog_gallery_text))
                .setText(caption);

        ScrollView sv = (ScrollView) inView
                .findViewById(R.id.dialog_gallery_scroll_view);
        
        // The caption box sits at the bottom of the item, sized by the values from setCaptionWidth
        // and setCaptionHeight.
        FrameLayout.LayoutParams lp = 
            new FrameLayout.LayoutParams(captionWidth, captionHeight, Gravity.BOTTOM);
        
        sv.setLayoutParams(lp);
        
        // Because the caption is trimmed first, one made only of spaces counts as empty and is
        // hidden.
        if (captionVisible && 
                caption.length() > 0) {
            
            sv.setVisibility(View.VISIBLE);
            
        } else {
            
            sv.setVisibility(View.GONE);
            
        }

        return inView;

    }

    public final void setCaptionVisible(boolean b) {
    
        captionVisible = b;
        
    }

    public final void setCaptionHeight(int pixels) {
    
        captionHeight = pixels;
        
    }

    public final void setCaptionWidth(int pixels) {
    
        captionWidth = pixels;
        
    }
    
}
