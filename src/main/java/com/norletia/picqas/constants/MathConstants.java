package com.norletia.picqas.constants;

public interface MathConstants {
	// MATHEMAL CONSTANT
	/**
	 * Mathematical constant defining how many radians are in a half-circle
	 */
	float PI = 3.1415927f;
	/**
	 * Mathematical constant defining how many radians are in a quarter-circle
	 * 
	 */
	float PI_HALF = 3.1415927f * .5f;
	/**
	 * Mathematical constant defining how many radians are in a full circle
	 * 
	 */
	float PI_TWICE = 3.1415927f * 2;
	/**
	 * Mathematical constant defining a conversion factor from degrees to
	 * radians
	 * 
	 */
	float DEG_TO_RAD = 3.1415927f / 180;
	/**
	 * Mathematical constant defining a conversion factor from radians to
	 * degrees
	 * 
	 */
	float RAD_TO_DEG = 180 / 3.1415927f;

}
