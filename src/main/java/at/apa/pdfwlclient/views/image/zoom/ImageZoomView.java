/*
 * Shows a page bitmap cropped and scaled by a ZoomState's pan and zoom, with icons painted onto
 * the bitmap for linked regions. setBitmap keeps only a weak reference to the bitmap and paints
 * overlays when a page is set. It then updates the shared ZoomScale from the view and bitmap sizes
 * and notifies its observers, and onLayout repeats that update after each layout. onDraw turns the
 * pan centre and zoom into a source rectangle and builds a destination rectangle from orientation,
 * viewer type and page position. It trims both where the crop runs off the bitmap and lines the
 * top up with a position kept in static APAWlApp fields. Nothing is drawn until setZoomModel has
 * supplied a model, and setPage must come before setBitmap for overlays to appear.
 */
package at.apa.pdfwlclient.views.image.zoom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.ViewerType;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.model.PageRegion;
import at.apa.pdfwlclient.comparators.PurchasedFirstComparator;
import at.apa.pdfwlclient.util.BitmapLoader;
import at.apa.pdfwlclient.util.BitmapUtils;
import at.apa.pdfwlclient.wiblatt.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Observable;
import java.util.Vector;

public class ImageZoomView extends ImageView {
	
	// constructors
	public ImageZoomView(Context context) {
		super(context);
		this.context = context;
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	
    // properties
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every draw; getSrcRect and getDstRect hand out these live instances, so callers
     * see the rectangles of the most recent onDraw.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    boolean selected;

	//zoomed bitmaps
    protected WeakReference bitmapRef;
    protected ZoomState zoomModel;
    
    protected final ZoomScale zoomInfo = new ZoomScale();
    private Page page;
    
    /**
     * Coordinate space onDraw uses for bitmaps wider than 1000 pixels; both stay 0 here, and
     * SingleImageZoomView fills them from its assigned page.
     */
    float sourceWidth = 0;
    float sourceHeight = 0;
    
    public boolean fitWidth = false;
    
    public int widthHint = 0;
    public int heightHint = 0;
    public float zoomLevel = 0.0f;
    
    public float initialPanX = 0.0f;
    public float initialPanY = 0.0f;
	protected Context context;

	/**
	 * Right pages on smartphones are drawn 30 pixels further right and laid out with a 30-pixel
	 * narrower scale width; isLastPage only changes the portrait right edge.
	 */
	public boolean isRightPage;
	public boolean isLastPage;

    // getter and setter
    @Override
    public boolean isSelected() {
        return selected;
    }
    public final Rect getSrcRect() {
        return srcRect;
    }
    public final Rect getDstRect() {
        return dstRect;
    }
    public final Page getPage() {
        return page;
    }
    public final void setPage(final Page model) {
        page = model;
    }
    
	/**
	 * Builds the regions that get icons, in this order: for each news-item group with images, the
	 * item that sorts last under PurchasedFirstComparator, then each block that has links. A page
	 * with neither yields an empty vector, and the sort reorders the vector getMatchingItems
	 * returns.
	 */
	protected static final Vector collectOverlays(final Page page) {	
		Vector plinks = new Vector();
		// add overlays for newsitems
		Vector newsItems = page.getNewsItems();
		if (newsItems != null && newsItems.size() > 0) {
			for (PageGroup pg : (Vector<PageGroup>)newsItems) {
				if (pg.getImages() != null && pg.getImages().size() > 0) {
					Vector matchingItems = pg.getMatchingItems();
					if (matchingItems.size() > 0) {
						Collections.sort(matchingItems, new PurchasedFirstComparator());
						plinks.add(matchingItems.lastElement());
					}
				}
			}
		}
		// then add non newsitem blocks 
		Vector blocks = page.getBlocks();
		if (blocks != null && blocks.size() > 0) {
			for (PageRegion region : (Vector<PageRegion>)blocks) {
				if (region.getLinks() != null && region.getLinks().size() > 0) {
					plinks.add(region);
				}
			}
		}
		return plinks;
	}
	
	public void setBitmap(Bitmap bitmap) {
		bitmapRef = new WeakReference<Bitmap>(bitmap);
    	
    	// The parameter still holds the bitmap, so this is non-null exactly when a bitmap was
    	// passed; a null argument falls through to clearing the image.
    	if (bitmapRef.get() != null) {
			if(page != null) {
				Vector plinks = collectOverlays(page);
				if (plinks.size() > 0) {
					bitmap = drawOverlays(bitmap, page, plinks, false);
					bitmapRef = new WeakReference<Bitmap>(bitmap);
				}
			}
			setImageBitmap((Bitmap) bitmapRef.get());
    		invalidate();
            
            // Update the aspect ratio scale for the new bitmap.
            zoomInfo.updateScale(getWidth(), getHeight(), ((Bitmap) bitmapRef.get()).getWidth(), ((Bitmap) bitmapRef.get()).getHeight());
            Log.i("ImageZoomView", "getWidth: " + getWidth() + "" + "getHeight: " + getHeight());
            // Observable only calls observers if updateScale marked a change, so an unchanged
            // ratio triggers nothing; before layout getWidth and getHeight are 0, and onLayout
            // repeats the update with real bounds.
            zoomInfo.notifyObservers();
    	} else {
    		// free image
    		setImageBitmap(null);
    	}
    }
    public final Bitmap getBitmap() {
        return bitmapRef != null ? (Bitmap)bitmapRef.get() : null;
    }
    public void setZoomModel(final ZoomState model) {
        zoomModel = model;
        invalidate();
    }
    
    public final ZoomScale getZoomInfo() {
    	return zoomInfo;
    }

	@Override
	protected void onDraw(Canvas canvas) {
			
        if (bitmapRef != null && bitmapRef.get() != null) {
            if (zoomModel != null) {
                Bitmap drawBitmap = (Bitmap) bitmapRef.get();
                final float scale = zoomInfo.getScale();
                Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                
                final int vWidth = getWidth();
                final int vHeight = getHeight();
                
                // Source dimensions: page size for large bitmaps, else bitmap size
				int bWidth = 0;
                int bHeight = 0;
                
				final float panX = zoomModel.getPanX();
                final float panY = zoomModel.getPanY();
                
                // The cut-off looks at width alone: a 1001-pixel-wide bitmap takes sourceWidth and
                // sourceHeight, a 1000-pixel one its own pixel size.
                if (drawBitmap.getWidth() > 1000) {
                	bWidth = (int)sourceWidth;
                	bHeight = (int)sourceHeight;
                } else
                if (drawBitmap.getWidth() > 2000) {
                	bWidth = (int)sourceWidth;
                	bHeight = (int)sourceHeight;
                } else {
                	bWidth = drawBitmap.getWidth();
                	bHeight = drawBitmap.getHeight();
                	
                }
                
                // These are screen pixels per source pixel. Example: view 800 wide, getZoomX 2,
                // source 1600 wide gives zx = 1.
                final float zx = vWidth * zoomModel.getZoomX(scale) / bWidth;
                final float zy = vHeight * zoomModel.getZoomY(scale) / bHeight;
                
     
                // panX and panY give the crop centre as fractions of the source size, and half the
                // view measured in source units is subtracted. Example: bWidth 1000, panX 0.5,
                // vWidth 800 and zx 2 give left 500 − 200 = 300 and right 300 + 400 = 700.
                srcRect.top = (int)(panY * bHeight - vHeight / (2 * zy));
                srcRect.left = (int)(panX * bWidth - vWidth / (2 * zx));
                srcRect.bottom = (int)(srcRect.top + vHeight / zy);
                srcRect.right = (int)(srcRect.left + vWidth / zx);
                
                if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                	dstRect.left = 0;
                    dstRect.top = getTop();
                    dstRect.right = getWidth();
                    dstRect.bottom = getBottom();
                    
                    //in landscape a right page on smartphones is shifted
                    if (APAWlApp.getViewerType().equals(ViewerType.SMARTPHONE_VIEWER) && isRightPage )
                    {
                    	dstRect.left += 30;
                        dstRect.right +=30;
                    }
                } else {
                	
                	dstRect.left = 0;
                    dstRect.top = getTop();
	                // Right edge by case: fitWidth on a page that is neither right nor last uses
	                // twice the display width minus 60. On tablets it is the view width, 30 less
	                // unless the page is right or last. Otherwise it is 30 less only for a right
	                // page.
	                if (fitWidth == true && isRightPage == false && isLastPage == false) {
	                	dstRect.right = (display.getWidth() * 2) -60;
	                } else if (APAWlApp.getViewerType().equals(ViewerType.TABLET_VIEWER)) {
	    				if (isRightPage == false && isLastPage == false) {
	    	                dstRect.right = getWidth() - 30;
	    				} else {
	    	                dstRect.right = getWidth();
	    	        	}
	                } else	
	    			if (isRightPage == true) {
	    				dstRect.right = getWidth() - 30;
	    			} else {
	    				dstRect.right = getWidth();
	    			}
	                dstRect.bottom = getBottom();
	                
	                //in portrait a right page on smartphones is shifted
	                if (APAWlApp.getViewerType().equals(ViewerType.SMARTPHONE_VIEWER) && isRightPage )
	                {
	                	dstRect.left += 30;
	                    dstRect.right +=30;
	                }
	                if (isLastPage == true) {
    				} else {
    				}
                }
               
	
	            // Adjust source rectangle so that it fits within the source image.
	            if (srcRect.left < 0) {
	                // Each trimmed overhang is converted to screen pixels with zx or zy and taken
	                // off the destination, so the visible part keeps its scale instead of
	                // stretching. Example: srcRect.left −50 with zx 2 moves dstRect.left 100
	                // pixels right.
	                dstRect.left += -srcRect.left * zx;
	                srcRect.left = 0;
	            }
	            if (srcRect.right > bWidth) {
	                dstRect.right -= (srcRect.right - bWidth) * zx;
	                srcRect.right = bWidth;
	            }
	            if (srcRect.top < 0) {
	                dstRect.top += -srcRect.top * zy;
	                srcRect.top = 0;
	            }
	            if (srcRect.bottom > bHeight) {
	                dstRect.bottom -= (srcRect.bottom - bHeight) * zy;
	                srcRect.bottom = bHeight;
	            }
	            
	            // APAWlApp.pageTop and pageBottom are static and shared by every instance; a top
	            // of 0 counts as unset, so the first view to draw records its destination top and
	            // bottom.
	            if (APAWlApp.pageTop == 0) {
	            	APAWlApp.pageBottom = dstRect.bottom;
	            	APAWlApp.pageTop = dstRect.top;
	            } else {
	            	// Exact float comparison with zoomLevel (0 by default), so the snapping
	            	// applies only at that one zoom; any other zoom keeps the computed top.
	            	if (zoomModel.getZoom() == zoomLevel) {
	            		
		            	// align the top edge with the stored top and shift the bottom by the same amount
	            		int offset = 0;
	            		// Example: stored top 40, current top 60 and bottom 500 give offset −20,
	            		// top 40 and bottom 480, keeping the height.
	            		if (dstRect.top != APAWlApp.pageTop) {
	            			offset = APAWlApp.pageTop - dstRect.top;
	            			dstRect.top = APAWlApp.pageTop;
	            		}
	            		dstRect.bottom = offset + dstRect.bottom;
	                }
	            }
	            
	            canvas.drawBitmap(drawBitmap, srcRect, dstRect, paint);
            }
        }
    }

