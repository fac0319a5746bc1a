package at.apa.pdfwlclient;

/**
 *         Description:
 *			Public enumeration which shows the supported viewers  
 */
public enum ViewerType {
	/**
	 * This represents the supported smartphone dimensions.
	 */
	SMARTPHONE_VIEWER,
	/**
	 * This represents the supported tablet dimensions.
	 */
	TABLET_VIEWER

}
