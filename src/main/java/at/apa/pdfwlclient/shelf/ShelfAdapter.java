package at.apa.pdfwlclient.shelf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * An adapter for {@link DownloadEntry} objects, used to display grid cells.
 */
public final class ShelfAdapter 
extends BaseAdapter 
{	
	/**
	 * Contains all Issues
	 */
	private Vector /*DownloadEntry*/ issues;
		
	/**
	 * the current BaseShelfActivity
	 */
	BaseShelfActivity activity;
	
	/**
	 * The task deleting Issues
	 */
	DeleteIssuesTask deleteTask = null;
	
	/**
	 * Map identifying all Issues by their FileID numbers
	 */
	private Map /*Long, DownloadEntry*/ issueMap = new HashMap ();
	
	/**
	 * the application
	 */
	private APAWlApp app;
	
	/**
	 * The width of the scalable preview thumbnails
	 */
	private float thumbWidth;
	
	/**
	 * The height of the scalable preview thumbnails
	 */
	private float thumbHeight;
	
	/**
	 * a flag indicating whether or not the bitmap has to be reloaded
	 */
	private boolean bitmapReloadNeeded;
	
	/**
	 * The scale
	 */
	private float scale;

	/**
	 * Whether the items are shown in the subissues overlay
	 */
	private boolean overlay;
	
	/**
	 * The DateFormat of the Issue's Date
	 */
	private static SimpleDateFormat dateFormat;
	
	static
	{
		// Default pattern. Each constructor replaces this static format, so the pattern of the
		// most recently built adapter applies to every adapter. Dates use APAWlApp.gmtZone, not
		// the device zone.
		dateFormat = new SimpleDateFormat ("EEE', 'dd'.'MM'.'");
		dateFormat.setTimeZone(APAWlApp.gmtZone);
	}	
	
	/**
	 * The alpha of the thumbnail preview
	 */
	public static int alphaTransparency;
	
	/**
	 * The alpha of the stack preview
	 */
	public static int alphaTransparencyStack;
	
	/**
	 * the last non-empty label, shown on placeholder items
	 */
	private String lastLabel;
	
	/**
	 * the (decoded) banderole
	 */
	private Bitmap banderoleBitmap;
	
	
	/**
	 * {@inheritDoc}
	 */
	public Object getItem (int position) 
	{
		return getIssue(position);    	
	}


	/**
	 * The constructor
	 * @param bsact the BaseShelfActivity
	 * @param issues the Issues
	 * @param scale the view scale
	 * @param overlay whether the items are shown in the subissues overlay
	 */
	public ShelfAdapter (BaseShelfActivity bsact, Vector issues, float scale, boolean overlay) 
	{
		this.activity = bsact;
		this.app = (APAWlApp) activity.getApplication();
		this.bitmapReloadNeeded = false;
		// setIssues calls notifyDataSetChanged, but no observer can be registered yet. So no view
		// is requested before scale, overlay and thumb sizes are set below.
		setIssues(issues);
		this.scale = scale;
		this.overlay = overlay;
		this.thumbWidth = bsact.getResources ().getDimension (R.dimen.shelfGrid_thumbWidth);
		this.thumbHeight = bsact.getResources ().getDimension (R.dimen.shelfGrid_thumbHeight);
		
		String formatString = bsact.getString(R.string.shelf_issue_date_format);
		// This reassigns the shared static format for every adapter, not only for this one.
		dateFormat = new SimpleDateFormat (formatString);
		dateFormat.setTimeZone(APAWlApp.gmtZone);		
	}


	/**
	 * The constructor
	 * @param bsact the BaseShelfActivity
	 * @param zeroCounter not used
	 * @param defaultScale the view scale
	 */
	public ShelfAdapter (BaseShelfActivity bsact, int zeroCounter, float defaultScale) 
	{
		// zeroCounter is ignored. The adapter starts with an empty Vector and overlay off.
		this (bsact, new Vector (), defaultScale, false);
	}


	/**
	 * @return Returns the issues.
	 */
	public final Vector getIssues() {
		return issues;
	}


	/**
	 * @param issues The issues to set.
	 */
	public final synchronized void setIssues(Vector issues) {
		// The Vector is kept by reference. Later changes to it alter getCount and getView but
		// leave issueMap as it is until setIssues runs again.
		this.issues = issues;
		issueMap.clear ();
		for(Iterator it_i = issues.iterator(); it_i.hasNext(); ) {
			DownloadEntry ie = (DownloadEntry) it_i.next ();
			// When file ids repeat, the later entry replaces the earlier one in the map. An
			// element that is not a DownloadEntry throws here.
			issueMap.put (ie.getFileId (), ie);
		}
		notifyDataSetChanged ();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return issues.size();
	}

	/**
	 * Gets an issue by its index
	 * @param i the index of the Issues
	 * @return the DownloadEntry of that index
	 */
	public final DownloadEntry getIssue(int i) 
	{
		// An out-of-range index gives null instead of throwing, e.g. -1 or size().
		if(i < issues.size() && i >= 0) 
		{
			return (DownloadEntry) issues.get(i);
		}
		else 
		{
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public long getItemId(int position) 
	{
		// The id is the position, so an id names a slot, not an issue, across setIssues calls.
		return position;
	}
	
	
	
	/**
	 * Creates or updates the view of the grid cell at the given position.
	 * @param position Position of the item in the list
	 * @param row View to reuse
	 * @param parent Parent view
	 * @return the View of the grid cell
	 * {@inheritDoc}
	 */
	public synchronized View getView(final int position, View row, ViewGroup parent) 
	{	
		// --	--	--	--	--
		// Get Data
		final DownloadEntry de = (DownloadEntry) issues.get (position);
		
		// --	--	--	--	--
		// Get Metrics
		final float myThumbWidth = thumbWidth;
		final float myThumbHeight = thumbHeight;
		final float myStackBorderWidth = this.getStackWidth();
		final float myStackBorderHeight = this.getStackHeight(); 		
		
		
		// --	--	--	--	--
		// Set Alpha
		alphaTransparency = activity.getResources().getInteger(R.integer.alpha_transparency_shelf);
		// Both alpha values are read from resources again on every getView call and stored in
		// public statics shared by all adapters.
		alphaTransparencyStack = activity.getResources().getInteger(R.integer.alpha_transparency_shelf_stapel);
		
		// --	--	--	--	--
		// Get Layout Item
		LinearLayout issueLayoutWrapper;
		// isAvailable() false builds a real issue cell; true builds a placeholder, which never
		// reuses the recycled row.
		if(!de.isAvailable())
		{
			// A recycled row may still show another issue, so every visibility below is set
			// explicitly.
			if (row == null) 
			{
				LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				if (overlay)
				{
				    issueLayoutWrapper = (LinearLayout) li.inflate (R.layout.shelf_subissues_overlay_item, null);								
				}
				else
				{
				    issueLayoutWrapper = (LinearLayout) li.inflate (R.layout.shelf_grid_item, null);								
				}
			} 
			else 
			{
			    issueLayoutWrapper = (LinearLayout) row;
			}
			
			// --	--	--	--	--
	        // Get the thumb ImageView
			ImageView 	issueImageView 	= (ImageView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_image);  
			issueImageView.setVisibility(View.VISIBLE);
			
			ImageButton issueDeleteButton = (ImageButton)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_delete);  
			// Delete and lock start hidden. Only edit mode in MyIssuesActivity shows them again
			// below.
			issueDeleteButton.setVisibility(View.GONE);
			
			ImageButton issueLockedButton = (ImageButton)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_locked);  
			issueLockedButton.setVisibility(View.GONE);
			
			// --	--	--	--	--
	        // Add the issueID to the View
	        View dataView = issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_image);
	        dataView.setTag(R.id.issueId, de.getFileId());

	        // New listeners are attached on every bind, so a recycled row acts on the current
	        // entry.
	        if(activity instanceof MyIssuesActivity && ((MyIssuesActivity)activity).isEditMode())
	        {
		        ImageButton deleteButton = (ImageButton) issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_delete);
		        // Bookmarked entries are delete-protected, so their delete button is hidden.
		        setDeleteButtonVisibility(de, deleteButton);
		        deleteButton.setOnClickListener(new IssueDeleteClickListener(this, de));
		        
		        ImageButton lockButton = (ImageButton) issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_locked);
		        lockButton.setVisibility(View.VISIBLE);
		        setLockButtonIcon(de, lockButton);
		        lockButton.setOnClickListener(new IssueProtectClickListener(this, de, lockButton, deleteButton));
	        }
	        
	        // --	--	--	--	--
	        // Set Default Bitmap to Thumbnail
			if(APAWlApp.isThumbnailHalfSize() && !overlay)
			{
				if(APAWlApp.showThumbHalfBottom())
				{
					ImageView 	issueImageViewBottom 	= (ImageView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_thumb_halve_bottom);  
					issueImageViewBottom.setVisibility(View.VISIBLE);		
				}
				issueImageView.setImageResource(R.drawable.thumbnail_halfsize);
			}
			else
			{			
			    issueImageView.setImageResource(R.drawable.thumbnail);
			}
	        
			// --	--	--	--	--
	        // Add more tags
	        	issueImageView.setTag(R.id.image_set, new Boolean(false));
	        	// image_set is reset to false on every bind, so a recycled row never keeps the old
	        	// thumbnail flag.
	        	issueImageView.setTag(R.id.issueId, new Long(de.getFileId()));
	        
	        // --	--	--	--	--
	        // Get the ProgressBar
	        FrameLayout parentLayout       = (FrameLayout)issueLayoutWrapper.findViewById(R.id.shelf_grid_image_frame);
	        
	        // max is the entry's size and progress is its loaded bytes, so the bar shows while
	        // getLoadedBytes() < getSize().
	        IssueProgressHolder progressHolder = new IssueProgressHolder(parentLayout, de.getFileId(), 
	        		de.getSize(), de.getLoadedBytes());
			
			activity.updateProgressIndicator(progressHolder);
			
			ImageView issueStapelImageView = (ImageView) issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_stapel);
			
			if(APAWlApp.isThumbnailHalfSize() && !overlay)
			{
		        // Half size: the image gets half the thumb height and sits at the bottom of the
		        // frame, e.g. 300 px gives 150 px.
		        issueImageView.setLayoutParams(
		                new FrameLayout.LayoutParams((int)myThumbWidth, (int)myThumbHeight / 2, Gravity.BOTTOM|Gravity.CENTER));
		        issueStapelImageView.setLayoutParams(
		                new FrameLayout.LayoutParams((int)myStackBorderWidth, (int)myStackBorderHeight, Gravity.BOTTOM|Gravity.CENTER));
		        issueStapelImageView.setScaleType(ScaleType.FIT_XY);
		        issueStapelImageView.setImageResource(R.drawable.issue_view_frame_large_folded);
		        issueStapelImageView.setAlpha(alphaTransparencyStack);
			}
			else
			{
		        issueImageView.setLayoutParams(
		                new FrameLayout.LayoutParams((int)myThumbWidth, (int)myThumbHeight, Gravity.CENTER));
		        issueStapelImageView.setLayoutParams(
		                new FrameLayout.LayoutParams((int)myStackBorderWidth, (int)myStackBorderHeight, Gravity.CENTER));
		        issueStapelImageView.setScaleType(ScaleType.FIT_XY);
		        issueStapelImageView.setImageResource(R.drawable.issue_view_frame_large);
		        issueStapelImageView.setAlpha(alphaTransparencyStack);
			}


			// The stack frame is drawn only for entries that have a thumbnail.
			if(de.getHasThumbnail())
			{
		        issueStapelImageView.setVisibility(View.VISIBLE);

			}
			else
			{
		        issueStapelImageView.setVisibility(View.INVISIBLE);
			}

			// --	--	--	--	--
			// Darker background if downloaded
	        if(de.getDownloaded() && !overlay)
	        {
	        	issueImageView.setBackgroundColor(activity.getResources ().getColor(R.color.shelf_background_darkener));
	        	
	        	issueImageView.setAlpha(alphaTransparency);
	        	issueStapelImageView.setAlpha(alphaTransparencyStack);  
	        }
	        else
	        {
	        	parentLayout.setForeground(null);	
	        	issueImageView.setBackgroundDrawable(null);
	        	issueImageView.setAlpha(255);
	        }
	        
	        // --	--	--	--	--
	        // Set Label
			String label = de.getPath();
			TextView labelTextView = (TextView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_label);		
			if(!APAWlApp.showShelfIssueLabel())
			{
				labelTextView.setVisibility(View.GONE);
			}
			else
			{
				labelTextView.setVisibility(View.VISIBLE);
			}
	        	labelTextView.setText(label);
	        	// Only a non-empty label is remembered. Placeholders show the last one, so their
	        	// label depends on the order of getView calls.
	        	if(label != null && label.length() > 0)
	        	{
	    	        lastLabel = label;
	        	}
	        
	
	        // --	--	--	--	--
	        // Set Issue-Date
	        TextView dateTextView = (TextView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_date);
				// Formatted with the shared static format set by the latest constructor.
				dateTextView.setText(dateFormat.format(de.getDate())); 
				dateTextView.setVisibility(View.VISIBLE);
	
	        // --	--	--	--	--
			// Set Filesize
				
			APAWlApp.showShelfIssueLabel();
				
	        TextView sizeTextView = (TextView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_size); 
	        	// Shows getSizeInMb() in brackets, e.g. "(12 MB)".
	        	sizeTextView.setText("("+de.getSizeInMb()+" MB)");
	        	sizeTextView.setVisibility(View.VISIBLE);
	        
        
	        // --	--	--	--	--
	        // Daytime-Images:
	        if(!overlay)
	        {
		        ImageView daytimeImageView = (ImageView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_daytime); 
		        
		        if(!APAWlApp.shelfShowsDaytimeSymbols())
		        {
		        	daytimeImageView.setVisibility(View.GONE);
		        	
		        	RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
		        	        RelativeLayout.LayoutParams.WRAP_CONTENT,
		        	        RelativeLayout.LayoutParams.WRAP_CONTENT);
		        	rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		        	// Without the daytime icon, the size text is centred in its parent.
		        	sizeTextView.setLayoutParams(rl);
		        }
		        else
		        {        
			        // Only the exact, case-sensitive notes "Abendausgabe" and "Morgenausgabe"
			        // select an icon.
			        if(de.getNote() != null)
			        {
				        //evening edition
				        	if(de.getNote().equals("Abendausgabe"))
				        	{
				        		daytimeImageView.setImageResource(R.drawable.shelf_issuetime_evening);
				        		daytimeImageView.setVisibility(View.VISIBLE);
				        	}	
				        //morning edition
				        	else if(de.getNote().equals("Morgenausgabe"))
				        	{
				        		daytimeImageView.setImageResource(R.drawable.shelf_issuetime_morning);
				        		daytimeImageView.setVisibility(View.VISIBLE);
				        	}
			        }
			        else
			        {
			        	daytimeImageView.setVisibility(View.GONE);
			        	
			        	RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
			        	        RelativeLayout.LayoutParams.WRAP_CONTENT,
			        	        RelativeLayout.LayoutParams.WRAP_CONTENT);
			        	rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			        	sizeTextView.setLayoutParams(rl);
			        }
		        }
	        }
	       
	        // --	--	--	--	--
	        // Banderole-Image
		        ImageView banderoleImageView = (ImageView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_banderole); 
		        banderoleImageView.setVisibility(View.GONE);
		        
		        if(de.getCaption() != null)
		        {
		        	File banderole = FileUtils.getThumbnailFile(de.getCaption());
		        	
		        	if(banderole.exists())
		        	{
		        		// One decoded banderole is shared by all cells. It is decoded from the
		        		// first caption file that exists and reused for later entries, whatever
		        		// their caption, until markBitmapReloadNeeded forces one new decode.
		        		if((banderoleBitmap == null) || (bitmapReloadNeeded == true))
		        		{
		        		   	banderoleBitmap = BitmapFactory.decodeFile(banderole.getAbsolutePath());
		        		   	bitmapReloadNeeded = false;
		        		}
		        		
		        		// decodeFile gives null for a file it cannot decode; the banderole view then
		        		// stays hidden.
		        		if(banderoleBitmap != null)
		        		{
		        			banderoleImageView.setImageBitmap(banderoleBitmap);
		        			banderoleImageView.setVisibility(View.VISIBLE);
		        		}
		        	}
		        }
	        
			//Set Overlay-Textcolor:
	        if(overlay)
	        {
			    // A ColorStateList lets the overlay text color follow the pressed and selected
			    // states.
			    ColorStateList csl = activity.getResources ().getColorStateList (R.color.overlay_item_text);
			    labelTextView.setTextColor(csl);
			    dateTextView.setTextColor(csl);
			    sizeTextView.setTextColor(csl);
	        }

	        
	        if(!((Boolean)issueImageView.getTag(R.id.image_set)).booleanValue())
	        {
	        	// The thumbnail file is named by getTitle(). A missing or undecodable file leaves
	        	// the default drawable set above.
	        	File file = FileUtils.getThumbnailFile(de.getTitle());
	        	
	        	if (file.exists()) 
	        	{
	               	Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
	                if(decoded != null) 
	                {
	                	// Scaled to exactly the thumb size, ignoring aspect ratio, e.g. 600x800
	                	// becomes thumbWidth x thumbHeight.
	                	Bitmap scaled = Bitmap.createScaledBitmap(decoded, (int)thumbWidth, (int)thumbHeight, true);
	                	
				        if(APAWlApp.isThumbnailHalfSize() && !overlay)
				        {
				        	// Keeps only the top half of the rows, e.g. 300 px high gives rows 0
				        	// to 149.
				        	scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight()/2);
				        }
				        
	                	issueImageView.setImageBitmap(scaled);
	                	issueImageView.setTag(R.id.image_set, new Boolean(true));
	                	
	                	// The progress bar takes the bitmap's width and keeps its own height, so
	                	// it spans the thumbnail.
	                	int bitmapWidth = scaled.getWidth();
	    		        ProgressBar issueProgressBar = (ProgressBar)parentLayout.findViewById(R.id.issue_progress_bar);

	    		        android.view.ViewGroup.LayoutParams lp = issueProgressBar.getLayoutParams();
		    		    issueProgressBar.setLayoutParams(
		    		    		new FrameLayout.LayoutParams(bitmapWidth, lp.height, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL));  
	                }
	            }
	        }
	    }
	    else //Placeholder item
	    { 	
			// Placeholders are always inflated fresh from the grid layout, even in the overlay.
			// The recycled row is ignored.
			LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			issueLayoutWrapper = (LinearLayout) li.inflate (R.layout.shelf_grid_item, null);
			
			ImageView issueImageView = (ImageView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_image);
			
			TextView dateTextView = (TextView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_date);
			dateTextView.setText("-");
			// INVISIBLE rather than GONE keeps the space, so a placeholder is as tall as a real
			// cell.
			dateTextView.setVisibility(View.INVISIBLE);
			
			TextView sizeTextView = (TextView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_size);
			sizeTextView.setText("-");
			sizeTextView.setVisibility(View.INVISIBLE);
			
			// Sized to the full stack, so the invisible placeholder takes the same room as an
			// issue stack.
			issueImageView.setLayoutParams(
					new FrameLayout.LayoutParams((int)myStackBorderWidth, (int)myStackBorderHeight, Gravity.CENTER));
			issueImageView.setScaleType(ScaleType.FIT_XY);
			
			TextView labelTextView = (TextView)issueLayoutWrapper.findViewById(R.id.shelf_grid_issue_label);
			if(!APAWlApp.showShelfIssueLabel())
			{
				labelTextView.setVisibility(View.GONE);
			}
			else
			{
				labelTextView.setText(lastLabel);
				labelTextView.setVisibility(View.INVISIBLE);
			}
			
			issueImageView.setBackgroundColor(activity.getResources ().getColor(R.color.blue));
			issueImageView.setVisibility(View.INVISIBLE);
	    }
	    
		return issueLayoutWrapper; 
	}


	/**
	 * Resizes the GridView so that all rows and columns fit.
	 * @param activity the ShelfActivity
	 * @param gridView the GridView to resize
	 */
	public final void updateGridViewHeight(Activity activity, GridView gridView) 
	{
	    //Parameters:
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)activity.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics (dm);
		Configuration con = activity.getResources ().getConfiguration ();
		
		// Available width is the screen width minus two border widths.
		int columnWidthPx = getStackColumnWidth (dm);
	    
	    //--- --- Row-Height --- ---
	    int rowHeightPx = getRowHeight();		
	    // Spacing of 75 scaled, e.g. scale 1.5 gives 112 px added to each row.
	    int rowSpacing = (int) (75.0F * scale);
	    rowHeightPx += rowSpacing;
	    
	    //--- --- Count Columns --- ---
	    int numColumns = getColumnCount (con.orientation, columnWidthPx);
	   
	    // Rounded up so a partial row counts, e.g. 7 items in 3 columns give 3 rows.
	    int numRows = (int) Math.ceil( (float)gridView.getCount () / (float)numColumns);
	    
	    //--- --- Vertical Border Fix --- ---
	    int totalVerticalExtraSpace = (int) (10.0F*scale);
	    
	    //--- --- Height --- ---
	    GridView shelfGridView = (GridView)activity.findViewById(R.id.shelf_gridview);
	    // Integer division drops leftover pixels, e.g. 1000 px over 3 columns gives 333 each and
	    // 999 in all.
	    int columnWidth = (int)(columnWidthPx/numColumns);
	    shelfGridView.setColumnWidth(columnWidth);
	    
	    int newWidth = columnWidth*numColumns;
	    
	    // Height is 10 scaled plus rows times (row height + spacing).
	    int newHeight = totalVerticalExtraSpace + rowHeightPx*numRows;
	    
	    // Amazon-Fix: subtract the soft key bar in landscape
	    if(APAWlApp.isAmazonDevice())
	    {
	    	if(con.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    	{
	    		// Only on these devices and only in landscape, the soft key bar height is taken
	    		// off the width, not the height.
	    		newWidth = newWidth - APAWlApp.getAmazonSoftKeyBarHeight();
	    	}
	    }
	    
	    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(newWidth, newHeight);
	    LinearLayout scrollLayout = (LinearLayout) activity.findViewById(R.id.shelf_scroll_layout);
	    scrollLayout.updateViewLayout(gridView,lllp);
	}




	/**
	 * Get the width available for the columns
	 * @param dm the display metrics
	 * @return the screen width without the vertical borders
	 */
	private int getStackColumnWidth(DisplayMetrics dm) 
	{
		float horizontalBorderThickness = activity.getResources ().
			getDimension (R.dimen.shelfGrid_verticalBorderWidth);
		return (int) (dm.widthPixels - 2 * horizontalBorderThickness);
	}

	/**
	 * The number of Columns on the current device
	 * @param orientation the device's orientation
	 * @param columnWidthPx the width available for the columns
	 * @return the number of columns
	 */
	private int getColumnCount(int orientation, int columnWidthPx) 
	{
		int stackWidth = (int)this.getStackWidth();
		// Portrait smartphones outside the overlay always get 2 columns. Otherwise the count is
		// the number of whole stacks that fit, e.g. 1000/310 gives 3, and it is 0 if one stack is
		// wider than the space.
		return (APAWlApp.isSmartphone() && orientation == Configuration.ORIENTATION_PORTRAIT && !overlay) ? 2 : (int) (columnWidthPx / stackWidth);
	}


	/**
	 * Get the number of columns with the current configuration
	 * @param activity the current ShelfActivity
	 * @return numColumns The number of columns
	 */
	public final int getNumColumns(Activity activity) 
	{
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).
			getDefaultDisplay().getMetrics (dm);
		Configuration con = activity.getResources ().getConfiguration ();
		
		int columnWidthPx = getStackColumnWidth (dm);

		return  getColumnCount(con.orientation, columnWidthPx);
	}


	/**
	 * The number of Rows on the current device
	 * @param activity the current ShelfActivity
	 * @return the number of rows
	 */
	public final int getNumRows(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics ();
		Display display = ((WindowManager) activity.getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay ();
		display.getMetrics (dm);
		int rowHeight = getRowHeight();
		// Counts partial rows, e.g. a display 1280 px high with 400 px rows gives 4.
		int rows = (int) Math.ceil( (float)display.getHeight() / (float)(rowHeight) );
		return rows;
	}


	/**
	 * @return the height of a stack
	 */
	private float getStackHeight()
	{	
		//Without Banderole
		float stackBorderHeight;
        float stackBordersRows;
		if(APAWlApp.isThumbnailHalfSize() && !overlay)
		{
			stackBordersRows = thumbHeight/2;
			stackBorderHeight = activity.getResources ().
				getDimension (R.dimen.shelfGrid_stackBorderHeightHalfSize);
		}
		else
		{
			stackBordersRows = thumbHeight;
			stackBorderHeight = activity.getResources ().
					getDimension (R.dimen.shelfGrid_stackBorderHeight);
		}
		// Half size halves the thumb height and uses the half-size border, e.g. 300 with border 20
		// gives 170.
		return stackBordersRows + stackBorderHeight;
	}


	/**
	 * @return the width of a stack
	 */
	private float getStackWidth() 
	{
		float stackBordersColumns;
		float stackBorderWidth;
		//Without Banderole
				
		if(APAWlApp.isThumbnailHalfSize() && !overlay)
		{
			stackBordersColumns = thumbWidth;
			stackBorderWidth = activity.getResources ().
				getDimension (R.dimen.shelfGrid_stackBorderWidthHalfSize);
		}
		else
		{
			stackBordersColumns = thumbWidth;
			stackBorderWidth = activity.getResources ().
				getDimension (R.dimen.shelfGrid_stackBorderWidth);
		}		
		
		// Both modes keep the full thumb width; only the border dimension differs.
		return stackBordersColumns + stackBorderWidth;
	}


	/**
	 * @return the height of a row
	 */
	private int getRowHeight() 
	{
	    float stackHeight = getStackHeight(); //=stackBorderHeight + thumbHeight
	    
	    
	    int lines;
	    if(!APAWlApp.showShelfIssueLabel())
	    {
			//Label isn't displayed.
	    	lines = 2; 
		}
	    else
	    {		    	
	    	// Two text lines without the label and three with it; each line adds 4 scaled units.
	    	lines = 3;
	    }			    	  
	    
		float horizontalBorderHeight = activity.getResources ().
	    	getDimension (R.dimen.shelfGrid_horizontalBorderHeight);
	    
	    float gridIssueTextSize = activity.getResources ().
	    	getDimension (R.dimen.textSize_shelf_gridissue);
	    
	    // Dividing and then multiplying by scale leaves the text size unscaled. E.g. 3 lines,
	    // scale 2 and text 28 give (12+14)*2 = 52, plus stack and border, rounded up.
	    int rowHeightPx =   
	    	(int)Math.ceil(
	    		  ( ((lines*4) + gridIssueTextSize/this.scale) * this.scale )
	    		+ stackHeight //= stackBorderHeight + thumbHeight
	    		+ horizontalBorderHeight
	    	);
		
	    return rowHeightPx;
	}
	
	
	/**
	 * Starts a task deleting the given issue
	 * @param de the DownloadEntry to delete
	 */
	void startDeleteTask(DownloadEntry de)
	{
		deleteTask = new DeleteIssuesTask();
		// The cast needs the adapter to belong to a MyIssuesActivity. Each call replaces the
		// previous task reference.
		deleteTask.setActivity((MyIssuesActivity) activity);
		deleteTask.execute(new DownloadEntry[] { de });
	}
	
	
	/**
	 * Toggles the delete protection of the given issue and stores it
	 * @param de the DownloadEntry
	 */
	void toggleIssueLock(DownloadEntry de)
	{
		try
		{
			// The flag is flipped in memory before it is stored. If storing fails, only a log line
			// is written and the flipped flag stays.
			de.setBookmarked(!de.isBookmarked());
			if(de.isBookmarked())
			{
				DatabaseHelper.setIssueLocked(activity.getDatabase(), de.getFileId(), Boolean.valueOf(true));
			}
			else
			{
				DatabaseHelper.setIssueLocked(activity.getDatabase(), de.getFileId(), Boolean.valueOf(false));
			}
		}
		catch (Exception e)
		{
			Log.e(APAWlApp.logTag, "###error while locking or unlocking issue####");
		}
	}
	
	
	/**
	 * Sets the LockButtonIcon
	 * @param de the DownloadEntry
	 * @param lockButton the ImageButton of the Lock
	 */
	static void setLockButtonIcon(DownloadEntry de, ImageButton lockButton)
	{
		if(de.isBookmarked())
		{
			lockButton.setImageResource(R.drawable.btn_deleteprotectiononicon_o);
		}
		else
		{
			lockButton.setImageResource(R.drawable.btn_deleteprotectionofficon_o);    				
		}		
	}


	/**
	 * Sets the delete button's visibility
	 * @param de the DownloadEntry
	 * @param deleteButton the ImageButton of the Delete Button
	 */
	static void setDeleteButtonVisibility(DownloadEntry de, ImageButton deleteButton)
	{
		if(de.isBookmarked())
	    {
			deleteButton.setVisibility(View.GONE);
	    }
		else
		{
			deleteButton.setVisibility(View.VISIBLE);
		}		
	}


	/**
	 * Sets a new Task to delete Issues
	 * @param deleteIssuesTask the new Task
	 */
	public void setDeleteTask(DeleteIssuesTask deleteIssuesTask) 
	{
		this.deleteTask = deleteIssuesTask;
	}
	
	/**
	 * @return the Task Handling Deletion of Issues
	 */
	public DeleteIssuesTask getDeleteTask()
	{
		return deleteTask;
	}
	

	/**
	 * Marks the banderole bitmap as obsolete so that it is reloaded
	 * on the next call of getView.
	 * 
	 * @param bool not used
	 */
	public void markBitmapReloadNeeded(boolean bool)
	{
		// The argument is ignored; the flag is always set and cleared again by the next banderole
		// decode.
		this.bitmapReloadNeeded = true;
	}
	
	
}
