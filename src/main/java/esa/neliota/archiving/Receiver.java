/*
 * Runs an embedded Apache FtpServer that receives uploads into a temporary download directory and
 * logs what that directory holds whenever a client disconnects. The constructor loads settings
 * through ReceiverProperties. When the file is missing, malformed or incomplete, it falls back to
 * built-in defaults and tells the user in a dialog. setupFTPServer must run before StartFTPServer
 * and CloseFTPServer, because it builds the server object they use. That object holds the
 * listener, a properties-file user manager with one write-enabled account whose home is the
 * download directory, and an Ftplet for that account. StartFTPServer clears the server reference
 * when starting fails, which CloseFTPServer checks before stopping.
 */
package esa.neliota.archiving;

import esa.neliota.internal.ArcIF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletContext;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class Receiver extends ArcIF
{
	/**
	 * Settings in use, filled once the constructor returns, because every failed or incomplete
	 * load is replaced by the defaults.
	 */
	private ReceiverProperties receiverProperties; 
	/**
	 * Set by setupFTPServer and reset to null by StartFTPServer when starting fails.
	 */
	private FtpServer server;
	
	public Receiver(String propertyFilename)
	{
		loadReceiverProperties(propertyFilename);
	}

	/**
	 * Only a missing file leads to the defaults being written back to propertyFilename; a
	 * malformed or unreadable file is left as it is. A missing Port key also ends in the format
	 * branch, because Integer.parseInt receives null and throws NumberFormatException.
	 */
	private void loadReceiverProperties(String propertyFilename)
	{
		ReceiverProperties props = null;
		try
		{
			props = new ReceiverProperties(propertyFilename);
		}
		catch(NumberFormatException e) 
		{
    		e.printStackTrace();
    		JOptionPane.showMessageDialog(null, "One or more properties in the file " + propertyFilename + " are not in correct format. Continuing with defaults...");
    		props = setDefaultReceiverProperties();
    	}
    	catch(FileNotFoundException e) 
    	{
    		e.printStackTrace();
    		JOptionPane.showMessageDialog(null, "The property file " + propertyFilename + " could not be found. Creating defaults...");
    		props = setDefaultReceiverProperties();
    		saveReceiverProperties(propertyFilename, props);
    	}
    	catch(IOException e) 
    	{
    		e.printStackTrace();
    		JOptionPane.showMessageDialog(null, "The property file " + propertyFilename + " could not be loaded properly. Continuing with defaults...");
    		props = setDefaultReceiverProperties();
    	}
		// Missing string keys raise no exception while loading, so they are caught here; the whole
		// set is replaced, not only the absent values.
		if (props.tempDownloadDirectory == null || props.userPropertiesFilePath == null)
		{
			JOptionPane.showMessageDialog(null, "One or more properties are missing from the file " + propertyFilename + ". Continuing with defaults...");
			props = setDefaultReceiverProperties();
		}
		receiverProperties = props;
    }
    
	/**
	 * Paths are built from the absolute form of ".", so with a working directory of /data the
	 * download directory becomes /data/./temp_downloads/ with a trailing separator, and the user
	 * file becomes /data/./conf/users.properties.
	 */
	private ReceiverProperties setDefaultReceiverProperties()
    {
    	File workingDirectory = new File(".");  
    	ReceiverProperties properties = new ReceiverProperties();
    	
    	properties.port = 21;
    	properties.tempDownloadDirectory = workingDirectory.getAbsolutePath() + File.separator + "temp_downloads" + File.separator;
    	properties.userPropertiesFilePath = workingDirectory.getAbsolutePath() + File.separator + "conf" + File.separator + "users.properties";

        return properties;
    }

    /**
     * Writes the three keys under the same names that ReceiverProperties reads, so the saved file
     * loads back into the same values; the stream is closed in finally whether or not store
     * succeeds.
     */
    public void saveReceiverProperties(String propertyFilename, ReceiverProperties properties)
    {
    	Properties outputProperties = null;
    	OutputStream output = null;
    	
    	try 
    	{
        	output = new FileOutputStream(propertyFilename);

    		// set the properties value
        	outputProperties = new Properties();
        	outputProperties.setProperty("TempDownloadDirectory", properties.tempDownloadDirectory);
        	outputProperties.setProperty("UserPropertiesFilePath", properties.userPropertiesFilePath);
        	outputProperties.setProperty("Port", Integer.toString(properties.port));

    		// save properties to the given file
        	outputProperties.store(output, null);
    	} 
    	catch (IOException ioe) 
    	{
    		JOptionPane.showMessageDialog(null, "Default properties have been set, but could not save them to file.");
        }
    	finally
    	{
    		if (output != null)
    		{
    			try
    			{
    				output.close();
    			}
    			catch (IOException e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }
	
	/**
	 * Wires listener, user manager and Ftplet into one server object and stores it in server
	 * without starting it; the download directory is created here because it is the account's
	 * home.
	 */
	public void setupFTPServer()
	{
		FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        
        listenerFactory.setPort(receiverProperties.port);
        serverFactory.addListener("default", listenerFactory.createListener());
        
        PropertiesUserManagerFactory managerFactory = new PropertiesUserManagerFactory();
        String userPropertyFilePath = receiverProperties.userPropertiesFilePath;
        managerFactory.setFile(new File(userPropertyFilePath));
        // The user manager reads the user file, to which the account is saved below, so a
        // missing one is created empty.
        try
        {
        	// Missing parent folders are created first, since createNewFile fails when the parent
        	// is absent; createNewFile leaves an existing user file untouched.
        	new File(userPropertyFilePath).getAbsoluteFile().getParentFile().mkdirs();
        	new File(userPropertyFilePath).createNewFile();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
        // encrypt returns the password as given and matches compares it to the stored text by
        // exact equality, so the two methods must stay in step.
        managerFactory.setPasswordEncryptor(new PasswordEncryptor() 
        {
        	@Override
            public boolean matches(String passwordToCheck, String storedPassword) 
        	{
                return passwordToCheck.equals(storedPassword);
            }
       
            @Override
            public String encrypt(String password) 
            {
                return password;
            } 
        });
        //create temp dir
       	File temp = new File(receiverProperties.tempDownloadDirectory);
       	if (!temp.exists())
       	{
       		temp.mkdirs();
       	}
        
        // The account is saved through the user manager before the server is created, which writes
        // it into the user file; a failed save is only printed.
        BaseUser usr = CreateUserAccount("Kryoneri", "PASSWORD_PLACEHOLDER", receiverProperties.tempDownloadDirectory);
        
        UserManager userManager = managerFactory.createUserManager();
        try 
        {
			userManager.save(usr);
		} 
        catch (FtpException e1) 
        {
			e1.printStackTrace();
		}
        serverFactory.setUserManager(userManager);
        // The Ftplet map is keyed by the account name, so the callbacks from CreateFtpLet are
        // registered under that name.
        serverFactory.setFtplets(CreateFtpLet(usr.getName()));
        
        server = serverFactory.createServer();
	}
	
	public void StartFTPServer()
	{
		try 
    	{
			server.start();
			ArcSys.logMessage("Server started successfully.\n"); 
		} 
    	catch (FtpException e) 
		{
			// Clearing the reference makes a later CloseFTPServer return without calling stop.
			server = null;
			ArcSys.logMessage("Server could not be setup.\n"); 
			e.printStackTrace();
		}
	}

	public void CloseFTPServer()
	{
		// There is no server to stop when it could not be started.
		if (server == null)
		{
			return;
		}
		server.stop();
		ArcSys.logMessage("Server stopped.\n"); 
	}
	
	/**
	 * Builds the account in memory only; the single authority granted is WritePermission, and
	 * homeDir becomes the root the client sees.
	 */
	public BaseUser CreateUserAccount(String username, String password, String homeDir)
    {
        BaseUser usr = new BaseUser();
        usr.setName(username);
        usr.setPassword(password); 
        usr.setHomeDirectory(homeDir);
        
        ArrayList<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        usr.setAuthorities(authorities);
        
        return usr;
    }

    /**
     * Every callback except onDisconnect does nothing and returns null; onDisconnect logs the
     * disconnect and then reports the download directory's contents.
     */
    private Map<String, Ftplet> CreateFtpLet(String username)
    {
        Map<String, Ftplet> map = new HashMap<String, Ftplet>();
        Ftplet let =  new Ftplet()
        {    
            @Override
            public void init(FtpletContext arg0) throws FtpException{}

            @Override
            public void destroy(){}

            @Override
            public FtpletResult beforeCommand(FtpSession arg0, FtpRequest arg1)throws FtpException, IOException { return null;}

            @Override
            public FtpletResult afterCommand(FtpSession arg0, FtpRequest arg1, FtpReply arg2) throws FtpException, IOException {return null;}

            @Override
            public FtpletResult onConnect(FtpSession arg0) throws FtpException,IOException {return null;}

            @Override
            public FtpletResult onDisconnect(FtpSession arg0) throws FtpException,IOException 
            {
            	ArcSys.logMessage("A client just disconnected.");
            	ManageUploadedFiles();
            	return null;
            }
        };
       
        map.put(username,let);
        return map;
    }

    /**
     * Lists everything in the download directory, not just files from the session that ended, so
     * items from earlier uploads are counted again at each disconnect. For example, two files
     * present give "There are 2 new items ..." followed by both names. Nothing is logged when the
     * directory is empty.
     */
    private void ManageUploadedFiles()
    {	
    	File dir = new File(receiverProperties.tempDownloadDirectory);
    	ArrayList<String> contents = new ArrayList<String>(Arrays.asList(dir.list()));
    	if (contents.size() > 0)
    	{
    		ArcSys.logMessage("There are " + contents.size() + " new items in directory " + receiverProperties.tempDownloadDirectory + " :");
    		for (int i = 0; i < contents.size(); i++)
            {
    			ArcSys.logMessage(contents.get(i));
            }
    	}
    }

	public String getRootReceiveDirectory()
	{
		// Returns a fresh String with the same text as the configured download directory.
		String rootReceiveDirectorySpec = new String(receiverProperties.tempDownloadDirectory);
		return rootReceiveDirectorySpec;
	}
}
