/*
 * Publishes archive results to a website through a SOAP detected-event web service: new or updated
 * events with their thumbnails, deletions, campaign totals, the event list CSV and statistics
 * images. Each public call builds a service locator from the website properties file, gets the
 * SOAP port, sends one request and maps the outcome to SUCCESS or a negative code. Alongside the
 * code it writes a readable message into lastActionResult, which getLastActionResult returns, so
 * that message describes only the most recent call. Event uploads first turn a database record or
 * a detection record into a 13-entry string array, then read three PNG thumbnails from the event
 * directory.
 */
package esa.neliota.archiving;

import esa.neliota.dataModels.EventDataModel;
import esa.neliota.dataModels.EventDbRecord;
import esa.neliota.dataModels.EventRecord;
import esa.neliota.dataModels.StatisticsImageInfo;
import esa.neliota.external.ArcStoIF;
import esa.neliota.internal.ArcPublIF;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.Formatter;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimePoint;

import gr.selvalor.astro.neliota.webservices.DetectedEventServiceLocator;
import gr.selvalor.astro.neliota.webservices.DetectedEventServiceSoap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

import javax.xml.rpc.ServiceException;

/**
 * Implements ArcPublIF; every public upload or delete method returns one of the codes below, or,
 * for event saves, the positive id that the service returned.
 */
public class WebsiteInformer implements ArcPublIF {
	/**
	 * Return codes: SUCCESS and UNRESOLVED_ERROR are also the starting values of each method's
	 * result, so a path that never sets the result reports -1.
	 */
	public static final int SUCCESS = 0;
	public static final int UNRESOLVED_ERROR = -1;
	public static final int SERVICE_EXCEPTION = -2;
	public static final int SERVICE_EXECUTION_ERROR = -3;
	
	/**
	 * Text report of the last call; updateEvent appends to it line by line, while the other
	 * methods replace it with a single message.
	 */
	private String lastActionResult;
	
	private String fields;
	
	/**
	 * Static, so shared by every instance; each constructor resets both to null, and they are
	 * passed as the service credentials on most calls.
	 */
	private static String username;
	private static String password;
	
	/**
	 * MIME types sent with uploads: png labels the event thumbnails, jpeg or png is picked by file
	 * extension for statistics images, and csv labels the event list.
	 */
	public static String mimeType_jpeg = "image/jpeg";
	public static String mimeType_png = "image/png";
	public static String mimeType_gif = "image/gif";
	
	public static String mimeType_csv = "text/csv";
	public static String mimeType_excel = "application/vnd.ms-excel";
	
	/**
	 * The key of the web service address in the website properties file.
	 */
	public static final String propertyName_ServiceAddress = "DetectedEventServiceAddress";
	
	/**
	 * A service locator at the address that the website properties file names. Without the file
	 * or the key, the locator keeps its own address.
	 */
	private static DetectedEventServiceLocator createLocator() throws IOException {
		DetectedEventServiceLocator locator = new DetectedEventServiceLocator();
		// Checks run in this order so a missing properties object or path is caught before it is
		// dereferenced or opened; any of these cases keeps the locator's own address.
		if (ArcSys.arcSysProperties == null || ArcSys.arcSysProperties.websitePropertiesPath == null
				|| !new File(ArcSys.arcSysProperties.websitePropertiesPath).isFile()) {
			return locator;
		}
		Properties props = new Properties();
		InputStream input = new FileInputStream(ArcSys.arcSysProperties.websitePropertiesPath);
		// The finally block closes the stream even when load throws; the IOException then reaches
		// the caller, which reports it as being unable to locate the service.
		try {
			props.load(input);
		}
		finally {
			input.close();
		}
		String address = props.getProperty(propertyName_ServiceAddress);
		if (address != null) {
			// Trimmed so spaces left around the value in the properties file do not end up in the
			// endpoint address.
			locator.setDetectedEventServiceSoapEndpointAddress(address.trim());
		}
		return locator;
	}
	
	public WebsiteInformer() {
		this.lastActionResult = "";
		this.fields = "";
		// Resets the static credentials, so creating any new instance clears them for all
		// instances.
		username = null;
		password = null;
	}

	/**
	 * Saves the record as a new event on the website (event id 0), using the record's visibility.
	 * Returns the id given by the web service, or -1: unresolved failure; -2: service has thrown an exception; -3: service execution has failed
	 */
	public int saveNewEvent(EventDbRecord record, String eventDirPath, long eventDirSize, String compressedEventDirPath, long compressedEventDirSize) {
		int eventId = 0;
		boolean visible = record.visible;
		return updateEvent(eventId, record, eventDirPath, eventDirSize, compressedEventDirPath, compressedEventDirSize, visible);
	}
	
