package at.apa.pdfwlclient.soap;

/**
 * Setters write to fields with other names: the cover image goes into name, the PDF URL into
 * shortcut, the directory into type.
 */
public final class Region extends SoapFaultException {

    private String name;

    private String type;
    private String shortcut;

    /**
     * Constructor for Region.
     * 
     * @param timeStamp
     *        String
     */
    public Region(final String timeStamp) {
        // The timestamp is the exception message.
        super(timeStamp);
    }

    /**
     * Set the coverimage.
     * 
     * @param coverImage
     *        String
     */
    public void setCoverImage(final String coverImage) {
        this.name = coverImage;
    }

    public String getCoverImage() {
        return name;
    }

    /**
     * Set the pdfUrl.
     * 
     * @param pdfUrl
     *        String
     */
    public void setPdfUrl(final String pdfUrl) {
        this.shortcut = pdfUrl;
    }

    public String getPdfUrl() {
        return shortcut;
    }

    /**
     * Set the directory.
     * 
     * @param directory
     *        String
     */
    public void setDirectory(final String directory) {
        this.type = directory;
    }

    /**
     * Text for the update dialog: the expiry message, else the fault message.
     */
    public String getErrorText() {
        return shortcut != null ? shortcut : type;
    }

}
