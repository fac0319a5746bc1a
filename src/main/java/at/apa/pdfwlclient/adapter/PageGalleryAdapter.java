/*
 * Supplies an issue's page thumbnails to a gallery. Each item shows a thumbnail scaled to 170 by
 * 255 pixels, with a page number and possibly a chapter caption. The constructor walks every
 * section's attachments in order and fills two parallel arrays, files and pages, so index i in one
 * always belongs with index i in the other. Mode 1 keeps only the first page of each distinct
 * chapter, and each item shows its chapter when it has one. Any other mode keeps all pages and
 * shows a chapter's caption at only one position, tracked across calls in seenCaptions and
 * captionByPosition. getView is synchronized, so updates to those collections happen one call at a
 * time.
 */
package at.apa.pdfwlclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class PageGalleryAdapter extends BaseAdapter {

    private Context context;

    /**
     * Chapters whose caption has already been given to some position; never cleared.
     */
    private Vector seenCaptions;

    /**
     * Maps the position that owns a chapter's caption to that chapter, so the same position shows
     * the caption again when it is rebuilt.
     */
    private HashMap captionByPosition;

    private Vector seenNumbers;

    /**
     * 1 selects first-page-per-chapter mode; any other value lists every page.
     */
    private int mode;
    
    private File[] files;

    private Page[] pages;
    
    private static String TAG = "PageGalleryAdapter";
    
    private HashMap pageCaptions = new HashMap();

    public PageGalleryAdapter(Context c, int mode, Issue2 document) {

        context = c;
        
        this.mode = mode;
        
        seenCaptions = new Vector();

        captionByPosition = new HashMap();
        
        if (this.mode == 1) { // only the first page of each chapter
            
            seenNumbers = new Vector();
            
            Vector files = new Vector();

            // The capacity is only an initial size; the vector holds just the pages that are kept.
            Vector pages = new Vector(document.getPageCount());
            
            for (Iterator iter = document.getSections().iterator(); 
                    iter.hasNext();) {
                
                SubIssue s = (SubIssue) iter.next();
                
                Vector attachments = s.getAttachments();
                
                for (Iterator iterator = attachments.iterator(); iterator
                        .hasNext();) {

                    Page a = (Page) iterator.next();

                    // Chapters are compared with equals across all sections, so a chapter that
                    // continues in a later section is not added again, and a null chapter counts
                    // as one more chapter value. Example: pages with chapters A, A, B, A give
                    // items for the 1st and 3rd pages only.
                    if (!seenNumbers.contains(a.getChapter())) {
                        
                        // The file and the page are added together, which keeps the two vectors
                        // aligned.
                        files.add(a.getThumbnailFile());
                        
                        seenNumbers.add(a.getChapter());
                        
                        pages.add(a);
                        
                    }

                }
                
            }

            // Copies the vectors into arrays in iteration order, so positions follow the order in
            // which pages were collected.
            this.files = new File[files.size()];
            
            int i = 0;
            
            for (Iterator iter = files.iterator(); iter.hasNext();) {
                
                File f = (File) iter.next();
                
                this.files[i] = f;
                
                i++;
                
            }

            this.pages = new Page[pages.size()];
            
            i = 0;
            
            for (Iterator iter = pages.iterator(); iter.hasNext();) {
                
                Page p = (Page) iter.next();
                
                this.pages[i] = p;
                
                i++;
                
            }
            
        } else {

            seenNumbers = new Vector();

            Vector files = new Vector(document.getPageCount());
            
            Vector pages = new Vector(document.getPageCount());

            for (Iterator iter = document.getSections().iterator(); 
                    iter.hasNext();) {
                
                SubIssue s = (SubIssue) iter.next();
                
                Vector attachments = s.getAttachments();
                
                for (Iterator iterator = attachments.iterator(); iterator
                        .hasNext();) {

                    Page a = (Page) iterator.next();

                    pages.add(a);
                    
                    files.add(a.getThumbnailFile());
                    
                    if (!seenNumbers.contains(a.getChapter())) {

                        seenNumbers.add(a.getChapter());
                    
                    }
                    
                }

            }
            
            this.pages = new Page[pages.size()];
            
            int i = 0;
            
            for (Iterator iter = pages.iterator(); iter.hasNext();) {
                
                Page p = (Page) iter.next();
                
                this.pages[i] = p;
                
                i++;
                
            }

            this.files = new File[files.size()];
            
            i = 0;
            
            for (Iterator iter = files.iterator(); iter.hasNext();) {
                
                File f = (File) iter.next();
                
                this.files[i] = f;
                
                i++;
                
            }
            
        }

    }

    /**
     * The count is the number of thumbnail files, which equals the number of pages.
     */
    @Override
    public final int getCount() {

        return files.length;

    }

    /**
     * Returns the thumbnail File; getPage gives the Page at the same position.
     */
    @Override
    public final Object getItem(int pos) {

        return files[pos];

    }

    @Override
    public final long getItemId(int position) {

        return position;

    }
    
    /**
     * Unlike getItem, returns the Page itself; a position outside the array throws.
     */
    public final Page getPage(int position) {
        
        return pages[position];
        
    }

    @Override
    public final synchronized View getView(int position, View inView, ViewGroup parent) {

        ImageView imageView;

        // Captions, numbers and the placeholder image are set only on this branch, when a new view
        // is inflated.
        if (inView == null) {
            
            LayoutInflater li = (LayoutInflater) 

                context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout itemLayout = 
                
            (LinearLayout) li.inflate(R.layout.jpg_viewer_gallery_item, null);
            
            TextView cTV = 
                (TextView) itemLayout.findViewById(R.id.captionTextView);
            
            TextView nTV = 
                (TextView) itemLayout.findViewById(R.id.numberTextView);

            // Each label starts as a single space and keeps it when the page has no chapter or
            // number.
            cTV.setText(" ");
            nTV.setText(" ");
            
            if (mode == 1) {
            
                if (pages.length > position && 
                        pages[position].getChapter() != null) {
                    
                    cTV.setText(pages[position].getChapter());
                    
                }
                
            } else {
                
                // a chapter caption is shown only at its first position
                if (pages.length > position && 
                        pages[position].getChapter() != null &&
                        (!seenCaptions.contains(pages[position].getChapter()) || 
                        (captionByPosition.containsKey(position) && 
                            ((String) captionByPosition.get(position)).equals(pages[position].getChapter())))) {
                    
                    // Example with chapters A, A, B bound at positions 0, 1, 2. Position 0 shows A
                    // and records {0: A}. Position 1 stays blank, because A is already seen and 1
                    // owns nothing. Position 2 shows B. When 0 is rebuilt later, the map shows A
                    // there again. Had position 1 been bound before 0, it would own A instead.
                    cTV.setText(
                            pages[position].getChapter());
                    
                    if (!seenCaptions.contains(pages[position].getChapter())) {
                        
                        seenCaptions.add(pages[position].getChapter());
                        
                    }

                    // The owner is recorded even when the chapter was already seen, so the entry
                    // stays in place for this position.
                    captionByPosition.put(position, pages[position].getChapter());
                    
                }
            
            }
            
            if (pages.length > position && 
                    pages[position].getNumber() != null) {
                
                nTV.setText(pages[position].getNumber());
                
            }
            
            imageView = (ImageView) itemLayout.findViewById(R.id.thumbnailView); 
            
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The bundled thumbnail drawable stays as a placeholder until a file decodes below.
            imageView.setImageResource(R.drawable.thumbnail);
            
            imageView.setBackgroundColor(Color.BLACK);
            
            imageView.setTag(R.id.image_downloaded, Boolean.valueOf(false));

            inView = itemLayout;
            
        } else {
            
            inView = (LinearLayout) inView;
            
            imageView = null;
            
        }
        
        // The thumbnail file is read and decoded on every call to getView.
        File f = (File) files[position];
        
        FileInputStream fis;

        try {

            fis = new FileInputStream(f);

            // A file that does not decode leaves the placeholder.
            Bitmap decodedBitmap = BitmapFactory.decodeStream(fis);
            
            fis.close();

            if (decodedBitmap != null) {
                
                // Scales to exactly 170 by 255 with filtering and ignores the source's aspect
                // ratio; FIT_XY then stretches the result to the view.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, 170, 255, true);
            
                try {

                    // Frees the full-size decoded bitmap's pixels once scaling is done; a thumbnail
                    // already 170 by 255 comes back as the scaled bitmap itself and is kept.
                    if (decodedBitmap != scaledBitmap) {
                        
                        decodedBitmap.recycle();
                        
                    }
                    
                } catch (Exception e) {
                    
                    Log.e(TAG, "Recycling of Bitmap failed!");
                    
                }
                
                imageView.setImageBitmap(scaledBitmap);

                // Marks the item view as holding a decoded thumbnail.
                inView.setTag(R.id.image_downloaded, Boolean.valueOf(true));

            }

        } catch (FileNotFoundException e1) {

            // A missing file or a read error is printed, and the item keeps its placeholder.
            e1.printStackTrace();

        } catch (IOException e2) {

            e2.printStackTrace();

        }

        return inView;

    }
    
}