	/**
	 * Recomputes the scale from the laid-out bounds. Smartphone right pages use a width 30 pixels
	 * narrower, the same amount onDraw shifts them, and observers hear of it only if the ratio
	 * changed.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	    if (bitmapRef != null && bitmapRef.get() != null) {
	        final Bitmap bitmap = (Bitmap) bitmapRef.get();
	        if (isRightPage) {
	    		if (APAWlApp.getViewerType().equals(ViewerType.SMARTPHONE_VIEWER)) {
	    			zoomInfo.updateScale(right - left - 30, bottom - top, bitmap.getWidth(), bitmap.getHeight());	
	    		} else {
	    			zoomInfo.updateScale(right - left, bottom - top, bitmap.getWidth(), bitmap.getHeight());
	    		}
	        } else {
	        	zoomInfo.updateScale(right - left, bottom - top, bitmap.getWidth(), bitmap.getHeight());
	        }
	  
	        zoomInfo.notifyObservers();
	    }
	}

	/**
	 * Paints icons onto the bitmap, or onto a mutable copy when it is immutable, and returns the
	 * bitmap painted on. When right is set, icons shift by the page's scaled width.
	 */
	protected final Bitmap drawOverlays(Bitmap bitmap, Page page, Vector plinks, boolean right) {
		Bitmap zoomedBitmap;	
	
		// new Canvas(Bitmap) requires a mutable bitmap, hence the copy; unlike renderPage, the
		// caller's original is not recycled here.
		if (!bitmap.isMutable()) {
			zoomedBitmap = bitmap.copy(bitmap.getConfig(), true);
		} else {
			zoomedBitmap = bitmap;
		}
		
		int offset = 0;
		if (right) {
			offset = (int)page.getScaledWidth();
		}
		if (plinks.size() > 0) {
			drawMarkers(new Canvas(zoomedBitmap), plinks, offset);
		}
		return zoomedBitmap;
	}
	
