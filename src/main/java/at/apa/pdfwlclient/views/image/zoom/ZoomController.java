/*
 * Applies zoom and pan gestures to the ZoomState it owns and keeps that state within limits. Each
 * zoom method multiplies the zoom and clamps it. It then moves the pan, either so a focus point
 * stays put or straight to a page-relative position, clamps the pan and notifies the state's
 * observers. Pan limits depend on the ZoomScale, which must be set through setZoomInfo before any
 * zoom or pan call; when that scale changes, update re-clamps both values. Pan values are the view
 * centre as fractions of the source size.
 */
package at.apa.pdfwlclient.views.image.zoom;

import android.content.res.Configuration;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.ViewerType;
import at.apa.pdfwlclient.views.PageLayout;

import java.util.Observable;
import java.util.Observer;

public final class ZoomController implements Observer {
	
    private final ZoomState zoomModel = new ZoomState();
    private ZoomScale zoomInfo;
    private float maxZoom = -1;

    public final void setZoomInfo(final ZoomScale model) {
        // Leaves the previous ZoomScale so its changes no longer trigger re-clamping.
        if (zoomInfo != null) {
        	zoomInfo.deleteObserver(this);
        }
        zoomInfo = model;
        zoomInfo.addObserver(this);
    }
    
    /**
     * set a maximum zoom-factor, which internal zoom value may not exceed
     * set to -1 to use the default limit
     */
    public final void setMaxZoom(final float max) {
    	maxZoom = max;
    }
    
    public final ZoomState getZoomModel() {
        return zoomModel;
    }
    
    public final void zoomAt(final float f, final float x, final float y) {
    	
        final float s = zoomInfo.getScale();
        final float oldZoomX = zoomModel.getZoomX(s);
        final float oldZoomY = zoomModel.getZoomY(s);

        zoomModel.setZoom(zoomModel.getZoom() * f);
        // Clamping comes before the new factors are read, so the pan shift uses the zoom actually
        // applied.
        clampZoom();

        final float newZoomX = zoomModel.getZoomX(s);
        final float newZoomY = zoomModel.getZoomY(s);
		
        // x and y are view fractions, 0.5 being the centre. A view fraction x sits at pan + (x −
        // 0.5) / zoomX in the source, so keeping that point fixed needs a shift of (x − 0.5)(1/old
        // − 1/new). Example: zoomX going from 1 to 2 with x = 1 moves panX by 0.5 × 0.5 = 0.25.
        final float dx = (1.0f / oldZoomX - 1.0f / newZoomX) * (x - 0.5f);
        final float dy = (1.0f / oldZoomY - 1.0f / newZoomY) * (y - 0.5f);
		zoomModel.setPanX(zoomModel.getPanX() + dx);
		zoomModel.setPanY(zoomModel.getPanY() + dy);
        clampPan();
        
        zoomModel.notifyObservers();
    }
    
    public final void zoomAtDoublePage(final float f, final float x, final float y) {
    	zoomAtPage(f, x, y, PageLayout.DOUBLE_PAGE);
    }
    
    /**
     * Unlike zoomAt, the pan is set to the point itself rather than shifted. LEFT_PAGE maps x into
     * 0–0.5 and RIGHT_PAGE into 0.5–1, and DOUBLE_PAGE leaves it. Example: x 0.4 on a right page
     * gives panX 0.7.
     */
    public final void zoomAtPage(final float f, float x, final float y, final PageLayout layout) {

        zoomModel.setZoom(zoomModel.getZoom() * f);
        clampZoom();

        if (layout == PageLayout.LEFT_PAGE) {
        	x = x * 0.5f;
        } else
        if (layout == PageLayout.RIGHT_PAGE) {
        	x = 0.5f + x * 0.5f;
        } else
        if (layout == PageLayout.DOUBLE_PAGE) {
        	
        }
        
        zoomModel.setPanX(x);
        zoomModel.setPanY(y);
        clampPan();
        
        zoomModel.notifyObservers();
    }
    
