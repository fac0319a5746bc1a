/*
 * Declares the SOAP calls the client makes against the service, each throwing SoapFaultException
 * on a fault reply, plus date formats shared by every implementation.
 */
package at.apa.pdfwlclient.network;

import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.IssueList;
import at.apa.pdfwlclient.model.KeyValueMap;
import at.apa.pdfwlclient.model.Placeholder;
import at.apa.pdfwlclient.model.Settings2;
import at.apa.pdfwlclient.soap.SoapFaultException;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface Services {

	/**
	 * These formats are static and shared by all users; Services2Impl sets GMT on
	 * `ISO_DATE_FORMAT` and `DATE_FORMAT`, and formats push token dates with `RFC822_FORMAT`.
	 */
	public final static SimpleDateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z", Locale.US);
	public final static SimpleDateFormat ISO8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
	/**
	 * Unlike the others, no locale is given, so the device default locale applies.
	 */
	public final static SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd' 'MMM' 'yyyy", Locale.US);
	public final static SimpleDateFormat RFC822_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	Settings2 init() throws SoapFaultException;
	Issue2 getIssueDetails(long issueId) throws SoapFaultException;
	Placeholder updatePushToken(String pushToken, boolean multiIssue,
								long fromDate, long toDate) throws SoapFaultException;
	void getDeviceId() throws SoapFaultException;
	KeyValueMap getRegions() throws SoapFaultException;
	IssueList getAvailableMutations() throws SoapFaultException;
}
