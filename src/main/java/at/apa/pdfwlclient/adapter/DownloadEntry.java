/*
 * Holds the metadata of one downloadable file: title, path, date, id, total and loaded byte
 * counts, caption, note and several flags. Only the no-argument constructor marks an entry
 * available; the other constructors leave available false. The IssueInfo constructor also fills
 * the downloaded and thumbnail flags, which the public field constructor leaves false. Sizes are
 * stored in bytes and turned into decimal units by getSizeInMb and formatSize.
 */
package at.apa.pdfwlclient.adapter;

import android.content.Context;

import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.Date;

/**
 * One downloadable file, with its size, loaded bytes and flags for downloaded, thumbnail,
 * bookmarked, hidden and available.
 */
public final class DownloadEntry {

    private String title;

    private String path;

    private Date date;

    private long fileId;

    private long size;
    
    /**
     * Bytes loaded so far; this class stores and returns the value but never compares it with
     * size.
     */
    private long loadedBytes;

    private String mimeType;

    private String caption;

    private String note;
    
    private boolean downloaded;

    private boolean hidden = false;

    private boolean available = false;

    private boolean hasThumbnail;
    
    private boolean bookmarked = false;

    /**
     * Creates an empty entry that is marked as available.
     */
    public DownloadEntry() {

        this.available = true;

    }

    /**
     * Leaves downloaded, hasThumbnail, hidden, bookmarked and available false; mimeType is set
     * only by this constructor.
     */
    public DownloadEntry(String title, String path, long fileId, Date date,
            long size, long loadedBytes, String mimeType, String caption, String note) {

        this.title = title;

        this.path = path;

        this.fileId = fileId;

        this.date = date;

        this.size = size;

        this.loadedBytes = loadedBytes;
        
        this.mimeType = mimeType;

        this.caption = caption;

        this.note = note;
        
    }
    
    /**
     * Creates a DownloadEntry with the given parameters.
     */
    private DownloadEntry(String title, String path, long fileId, Date date, 
            long size, long loadedBytes, boolean downloaded, 
            boolean hasThumbnail, String caption, 
            String note) {

        this.title = title;

        this.path = path;

        this.fileId = fileId;
        
        this.date = date;

        this.size = size;
        
        this.downloaded = downloaded;

        this.loadedBytes = loadedBytes;
        
        this.hasThumbnail = hasThumbnail;
        
        this.caption = caption;

        this.note = note;
        
    }

    /**
     * Creates a DownloadEntry from the given issue info.
     */
    public DownloadEntry(IssueInfo i) {

        // Arguments map by position to title, path, fileId, date, size, loadedBytes, downloaded,
        // hasThumbnail, caption and note. downloaded is the negation of isPurchased, and
        // hasThumbnail is true when the issue has at least one entry.
        this(i.getThumbnailUrl(), i.getName(), i.getIssueId(), i.getDate(), 
                i.getDownloadBytes(), i.getLoadedBytes(), !i.isPurchased(), 
                i.getEntries().size() > 0, i.getBanderoleUrl(), i.getFlags());

    }

    public final boolean isAvailable() {

        return available;

    }

    public final String getTitle() {

        return title;

    }

    public final String getPath() {

        return path;

    }

    public final long getFileId() {

        return fileId;

    }

    public final Date getDate() {

        return date;

    }

    /**
     * Rounds to whole decimal megabytes: 2,600,000 bytes gives 2.6 and returns 3, while 400,000
     * gives 0.4 and returns 0.
     */
    public final long getSizeInMb() {
        
        return Math.round(size / (1000f * 1000f));
        
    }

    /**
     * Picks the unit by decimal thresholds: 999 stays in bytes, and 1500 becomes 1.5, rounded to 2
     * kilobytes. 999,600 rounds up to 1000 kilobytes because the megabyte branch starts only at
     * 1,000,000.
     */
    public final String formatSize(Context context) {
                
        if (size < 1000) {
            
            return size + " " + context.getString(R.string.bytes);
            
        } else if (size < 1000000) {
            
            float result = size / 1000f;
            
            return Math.round(result) + " " + context.getString(R.string.kilobyte);
            
        } else {
            
            return this.getSizeInMb() + " " + context.getString(R.string.megabyte);
            
        }
        
    }
    
    public final boolean getDownloaded() {

        return downloaded;

    }

    public final void setDownloaded(boolean b) {
    
        this.downloaded = b;
        
    }
    
    public final boolean getHasThumbnail() {

        return hasThumbnail;

    }

    public final void setHasThumbnail(boolean b) {
    
        this.hasThumbnail = b;
        
    }
    
    public final void setBookmarked(boolean bookmarked) {
    
        this.bookmarked = bookmarked;
        
    }
    
    public final boolean isBookmarked() {
    
        return this.bookmarked;
        
    }
    
    public final long getLoadedBytes() {
    
        return loadedBytes;
        
    }

    public final long getSize() {
    
        return size;
        
    }
    
    public final void setSize(long s) {
    
        this.size = s;
        
    }

    public final void setLoadedBytes(long loadedBytes) {
    
        this.loadedBytes = loadedBytes;
        
    }
    
    public final String getCaption() {
    
        return caption;
        
    }

    public final String getNote() {
    
        return note;
        
    }

}
