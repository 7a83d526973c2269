/*
 * Returns a byte array's MD5 digest as 32 lowercase hex characters, or null on any exception.
 */
package com.norletia.picqas.util;

import java.security.MessageDigest;

public class MD5
{

	private MD5()
	{
	}

	public final static String getMessageDigest(byte[] buffer)
	{
		char hexDigits[] =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
				'e', 'f' };
		String s = null;
		try
		{
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++)
			{
				byte byte0 = md[i];
				// >>> binds before &, and & 0xf drops sign-extended bits: byte 0xAB is -85, and
				// -85 >>> 4 & 0xf is 10, giving 'a'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);

		} catch (Exception e)
		{
		}
		return s;
	}
}
