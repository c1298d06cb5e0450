package esa.neliota.external;

import java.awt.image.RenderedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

/**
 * The file storage operations of the archive. Methods returning an int give 0 on success.
 */
public class ArcStoIF {

	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;
	public static final int NOT_FOUND = -10;

	/* Filter codes of the FITS files */
	public static final int FILTER_R = 200;
	public static final int FILTER_I = 201;

	/**
	 * The names of the entries of the directory, or null if it cannot be read.
	 */
	public ArrayList<String> GetContents( String dir ) {
		String[] names = new File(dir).list();
		if ( names == null )
			return null;
		Arrays.sort(names);
		return new ArrayList<String>(Arrays.asList(names));
	}

	/**
	 * The names of the files of the directory with one of the extensions (ignoring case), or null
	 * if it cannot be read.
	 */
	public ArrayList<String> GetContentsByExtension( String dir, String[] extensions ) {
		ArrayList<String> contents = GetContents(dir);
		if ( contents == null )
			return null;
		ArrayList<String> matching = new ArrayList<String>();
		for ( String name : contents ) {
			for ( String ext : extensions ) {
				if ( name.toLowerCase().endsWith("." + ext.toLowerCase()) && new File(dir, name).isFile() ) {
					matching.add(name);
					break;
				}
			}
		}
		return matching;
	}

	/**
	 * Copies the directory src, files and subdirectories, to destRoot/(name of src).
	 */
	public int copyDirectory( String src, String destRoot ) {
		File source = new File(src);
		try {
			copy(source, new File(destRoot, source.getName()));
			return SUCCESS;
		} catch ( IOException e ) {
			e.printStackTrace();
			return FAILURE;
		}
	}

