/*
 * Builds the init SOAP envelope and parses the reply into one Settings2 held by the instance,
 * which getInfo returns once the parser is done. Top-level reply fields are written straight into
 * that Settings2. Each issue element gets a new Section that collects the per-issue fields and is
 * added to the Settings2 when the element closes. Routing relies on currentElement, the name of
 * the last opened tag. currentAppKey updates APAWlApp directly, so requests built after parsing
 * use the returned key.
 */
package at.apa.pdfwlclient.soap;

import android.os.Build;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Section;
import at.apa.pdfwlclient.model.Settings2;
import at.apa.pdfwlclient.network.Services;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handles init request and parse response
 */
public final class InitHandler extends DefaultHandler {

	public static final String logTag = APAWlApp.logTag;

	private String currentElement = "";
	private Settings2 info = new Settings2();
	private Section issue;
	private String localDate = "";
	private boolean needsStartScreens = true;
	private String aboNo = "";
	private String aboPwd = "";
	private String deviceOs = "Android " + Build.VERSION.RELEASE;


	public InitHandler() {
		super();
		// Captured once here, so every request built from this instance sends the time the handler
		// was created, not the time buildInitRequest runs.
		this.localDate = Services.ISO_DATE_FORMAT.format(new Date());
	}


	public final String buildInitRequest() {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version='1.0'?>\n");

		b.append("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'  xmlns:pdf='http://pdfwlserver.apa.at' xmlns:iss='http://issue.pdfwlserver.apa.at'>\n");
		b.append("<soapenv:Header/>\n");
		b.append("<soapenv:Body>\n");
		b.append("<pdf:init>\n");
		b.append("<iss:appKey>" + APAWlApp.getAppKey() + "</iss:appKey>\n");
		b.append("<iss:networkType>" + APAWlApp.getNetworkType() + "</iss:networkType>\n");
		b.append("<iss:localDate>" + localDate + "</iss:localDate>\n");
		b.append("<iss:lastIssueDate>Tue, 18 Jan 2011 00:00:00 +0100</iss:lastIssueDate>\n");
		b.append("<iss:lastIssueMutation>Tue, 18 Jan 2011 00:00:00 +0100</iss:lastIssueMutation>\n");
		b.append("<iss:udid>" + APAWlApp.getUdid() + "</iss:udid>\n");
		b.append("<iss:deviceLocale>" + APAWlApp.getLocale() + "</iss:deviceLocale>\n");
		b.append("<iss:aboNo>" + this.aboNo + "</iss:aboNo>\n");
		b.append("<iss:aboPwd>" + this.aboPwd + "</iss:aboPwd>\n");
		b.append("<iss:needsStartScreens>" + this.needsStartScreens + "</iss:needsStartScreens>\n");
		b.append("<iss:deviceType>" + APAWlApp.getDeviceType() + "</iss:deviceType>\n");
		b.append("<iss:deviceOS>" + this.deviceOs + "</iss:deviceOS>\n");
		b.append("<iss:clientVersion>" + APAWlApp.getClientVersion() + "</iss:clientVersion>\n");
		b.append("</pdf:init>\n");
		b.append("</soapenv:Body>\n");
		b.append("</soapenv:Envelope>\n");

		return b.toString();
	}

	@Override
	public final void startDocument() {
		// The two start-screen URLs are built by appending text blocks, and a parser may split one
		// URL over several characters calls, so both must start empty for each document.
		info.setLandscapeUrl("");
		info.setPortraitUrl("");
	}

	@Override
	public final void endElement(final String nsURI, final String localName, final String qName) {

		// The Section filled since the matching start tag is handed to Settings2 only when the
		// element closes.
		if (localName.equals("issue")) {
			info.addIssue(issue);
		}
	}

	@Override
	public final void startElement(final String nsURI, final String localName, final String qName, final Attributes atts) {

		this.currentElement = localName;

		if (localName.equals("issue")) {
			this.issue = new Section();
		}
	}

