/*
 * Serializable snapshot of one game: grid position, time left, revealed letters, the letter cells,
 * win and word counters, screen orientation and keyboard layout. Apart from the two counter
 * increments, the orientation comparison and reset(), members just read or write one field.
 * reset() clears the per-round fields and keeps the cumulative ones.
 */
package fr.velvonia.game.motus.model;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GameData implements Serializable {

  private int gridX;
  private int gridY;
  private long countDownMillis;
  private HashMap<Integer, String> letterShown = new HashMap<Integer, String>();
  private ArrayList<Letter> letterList = new ArrayList<Letter>();
  private int victory;
  private int nbWords;
  private boolean initDone;
  private int orientation;
  /**
   * Starts true, so an object whose orientation has never been compared reports a change.
   */
  private boolean orientationChange = true;
  private KeyboardType keyboardType;
  private long lastAdsDisplay;

  public enum KeyboardType {
    AZERTY,
    QWERTY
  }

  public int getGridX() {
    return gridX;
  }

  public void setGridX(int gridX) {
    this.gridX = gridX;
  }

  public int getGridY() {
    return gridY;
  }

  public void setGridY(int gridY) {
    this.gridY = gridY;
  }

  public long getCountDownMillis() {
    return countDownMillis;
  }

  public void setCountDownMillis(long countDownMillis) {
    this.countDownMillis = countDownMillis;
  }

  public HashMap<Integer, String> getLetterShown() {
    return letterShown;
  }

  public void setLetterShown(HashMap<Integer, String> letterShown) {
    this.letterShown = letterShown;
  }

  public ArrayList<Letter> getLetterList() {
    return letterList;
  }

  public void setLetterList(ArrayList<Letter> letterList) {
    this.letterList = letterList;
  }

  public int getVictory() {
    return victory;
  }

  public void setVictory(int victory) {
    this.victory = victory;
  }

  /**
   * Pre-increment returns the new count, e.g. a stored 3 becomes 4 and 4 is returned.
   */
  public int incrementVictory() {
    return ++victory;
  }

  public int getNbWords() {
    return nbWords;
  }

  public void setNbWords(int nbWords) {
    this.nbWords = nbWords;
  }

  public void incrementNbWords() {
    nbWords++;
  }

  public boolean isInitDone() {
    return initDone;
  }

  public void setInitDone(boolean initDone) {
    this.initDone = initDone;
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public boolean isOrientationChange() {
    return orientationChange;
  }

  public void setOrientationChange(boolean orientationChange) {
    this.orientationChange = orientationChange;
  }

  /**
   * Compares with the stored orientation but does not store the new one. Call it before
   * setOrientation: if setOrientation runs first with the same value, this always yields false.
   */
  public void setOrientationChange(int orientation) {
    if (orientation != this.orientation) {
      setOrientationChange(true);
    } else {
      setOrientationChange(false);
    }
  }

  /**
   * The grid is kept as two ints. getGridCoordinate builds a new Point on each call, so changing a
   * returned Point leaves the stored grid unchanged.
   */
  public void setGridCoordinate(Point gridCoordinate) {
    this.gridX = gridCoordinate.x;
    this.gridY = gridCoordinate.y;
  }

  public Point getGridCoordinate() {
    return new Point(gridX, gridY);
  }

  public KeyboardType getKeyboardType() {
    return keyboardType;
  }

  public void setKeyboardType(KeyboardType keyboardType) {
    this.keyboardType = keyboardType;
  }

  public long getLastAdsDisplay() {
    return lastAdsDisplay;
  }

  public void setLastAdsDisplay(long lastAdsDisplay) {
    this.lastAdsDisplay = lastAdsDisplay;
  }

  /**
   * Keeps victory, nbWords, orientation, keyboardType and lastAdsDisplay.
   */
  public void reset() {
    // Also leaves orientationChange as it is. The maps are cleared in place, so any reference
    // already returned by getLetterShown or getLetterList sees the emptied collection.
    initDone = false;
    letterShown.clear();
    letterList.clear();
    countDownMillis = 0;
  }
}
