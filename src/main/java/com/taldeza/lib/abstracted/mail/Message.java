/*
 * Defines priority and recipient-type codes for a mail message. Its constructor and setters have
 * empty bodies, so a built message holds nothing.
 */
package com.taldeza.lib.abstracted.mail;

public class Message {
	
	/**
	 * Package-private, so these byte codes are visible only inside this package.
	 */
	interface Priority {
		public static final byte HIGH = 0;
		public static final byte LOW = 1;
		public static final byte NORMAL = 2;
	}

	public interface RecipientType {
		public static final int BCC = 0;
		public static final int CC = 1;
		public static final int FROM = 2;
		public static final int REPLY_TO = 3;
		public static final int SENDER = 4;
		public static final int TO = 5;
	}

	public Message(Folder folder) {
		
	}
	
	public
	void addRecipients(int type, Address[] addresses) {
		
	}
	
	public
	void setSubject(String subject) {
		
	}
	
	public
	void setContent(Object multipart) {
		
	}
	
	public
	void setPriority(byte priority) {
		
	}

}
