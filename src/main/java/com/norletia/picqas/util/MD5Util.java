/*
 * Hashes psw's default-charset bytes with MD5 into 32 lowercase hex characters, or null if MD5 is
 * unavailable; null psw throws.
 */
package com.norletia.picqas.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util
{
	public static String md5s(String psw)
	{
		MessageDigest messageDigest = null;
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(psw.getBytes());
			byte[] resultByte = messageDigest.digest();
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < resultByte.length; i++)
			{
				// Makes the byte unsigned: -1 becomes 255, printed "ff".
				int bt = resultByte[i] & 0xFF;
				String tmp = Integer.toHexString(bt);
				// toHexString drops leading zeros, so 0x0A gives "a", padded to "0a".
				if (tmp.length() == 1)
				{
					strBuf.append('0');
				}
				strBuf.append(tmp);
			}
			return strBuf.toString();
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
