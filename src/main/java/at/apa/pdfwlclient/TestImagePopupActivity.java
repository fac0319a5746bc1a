/*
 * Loads one fixed page from the database and draws each of its block regions as a red outline on a
 * mutable copy of the page image. Blocks are scaled from the page's scaled size to bitmap pixels.
 * A touch listener gets the same scaled sizes and blocks.
 */
package at.apa.pdfwlclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.ImageView;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageRegion;
import at.apa.pdfwlclient.model.SubIssue;

import java.util.Vector;

/**
 * Test {@code Activity} drawing the blocks of a page onto the page image.
 *
 */
public class TestImagePopupActivity extends Activity {
    /**
     * Fixed issue ID and page position used for the test.
     */
    private int issueId = 5791;
    private int pageNumber = 1;
    private APAWlApp app;
    ImageView imageView;
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        app = (APAWlApp)getApplication();
        Issue2 issue = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), issueId);
        Vector<SubIssue> sections = issue.getSections();
        SubIssue section = sections.get(0);
        Vector<Page> pages = sections.get(0).getAttachments();
        // pageNumber is an index into the first section's attachments, so 1 selects the second
        // entry.
        Page page = pages.get(pageNumber);

        imageView = new ImageView(this); 

        // The file returned by getPdfFile is decoded as a bitmap.
        Bitmap bmp = BitmapFactory.decodeFile(page.getPdfFile().getAbsolutePath());

        // A mutable copy is needed because Canvas can only draw on a mutable bitmap.
        Bitmap bmp2 = bmp.copy(bmp.getConfig(), true);
	    Canvas canvas = new Canvas(bmp2);
	    Paint p = new Paint();
	    p.setColor(Color.RED);
	    p.setStyle(Paint.Style.STROKE);
	    p.setStrokeWidth(10);

        imageView.setImageBitmap(bmp2);
        setContentView(imageView);

        Vector<PageRegion> blocks = page.getBlocks();
        
        float scaledWidth = page.getScaledWidth();
        float scaledHeight = page.getScaledHeight();
        
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        
        for (PageRegion block : blocks) {
            Point topLeft = block.getOrigin();
            Point bottomRight = block.getEnd();
            
            // Example: x 500 on a 2000 px bitmap with a scaled width of 1000 gives 500*2000/1000 =
            // 1000.
            float x1 = topLeft.x * width / scaledWidth;
            float y1 = topLeft.y * height / scaledHeight;
            float y2 = bottomRight.y * height / scaledHeight;
            float x2 = bottomRight.x * width / scaledWidth;
           
            canvas.drawRect(x1, y1, x2, y2, p);
            
            Paint p2 = new Paint();
            p2.setColor(Color.BLACK);
            p2.setTextSize(30);
            // Labels are drawn only for blocks whose news item directory equals this fixed value.
            if (block.getNewsItem() != null && block.getNewsItem().getPage().getDirectory().equals("352731")) {
                // The label is centred in the block rectangle.
                canvas.drawText(block.getCoords(), x1+(x2-x1)/2, y1+(y2-y1)/2, p2);
            }
        }
            
        // load the news items of the page
        page.getNewsItems();
        
        // The listener gets the unscaled block list and the scaled sizes so it can map touches the
        // same way.
        imageView.setOnTouchListener(new ImageBlockTouchListener(this, scaledWidth, scaledHeight, blocks));
        
    }
}
