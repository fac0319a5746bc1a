/*
 * Keeps one process-wide model of a dataset: markers parsed from an api XML, plus dataset.xml and
 * dataset.dat stored under the activity's files directory. loadXMLInBackground starts a LoadTask
 * thread running loadInfoXML, which reads the cached api.xml or fetches it over HTTP.
 * parseDocumentToModel then rebuilds the markers and decides what to fetch next. CacheManager
 * downloads carry a DownloadParams type, and the finished callback chains the XML download into
 * the dat download and then overlay loading. Once both files exist and overlays are loaded,
 * readyForSwitchingDatasets hands off to the activity and schedules a Handler reload; failures
 * retry through reloadXML.
 */
package com.lornevik.newspaperar.logic;

import android.os.Handler;
import android.util.Log;

import com.lornevik.framework.cachemanager.CacheManager;
import com.lornevik.framework.cachemanager.DownloadError;
import com.lornevik.framework.cachemanager.DownloadListener;
import com.lornevik.framework.cachemanager.DownloadPriority;
import com.lornevik.framework.cachemanager.RefreshInterval;
import com.lornevik.newspaperar.NewspaperARLibActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Scenario implements DownloadListener {

	/**
	 * Five minutes (300,000 ms); within this window after a successful fetch, an existing cached
	 * api.xml is used instead of the network.
	 */
	private static final long MIN_RELOAD_PAUSE = 5 * 60 * 1000;
	/**
	 * Eight hours: 60*60*8*1000 = 28,800,000 ms, which fits in an int; the delay before the
	 * scheduled ReloadTask runs.
	 */
	private static final int RELOAD_INTERVAL = 60 * 60 * 8* 1000;
	
	/**
	 * Maps marker name to Marker, so a later marker with the same name replaces the earlier one;
	 * the map also serves as the lock returned by getMarkersLock.
	 */
	private final HashMap markers;
	private NewspaperARLibActivity parent = null;
	public static Scenario singleton;
	private String name;
	private int qualcommVersionNr;
	private int versionNr;

	private boolean isLoaded = false;

	private String datFileUrl;

	private String xmlLink;
	private String xmlUrl;

	/**
	 * Static, so the five-minute cache window is measured across all instances; zero means no
	 * successful fetch yet.
	 */
	private static long lastReload = 0;
	
	/**
	 * Created in the constructor, so it posts to the Looper of the thread that called init.
	 */
	final Handler updater;
	final Runnable reloadTask = new ReloadTask(this);
	
	/**
	 * Start time of the last retry; zero lets the next retry begin without waiting.
	 */
	private long lastLoadingTry = 0;

	/**
	 * Calls getStoragePath, so parent must be non-null here; mkdirs creates the storage directory
	 * before any file is written into it.
	 */
	private Scenario(NewspaperARLibActivity parent) {
		this.parent = parent;
		markers = new HashMap();
		File storagePath = new File(getStoragePath());
		storagePath.mkdirs();

		updater = new Handler();
	}

	public void setParent(NewspaperARLibActivity parent) {
		this.parent = parent;
	}

	public Collection getMarkers() {
		return markers.values();
	}

	/**
	 * Callers iterating getMarkers should synchronize on this object, as the methods in this class
	 * do.
	 */
	public Object getMarkersLock() {
		return markers;
	}

	public void stopUpdating() {
		if (updater != null) {
			updater.removeCallbacks(reloadTask);
		}
	}

	/**
	 * Removing first keeps at most one reload pending.
	 */
	public void restartUpdating() {
		if (updater != null) {
			updater.removeCallbacks(reloadTask);
			updater.postDelayed(reloadTask, RELOAD_INTERVAL);
		}
	}

	private String xmlFileName() {
		return getStoragePath() + "dataset.xml";
	}

	private String apiXmlFileName() {
		return getStoragePath() + "api.xml";
	}

	private String datFileName() {
		return getStoragePath() + "dataset.dat";
	}

	protected void finalize() throws Throwable {
		updater.removeCallbacks(reloadTask);
		super.finalize();
	}

	/**
	 * Later calls are ignored even with a different activity; setParent swaps it instead.
	 */
	public static void init(NewspaperARLibActivity context) {
		if (singleton == null)
			singleton = new Scenario(context);
	}

	public void addMarker(Marker m) {
		synchronized (getMarkersLock()) {
			markers.put(m.name, m);
		}
	}

	public Marker getMarker(String name) {
		return (Marker) markers.get(name);
	}

	public String getStoragePath() {
		return parent.getFilesDir().getPath() + "/newspaperar/";
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void downloadUrlToFile(String url, RefreshInterval refreshInterval,
			DownloadType type) {
		// The type entry in DownloadParams is what cacheManagerDownloaderFinished reads to choose
		// its branch.
		CacheManager.download(this, url, refreshInterval,
				DownloadPriority.IMMEDIATE, new DownloadParams(this, type));
	}

	public void loadXMLInBackground(String xmlUrl) {
		// When already loaded, the scheduled reload is cancelled and lastLoadingTry is zeroed so
		// the retry starts without the 30-second wait; the stored xmlUrl is reused and the
		// argument is not stored.
		if (isLoaded) {
			if (updater != null) {
				updater.removeCallbacks(reloadTask);
			}
			lastLoadingTry = 0;
			reloadXML();
		} else {
			this.xmlUrl = xmlUrl;
			(new Thread(new LoadTask(this))).start();
		}
	}

	private void reloadXML() {
		// wait at least 30 seconds between two loading attempts
		long now = System.currentTimeMillis();
		// Example: a last try 10 s ago gives a 20,000 ms sleep; this blocks the calling thread,
		// which may be a loader thread or a download callback.
		if (now < lastLoadingTry + 30000) {
			try {
				Thread.sleep(30000 - (now - lastLoadingTry));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lastLoadingTry = System.currentTimeMillis();
		(new Thread(new RetryTask(this))).start();
	}

	final void loadInfoXML() {
		boolean infoLoadedFromCache = false;
		
		// use the cached api.xml when offline or when it was reloaded recently
		File xmlFileCache = new File(apiXmlFileName());
		// The cache is read only when offline or within MIN_RELOAD_PAUSE of the last successful
		// fetch, and only if api.xml exists.
		if (!CacheManager.getInstance().isConnectionAvailable() || System.currentTimeMillis() - lastReload < MIN_RELOAD_PAUSE) {
			if (xmlFileCache.exists()) {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(xmlFileCache);
					infoLoadedFromCache = parseDocumentToModel(dom);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The network path also runs when the cached file fails to parse.
		if (!infoLoadedFromCache) {
			HttpGet getRequest = new HttpGet(this.xmlUrl
					+ DeviceInfo.urlParameter());
			// Clearing isLoaded first means a loadXMLInBackground call during this fetch starts a
			// fresh LoadTask rather than a retry.
			isLoaded = false;
			HttpClient client = new DefaultHttpClient();
			boolean success = false;
			try {
				HttpResponse httpResponse = client.execute(getRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// A non-200 status starts a throttled retry and returns early, leaving lastReload
				// unchanged.
				if (statusCode != HttpStatus.SC_OK) {
					reloadXML();
					return;
				}
				HttpEntity getResponseEntity = httpResponse.getEntity();
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;
				builder = factory.newDocumentBuilder();

				Document dom = builder.parse(getResponseEntity.getContent());
				success = parseDocumentToModel(dom);
				// The response is cached as api.xml only after it parsed, since parse errors throw
				// before this line.
				writeXmlFile(dom, apiXmlFileName());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// Any caught exception leaves success false and triggers a throttled retry; lastReload
			// advances only on success.
			if (!success) {
				reloadXML();
			} else {
				lastReload = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Returns true unless a NumberFormatException escapes, including for a null document, which
	 * keeps the previous model.
	 */
	private boolean parseDocumentToModel(Document dom) {

		boolean success = false;
		try {
			int oldQualcommVersionNr = qualcommVersionNr;
			int oldVersionNr = versionNr;
			if (dom != null) {
				try {
					qualcommVersionNr = Integer.parseInt(XMLHelper.getXMLValue(dom
								.getDocumentElement(), "qualcommVersionNr"));
					versionNr = Integer.parseInt(XMLHelper.getXMLValue(dom
								.getDocumentElement(), "versionNr"));
				} catch (NumberFormatException e) {
					qualcommVersionNr = 0;
					versionNr = 0;
				}
				
				xmlLink = XMLHelper.getXMLValue(dom.getDocumentElement(), "xmllink");
				datFileUrl = XMLHelper.getXMLValue(dom.getDocumentElement(),
						"datfile");
				name = XMLHelper.getXMLValue(dom.getDocumentElement(),
						"name");
				NodeList markerTags = dom.getElementsByTagName("marker");
				synchronized (getMarkersLock()) {
					// The map is rebuilt under the lock, so readers holding it never see a
					// half-filled map.
					markers.clear();
					for (int i = 0; i < markerTags.getLength(); i++) {
						Node marker = markerTags.item(i);
						Marker m = new Marker((Element) marker);
						this.addMarker(m);
					}
				}
			}
			success = true;
			// A changed qualcommVersionNr, or any overlay not loaded yet, restarts the XML and dat
			// download chain; with no markers isOverlaysLoaded is true, since 0 equals 0.
			if (oldQualcommVersionNr != qualcommVersionNr || !isOverlaysLoaded()) {
				// we have a new dataset or the overlays are not loaded yet
				infoXMLLoaded();
			} else if (oldVersionNr != versionNr) {
				// some assets have changed, remove them from loaded assets
				synchronized (getMarkersLock()) {
					Iterator i = markers.values().iterator();
					while (i.hasNext()) {
						Marker m = (Marker) i.next();
						m.setNotLoaded();
						m.loadOverlay();
					}
				}
			} else {
				readyForSwitchingDatasets();
			}
			
			// Independently of the branch above, a changed versionNr also makes every marker
			// recache its loaded assets.
			if (oldVersionNr != versionNr) {
				reloadLoadedAssets();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return success;
	}

	private void reloadLoadedAssets() {
		Iterator i = markers.values().iterator();
		while (i.hasNext()) {
			Marker m = (Marker) i.next();
			m.recacheLoadedAssets();
		}
	}

	/**
	 * Serialises the DOM to the file with a default Transformer; transformer failures are caught
	 * without logging.
	 */
	private static void writeXmlFile(Document doc, String filename) {
		try {
			// Prepare the DOM document for writing
			Source source = new DOMSource(doc);

			// Prepare the output file
			File file = new File(filename);
			Result result = new StreamResult(file);

			// Write the DOM document to the file
			Transformer xformer = TransformerFactory.newInstance()
					.newTransformer();
			xformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
		} catch (TransformerException e) {
		}
	}

	private void infoXMLLoaded() {
		// DeviceInfo.urlParameter() is appended to every request URL in this class.
		String url = xmlLink + DeviceInfo.urlParameter();
		downloadUrlToFile(url, RefreshInterval.HOURLY, DownloadType.MARKER_XML);
	}

	private void writeToFile(byte[] data, String localFile) {
		try {
			File file = new File(localFile);
			// FileOutputStream truncates, so an existing file is overwritten with the new bytes.
			file.createNewFile();
			BufferedOutputStream bfos = new BufferedOutputStream(
					new FileOutputStream(file));
			bfos.write(data);
			bfos.flush();
			bfos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void cacheManagerDownloaderFinished(byte[] data, HashMap extraParams) {
		// Callbacks without params or without a type entry are ignored.
		if (extraParams != null) {
			DownloadType type = (DownloadType) extraParams.get("type");
			if (type != null) {
				switch (type) {
				case MARKER_XML:
					writeToFile(data, xmlFileName());
					// The dat download is chained after dataset.xml is written, using datFileUrl
					// from the last parsed api XML.
					downloadUrlToFile(datFileUrl + DeviceInfo.urlParameter(),
							RefreshInterval.HOURLY, DownloadType.MARKER_DAT);
					break;
				case MARKER_DAT:
					writeToFile(data, datFileName());
					synchronized (getMarkersLock()) {
						Iterator i = markers.values().iterator();
						while (i.hasNext()) {
							Marker m = (Marker) i.next();
							// After dataset.dat is stored, each marker loads its overlay;
							// previewImageLoaded later checks whether all are done.
							m.loadOverlay();
						}
					}
					break;
				}
			}
		}
	}

	public void cacheManagerDownloaderFinishedWithError(HashMap extraParams,
			DownloadError error) {
		Log.e("NewspaperAR", "Error downloading file" + error);
		// Cancels the scheduled reload and retries the whole api XML load, whichever file failed.
		updater.removeCallbacks(reloadTask);
		reloadXML();
	}

	public void cacheManagerDownloaderReceivedData(int bytesLoaded, int bytesMax, HashMap params) {
		
	}

	public void previewImageLoaded() {
		if (isOverlaysLoaded()) {
			readyForSwitchingDatasets();
		}

	}

	/**
	 * Counts loaded overlays under the lock; for example, 3 of 4 loaded gives false.
	 */
	private boolean isOverlaysLoaded() {
		int count = 0;
		synchronized (getMarkersLock()) {
			Iterator i = markers.values().iterator();
			while (i.hasNext()) {
				Marker m = (Marker) i.next();
				if (m.isOverlayLoaded()) {
					count++;
				}
			}
		}
		return count == markers.size();
	}

	/**
	 * Fetches whichever file is missing, XML first; only when both exist does it hand off to the
	 * activity, schedule the eight-hour reload and mark the scenario loaded.
	 */
	public void readyForSwitchingDatasets() {
		File xmlFile = new File(xmlFileName());
		if (!xmlFile.exists()) {
			infoXMLLoaded();
		} else {
			File datFile = new File(datFileName());
			if (!datFile.exists()) {
				downloadUrlToFile(datFileUrl + DeviceInfo.urlParameter(),
						RefreshInterval.HOURLY, DownloadType.MARKER_DAT);
			} else {
				parent.loadOrSwitch();
				updater.removeCallbacks(reloadTask);
				updater.postDelayed(reloadTask, RELOAD_INTERVAL);
				isLoaded = true;
			}
		}
	}

	/**
	 * Each call starts its own thread and nothing waits for the result.
	 */
	public void sendStatsForMarker(Marker marker) {
		(new Thread(new StatsTask(this, marker))).start();
	}

}
