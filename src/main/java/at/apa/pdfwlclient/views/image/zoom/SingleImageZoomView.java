package at.apa.pdfwlclient.views.image.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.util.BitmapLoader;

import java.lang.ref.WeakReference;
import java.util.Observer;

/**
 * Zoom view for a single page. Its source size comes from assignedPage, and it redraws on zoom model
 * changes or failed downloads.
 */
public class SingleImageZoomView extends ImageZoomView implements DownloadObserver, Observer {
	
	// constructors
	public SingleImageZoomView(Context context) {
		super(context);
		this.context = context;
	}

	public SingleImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
    
    private Page assignedPage;

    // getter and setter
    @Override
    public boolean isSelected() {
        return selected;
    }

    // decodes the page bitmap and shows it
    public final void loadPageBitmap() {
    		// setPage(null) before setBitmap means no overlays are drawn for this view.
    		bitmapRef = new WeakReference<Bitmap>(BitmapLoader.decodeWeakBitmap(assignedPage));
    		setPage(null);
    		setImageBitmap((Bitmap) bitmapRef.get());
    		setBitmap((Bitmap) bitmapRef.get());
    }
    
    public final Page getAssignedPage() {
        return assignedPage;
    }
    
    public final void setAssignedPage(final Page model) {
        // The scaled page size becomes the source size onDraw uses for bitmaps wider than 1000
        // pixels. model must not be null.
        sourceWidth = model.getScaledWidth();
        sourceHeight = model.getScaledHeight();
        assignedPage = model;
    }
	
    /**
     * Sets the zoom model and registers this view as its observer.
     */
	@Override
	public final void setZoomModel(final ZoomState zoomModel) {
		super.setZoomModel(zoomModel);
        if (this.zoomModel != null) {
            this.zoomModel.deleteObserver(this);
        }
        // zoomModel is already the new model here, so a null model throws.
        this.zoomModel.addObserver(this);
    }
    
	@Override
	public final void onError(final Throwable e) {
	}

	@Override
	public final void onPartCompleted(final Page page) {}

	@Override
	public final void onPartFailed(final Page page) {
		// post a refresh to the UI thread; a view not attached yet runs it once attached
		post(new SingleImageRefreshTask(this, page));
	}

	@Override
	public final void onPartProgress(final Page page) {}
	
	@Override
	public final void onIssueProgress(final long progress) {
	}
}
