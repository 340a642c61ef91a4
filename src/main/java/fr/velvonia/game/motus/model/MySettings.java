package fr.velvonia.game.motus.model;

import android.content.SharedPreferences;
import android.util.Log;

import fr.velvonia.game.motus.util.Common;

import java.util.Locale;

public class MySettings {

  private SharedPreferences sharedPreferences;

  /**
   * One editor is reused, so changes from the setters stay pending until persist().
   */
  private SharedPreferences.Editor editor;

  public MySettings(SharedPreferences sharedPreferences) {
    this.sharedPreferences = sharedPreferences;
    this.editor = this.sharedPreferences.edit();
  }

  /**
   * Retrive the language preference
   *
   * @return the language set by the user
   */
  public String getLanguage() {
    // Falls back to the device language when no preference is stored.
    return sharedPreferences.getString("prefLanguage", Locale.getDefault().getLanguage());
  }

  /**
   * Set the language preference
   *
   * @param language the language to store
   */
  public void setLanguage(String language) {
    // Not stored until persist() is called.
    editor.putString("prefLanguage", language);
  }

  /**
   * Get the status for the popup mode
   *
   * @return <code>true</code> if popup mode activated else <code>false</code>
   */
  public Boolean isPopupActive() {
    // Popup mode is off when the preference was never set.
    boolean active = sharedPreferences.getBoolean("prefPopupActive", false);
    Common.log(Log.DEBUG, "isPopupActive : " + active);
    return active;
  }

  /**
   * Set the popup mode status
   *
   * @param active <code>true</code> if popup mode activated else <code>false</code>
   */
  public void setPopupActive(Boolean active) {
    Common.log(Log.DEBUG, "setPopupActive : " + active);
    editor.putBoolean("prefPopupActive", active);
  }

  /**
   * Get the sharedPreferences instance to allow direct SP modification
   *
   * @return SharedPreferences
   */
  public SharedPreferences getSharedPreferences() {
    return sharedPreferences;
  }

  /**
   * Commit all the changes in SharedPreferences.
   */
  public void persist(){
    // commit() writes every pending change synchronously on the calling thread.
    editor.commit();
  }
}
