/*
 * Checks a license file of "key::value" lines. readLicenseFile loads it into a Hashtable, mashing
 * joins the signed fields in a fixed order, and verifySignature checks the "signature" field
 * against that text with the public key of the embedded X.509 certificate. Once the signature
 * passes, the "type" field picks which host-id, IP and date checks run against the local machine
 * and clock. Each failure returns false with a reason appended to the caller's StringBuffer.
 */
package com.eldelor.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import eldelor.jce.util.Base64;

@SuppressWarnings({"unused", "deprecation"})
public class KALicenseToolBox
{
	// A relative path, so it resolves against the process's working directory.
	private String filePath = "../license/license.dat";
	// Base64 text of the X.509 certificate whose public key checks the license signature;
	// verifySignature decodes it on each call.
	private static String caCert = "MIIB3DCCAUegAwIBAgIBATALBgkqhkiG9w0BAQUwNjE0MAkGA1UEBgwCS1IwCgYD" +
			"VQQLDANwa2kwDAYDVQQKDAVrc2lnbjANBgNVBAMMBmphdmFjYTAiGA8yMDAyMDUy" +
			"OTEyNTk1MVoYDzIwMzQwMjA1MDQzOTUxWjA2MTQwCQYDVQQGDAJLUjAKBgNVBAsM" +
			"A3BraTAMBgNVBAoMBWtzaWduMA0GA1UEAwwGamF2YWNhMIGbMAsGCSqGSIb3DQEB" +
			"AQOBiwAwgYcCgYEAiXiJmkGuh9W8BjaT5tLiIVo8H7NX/hVu8+eR4FENFcBfkq8D" +
			"pPFlAd5C03lby/pBXQaUxoncXColTfDZ4bssxZijtBIE/5njlUG33JrDy/39lzG+" +
			"lFRC0oCcsxrtqkhk4TXYegO9i6Wkd4qUpfFt9n+Wnfb2QlrUxfgiXohJpG8CAREw" +
			"CwYJKoZIhvcNAQEFA4GBABaGbSwH5a0i6vMHThm/L8jIqYx8w5hUvJ5QpdC0E4fG" +
			"MZdx0Qg4nHLzLQFkrBlUYBl6q5EB/Knfx/ZYyJJe0zL3R1NccHqtSCTlHud3yylN" +
			"NYIfyxtJXnwr7i/QzE84YtWzmHrzPN9w6hG0lM97SSJMx2K4D6HsxM6ilwzGxF4e";
	
	public KALicenseToolBox() 
	{
	}
	
	public KALicenseToolBox(String filePath)
	{
		this.filePath = filePath;
	}

	private Hashtable readLicenseFile() 
	{
		try
		{
			Hashtable ht					= new Hashtable();
			KAStringTokenizer st 			= null;
			String line						= "";
			String tokens[]					= null;
			// A missing file returns null, the same as a read error, so verify reports both as a
			// failure to read.
			File file						= new File(filePath);
			if (file.exists() == false)
				return null;

			FileInputStream fis 			= new FileInputStream(filePath);
			BufferedReader dis 				= 
												new BufferedReader(
														new InputStreamReader(fis));
			while ((line = dis.readLine()) != null)
			{
				line = line.trim();

				if (line.equals(""))
					continue;

				// each line is "key::value"
				tokens = KAStringTokenizer.getTokens(line + "::", "::");
				// A later line with the same key replaces the earlier value.
				ht.put(tokens[0].trim(), tokens[1].trim());
			}
			return ht;	
		}
		catch (Exception ex1)
		{
			return null;
			} 	
	}