	/*
	 * Uploads the record fields and its thumbnail images to the website. The uploaded fields are listed in the last action result.
	 */
	public int updateEvent(int eventID, EventDbRecord record, String eventDirPath, long eventDirSize, String compressedEventDirPath, long compressedEventDirSize, boolean visible) {
		
		// Starts as unresolved; only a numeric reply or a caught exception replaces it.
		int retCode = UNRESOLVED_ERROR;
		
		// Cleared once here; every later step of this method appends, so the report lists each
		// unreadable image, the sent fields and the outcome.
		lastActionResult = "";
		
		String eventName = record.getRecordName();
		// Counts the filters that are set, so numOfCameras is 0, 1 or 2.
		int numOfCameras = 0;
		if (record.filterR) {
			numOfCameras++;
		}
		if (record.filterI) {
			numOfCameras++;
		}
		
		String[] info = extractEventInfo(record);
		
		String base = eventDirPath + File.separator;
		
		String wideImgName = base + Archiver.imgName_Thumbnail_Wide + ".png";
		Path wideImgPath = Paths.get(wideImgName);
		String redThumbName = base + Archiver.imgName_Thumbnail_ROI_R + ".png";
		Path redThumbPath = Paths.get(redThumbName);
		String nirThumbName = base + Archiver.imgName_Thumbnail_ROI_I + ".png";
		Path nirThumbPath = Paths.get(nirThumbName);
		
		byte[] wideImgData = null;
		byte[] redThumbData  = null;
		byte[] nirThumbData = null;
		
		// Each thumbnail is read on its own; a failed read leaves that array null and adds a line
		// to the report, and the upload still goes ahead with the images that were read.
		try {
			wideImgData = Files.readAllBytes(wideImgPath);
		} catch(Exception e) {
			this.lastActionResult = this.lastActionResult + "Could not read the thumbnail image " + wideImgName + "\n";
		}
		try {
			redThumbData = Files.readAllBytes(redThumbPath);
		} catch(Exception e) {
			this.lastActionResult = this.lastActionResult + "Could not read the thumbnail image " + redThumbName + "\n";
		}
		try {
			nirThumbData = Files.readAllBytes(nirThumbPath);
		} catch(Exception e) {
			this.lastActionResult = this.lastActionResult + "Could not read the thumbnail image " + nirThumbName + "\n";
		}
		
		// The service takes int sizes, so the long byte counts are narrowed to int, keeping only
		// their low 32 bits.
		int sizeInBytes = (int)eventDirSize;
		int compressedSizeInBytes = (int)compressedEventDirSize;
		
		boolean validated = false;
		// The validator name is taken from updatedBy whatever the flag is; validated becomes true
		// only when the validation flag is exactly 1.
		String validatedBy = record.updatedBy;
		if (record.getValidationFlag() == 1) {
			validated = true;
		}
		
		// The update timestamp is the current system time in the database string format, not a
		// time taken from the record.
		TimePoint now = ArcSys.getCurrentDateTime();
		String dateLastUpdated = now.toStringDatabase();
		
		String updatedBy = record.updatedBy;
		
		// Set service locator
		DetectedEventServiceLocator locator = null;
		// A locator failure (an unreadable properties file) ends the call at once with -1, before
		// any field is sent.
		try {
			locator = createLocator(); 
		}
		catch(Exception e) {
			e.printStackTrace();
			this.lastActionResult = this.lastActionResult + "Could not save the event record. Unable to locate service.";
			return UNRESOLVED_ERROR;
		}
		
		// Execute the remote procedure
		String response;
		try {
			DetectedEventServiceSoap service = locator.getDetectedEventServiceSoap();
			
			// Prepare the data to be sent, apart from images
			String eventDescription = info[0];
			String eventType = info[1];
			String eventDateTimeUT = info[2];
			String solarLong = info[3];
			String lunarLat =  info[4];
			String lunarLong = info[5];
			String duration = info[6];
			String airMass = info[7];
			String altitude = info[8];
			String azimuth = info[9];
			String peakRMag = info[10];
			String peakIMag = info[11];
			String peakLumEnergyJ = info[12];
			
			// The fields are written to the report before the call, so it shows what was sent even
			// when the call then fails.
			this.lastActionResult = this.lastActionResult + "Updating...";
			this.lastActionResult = this.lastActionResult + "\nEventID = " + Integer.toString(eventID);
			this.lastActionResult = this.lastActionResult + "\nEventName = " + eventName;
			this.lastActionResult = this.lastActionResult + "\nEventDesc = " + eventDescription;
			this.lastActionResult = this.lastActionResult + "\nEventType = " + eventType;
			this.lastActionResult = this.lastActionResult + "\nEventDateTimeUT = " + eventDateTimeUT;
			this.lastActionResult = this.lastActionResult + "\nSolarLong = " + solarLong + " numOfCameras = " + Integer.toString(numOfCameras) + " lunarLat = " + lunarLat + " lunarLong = " + lunarLong;
			this.lastActionResult = this.lastActionResult + "\nduration = " + duration + " airmass = " + airMass + " altitude = " + altitude + " azimuth = " + azimuth + " peakRmag = " + peakRMag + " peakImag = " + peakIMag + " peakLumEnergy = " + peakLumEnergyJ;
			this.lastActionResult = this.lastActionResult + "\nsizeInBytes = " + Integer.toString(sizeInBytes) + " compressedSizeInBytes = " + Integer.toString(compressedSizeInBytes);
			this.lastActionResult = this.lastActionResult + "\nvalidated = " + Boolean.toString(validated) + " validatedBy = " + validatedBy + " dateLastUpdated = " + dateLastUpdated + " updatedBy = " + updatedBy + " visible = " + Boolean.toString(visible);
			
			// Image arguments go in the order wide image, NIR (I) thumbnail, red (R) thumbnail;
			// informDetectedEvent uses the same order.
			response = service.saveDetectedEvent(eventID, eventName, eventDescription, eventType, eventDateTimeUT, 
					    							solarLong, numOfCameras, lunarLat, lunarLong, 
					    							duration, airMass, altitude, azimuth, peakRMag, peakIMag, peakLumEnergyJ, 
					    							wideImgData, nirThumbData, redThumbData,
					    							mimeType_png, // This is the main image mime type
					    							sizeInBytes, compressedSizeInBytes, validated, validatedBy, dateLastUpdated, updatedBy, visible,
					    							username,
					    							password);
			
			// A numeric reply is returned as it is, normally the event id, so a reply of 57 gives
			// 57; any other text is the service's error message, which is appended, and the result
			// becomes -3.
			try {
				retCode = Integer.parseInt(response);
			} catch (NumberFormatException nfe) {
				this.lastActionResult = this.lastActionResult + "\nCould not save the event record. Message from the web service: " + response;
				retCode = SERVICE_EXECUTION_ERROR;
			}
		}
		catch(ServiceException e) {
			// Report error
			e.printStackTrace();
			this.lastActionResult = this.lastActionResult
									+ "\nUnable to reach service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(RemoteException e) {
			// Report error
			e.printStackTrace();
			this.lastActionResult = this.lastActionResult
									+ "\nUnable to use remote service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(Exception e) {
			// Report error
			e.printStackTrace();
			this.lastActionResult = this.lastActionResult
									+ "\nException caught: " + e.getMessage();
			retCode = UNRESOLVED_ERROR;
		}
		return retCode;
	}
	
