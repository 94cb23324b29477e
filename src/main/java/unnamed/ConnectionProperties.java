package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import ralbedor.Wavelette;

//==========================================================================//

/**
 * This class encapsulates the connection information 
 * needed to talk to the XOengine server
 *
 */
public final class ConnectionProperties
{
	//------------------------------------------------------------------------------------------	
	// data members 
	
	/** The values are get/set using the generic properties object */
	private Properties properties=new Properties();
	
	//------------------------------------------------------------------------------------------	

	/** 
	 * Create the default set of connection properties
	 */
	public ConnectionProperties()
	{
		initDefaults();
	}

	/** 
	 * Create a new instance with these properties
	 */
	public ConnectionProperties(ConnectionProperties cp)
	{
		initDefaults();
		// Defaults go in first, and putAll then overwrites every key cp holds. The copy gets its
		// own Properties, so later setters on either instance do not touch the other.
		properties.putAll(cp.properties);
	}
	
	//------------------------------------------------------------------------------------------	

	/**
	 * Convert a local file to a remote path
	 */
	public final String toRemotePath(File f)
	{
		try
		{
			// If the canonical path fails, the absolute path is used instead. It keeps "." and
			// ".." segments, so prefix matching may then not apply.
			return toRemotePath(f.getCanonicalPath());
		} 
		catch (IOException e)
		{
			return toRemotePath(f.getAbsolutePath());
		}
	}

	/**
	 * Convert the canonical path of a local file to a remote path
	 *
	 * @throws IOException if obtaining the canonical path of the 
	 * given file fails 
	 */
	public final String toLocalPath(File f) throws IOException
	{
		return toRemotePath(f.getCanonicalPath());
	}

	/**
	 * Convert a local path to a remote path
	 */
	public final String toRemotePath(String p)
	{
		// convert name prefix
		p=new String(p);
		// The prefix is swapped only when the path starts with the local prefix. Other paths keep
		// their leading text and only get their separators changed. Example: local prefix C:\data,
		// remote prefix /mnt/data, separators '\' and '/': C:\data\a\b.wav becomes
		// /mnt/data/a/b.wav.
		final boolean hasPrefix=p.startsWith(getLocalPrefix());
		if (hasPrefix)
			p=p.substring(getLocalPrefix().length());

		// convert separators
		p=p.replace(getLocalSeparator(),getRemoteSeparator());
		// The remote prefix is added after the separator swap, so its own characters stay as
		// configured.
		if (hasPrefix)
			p=getRemotePrefix()+p;
		return p;
	}

	/**
	 * Convert a remote path to a local path
	 */
	public final String toLocalPath(String p)
	{
		// convert name prefix
		p=new String(p);
		// This mirrors toRemotePath: the remote prefix is swapped for the local one only on a
		// match, and separators are always converted.
		final boolean hasPrefix=p.startsWith(getRemotePrefix());
		if (hasPrefix)
			p=p.substring(getRemotePrefix().length());

		// convert separators
		p=p.replace(getRemoteSeparator(),getLocalSeparator());
		if (hasPrefix)
			p=getLocalPrefix()+p;
		return p;
	}

	//------------------------------------------------------------------------------------------	

	/**
	 * Save the configuration in the current preferences file
	 *
	 * @throws UserError if saving the configuration file fails
	 */
	public final void save()
		throws UserError
	{
		// save and load use the same file name in the user data directory.
		final File file=new File(Wavelette.getUserDataDirectory(),"connection.props");
		try
		{
			final FileOutputStream out=new FileOutputStream(file);
			try
			{
				properties.store(out,"Connection Properties for XO Wave");
			}
			finally
			{
				out.close();
			}
		} 
		catch (IOException e)
		{
			throw new UserError(19,"Reason given by system:\n"+e);
		}
	}