	public boolean verify(StringBuffer error) 
	{
		try
		{
			Hashtable ht					= null;
			
			if ((ht = readLicenseFile()) == null)
			{
				error.append("Fail to read License File.");
				return false;
			}

			String originData 	= mashing(ht);
			String signature 	= (String)ht.get("signature");

			// Any exception while decoding the certificate or signature, or while verifying, makes
			// verifySignature return false, so it is reported as a corrupted license.
			if (verifySignature(originData, signature) == false)
			{
				error.append("License is corrupted.");
				return false;
			}

			
			String licenseType = (String)ht.get("type");
			// A missing "type" makes licenseType null, and equals throws; the catch below appends
			// that exception's text to error.
			if (licenseType.equals("HOSTID"))
			{
				String hostid = (String)ht.get("hostid");
	
				return verifyHostID(hostid, error);
			}
			else if (licenseType.equals("HOSTIP"))
			{
				String ip = (String)ht.get("ip");
	
				return verifyHostIP(ip, error);
			}
			else if (licenseType.equals("TIME"))
			{
				String bTime = (String)ht.get("beforeTime");
				String aTime = (String)ht.get("afterTime");
	
				return verifyTime(bTime, aTime, error); 
			}
			else if (licenseType.equals("TIME_HOSTID"))
			{
				// The host check runs first, so a license that fails both reports only the host
				// failure.
				String hostid = (String)ht.get("hostid");
				if (verifyHostID(hostid, error) == false)
					return false;
				String bTime = (String)ht.get("beforeTime");
				String aTime = (String)ht.get("afterTime");
	
				return verifyTime(bTime, aTime, error); 
			}
			else if (licenseType.equals("TIME_HOSTIP"))
			{
				String ip = (String)ht.get("ip");
				if (verifyHostIP(ip, error) == false)
					return false;
				String bTime = (String)ht.get("beforeTime");
				String aTime = (String)ht.get("afterTime");
	
				return verifyTime(bTime, aTime, error); 
			}

			// A type that matches none of the names above passes on the signature check alone.
			return true;
		}
		catch (Exception ex)
		{
			error.append(ex.toString());
			return false;
		}
	}

	private boolean verifyHostID(String id, StringBuffer error)
	{
		try
		{
			String osType = System.getProperty("os.name");
			String hostid = null;

			System.out.println("os.name=" + osType);

			// The host id comes from the disk serial number on Windows, "uname -i" on HP-UX and
			// "hostid" elsewhere.
			if (osType.startsWith("Windows"))
			{
				if ((hostid = getNativeHardDiskSerialNum()) == null)
				{
					error.append("Failed to read native HardDisk Serial Number.");
					return false;
				}
			}
			else if (osType.startsWith("HP-UX"))
			{
				if ((hostid = getNativeHostID("uname -i")) == null)
				{
					error.append("Failed to read native Host id.");
					return false;
				}
			}
			else
			{
				if ((hostid = getNativeHostID("hostid")) == null)
				{
					error.append("Failed to read native Host id.");
					return false;
				}
			}

			System.out.println("hostid :: " + hostid);
			// A license with no "hostid" field makes id null; the resulting exception is caught
			// below and reported.
			if (id.equals(hostid))
				return true;
			else
			{
				error.append("Failed to verify host id.");
				return false;
			}
		}
		catch (Exception ex)
		{
			error.append(ex.toString());
			return false;
		}
	}

	private boolean verifyHostIP(String ip, StringBuffer error)
	{
		String hostIP = null;
		
		if ((hostIP = this.getNativeIPAddress()) == null)
		{
			error.append("Failed to read native IP Address.");
			return false;
		}

		// This is an exact string match against the single address that InetAddress.getLocalHost
		// reports, so on a host with several interfaces only that one address passes.
		if (ip.equals(hostIP))
			return true;
		else
		{
			error.append("Failed to verify ip address.");
			return false;
		}				
	}