    public final void zoomAndPan(final float f, float x, final float y, final PageLayout layout) {
    	
        final float s = zoomInfo.getScale();
        final float oldZoomX = zoomModel.getZoomX(s);
        final float oldZoomY = zoomModel.getZoomY(s);

        zoomModel.setZoom(zoomModel.getZoom() * f);
        clampZoom();

        if (layout == PageLayout.LEFT_PAGE) {
        	x = x * 0.5f;
        } else
        if (layout == PageLayout.RIGHT_PAGE) {
        	x = 0.5f + x * 0.5f;
        } else
        if (layout == PageLayout.DOUBLE_PAGE) {
        	
        }

        final float newZoomX = zoomModel.getZoomX(s);
        final float newZoomY = zoomModel.getZoomY(s);
        
        // Same focus-point shift as zoomAt after the page mapping, but with the distance from
        // centre doubled, so the pan moves twice as far.
        final float dx = (1.0f / oldZoomX - 1.0f / newZoomX) * ((x - 0.5f) * 2);
        final float dy = (1.0f / oldZoomY - 1.0f / newZoomY) * ((y - 0.5f) * 2);
		zoomModel.setPanX(zoomModel.getPanX() + dx);
		zoomModel.setPanY(zoomModel.getPanY() + dy);
        clampPan();
        
        zoomModel.notifyObservers();
    }
    
    /**
     * As zoomAt, with x first mapped into the page's half.
     */
    public final void zoomAtPageCentered(final float f, float x, final float y, final PageLayout layout) {
    	
        final float s = zoomInfo.getScale();
        final float oldZoomX = zoomModel.getZoomX(s);
        final float oldZoomY = zoomModel.getZoomY(s);

        zoomModel.setZoom(zoomModel.getZoom() * f);
        clampZoom();

        if (layout == PageLayout.LEFT_PAGE) {
        	x = x * 0.5f;
        } else
        if (layout == PageLayout.RIGHT_PAGE) {
        	x = 0.5f + x * 0.5f;
        } else
        if (layout == PageLayout.DOUBLE_PAGE) {
        	
        }
        
        final float newZoomX = zoomModel.getZoomX(s);
        final float newZoomY = zoomModel.getZoomY(s);
        
        final float dx = (1.0f / oldZoomX - 1.0f / newZoomX) * (x - 0.5f);
        final float dy = (1.0f / oldZoomY - 1.0f / newZoomY) * (y - 0.5f);
		zoomModel.setPanX(zoomModel.getPanX() + dx);
		zoomModel.setPanY(zoomModel.getPanY() + dy);
        clampPan();
        
        zoomModel.notifyObservers();
    }
    public final void zoomAtPageOffset(final float f, float x, final float y, final PageLayout layout) {

        final float s = zoomInfo.getScale();
        final float oldZoomX = zoomModel.getZoomX(s);
        final float oldZoomY = zoomModel.getZoomY(s);

        zoomModel.setZoom(zoomModel.getZoom() * f);
        clampZoom();

        // Left pages map x into 0.1–0.6 and right pages into 0.35–0.85 before the doubled shift
        // used by zoomAndPan.
        if (layout == PageLayout.LEFT_PAGE) {
        	x = 0.1f + x * 0.5f;
        } else
        if (layout == PageLayout.RIGHT_PAGE) {
        	x = 0.35f + x * 0.5f;
        } else
        if (layout == PageLayout.DOUBLE_PAGE) {
        	
        }

        final float newZoomX = zoomModel.getZoomX(s);
        final float newZoomY = zoomModel.getZoomY(s);
        
        final float dx = (1.0f / oldZoomX - 1.0f / newZoomX) * ((x - 0.5f) * 2);
        final float dy = (1.0f / oldZoomY - 1.0f / newZoomY) * ((y - 0.5f) * 2);
		zoomModel.setPanX(zoomModel.getPanX() + dx);
		zoomModel.setPanY(zoomModel.getPanY() + dy);
        clampPan();
        
        zoomModel.notifyObservers();
    }
    
