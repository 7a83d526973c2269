/*
 * Returns one of the image display option sets held statically on EDUApplication, chosen by gender
 * code and by whether the person is a friend.
 */
package com.norletia.picqas.util;

import com.norletia.picqas.EDUApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayImageOptionsUtil {
	
	private static final String FRIEND_TRUE = "true";
	private static final String GENDER_GIRL = "2";
	
	/**
	 * Only the code "2" selects the girl variant; null, empty or any other value gets the boy
	 * variant.
	 */
	public static DisplayImageOptions getNoFriendDisplayImageOptions(String gender) {
			if(GENDER_GIRL.equals(gender)) {
				return EDUApplication.options_Student_No_Friend_Girl;
			} else {
				return EDUApplication.options_Student_No_Friend_Boy;
			}
	}
	
	public static DisplayImageOptions getFriendDisplayImageOptions(String gender) {
		if(GENDER_GIRL.equals(gender)) {
			return EDUApplication.options_Student_Girl;
		} else {
			return EDUApplication.options_Student_Boy;
		}
}


}
