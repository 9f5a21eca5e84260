/*
 * Reports whether a per-user send reached at least one mobile app session.
 */
package com.melrivex.quicksilver.application.jocket;

public class JocketSendResult {

  private boolean isSentToApp;
  
  public boolean isSentToApp() {
    return isSentToApp;
  }
  
  public void setSentToApp(boolean isSentToApp) {
    this.isSentToApp = isSentToApp;
  }
}
