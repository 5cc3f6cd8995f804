// Stand-in for the Easemob chat SDK, which no registry serves: there is no chat session here, so logout does nothing.
package com.easemob.chat;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void logout() {
	}
}