    public final boolean pan(final float dx, final float dy) {
        final float s = zoomInfo.getScale();
        final float oldScale = zoomModel.getPanX();
		// dx and dy are in view widths and heights; dividing by the zoom factor turns them into
		// source fractions, so the same drag moves less when zoomed in.
		zoomModel.setPanX(zoomModel.getPanX() + dx / zoomModel.getZoomX(s));
		zoomModel.setPanY(zoomModel.getPanY() + dy / zoomModel.getZoomY(s));
        clampPan();
        final float newScale = zoomModel.getPanX();
        
        zoomModel.notifyObservers();
        
        // Returns false if the horizontal position did not change, i.e. an edge was hit
        return newScale != oldScale;
    }

    /**
     * Half the share of the source lying outside the view, so pan ranges over 0.5 ± this value. At
     * z 2 that is 0.25–0.75, and for z up to 1 it is 0, pinning the pan at the centre.
     */
    private static float edgeInset(final float z) {
        return Math.max(0f, 0.5f * ((z - 1) / z));
    }
    
    /**
     * The lower limit depends on orientation and viewer. Landscape smartphones use
     * zoomFactorLarge. Landscape tablets use zoomFactorXLarge when the tablet_viewer_layout
     * preference is 0 and zoomFactorNormal otherwise. Portrait uses 1. The upper limit is maxZoom
     * when positive, else 16, and a non-numeric preference makes Integer.parseInt throw.
     */
    private void clampZoom() {
    	if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
    		if (APAWlApp.getViewerType() == ViewerType.SMARTPHONE_VIEWER) {
    	        if (zoomModel.getZoom() < APAWlApp.zoomFactorLarge) {
    	        	zoomModel.setZoom(APAWlApp.zoomFactorLarge);
    	        } 
    	        
    		} else {
    			if (Integer.parseInt(APAWlApp.getPreferences().getString("tablet_viewer_layout", "0")) == 0) {
    		        if (zoomModel.getZoom() < APAWlApp.zoomFactorXLarge) {
    		        	zoomModel.setZoom(APAWlApp.zoomFactorXLarge);
    		        } 
    			} else {
    		        if (zoomModel.getZoom() < APAWlApp.zoomFactorNormal) {
    		        	zoomModel.setZoom(APAWlApp.zoomFactorNormal);
    		        } 
    			}
    		}
    	} else {
    		if (zoomModel.getZoom() < 1.0f) {
    			zoomModel.setZoom(1.0f);
            	
            }
    	}
		if (maxZoom > 0) {
			if (zoomModel.getZoom() > maxZoom) {
            	zoomModel.setZoom(maxZoom);
            }
		} else {
			if (zoomModel.getZoom() > 16.0f) {
            	zoomModel.setZoom(16.0f);
            }
		}
    }
    
    private void clampPan() {
		final float s = zoomInfo.getScale();
        final float zx = zoomModel.getZoomX(s);
        final float zy = zoomModel.getZoomY(s);
        float left = 0.5f - edgeInset(zx);
        float right = 0.5f + edgeInset(zx);
        float top = 0.5f - edgeInset(zy);
        float bottom = 0.5f + edgeInset(zy);

        if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
        	// For zy of 1 or more, 1/(2·zy) equals 0.5 − edgeInset(zy), so both orientations get
        	// the same vertical bounds; they differ only below 1, where edgeInset stops at 0.
        	top = 1.0f / (2 * zy);
        	bottom = 1 - top;
    	} else {
    		top = 0.5f - edgeInset(zy);
        	bottom = edgeInset(zy) + 0.5f;
    	}
        if (zoomModel.getPanX() < left) {
            zoomModel.setPanX(left);
        }
        if (zoomModel.getPanX() > right) {
        	zoomModel.setPanX(right);
        }
        if (zoomModel.getPanY() < top) {
        	zoomModel.setPanY(top);
        }
        if (zoomModel.getPanY() > bottom) {
        	zoomModel.setPanY(bottom);
        }
    }

    /**
     * Runs when a view notifies a changed ZoomScale after setBitmap or onLayout; both values are
     * re-clamped for the new ratio, but the zoom state's observers are not notified here.
     */
    @Override
    public final void update(final Observable sender, final Object data) {
        clampZoom();
        clampPan();
    }
}
