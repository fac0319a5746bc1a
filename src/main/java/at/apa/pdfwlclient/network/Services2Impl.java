package at.apa.pdfwlclient.network;

import android.content.Context;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.IssueList;
import at.apa.pdfwlclient.model.KeyValueMap;
import at.apa.pdfwlclient.model.Placeholder;
import at.apa.pdfwlclient.model.Settings2;
import at.apa.pdfwlclient.soap.DeviceIdHandler;
import at.apa.pdfwlclient.soap.ErrorResponseHandler;
import at.apa.pdfwlclient.soap.InitHandler;
import at.apa.pdfwlclient.soap.IssueDetailsHandler;
import at.apa.pdfwlclient.soap.MutationsXmlHandler;
import at.apa.pdfwlclient.soap.PushTokenHandler;
import at.apa.pdfwlclient.soap.RegionsXmlHandler;
import at.apa.pdfwlclient.soap.SoapFaultException;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.util.TeeInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class Services2Impl implements Services {
	private final static String TAG = APAWlApp.logTag;
	private Context context;

	private String url;

	/**
	 * Setting GMT here changes the shared static formats for every user, not just this instance.
	 */
	public Services2Impl(String baseUrl) {
		this.url = baseUrl;
		ISO_DATE_FORMAT.setTimeZone(APAWlApp.gmtZone);
		DATE_FORMAT.setTimeZone(APAWlApp.gmtZone);
	}

	@Override
	public IssueList getAvailableMutations() throws SoapFaultException {
		MutationsXmlHandler mutationsXmlHandler = new MutationsXmlHandler();
		String req = mutationsXmlHandler.buildAvailableMutationsRequest();
		sendSoapRequest(req, null, "Services2Impl#availableMutationsInPeriod",mutationsXmlHandler);
		return mutationsXmlHandler.getResultHolder();
	}

	@Override
	public KeyValueMap getRegions() throws SoapFaultException {
		RegionsXmlHandler regionsXmlHandler = new RegionsXmlHandler();
		sendSoapRequest(RegionsXmlHandler.buildAvailableRegionsRequest(), null, "Services2Impl#availableRegions", regionsXmlHandler);
		return regionsXmlHandler.getResult();
	}

	@Override
	public Settings2 init() throws SoapFaultException {
		InitHandler initHandler = new InitHandler();
		sendSoapRequest(initHandler.buildInitRequest(), null, "Services2Impl#init", initHandler);
		return initHandler.getInfo();
	}

	@Override
	public void getDeviceId() throws SoapFaultException {
		DeviceIdHandler deviceIdHandler = new DeviceIdHandler();
		sendSoapRequest(DeviceIdHandler.buildDeviceIdRequest(), null, "Services2Impl#getDeviceId", deviceIdHandler);
	}

	@Override
	public Issue2 getIssueDetails(long issueId) throws SoapFaultException {
		IssueDetailsHandler issueDetailsHandler = new IssueDetailsHandler();
		// Uses the subscriber's stored credentials with an empty payment id; the payment variants
		// below do the reverse.
		sendSoapRequest(IssueDetailsHandler.buildIssueDetailsRequest(issueId, APAWlApp.getAboPasswordMd5(), APAWlApp.getAboNumber(),""), issueId, "Services2Impl#issueDetails", issueDetailsHandler);
		return issueDetailsHandler.getResult();
	}
	
	public Issue2 getIssueDetailsForPayment(long issueId, String ProductID, String purchaseToken, String userId) throws SoapFaultException{
	
		IssueDetailsHandler issueDetailsHandler = new IssueDetailsHandler();

		// the payment entries are passed as one string
		String paymentId = ProductID + "/" + purchaseToken + "/" +  userId;
		
		sendSoapRequest(IssueDetailsHandler.buildIssueDetailsRequest(issueId, "", "", paymentId), issueId, "Services2Impl#issueDetails", issueDetailsHandler);
		return issueDetailsHandler.getResult();
	}
	
	public Issue2 getIssueDetailsForAmazon(long issueId, String ProductID, String purchaseToken, String userId) throws SoapFaultException{
		
		IssueDetailsHandler issueDetailsHandler = new IssueDetailsHandler();

		// the payment entries are passed as one string
		String paymentId = "productId=" + ProductID + "/" + "purchaseToken=" + purchaseToken + "/" +  "developerSecret=" + APAWlApp.getAmazonKey() +"/" + "userId=" + userId ;
		// Line breaks are removed from the joined string, so no part can carry a CR or LF into the
		// request.
		paymentId = paymentId.replace("\n","");
		paymentId = paymentId.replace("\r","");
		
		sendSoapRequest(IssueDetailsHandler.buildIssueDetailsRequest(issueId, "", "", paymentId), issueId, "Services2Impl#issueDetails", issueDetailsHandler);
		return issueDetailsHandler.getResult();
	}

	@Override
	public Placeholder updatePushToken(String pushToken, boolean multiIssue,
	                                   long fromDate, long toDate) throws SoapFaultException {

		PushTokenHandler pushTokenHandler = new PushTokenHandler();
		// `fromDate` and `toDate` are epoch milliseconds, formatted in RFC 822 style using the
		// format's time zone.
		String from = RFC822_FORMAT.format(new Date(fromDate));
		String to = RFC822_FORMAT.format(new Date(toDate));
		
		sendSoapRequest(PushTokenHandler.buildUpdatePushTokenRequest(pushToken, multiIssue, from, to), null, "Services2Impl#updatePushToken", pushTokenHandler);
		
		return null;
	}
	
	
	
	private void sendSoapRequest(String soapMsg, Long issueId,
	                             String functionName, DefaultHandler contentHandler)
			throws SoapFaultException {
		// The function name is sent as the SOAPAction header.
		DataInputStream responseStream = postSoap(functionName, soapMsg);

		// If reading fails, both parses below receive an empty document.
		String soapResponse = "";
		try {
			soapResponse = FileUtils.readText(responseStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The reply is kept as a string because a stream can be read only once, and it is parsed
		// twice.
		InputSource source = new InputSource(new TeeInputStream(FileUtils.toUtf8Stream(soapResponse), System.out));

		ErrorResponseHandler errorHandler = new ErrorResponseHandler(issueId);
		parseXml(source, errorHandler);
		// Throws before the content handler sees anything, so results come only from replies
		// without a fault.
		errorHandler.throwIfError();

		source = new InputSource(new TeeInputStream(FileUtils.toUtf8Stream(soapResponse), System.out));

		parseXml(source, contentHandler);
	}

	/**
	 * Parse errors are printed and swallowed, so the handler keeps whatever it collected up to
	 * that point.
	 */
	private static void parseXml(InputSource source, DefaultHandler contentHandler) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(contentHandler);
			// external entities resolve to nothing
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			xr.parse(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If setup throws, it falls back to a default client without these timeouts or this TLS
	 * scheme.
	 */
	private static HttpClient createHttpClient() {
		DefaultHttpClient client;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 35000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
	}

	private DataInputStream postSoap(String soapAction, String soapMsg) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 35000);
		HttpClient httpClient;

		// A new client is created for every request.
		if (url.startsWith("https://")) {
			httpClient = createHttpClient();
		} else {
			httpClient = new DefaultHttpClient(params);
		}
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("SOAPAction", soapAction);
		httpPost.setHeader("Content-type", "text/xml");

		StringBuffer sb = new StringBuffer();

		sb.append(soapMsg);
		try {
			StringEntity stringEntity = new StringEntity(sb.toString(), HTTP.UTF_8);
			httpPost.setEntity(stringEntity);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();

			// Only a streaming entity is returned; any other reply, like an exception, yields
			// null.
			if (responseEntity.isStreaming()) {
				return new DataInputStream(responseEntity.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public final void setContext(Context ctx) {
		this.context = ctx;
	}
}