	/**
	 * Load the configuration of the current preferences file
	 *
	 * @throws UserError if loading the configuration file fails
	 */
	public final void load()
		throws UserError
	{
		// initialze values
		initDefaults();

		// read the file
		final File file=new File(Wavelette.getUserDataDirectory(),"connection.props");

		// if the file doesn't exists, the defaults will prevail
		if (!file.exists()) 
			return;

		// parse the file
		try
		{
			// Keys absent from the file keep the defaults set at the top of this method.
			final FileInputStream in=new FileInputStream(file);
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new UserError(20,"Reason given by system:\n"+e);
		}

		// With auto start on, which is also the default when the file lacks the key, host, return
		// host, prefixes and separators from the file are replaced by fixed values. Only
		// XOengineName and BindOnlyToLoopback keep their loaded values.
		if (isAutoStartServer())
			applyAutoStartDefaults();
	}

	//------------------------------------------------------------------------------------------	

	/** Set the local file series prefix */
	public final void   setLocalPrefix(String p)		{ properties.setProperty("LocalPrefix",p); }
	/** Set the remote file series prefix */
	public final void   setRemotePrefix(String p) 		{ properties.setProperty("RemotePrefix",p); }

	/** Set the character used as local path segments separator */
	public final void   setLocalSeparator(char c) 		{ properties.setProperty("LocalSeparator",""+c); }
	/** Set the character used as remote path segments separator */
	public final void   setRemoteSeparator(char c)		{ properties.setProperty("RemoteSeparator",""+c); }

	/** Set the host name (or IP) of the remote machine */
	public final void   setHost(String s)             	{ properties.setProperty("Host",s); }
	/** Set the name (or IP) the remote host should use for sending files back. This is usually this machine. */
	public final void   setReturnHost(String s)       	{ properties.setProperty("ReturnHost",s); }

	/** Set the name of the XOengine */
	public final void   setXOengineName(String str)		{ properties.setProperty("XOengineName",str); }

	/** Specify whether a new server should be automatically started */
	public final void   setAutoStartServer(boolean b)	
	{ 
		// Enabling auto start resets the connection fields. Disabling it keeps their current
		// values.
		if (b)
			applyAutoStartDefaults();
		properties.setProperty("AutoStartServer",b?"yes":"no"); 
	}

	/** Specify whether the server should only allow connections from the local machine */
	public final void   setBindOnlyToLoopback(boolean b)
	{
		properties.setProperty("BindOnlyToLoopback",b?"yes":"no");
	}

	//------------------------------------------------------------------------------------------	

	/** Get the local file series prefix */
	public final String getLocalPrefix()		{ return properties.getProperty("LocalPrefix"); }
	/** Get the remote file series prefix */
	public final String getRemotePrefix()		{ return properties.getProperty("RemotePrefix"); }

	/** Get the character used as local path segments separator */
	public final char   getLocalSeparator()		{ return properties.getProperty("LocalSeparator").charAt(0); }
	/** Get the character used as remote path segments separator */
	public final char   getRemoteSeparator()	{ return properties.getProperty("RemoteSeparator").charAt(0); }

	/** Get the host name (or IP) of the remote machine */
	public final String getHost()            	{ return properties.getProperty("Host"); }
	/** Get the name (or IP) the remote host should use for sending files back. This is usually this machine. */
	public final String getReturnHost()       	{ return properties.getProperty("ReturnHost"); }
	/** 
	 * Get the name (or IP) the remote host should use for sending files back. 
	 * This function resolves the values "Auto" and "hostname". 
	 */
	public final String getResolvedHost() throws UserError
	{
		String p = getReturnHost();
		try
		{
			// "Auto" becomes "localhost" when the host is localhost, and otherwise this machine's
			// IP address. "hostname" becomes this machine's name. Any other value is returned
			// unchanged.
			if (getReturnHost().equals("Auto"))
				if (getHost().equals("localhost"))
					p="localhost";
				else
					p= InetAddress.getLocalHost().getHostAddress();
			else if (p.equals("hostname"))
				p= InetAddress.getLocalHost().getHostName();
		} 
		catch (UnknownHostException e)
		{
			throw new UserError(21, e);
		}
		return p;
	}