	/**
	 * Saves the detected event as a new, not visible event on the website
	 */
	public int saveNewDetectedEvent(EventRecord event, String name, String eventDirPath, long eventDirSize, 
			String compressedEventDirPath, long compressedSize) {
		
		// Id 0 and visible false create a new event that is hidden on the website.
		int eventID = 0;
		boolean visible = false;
		return informDetectedEvent(eventID, event, name, eventDirPath, eventDirSize, 
									compressedEventDirPath, compressedSize, visible);
	}
	
	/**
	 * This creates and manages the interaction with the web service for uploading the data
	 * Returns the id given by the web service, or -1 = unresolved failure; -2 = service exception; -3 = service execution exception
	 */
	public int informDetectedEvent(int eventID, EventRecord event, String name, String eventDirPath, 
			long eventDirSize, String compressedEventDirPath, long compressedSize, boolean visible) {

		int retCode = UNRESOLVED_ERROR;
		
		// Copies the name; a null name throws here, outside any try block, so the exception
		// reaches the caller.
		String eventName = new String(name);
		
		int numOfCameras = 0;
		if (event.flagR) {
			numOfCameras++;
		}
		if (event.flagI) {
			numOfCameras++;
		}

		// Builds the fields from a detection record rather than a database record, using the same
		// 13-entry layout as extractEventInfo.
		String[] info = parseEventInfo(event);
		
		// Read the images
		String thumbnailImgName = eventDirPath + File.separator + Archiver.imgName_Thumbnail_Wide + ".png";
		// A failed read returns null and the call continues; each failure overwrites the report,
		// so only the last unreadable image stays in it.
		byte[] thumbnailData = loadImageData(thumbnailImgName);

		String thumbRimgName = eventDirPath + File.separator + Archiver.imgName_Thumbnail_ROI_R + ".png";
		byte[] thumbR = loadImageData(thumbRimgName);
		String thumbIimgName = eventDirPath + File.separator + Archiver.imgName_Thumbnail_ROI_I + ".png";
		byte[] thumbI = loadImageData(thumbIimgName);
					
		int origRecordSizeInBytes = (int)eventDirSize;
		int originalCompressedSizeInBytes = (int)compressedSize;
		
		// Validation comes from the operator flag; no validator name is sent (empty string) and
		// updatedBy is sent as null.
		boolean validated = event.operator_flag; 
		String validatedBy = "";
		
		TimePoint now = ArcSys.getCurrentDateTime();
		String dateLastUpdated = now.toStringDatabase();
		
		String updatedBy = null;
		
		// Set service locator
		DetectedEventServiceLocator locator = null;
		try {
			locator = createLocator(); 
		}
		catch(Exception e) {
			e.printStackTrace();
			// Unlike updateEvent, each message here replaces the report instead of being appended
			// to it.
			lastActionResult = "Could not save the event record. Unable to locate service.";
			return UNRESOLVED_ERROR;
		}
		
		// Execute the remote procedure
		DetectedEventServiceSoap service;
		String response;
		try {
			service = locator.getDetectedEventServiceSoap();
			
			// info entries are passed by position, so the layout order must match the service's
			// parameter order exactly.
			response = service.saveDetectedEvent(eventID,
					    						eventName, info[0], info[1], info[2], info[3], numOfCameras, info[4], info[5], info[6],   
					    						info[7], info[8], info[9], info[10], info[11], info[12],   // Fields
					    						thumbnailData, thumbI, thumbR, mimeType_png,  // thumbnail images follow
					    						origRecordSizeInBytes, originalCompressedSizeInBytes, validated, validatedBy, dateLastUpdated, 
					    						updatedBy, visible, username, password);
			
			try {
				// Same reply handling as updateEvent: numeric text is the result, anything else
				// becomes -3 with the service text in the report.
				retCode = Integer.parseInt(response);
			} catch (NumberFormatException nfe) {
				lastActionResult = "Could not save the event record. Message from the web service: " + response;
				retCode = SERVICE_EXECUTION_ERROR;
			}
		}
		catch(ServiceException e) {
			// Report error
			e.printStackTrace();
			lastActionResult = "Could not save the event record. Unable to reach service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(RemoteException e) {
			// Report error
			e.printStackTrace();
			lastActionResult = "Could not save the event record. Unable to use remote service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(Exception e) {
			// Report error
			e.printStackTrace();
			lastActionResult = "Could not save the event record. Exception caught: " + e.getMessage();
			retCode = UNRESOLVED_ERROR;
		}
		return retCode;
		
	}
	
	
	/**
	 * Reads the whole file; returns null if it cannot be read
	 * @param thumbnailImgName
	 * @return
	 */
	private byte[] loadImageData(String thumbnailImgName) {
					
		// Also used for the CSV file and statistics images, not only thumbnails.
		Path thumbnailImgPath = Paths.get(thumbnailImgName);
		byte[] thumbnailData = null;
		try {
			thumbnailData = Files.readAllBytes(thumbnailImgPath);
		} catch(Exception e) {
			e.printStackTrace();
			// On failure the report is replaced by the file name and the formatted stack trace,
			// and null is returned.
			lastActionResult = "Could not read the file " + thumbnailImgName + ". Stack trace : " + ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return thumbnailData;
	}
	
	/**
	 * Order:<br>
	 * description, eventType, eventDateTimeUT, solarLong, lunarLat, lunarLong, duration, airmass, altitude, azimuth, peakRMag, peakIMag, peakLumEnergyJ<br>
	 * Codewise: <br>
	 * String eventDescription = info[0];
	 * String eventType = info[1];
	 * String eventDateTimeUT = info[2];
	 * String solarLong = info[3];
	 * String lunarLat =  info[4];
	 * String lunarLong = info[5];
	 * String duration = info[6];
	 * String airMass = info[7];
	 * String altitude = info[8];
	 * String azimuth = info[9];
	 * String peakRMag = info[10];
	 * String peakIMag = info[11];
	 * String peakLumEnergyJ = info[12];
	 * @param record
	 * @return
	 */
	private String[] extractEventInfo(EventDbRecord record) {
		// Entries never assigned below stay null and are sent to the service as null.
		String[] info = new String[13];
		for (int i = 0; i < info.length; i++) {
			info[i] = null;
		}
		
		// An empty or null comment leaves the description null instead of sending an empty string.
		if ( (record.comment != null) && (record.comment.length()>0) ) {
			info[0] = new String(record.comment);
		}

		if ( (record.expertClass != null) && (record.expertClass.length()>0) ) {
			info[1] = new String(record.expertClass);
		}
		
		// The event time is sent in the database string format of the record's time point.
		if (record.dateTime != null) {
			info[2] = record.dateTime.toStringDatabase(); 
		}
		
		// Solar longitude is always sent as the fixed text 0.0.
		info[3] = "0.0";
		
		// Missing values become the placeholder "-"; duration keeps 3 decimals while latitude and
		// longitude use the default of getDoubleStr.
		if (EventDbRecord.hasValue(record.latitude)) {
			info[4] = EventDbRecord.getDoubleStr(record.latitude);
		} else {
			info[4] = "-";
		}
		if (EventDbRecord.hasValue(record.longitude)) {
			info[5] = EventDbRecord.getDoubleStr(record.longitude);
		} else {
			info[5] = "-";
		}
		if (EventDbRecord.hasValue(record.duration)) {
			info[6] = EventDbRecord.getDoubleStr(record.duration, 3);
		} else {
			info[6] = "-";
		}
		
		// Airmass, altitude and azimuth from the R filter FITS file
		ArcStoIF storage = new ArcStoIF();
		String fitsFileR = storage.getFitsFile(record.getEventRecordArchiveDirectory(), record.getRecordName(), ArcStoIF.FILTER_R);
		if ( storage.fileExists(fitsFileR) ) {
			Formatter formatter = new Formatter();
			int loadFits = formatter.loadFitsFile(fitsFileR);
			if (loadFits == Formatter.SUCCESS) {
				// get the observation info
				double[] coords = formatter.getTelescopePosition();
				// Uses positions 5, 4 and 3 of the 6-element telescope position as airmass (2
				// decimals), altitude and azimuth; any other length gives -1 for all three.
				if (coords.length == 6) {
					// If not reported by FITS then the value is -1
					if (EventDbRecord.hasValue(coords[5])) {
						info[7] = EventDbRecord.getDoubleStr(coords[5], 2);
					} else {
						info[7] = "-1";
					}
					if (EventDbRecord.hasValue(coords[4])) {
						info[8] = EventDbRecord.getDoubleStr(coords[4]);
					} else {
						info[8] = "-1";
					}
					if (EventDbRecord.hasValue(coords[3])) {
						info[9] = EventDbRecord.getDoubleStr(coords[3]);
					} else {
						info[9] = "-1";
					}
					
				} else {
					info[7] = "-1";
					info[8] = "-1";
					info[9] = "-1";
				}
			} else {
				info[7] = "-1";
				info[8] = "-1";
				info[9] = "-1";
			}
			
		} else {
			info[7] = "-1";
			info[8] = "-1";
			info[9] = "-1";
		}
		
		// Magnitudes are formatted with the argument 1 passed to the record's formatter, or "-"
		// when absent.
		if (EventDbRecord.hasValue(record.magR)) {
		   info[10] = record.getMagnitudeRStr(1);
		} else {
			info[10] = "-";
	    }
		if (EventDbRecord.hasValue(record.magI)) {
		    info[11] = record.getMagnitudeIStr(1);
		} else {
			info[11] = "-";
		}
		
		// Peak luminous energy is always sent as the placeholder "-".
		info[12] = "-"; 	
		
		return info;
	}

	
	/**
	 * Order:<br>
	 * description, eventType, eventDateTimeUT, solarLong, lunarLat, lunarLong, duration, airmass, altitude, azimuth, peakRMag, peakIMag, peakLumEnergyJ<br>
	 * Codewise: <br>
	 * String eventDescription = info[0];
	 * String eventType = info[1];
	 * String eventDateTimeUT = info[2];
	 * String solarLong = info[3];
	 * String lunarLat =  info[4];
	 * String lunarLong = info[5];
	 * String duration = info[6];
	 * String airMass = info[7];
	 * String altitude = info[8];
	 * String azimuth = info[9];
	 * String peakRMag = info[10];
	 * String peakIMag = info[11];
	 * String peakLumEnergyJ = info[12];
	 * @param event
	 * @return
	 */
	private String[] parseEventInfo(EventRecord event) {
		String[] info = new String[13];
		for (int i = 0; i < info.length; i++) {
			info[i] = null;
		}
		
		// The description prefers the operator class, then the software class, and falls back to
		// "-".
		if ( (event.operator_class != null) && (event.operator_class.length()>0) ) {
			info[0] = new String(event.operator_class);
		} else if ( (event.software_class != null) && (event.software_class.length()>0) ) {
			info[0] = new String(event.software_class);
		} else {
			info[0] = "-";
		}
		
		// The type is only the software class; when that is empty or null it stays null.
		if ( (event.software_class != null) && (event.software_class.length()>0) ) {
			info[1] = new String(event.software_class);
		}
		
		// Sent only when both date and time exist, joined by one space.
		if (event.eventDate != null && event.eventTime != null) {
			info[2] = event.eventDate.toStringReverse() + " " + event.eventTime.toString12();
		}
		
		// Solar longitude is sent as null here, unlike the fixed 0.0 from extractEventInfo.
		info[3] = null;
		
		if (EventDataModel.hasValue(event.lunarLat)) {
			// Locale.ENGLISH keeps a dot as the decimal separator whatever the default locale is;
			// for example 3.14159 becomes "3.14", and a duration of 0.1234 becomes "0.123".
			info[4] = String.format(Locale.ENGLISH, "%.2f", event.lunarLat);
		}
		if (EventDataModel.hasValue(event.lunarLong)) {
			info[5] = String.format(Locale.ENGLISH, "%.2f", event.lunarLong);
		}
		if (EventDataModel.hasValue(event.eventDuration)) {
			info[6] = String.format(Locale.ENGLISH, "%.3f", event.eventDuration);
		}
		
		// Airmass is always null for detection records; altitude and azimuth are set only when
		// coords exists and holds a value.
		info[7] = null;
		if ((event.coords != null) && EventDataModel.hasValue(event.coords.altitude)) {
			info[8] = String.format(Locale.ENGLISH, "%.2f", event.coords.altitude);
		}
		if (event.coords != null && EventDataModel.hasValue(event.coords.azimuth)) {
			info[9] = String.format(Locale.ENGLISH, "%.2f", event.coords.azimuth);
		}
		
		if (EventDataModel.hasValue(event.Rmagnitude)) {
		    info[10] = event.getMagnitudeR_Str();
		} else {
			info[10] = "-";
	    }
		if (EventDataModel.hasValue(event.Imagnitude)) {
			info[11] = event.getMagnitudeI_Str();
		} else {
			info[11] = "-";
		}
		
		info[12] = "-"; 	
		
		return info;
	}

	public String getLastActionResult() {
		// Returns a new String with the same text as the report.
		return new String(lastActionResult);
	}
	
	public String getLastAttemptedSaveFields() {
		return new String(fields);
	}
	
	public int deleteDetectedEvent(String eventName) {
		int retCode = UNRESOLVED_ERROR;
		
		// Set service locator
		DetectedEventServiceLocator locator = null;
		// These locals hide the static credentials, so the delete call always sends null for both.
		String username;
		String password;
		try {
			locator = createLocator();
			username = null;
			password = null;
		}
		catch(Exception e) {
			e.printStackTrace();
			lastActionResult = "Could not delete event " + eventName + " : Unable to locate service.";
			return UNRESOLVED_ERROR;
		}
		
		// Execute the remote procedure
		try {
			DetectedEventServiceSoap service = locator.getDetectedEventServiceSoap();
			// Any integer reply counts as SUCCESS; the reply value is only recorded in the report.
			int response = service.deleteDetectedEvent(eventName, username, password);
			retCode = SUCCESS;
			lastActionResult = "Delete detected event " + eventName + " : Service received code " + response;
		}
		catch(ServiceException e) {
			e.printStackTrace();
			lastActionResult = "Could not delete event " + eventName + " : Unable to reach service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(RemoteException e) {
			e.printStackTrace();
			lastActionResult = "Could not delete event " + eventName + " : Unable to use remote service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(Exception e) {
			e.printStackTrace();
			lastActionResult = "Could not delete event " + eventName + " : Exception caught: " + e.getMessage();
			retCode = UNRESOLVED_ERROR;
		}
		return retCode;
	}
	
	public int uploadCampaignStatistics(double obsTimeHours, double obsImagesSize, int nEvents) {
		int retCode = UNRESOLVED_ERROR;
		
		// Double.toString may give scientific notation, for example 0.0001 becomes "1.0E-4", and
		// that text is what the service receives.
		String strHoursLunarObserv = Double.toString(obsTimeHours);
		String strLunarImagesTB = Double.toString(obsImagesSize);
		String strNeoLunarEvents = Integer.toString(nEvents);
		
		// Set service locator
		DetectedEventServiceLocator locator = null;
		try {
			locator = createLocator();
		}
		catch(Exception e) {
			e.printStackTrace();
			this.lastActionResult = "Could not upload the campaign statistics. Unable to locate service.";
			return UNRESOLVED_ERROR;
		}
		
		// Execute the remote procedure
		try {
			DetectedEventServiceSoap service = locator.getDetectedEventServiceSoap();
			String response = service.saveNeliotaStatus(strHoursLunarObserv, strLunarImagesTB, strNeoLunarEvents, 
					username, password);
			try {
				int responseCode = Integer.parseInt(response);
				// A reply below zero is a service error, zero means the caller was not recognised,
				// and only a positive reply gives SUCCESS (0, not the reply value).
				if (responseCode < 0) {
					this.lastActionResult = "Error while uploading observation statistics.";
					retCode = SERVICE_EXECUTION_ERROR;
				} else if (responseCode == 0) {
					this.lastActionResult = "Could not upload observation statistics : Unrecognised web service caller.";
					retCode = SERVICE_EXECUTION_ERROR;
				} else {
					this.lastActionResult = "Uploaded observation statistics : ";
					this.lastActionResult = this.lastActionResult + "Total time of lunar observations (in h) = " + strHoursLunarObserv + "  ";
					this.lastActionResult = this.lastActionResult + "Total size of lunar images recorded (in TB) = " + strLunarImagesTB + "  ";
					this.lastActionResult = this.lastActionResult + "NEO impacts detected = " + strNeoLunarEvents;
					retCode = SUCCESS;
				}
			} catch (NumberFormatException nfe) {
				this.lastActionResult = "Uploading observation statistics failed. Message received : " + response;
				retCode = SERVICE_EXECUTION_ERROR;
			}
		}
		catch(ServiceException e) {
			e.printStackTrace();
			this.lastActionResult = "Could not upload the campaign statistics. Unable to reach service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(RemoteException e) {
			e.printStackTrace();
			this.lastActionResult = "Could not upload the campaign statistics. Unable to use remote service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(Exception e) {
			e.printStackTrace();
			this.lastActionResult = "Could not upload the campaign statistics. Exception caught: " + e.getMessage();
			retCode = UNRESOLVED_ERROR;
		}
		return retCode;
	}
	
	public int uploadEventListCsv(String filename) {
		int retCode = UNRESOLVED_ERROR;
		
		DetectedEventServiceLocator locator = null;
		String description = "The list of the events.";
		String urlHint = "Events list";
		
		// Reads the CSV through loadImageData; on failure its read error is kept and prefixed with
		// this method's message, and -1 is returned.
		byte[] data = loadImageData(filename);
		if (data == null) {
			lastActionResult = "Could not upload the csv file. " + lastActionResult;
			return retCode;
		}
		
		// Set service locator
		try {
			locator = createLocator();
		}
		catch(Exception e) {
			e.printStackTrace();
			lastActionResult = "Could not upload the csv file. Unable to locate service.";
			return UNRESOLVED_ERROR;
		}
		
		// Execute the remote procedure
		try {
			DetectedEventServiceSoap service = locator.getDetectedEventServiceSoap();
			// Sends a fixed user name literal instead of the static username, together with the
			// static password.
			String response = service.publishCsv(description, urlHint, data, mimeType_csv, "archiveuser", password);
			try {
				int res = Integer.parseInt(response);
				// A positive reply gives SUCCESS and zero gives -3; a negative number leaves the
				// result at -1 and does not change the report.
				if (res > 0) {
					lastActionResult = "Updated csv on the website : " + response;
					retCode = SUCCESS;
				} else if (res == 0) {
					lastActionResult = "The csv may not have been updated on the website (not authorized service call) : " 
							+ response + "\nPlease check it to be sure.";
					retCode = SERVICE_EXECUTION_ERROR;
				}
			} catch (NumberFormatException e) {
				lastActionResult = "Could not update csv on the website. Message from the web service: " + response;
				retCode = SERVICE_EXECUTION_ERROR;
			}
		}
		catch(ServiceException e) {
			e.printStackTrace();
			lastActionResult = "Could not upload the csv file. Unable to reach service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(RemoteException e) {
			e.printStackTrace();
			lastActionResult = "Could not upload the csv file. Unable to use remote service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(Exception e) {
			e.printStackTrace();
			lastActionResult = "Could not upload the csv file. Exception caught: " + e.getMessage();
			retCode = UNRESOLVED_ERROR;
		}
		return retCode;
	}
	
	public int uploadEventStatistics(StatisticsImageInfo info, String directory, int order) {
		// Builds the file path by joining the directory and image file name with two slash
		// characters.
		String imageFilenamePath = directory + "//" + info.imageFilename;
		return uploadEventStatistics(imageFilenamePath, info.title, info.subtitle, info.type, info.start, info.end, 
				order, info.addedBy, info.visible);
	}
	
	public int uploadEventStatistics(String imageFilename, String title, String subtitle, String statType, 
			FullDate dateRangeFrom, FullDate dateRangeTo, int order, String addedBy, boolean visible) {
		int retCode = UNRESOLVED_ERROR;
		
		DetectedEventServiceLocator locator = null;
		
		// The file is read before its extension is checked; a failed read leaves the data null and
		// it is still sent.
		byte[] thumbnailData = loadImageData(imageFilename);
		
		// Only jpeg and png images are accepted
		String mimeType = "";
		// The extension check is case-sensitive: "a.jpeg" gives jpeg and "a.png" gives png, but
		// "a.PNG" is rejected with -1 before the service is contacted.
		if (!imageFilename.endsWith(".jpg") && !imageFilename.endsWith(".jpeg")) {
			if (!imageFilename.endsWith(".png")) {
				lastActionResult = "Could not upload event statistics. The type of the image " + imageFilename 
						+ " could not be recognised.";
				return UNRESOLVED_ERROR;
			}
			mimeType = mimeType_png;
		} else {
			mimeType = mimeType_jpeg;
		}
		
		// Set service locator
		try {
			locator = createLocator();
		}
		catch(Exception e) {
			e.printStackTrace();
			lastActionResult = "Could not upload event statistics. Unable to locate service.";
			return UNRESOLVED_ERROR;
		}
		
		// Dates of the range are sent at midnight
		FullTime empty = new FullTime(0, 0, 0.0);
		String dateFromStr = "";
		if (dateRangeFrom != null) {
			TimePoint tpFrom = new TimePoint(dateRangeFrom, empty);
			dateFromStr = tpFrom.toStringDatabase();
		}
		String dateToStr = "";
		if (dateRangeTo != null) {
			TimePoint tpTo = new TimePoint(dateRangeTo, empty);
			dateToStr = tpTo.toStringDatabase();
		}
		
		// Execute the remote procedure
		try {
			DetectedEventServiceSoap service = locator.getDetectedEventServiceSoap();
			String response = service.saveEventStatistic(title, subtitle, statType, thumbnailData, mimeType, 
					dateFromStr, dateToStr, order, visible, addedBy, username, password);
			try {
				int res = Integer.parseInt(response);
				// Positive reply gives SUCCESS, zero gives -3, a negative number leaves -1;
				// non-numeric text gives -3 with the service message.
				if (res > 0) {
					lastActionResult = "Uploaded event statistics : " + response;
					retCode = SUCCESS;
				} else if (res == 0) {
					lastActionResult = "Could not upload event statistics (not authorized service call) : " 
							+ response + "\nPlease check it to be sure.";
					retCode = SERVICE_EXECUTION_ERROR;
				}
			} catch (NumberFormatException e) {
				lastActionResult = "Could not upload event statistics. Message from the web service: " + response;
				retCode = SERVICE_EXECUTION_ERROR;
			}
		}
		catch(ServiceException e) {
			e.printStackTrace();
			lastActionResult = "Could not upload event statistics. Unable to reach service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(RemoteException e) {
			e.printStackTrace();
			lastActionResult = "Could not upload event statistics. Unable to use remote service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(Exception e) {
			e.printStackTrace();
			lastActionResult = "Could not upload event statistics. Exception caught: " + e.getMessage();
			retCode = UNRESOLVED_ERROR;
		}
		return retCode;
	}
	
	public int deleteEventStatistics(String type) {
		int retCode = UNRESOLVED_ERROR;
		
		// Set service locator
		DetectedEventServiceLocator locator = null;
		try {
			locator = createLocator();
		}
		catch(Exception e) {
			e.printStackTrace();
			lastActionResult = "Could not delete event statistics. Unable to locate service.";
			return UNRESOLVED_ERROR;
		}
		
		// Execute the remote procedure
		try {
			DetectedEventServiceSoap service = locator.getDetectedEventServiceSoap();
			// The statistics type is sent as the key to delete, using the static credentials.
			String response = service.deleteStatType(type, username, password);
			try {
				int res = Integer.parseInt(response);
				// Same reply mapping as the statistics upload: positive is SUCCESS, zero is -3, a
				// negative number stays -1.
				if (res > 0) {
					lastActionResult = "Deleted statistics type " + type + " : " + response;
					retCode = SUCCESS;
				} else if (res == 0) {
					lastActionResult = "The statistics type may not have been deleted (not authorized service call) : " 
							+ response + "\nPlease check it to be sure.";
					retCode = SERVICE_EXECUTION_ERROR;
				}
			} catch (NumberFormatException e) {
				lastActionResult = "Could not delete statistics type " + type + ". Message from the web service: " + response;
				retCode = SERVICE_EXECUTION_ERROR;
			}
		}
		catch(ServiceException e) {
			e.printStackTrace();
			lastActionResult = "Could not delete statistics type " + type + ". Unable to reach service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(RemoteException e) {
			e.printStackTrace();
			lastActionResult = "Could not delete statistics type " + type + ". Unable to use remote service.";
			retCode = SERVICE_EXCEPTION;
		}
		catch(Exception e) {
			e.printStackTrace();
			lastActionResult = "Could not delete statistics type " + type + ". Exception caught: " + e.getMessage();
			retCode = UNRESOLVED_ERROR;
		}
		return retCode;
	}
}
