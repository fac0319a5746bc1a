package at.apa.pdfwlclient.shelf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.wiblatt.R;

/**
 * This class is a container for keeping track of the
 * issue info required to display progress.
 */
public final class IssueProgressHolder
{
	/**
	 * The view holding the progress
	 */
    private View view;
    
    /**
     * the ID of the issue
     */
    private long issueId;
    
    /**
     * the maximum count of the progress.
     */
    private long max;
    
    /**
     * the current count of the progress
     */
    private long progress;

    
    /**
     * The constructor
     * @param view the view with the progress
     * @param issueId the ID of the issue
     * @param max the maximum value of the progress
     * @param progress the current value of the progress
     */
    public IssueProgressHolder(View view, long issueId, long max, long progress) 
    {
        this.view = view;
        this.issueId = issueId;
        this.max = max;
        this.progress = progress;
    }
    
    
    /**
     * @return the View that should have its layout updated to represent
     *     current progress.
     */
    public final View getView() 
    {
        return view;
    }

    
    /**
     * @return the ID of the issue.
     */
    public final long getIssueId() 
    {
        return issueId;
    }

    
    /**
     * @return the maximal progress value.
     */
    public final long getMax() 
    {
        return max;
    }

    
    /**
     * @return the current progress value.
     */
    public final long getProgress() 
    {
        return progress;
    }

    
    /**
     * Sets the current progress of the view.
     * @param progress  the progress value
     */
    public final void setProgress(long progress) 
    {
        // The value is kept even when no view is bound, so getProgress stays current.
        this.progress = progress;
        
        if (view != null) 
        {
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.issue_progress_bar);
            // ProgressBar takes an int, so the long is cast down. The bar's maximum is not set
            // here, so progress must be in the bar's own units.
            progressBar.setProgress((int)progress);
        }
    }

    
    /**
     * Updates the visibility of the progress bar view indicating
     * the download progress of the issue.
     */
    public final void updateProgressVisibility() 
    {    	
    	// A null view means nothing is bound. A bound view must contain the pause image, the
    	// spinner and the bar, or the lookups below fail.
    	if(view != null) 
    	{
    		ImageView pauseImage = (ImageView) view.findViewById(R.id.shelf_grid_issue_pause);
    		ProgressBar spinner = (ProgressBar) view.findViewById(R.id.issue_progress_spinning);
    		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.issue_progress_bar);
    		pauseImage.setVisibility(View.INVISIBLE);
    		spinner.setVisibility(View.INVISIBLE);
    		
        	// The bar shows only while progress is below max. Equal or greater hides it, e.g. max
        	// 0 hides it always.
        	if(progress < max)
        	{
        		progressBar.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		progressBar.setVisibility(View.INVISIBLE);		
        	}
    	} 
    }
   
    /**
     * Updates the visibility- Hide pause button and progress indicators
     */
    public final void hideProgress() 
    {
        
        // Same as updateProgressVisibility, but the bar is hidden whatever the progress is.
        if (view != null) 
        {
        ImageView pauseImage = (ImageView) view.findViewById(R.id.shelf_grid_issue_pause);
        ProgressBar spinner = (ProgressBar) view.findViewById(R.id.issue_progress_spinning);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.issue_progress_bar);
        pauseImage.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);	
        progressBar.setVisibility(View.INVISIBLE);	
        }
    }
    
}