    /**
     * Loads the page bitmap only when there are regions to mark, paints the markers onto a mutable
     * version and returns it; an empty vector returns null without loading. The result is held
     * only weakly, so the bitmap can be collected as soon as no strong reference exists.
     */
    protected final WeakReference renderPage(Page page, Vector plinks) {
    	Bitmap zoomedBitmap;
    	
    	if ( plinks.size() > 0) {
    		
    		Bitmap source = BitmapLoader.loadBitmap(page);
       		if (!source.isMutable()) {
       			zoomedBitmap = source.copy(source.getConfig(), true);
       		} else {
       			zoomedBitmap = source;
       		}
       		
			try {
				// The source is recycled only when a separate copy was made; when it was already
				// mutable it is the bitmap being painted.
				if (source != zoomedBitmap) source.recycle();
			} catch (Exception e) {
				Log.e("ImageZoomView", "Recycling of Bitmap failed!");
			} 

       		drawMarkers(new Canvas(zoomedBitmap), plinks, 0);
       		if (zoomedBitmap != null) {
       			return new WeakReference(zoomedBitmap);
       		}
		}
       	return null;
    }
    
    /**
     * Paints icons region by region. Regions with links look at their first link: video or
     * slideshow gets a play or slide icon centred in the region. Otherwise the ids FSLINK, LINK,
     * WEBLINK and AD get a more-info icon at the bottom right. Offline links take the plain icon,
     * others the extern variant. Regions with a news item and no links get a row of icons from
     * their own loop.
     */
    private void drawMarkers(final Canvas canvas, final Vector plinks, int offset) {
     
    	Bitmap overlayBitmap = null;
    	float xcoord = 0;
    	float ycoord = 0;
    	final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    	
    	Resources res = getResources();

		for(PageRegion region: (Vector<PageRegion>)plinks) {
			Boolean adForRegion = Boolean.valueOf(true);
			
			if (region.getLinks() != null && region.getLinks().size() > 0) {
				if ( 
					( (MediaDownload) region.getLinks().get(0) ).getType().equalsIgnoreCase("video")
					||
					( (MediaDownload) region.getLinks().get(0) ).getType().equalsIgnoreCase("slideshow")

					) {

					int resId = -1;
					
					if (((MediaDownload) region.getLinks().get(0)).getType().equalsIgnoreCase("video")) {
						resId = R.drawable.overlay_play_extern;
						if ( ((MediaDownload) region.getLinks().get(0)).isOffline()) {
							resId = R.drawable.overlay_play;
						}
					} else
						
					if ( ((MediaDownload) region.getLinks().get(0)).getType().equalsIgnoreCase("slideshow")) {
						resId = R.drawable.overlay_slide_extern;
						if ( ((MediaDownload) region.getLinks().get(0)).isOffline()) {
							resId = R.drawable.overlay_slide;
						}
					} else {
						adForRegion = false;
						resId = -1;
					}

					if (adForRegion) {
						// icon centered in the region
						overlayBitmap = BitmapUtils.loadScaledBitmap(resId, 1.0f, 2.0f, res);
						
						// Example: origin y 100, end y 300 and an icon 40 high give a top of 200 −
						// 20 = 180; x is centred the same way and shifted by offset.
						ycoord = ((region.getEnd().y - region.getOrigin().y) / 2 + region.getOrigin().y ) - (overlayBitmap.getHeight() / 2);
						xcoord = (region.getOrigin().x +  offset + ((region.getEnd().x - region.getOrigin().x) / 2))-(overlayBitmap.getWidth() / 2);
					}
				} else
				if (region.getId().equalsIgnoreCase("FSLINK") || region.getId().equalsIgnoreCase("LINK") || region.getId().equalsIgnoreCase("WEBLINK") || region.getId().equalsIgnoreCase("AD")) {
					if ( ((MediaDownload) region.getLinks().get(0)).isOffline()) {
						overlayBitmap = BitmapUtils.loadScaledBitmap(R.drawable.overlay_mehr , 1.0f, 1.0f, res);
					} else {
						overlayBitmap = BitmapUtils.loadScaledBitmap(R.drawable.overlay_mehr_extern, 1.0f, 1.0f, res);
					}
					// icon at the bottom right corner of the region
					xcoord = region.getEnd().x +  offset - overlayBitmap.getWidth();
					ycoord = region.getEnd().y - overlayBitmap.getHeight();
				} else {
					adForRegion = false;
				}
			} else if (region.getNewsItem() != null) {
				// News item regions draw and recycle each icon straight away. There is at most one
				// video, one slideshow and one link icon per region, in list order.
				Vector images = region.getNewsItem().getImages();
				Boolean bVideo = false;
				Boolean bSlide = false;
				Boolean bMoreInfo = false;
				int resId = -1;
				int yCountTitle = 1;
				
				for (MediaDownload md : (Vector<MediaDownload>)images) {
					adForRegion = true;
			
					if (md.getType().equalsIgnoreCase("video") && bVideo == false) {
						resId = R.drawable.overlay_play_extern;
						if (md.isOffline()) {
							resId = R.drawable.overlay_play;
						}
						bVideo = true;
					} else
					if (md.getType().equalsIgnoreCase("slideshow") && bSlide == false) {
						resId = R.drawable.overlay_slide_extern;
						if (md.isOffline()) {
							resId = R.drawable.overlay_slide;
						}
						bSlide = true;
					} else if (
							( md.getType().equalsIgnoreCase("fslink") 
							|| md.getType().equalsIgnoreCase("link") 
							|| md.getType().equalsIgnoreCase("weblink"))
							&& bMoreInfo == false
					) {
						resId = R.drawable.overlay_mehr_extern;
						if (md.isOffline()) {
							resId = R.drawable.overlay_mehr;
						}
						bMoreInfo = true;
					} else {
						adForRegion = false;
					}
					if (adForRegion) {
						overlayBitmap = BitmapUtils.loadScaledBitmap(resId, 1, 0.5f, res);
						overlayBitmap = BitmapUtils.tintBitmap(overlayBitmap, APAWlApp.getOverlayIconOpacity());

						// icons are placed side by side, either below left of a title or at the bottom right corner
						if (APAWlApp.getTitleAddonIconPos().equals("below_left") && region.getId().equals("TITLE")) {
							// Here ycoord equals end.y, the region's bottom edge. Example with
							// icons 48 wide: below a title they start at origin.x and go right
							// (origin.x, origin.x + 48); otherwise they start at end.x − 48 and go
							// left (end.x − 48, end.x − 96).
							ycoord = (region.getEnd().y - region.getOrigin().y) + region.getOrigin().y;
							xcoord = region.getOrigin().x + offset + (overlayBitmap.getWidth() * yCountTitle) - overlayBitmap.getWidth();
						}
						else {
							ycoord = region.getEnd().y - overlayBitmap.getHeight();
							xcoord = (region.getEnd().x +  offset) - (overlayBitmap.getWidth() * yCountTitle);
						}
						canvas.drawBitmap(overlayBitmap, xcoord, ycoord, paint);

						adForRegion = false;
						yCountTitle += 1;
						try {
							overlayBitmap.recycle();
						} catch (Exception e) {
							Log.e("ImageZoomView", "Recycling of Bitmap failed!");
						}
					}
				}
				// These icons were already drawn and recycled inside the loop; clearing the
				// reference keeps the shared draw step below from drawing the last one again.
				overlayBitmap = null;
			}
			//render Icon Bitmap on overlay Bitmap
			if (overlayBitmap != null) {
				canvas.drawBitmap(overlayBitmap, xcoord, ycoord, paint);
				try {
					overlayBitmap.recycle();
				} catch (Exception e) {
					Log.e("ImageZoomView", "Recycling of Bitmap failed!");
				}
			}
			// Cleared so a region that gets no icon does not repeat the previous region's bitmap.
			overlayBitmap = null;
		}
    }

    @Override
    public void setSelected(boolean selected) {
        // Only records the flag read by isSelected; super is not called, so the view's drawable
        // state does not change.
        this.selected = selected;
    }

    /**
     * SingleImageZoomView registers itself as an Observer of its zoom model, so each
     * notifyObservers on that model lands here and triggers onDraw.
     */
    public void update(Observable observable, Object data) {
        invalidate();
    }

	public final ZoomState getZoomModel() {
		return zoomModel;
	}
	
	public final float getZoomLevel() {
		return zoomLevel;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the drawables before detaching releases the view's hold on the bitmap;
		// System.gc only requests a collection.
		setImageDrawable(null);
		setBackgroundDrawable(null);
		System.gc();
		
		super.onDetachedFromWindow();
	}
}