	/** 
	 * Check whether the server should only allow connections from 
	 * the local machine or from anyone 
	 */
	public final boolean isBindOnlyToLoopback()
	{
		// Any value other than exactly "yes", including a missing key, counts as false.
		return "yes".equals(properties.getProperty("BindOnlyToLoopback"));
	}

	/** Check whether a new server should be automatically started */
	public final boolean isAutoStartServer()
	{
		return "yes".equals(properties.getProperty("AutoStartServer"));
	}

	/** 
	 * Return a string array containing the names of the known XOengines 
	 */
	public static String[] getXOengineNames()
	{
		final String names=Wavelette.settings.getProperty("Server_XOengines");
		String[] list=TextUtils.split(names,0," \t");
		// A blank setting may give no tokens or an empty first token. The fallback keeps the list
		// non-empty, so callers can index [0].
		if (list.length==0 || list[0]==null || list[0].equals(""))
			list=new String[] {"XOengine"};
		return list;
	}

	/** Get the name of the XOengine, falling back to the first known one */
	public final String getXOengineName()
	{
		String xoengine=properties.getProperty("XOengineName");
		// An empty or unknown name falls back to the first known engine, without changing the
		// stored value.
		if (xoengine.equals("") || !isKnownXOengine(xoengine))
			xoengine=getXOengineNames()[0];
		return xoengine;
	}

	/** Return the full path to the XOengine program */
	public final String getXOengineFullPath()
	{
		// extract name and path from configuration
		final String name=getXOengineName();
		String path=Wavelette.settings.getProperty("Server_XOengine_Path");
		
		// if the path is undefined, use the platform's default path
		if (path.equals("") && Platform.isMacOs())
			path=Platform.defaultXOenginePath();
	
		// combine name and path
		if (path.equals(""))
			return name;
		else if (path.endsWith("/"))
			return path+name;
		else	
			return path+"/"+name;
	}

	//------------------------------------------------------------------------------------------	
	
	/** 
	 * Returns true if the given name is a known XOengine. 
	 * Known engines are specified in the settings. 
	 */
	private boolean isKnownXOengine(String name)
	{
		String[] names=getXOengineNames();
		for (int i=0; i<names.length; i++)
			if (names[i].equals(name))
				return true;
		return false;
	}

	/** Init the default settings.  */
	private void initDefaults()
	{
		// Every key a getter reads is set here, so a fresh instance, a copy, or a load without a
		// file has all of them.
		properties.setProperty("AutoStartServer","yes");
		properties.setProperty("XOengineName","");
		
		properties.setProperty("RemoteSeparator","/");
		properties.setProperty("LocalSeparator",System.getProperty("file.separator"));

		properties.setProperty("Host","localhost");
		properties.setProperty("ReturnHost","Auto");

		properties.setProperty("RemotePrefix","");
		properties.setProperty("LocalPrefix","");

		properties.setProperty("BindOnlyToLoopback","yes");
	} 

	/** Reset the settings used with an automatically started server */
	private void applyAutoStartDefaults() 
	{
		// This differs from initDefaults by leaving XOengineName and BindOnlyToLoopback untouched.
		properties.setProperty("AutoStartServer","yes");
		properties.setProperty("RemoteSeparator","/");
		properties.setProperty("LocalSeparator",System.getProperty("file.separator"));

		properties.setProperty("Host","localhost");
		properties.setProperty("ReturnHost","Auto");

		properties.setProperty("RemotePrefix","");
		properties.setProperty("LocalPrefix","");
	}

	//------------------------------------------------------------------------------------------	

	/**
	 * Query a nice human readable string of this object
	 */
	public final String toString()
	{
		return "[Connection Properties: "+properties+"]";
	}
}
//==========================================================================//
// END OF FILE
