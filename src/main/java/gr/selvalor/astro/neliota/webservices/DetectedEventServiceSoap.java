package gr.selvalor.astro.neliota.webservices;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DetectedEventServiceSoap extends Remote {

    /**
     * Note that the Silo file name is not filled in by the NELIOTA system.
     * The returned value is an XML string with the validation result and any information for the NELIOTA client to cope with the result.
     * Retuned XML has the following syntax :
     * <p/>
     * <?xml version="1.0" encoding="utf-8"?>
     * <DetectedEventSaveResult xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema">
     * <ResultConstant>Success</ResultConstant>
     * <SiloFileName />
     * <ResultMessage>Detected event added</ResultMessage>
     * </DetectedEventSaveResult>
     * <p/>
     * Possible ResultConstant values and meanings are :
     * * Undefined -> Not possible
     * * Invalid -> Invalid server name, database name, username or password
     * * Error -> Anything generic, check the ResultMessage for more details
     * * Success -> Everything went fine
     * * SuccessNotAutomatic -> Everything went just fine, files not downloaded
     * * CheckResultMessage -> Improper request, check the ResultMessage for details
     *
     * @param eventID                      The EventID is provided by the NELIOTA system and is an integer value .If it is less than or equal to zero then the server will automatically provide the EventID.
     * @param eventName                    Unique event identifier, e.g. Neliota2014-12-2T19_16_16.1741970
     * @param eventDescription             Event description (optional)
     * @param eventType                    T if the event is a transient, N if there the event is real
     * @param eventDateTimeUT              UT timestamp (no more than 100% accurate) in .NET so readable format, e.g. 2014-12-02T19:16:16.1741970
     * @param solarLong                    Total solar longitude in degrees with 4 decimals numeric accuracy
     * @param numOfCameras                 How many cameras detected the event
     * @param lunarLat                     The lunar latitude of the event
     * @param lunarLong                    The lunar longitude of the event
     * @param duration                     The duration in seconds
     * @param airMass                      Air mass of the field
     * @param altitude                     Altitude of the field in degrees
     * @param azimuth                      Azimuth of the field in degrees
     * @param peakRMag                     Peak red magnitude
     * @param peakIMag                     Peak infrared magnitude
     * @param peakLumEnergyJ               In joules
     * @param thumbnailData                Binary JPEG data with maximum 400 x 400 dimensions and 800 KB in size
     * @param thumbI                       The figure timeline data for I band as 7-bit ASCII encoded binary data, max. 5 KB in size. The data format is <int> <tab> <int> ... <CR><LF> and it is thought to be used for the time lightcurve. The first <int> must be the peak value.
     * @param thumbR                       The figure timeline data for R band. Same as in parameter thumbi
     * @param thumbnailMimeType            e.g image/jpeg, image/png
     * @param sizeInBytes                  Size in bytes of the the Silo file (uncompressed)
     * @param compressedSizeInBytes        Size in bytes of the compressed Silo file
     * @param validated                    Validated by the Telescope Authority
     * @param validatedBy                  The Telescope Authority that did the validation.
     * @param dateLastUpdated              The UTC date when the status of it was changed to validated in .NET so readable format, e.g. 2014-12-02T19:16:16.1741970
     * @param updatedBy                    Same value as in parameter AddedBy, although not officially validated by the Telescope Authority
     * @param visible                      always true
     * @param username                     The username to use for the callback service
     * @param password                     The password for the username to use for the callback service
     * @return
     * @throws RemoteException
     */
    String saveDetectedEvent(int eventID, String eventName, String eventDescription, String eventType, String eventDateTimeUT, String solarLong, int numOfCameras, String lunarLat, String lunarLong, String duration, String airMass, String altitude, String azimuth, String peakRMag, String peakIMag, String peakLumEnergyJ, byte[] thumbnailData, byte[] thumbI, byte[] thumbR, String thumbnailMimeType, int sizeInBytes, int compressedSizeInBytes, boolean validated, String validatedBy, String dateLastUpdated, String updatedBy, boolean visible, String username, String password) throws RemoteException;

    /**
     * @param eventName      The event name as given in the saveDetectedEvent method, used as a unique identifier
     * @param username       The username to use for the callback service
     * @param password       The password for the username to use for the callback service
     *                       <p/>
     *                       Return value meanings are :
     *                       1 -> VALUE_ITEM_DELETED_SUCCESS
     *                       0 -> VALUE_ITEM_NOT_DELETED
     *                       -1 -> VALUE_ERROR
     */
    int deleteDetectedEvent(String eventName, String username, String password) throws RemoteException;

    /**
     * Callback method to inform the Silo service that the NELIOTA requested file(s) have been transferred
     * successfuly. The Silo service can then delete the file from the server and return a success result
     * or return false if there was some kind of error. Return value meanings are :
     * 0 -> Success, file deleted
     * 1 -> Warning, unknown OrderID
     * 2 -> Error, file not found
     * 3 -> Warning, file was not deleted
     * 4 -> Error, unhandled server-side exception
     *
     * @param orderId  The order id given in method parameters
     * @param filename The filename to delete from the Silo service
     */
    int orderFileTranfserCompleted(int orderId, String filename) throws RemoteException;

    /**
     * Returns the string value "Success" if publish was successful,
     * otherwise returns string value "Error".
     *
     * @param title          Title of the statistics figure
     * @param subTitle       Subtitle of the statistics figure
     * @param statType       e.g. solarlongitude/transient/negative. Must be one of the following : solarlongitude, transient, negative, validated, granttransient, grantnegative
     * @param imageData      Binary figure data
     * @param mimeType       Mime type of the figure data
     * @param dateRangeFrom  Start of the date range covered
     * @param dateRangeTo    End of the date range covered
     * @param orderIndex     Display order of the figure
     * @param visible        Whether the figure is visible
     * @param addedBy        Who added the figure
     * @param username       The username to use for the callback service
     * @param password       The password for the username to use for the callback service
     */
    String saveEventStatistic(String title, String subTitle, String statType, byte[] imageData, String mimeType, String dateRangeFrom, String dateRangeTo, int orderIndex, boolean visible, String addedBy, String username, String password) throws RemoteException;

    /**
     * Delete a statistics diagram existing for the Satellites Grants project. To be used in conjunction with SaveEventStatistic method.
     * It is recommended that the deleteStatType method be called before the call to the saveEventStatistic method.
     *
     * @param statType e.g day
     * @param username       The username to use for the callback service
     * @param password       The password for the username to use for the callback service
     * @return Returns the string value "Success" if publish was successful, otherwise returns string value "Error"
     */
    String deleteStatType(String statType, String username, String password) throws RemoteException;

    /**
     * Publishes transient events data in CSV format.
     *
     * @param csvDescription e.g "Transient Events 2014"
     * @param urlHint  The suggested and desired part of the URL portion, e.g. Transient_Events_2014.csv
     * @param fileData binary form of a zipped CSV file data
     * @param mimeType Mime type of the file data
     * @param username The username to use for the callback service
     * @param password The password for the username to use for the callback service
     * @return A message containing the URL of the published CSV file
     * @throws RemoteException
     */
    String publishCsv(String csvDescription, String urlHint, byte[] fileData, String mimeType, String username, String password) throws RemoteException;

    /**
     * Updates all of the 3 values of NELIOTA status for the Satellite Grants project.
     * The first value corresponds to the current total solar hours of NELIOTA observations, for Satellite Grants projects.
     * The second value corresponds to the mean integration time of lunar images obtained by NELIOTA, for Satellite Grants projects.
     * The third value corresponds to the total number of identified NEO lunar impact events recorded by NELIOTA.
     *
     * @param hrsOfLunarObservation The first value mentioned in the notes above
     * @param tBOfLunarImages The second value mentioned in the notes above
     * @param neoLunarImpactEvents The third value mentioned in the notes above
     * @param username The username to use for the callback service
     * @param password The password for the username to use for the callback service
     * @return
     * @throws RemoteException
     */
    String saveNeliotaStatus(String hrsOfLunarObservation, String tBOfLunarImages, String neoLunarImpactEvents, String username, String password) throws RemoteException;

    /**
     *
     * @param orderId Order the file belongs to
     * @param filename  Name of the file with the extension omitted
     * @param fileExtension Extension of the file
     * @param data Compressed file data
     * @return
     * @throws RemoteException
     */
    int saveDownloadOrderCompressedFile(int orderId, String filename, String fileExtension, byte[] data) throws RemoteException;

}