	private static void copy( File src, File dest ) throws IOException {
		if ( src.isDirectory() ) {
			Files.createDirectories(dest.toPath());
			File[] children = src.listFiles();
			if ( children == null )
				throw new IOException("Cannot read the directory " + src);
			for ( int i = 0; i < children.length; i++ )
				copy(children[i], new File(dest, children[i].getName()));
		} else {
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/* Adds the files under the directory, those of its subdirectories too, to the list */
	private static void listFiles( File dir, ArrayList<File> files ) throws IOException {
		File[] children = dir.listFiles();
		if ( children == null )
			throw new IOException("Cannot read the directory " + dir);
		for ( int i = 0; i < children.length; i++ ) {
			if ( children[i].isDirectory() )
				listFiles(children[i], files);
			else if ( children[i].isFile() )
				files.add(children[i]);
		}
	}

	/**
	 * Writes the files of the directory into one zip file, the zip file itself left out.
	 */
	public int zipDirectory( String dir, String zipFile ) {
		Path source = Paths.get(dir);
		Path zip = Paths.get(zipFile).toAbsolutePath().normalize();
		ArrayList<File> files = new ArrayList<File>();
		ZipOutputStream out = null;
		try {
			listFiles(source.toFile(), files);
			out = new ZipOutputStream(Files.newOutputStream(zip));
			for ( int i = 0; i < files.size(); i++ ) {
				Path p = files.get(i).toPath();
				if ( p.toAbsolutePath().normalize().equals(zip) )
					continue;
				out.putNextEntry(new ZipEntry(source.relativize(p).toString().replace(File.separatorChar, '/')));
				Files.copy(p, out);
				out.closeEntry();
			}
			return SUCCESS;
		} catch ( IOException e ) {
			e.printStackTrace();
			return FAILURE;
		} finally {
			close(out);
		}
	}

	/**
	 * Deletes the directory : with force, all that it holds too; otherwise only if it is empty.
	 * Gives -10 if the directory is not there.
	 */
	public int deleteDirectory( String dir, boolean force ) {
		Path path = Paths.get(dir);
		if ( !Files.isDirectory(path) )
			return NOT_FOUND;
		try {
			if ( force )
				delete(path.toFile());
			else
				Files.delete(path);
			return SUCCESS;
		} catch ( IOException e ) {
			e.printStackTrace();
			return FAILURE;
		}
	}

	private static void close( Closeable stream ) {
		if ( stream == null )
			return;
		try {
			stream.close();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	private static void delete( File file ) throws IOException {
		File[] children = file.isDirectory() ? file.listFiles() : null;
		for ( int i = 0; children != null && i < children.length; i++ )
			delete(children[i]);
		Files.delete(file.toPath());
	}

	/**
	 * Deletes the file; a file that is not there counts as deleted.
	 */
	public int deleteFile( String file ) {
		try {
			Files.deleteIfExists(Paths.get(file));
			return SUCCESS;
		} catch ( IOException e ) {
			e.printStackTrace();
			return FAILURE;
		}
	}

	public boolean createFile( String file ) {
		try {
			return new File(file).createNewFile();
		} catch ( IOException e ) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean createDirectory( String dir ) {
		return new File(dir).mkdirs();
	}

	public boolean fileExists( String file ) {
		return file != null && new File(file).isFile();
	}

	public boolean directoryExists( String dir ) {
		return dir != null && new File(dir).isDirectory();
	}

	/**
	 * Saves the image as path + ".png".
	 */
	public int saveAsPng( RenderedImage image, String path ) {
		OutputStream out = null;
		try {
			out = Files.newOutputStream(Paths.get(path + ".png"));
			return ImageIO.write(image, "png", out) ? SUCCESS : FAILURE;
		} catch ( IOException e ) {
			e.printStackTrace();
			return FAILURE;
		} finally {
			close(out);
		}
	}

	/**
	 * The names of the FITS files of the filter (FILTER_R or FILTER_I) in the directory : the
	 * files named (event)_R.fits or (event)_I.fits.
	 */
	public ArrayList<String> getFitsFilesByFilter( String dir, int filter ) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> contents = GetContents(dir);
		if ( contents == null )
			return names;
		String suffix = fitsSuffix(filter).toLowerCase();
		for ( String name : contents ) {
			if ( name.toLowerCase().endsWith(suffix) && new File(dir, name).isFile() )
				names.add(name);
		}
		return names;
	}

	/**
	 * The path of the event's FITS file of the filter (FILTER_R or FILTER_I) in the directory.
	 */
	public String getFitsFile( String dir, String eventName, int filter ) {
		return new File(dir, eventName + fitsSuffix(filter)).getPath();
	}

	private static String fitsSuffix( int filter ) {
		return filter == FILTER_I ? "_I.fits" : "_R.fits";
	}

	/**
	 * The last name of the path, with or without a trailing separator.
	 */
	public String getNameFromPath( String path ) {
		return new File(path).getName();
	}

	public long getFileSize( String file ) {
		return new File(file).length();
	}

	public long getDirectorySize( String dir ) {
		ArrayList<File> files = new ArrayList<File>();
		try {
			listFiles(new File(dir), files);
			long size = 0;
			for ( int i = 0; i < files.size(); i++ )
				size += files.get(i).length();
			return size;
		} catch ( IOException e ) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The usable space of the directory's volume in units of 1024^power bytes.
	 */
	public double getVolumeUsableSpace( String dir, int power ) {
		return new File(dir).getUsableSpace() / Math.pow(1024, power);
	}

	/**
	 * The total space of the directory's volume in units of 1024^power bytes.
	 */
	public double getVolumeTotalSpace( String dir, int power ) {
		return new File(dir).getTotalSpace() / Math.pow(1024, power);
	}

	/**
	 * Lets the user choose a directory. Returns its path, or null if none was chosen.
	 */
	public String openSelectDirectoryDialog( String startDir, String title ) {
		JFileChooser chooser = new JFileChooser(startDir);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if ( chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION )
			return null;
		return chooser.getSelectedFile().getAbsolutePath();
	}
}