	@Override
	public final void characters(final char[] ch, final int start, final int length) {
		String charBlock = new String(ch, start, length);

		if (charBlock.length() > 0) {
			// Because endElement never clears currentElement, whitespace after a closing tag would
			// still be routed to that element; blocks that are exactly a newline or a space are
			// dropped.
			if (charBlock.equals("\n")) {
				// skip
			} else if (charBlock.equals(" ")) {
				// skip
			} else 	if (this.currentElement.equals("authorized")) {
				// Several element names map to differently named Settings2 setters: authorized to
				// setCacheEnabled, availableSince to setSearchTerm and aboMd5Salt to setUserId.
				info.setCacheEnabled(Boolean.parseBoolean(charBlock));
			} else if (this.currentElement.equals("admin")) {
				info.setAdmin(Boolean.parseBoolean(charBlock));
			} else if (this.currentElement.equals("availableSince")) {
				info.setSearchTerm(charBlock);
			} else if (this.currentElement.equals("currentAppKey")) {
				APAWlApp.setAppKey(charBlock);
			} else if (this.currentElement.equals("furtherStartScreenDuration")) {
				// Integer.parseInt throws NumberFormatException for non-numeric text such as 5s,
				// and nothing here catches it, so the exception leaves the parser.
				info.setFurtherStartScreenDuration(Integer.parseInt(charBlock));
			} else if (this.currentElement.equals("startScreenDuration")) {
				info.setStartScreenDuration(Integer.parseInt(charBlock));
			} else if (this.currentElement.equals("startScreenHtmlLandscapeUrl")) {
				info.setLandscapeUrl(info.getLandscapeUrl() + charBlock);
			} else if (this.currentElement.equals("startScreenHtmlPortraitUrl")) {
				info.setPortraitUrl(info.getPortraitUrl() + charBlock);
			} else if (this.currentElement.equals("lastIssueId")) {
				info.setLastIssueId(charBlock);
			} else if (this.currentElement.equals("aboMd5Salt")) {
				info.setUserId(charBlock);

			} else if (this.currentElement.equals("bytesOfAllOfflineZips")) {
				// From here on the fields belong to an issue; issue is null until the first issue
				// start tag, so these elements are expected only inside an issue element.
				this.issue.setBytesOfAllOfflineZips(Integer.parseInt(charBlock));
			} else if (this.currentElement.equals("bytesOfAllZips")) {
				this.issue.setBytesOfAllZips(Integer.parseInt(charBlock));
			} else if (this.currentElement.equals("bytesOfIssueZip")) {
				this.issue.setBytesOfIssueZip(Integer.parseInt(charBlock));
			} else if (this.currentElement.equals("date")) {
				this.issue.setDate(charBlock);
			} else if (this.currentElement.equals("directory")) {
				this.issue.setDirectory(charBlock);
			} else if (this.currentElement.equals("id")) {
				this.issue.setId(Integer.parseInt(charBlock));
			} else if (this.currentElement.equals("issueZipUrl")) {
				this.issue.setIssueZipUrl(charBlock);
			} else if (this.currentElement.equals("maximumZoomFactor")) {
				this.issue.setMaximumZoomFactor(Float.parseFloat(charBlock));
			} else if (this.currentElement.equals("mutationName")) {
				this.issue.setMutationName(charBlock);
			} else if (this.currentElement.equals("mutationShortcut")) {
				this.issue.setMutationShortcut(charBlock);
			} else if (this.currentElement.equals("mutationType")) {
				this.issue.setMutationType(charBlock);
			} else if (this.currentElement.equals("numberOfPages")) {
				this.issue.setNumberOfPages(Integer.parseInt(charBlock));
			} else if (this.currentElement.equals("urlOfFirstPageThumbnail")) {
				this.issue.setUrlOfFirstPageThumbnail(charBlock);
			}
		}
	}

	/**
	 * Returns the object this handler filled; call it after parsing has finished.
	 */
	public final Settings2 getInfo() {
		return info;
	}
}
