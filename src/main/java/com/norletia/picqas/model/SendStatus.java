package com.norletia.picqas.model;

/**
 * Pending send state of an interaction, written by InteractionListData into the columns named
 * in InteractionListTable.Columns.SendStatus. Every value is a String.
 */
public class SendStatus {

	public String text;

	public String textState;

	public String photoPath;

	public String photoState;

	public SendStatus(String text, String textState, String photoPath, String photoState) {
		this.text = text;
		this.textState = textState;
		this.photoPath = photoPath;
		this.photoState = photoState;
	}
}