	private boolean verifyTime(String bTime, String aTime, StringBuffer error)
	{
		try
		{
			// Each bound is parsed as midnight at the start of its day in the default time zone.
			// parse with a ParsePosition returns null on a bad date instead of throwing, and it
			// ignores trailing text.
			SimpleDateFormat formatter 	= new SimpleDateFormat ("yyyy-MM-dd");
			Date currDate			= null;
			Date bDate			= null;
			Date aDate			= null;
			ParsePosition pos = new ParsePosition(0);

			currDate = new Date();
				
			if ((bDate = formatter.parse(bTime, pos)) == null)
			{
				error.append("Before Time format is wrong.");
				return false;
			}

			pos = new ParsePosition(0);
			if ((aDate = formatter.parse(aTime, pos)) == null)
			{
				error.append("After Time format is wrong.");
				return false;
			}

			// Both bounds are inclusive, but afterTime is midnight at the start of its day, so any
			// moment after that midnight fails. A license meant to run through a whole day must
			// name the next day.
			if (bDate.getTime() <= currDate.getTime() && currDate.getTime() <= aDate.getTime())
				return true;
			else
			{
				error.append("Failed to verify time.");
				return false;
			}
		}
		catch (Exception ex)
		{
			error.append(ex.toString());
			return false;
		}	
	}

	private boolean verifySignature(String input, String signature)
	{
		try
		{
			byte[] certCaBytes = Base64.decode(this.caCert);
			CertificateFactory factCA = CertificateFactory.getInstance("X.509");	
			X509Certificate certCA = 
				(X509Certificate)factCA.generateCertificate(
					new ByteArrayInputStream(certCaBytes));	

			byte signData[] = Base64.decode(signature);
	
			// getBytes uses the platform default charset, so non-ASCII field values must encode
			// the same way they did when the license was signed.
			return KACipherUtil.verifySignature(input.getBytes(), signData, certCA.getPublicKey());			
		}
		catch (Exception ex)
		{
			return false;				
		}
	}
	
	// concatenates the signed license fields in a fixed order
	private String mashing(Hashtable ht)
	{
		String key			= null;
		String value 		= null;
		StringBuffer sb 	= new StringBuffer();

		// For a missing field, Hashtable.get returns null, and append((String)null) adds the four
		// letters "null". An absent field is therefore still part of the text that is checked.
		sb.append((String)ht.get("name"));
		sb.append((String)ht.get("ip"));
		sb.append((String)ht.get("type"));
		sb.append((String)ht.get("os"));
		sb.append((String)ht.get("hostid"));
		sb.append((String)ht.get("beforeTime"));
		sb.append((String)ht.get("afterTime"));
		sb.append((String)ht.get("desc"));
		sb.append((String)ht.get("issueTime"));

		return sb.toString();
	}
      
	private String getNativeHostID(String command)
	{
		try 
		{
			String line 		= null;
			BufferedReader br 	= null;
			Runtime runtime = Runtime.getRuntime();
			Process process = 
				runtime.exec(command);

			br = new BufferedReader(
					new InputStreamReader(
						process.getInputStream()));
			
			// Only the first output line is used. If the command prints nothing, readLine returns
			// null and trim throws a NullPointerException, which is not an IOException, so it
			// reaches verifyHostID's catch.
			line = br.readLine().trim();
				
			return line;
		} 
		catch (IOException ex) 
		{
			return null;
		}	
	}

	// reads the volume serial number from the second line of "dir" output
	private String getNativeHardDiskSerialNum()
	{
		try 
		{
			String line 		= null;
			BufferedReader br 	= null;
			Runtime runtime = Runtime.getRuntime();
			Process process = 
				runtime.exec("cmd /c dir/w");

			br = new BufferedReader(
					new InputStreamReader(
						process.getInputStream()));
			
			
			// The first line is skipped. The value is the text between the first and second ':' of
			// the second line, trimmed. Appending ':' gives a line with a single colon a second
			// token; a line with no colon throws from the second nextToken.
			br.readLine();
			line = br.readLine();
			StringTokenizer st = new StringTokenizer(line + ":", ":");	
			st.nextToken();
			
			String serialNum = st.nextToken().trim();

			process.destroy();
							
			return serialNum;
		} 
		catch (IOException ex) 
		{
			return null;
		}	
	}

	private String getNativeIPAddress()
	{
		try 
		{	
			// A failed local-host lookup returns null, which verifyHostIP reports as a failure to
			// read the address.
			String address = 
				InetAddress.getLocalHost().getHostAddress();

			System.out.println(address);

			return address;
		} 
		catch (UnknownHostException ex) 
		{
			return null;
		}	
	}
}
