/*
 * Plain holder for an offer's id, description and type, plus image and question ids.
 */
package com.norletia.picqas.model;

public class TeacherOffer {
	public String teacherOfferId;
	public String teacherOfferDesc;
	public String teacherOfferType;

	public String imageId;
	public String questionId;

}
