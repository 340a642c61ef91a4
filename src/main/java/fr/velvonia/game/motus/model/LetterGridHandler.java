package fr.velvonia.game.motus.model;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import fr.velvonia.game.motus.activity.GameActiviy;
import fr.velvonia.game.motus.adapter.LetterGridAdapter;
import fr.velvonia.game.motus.manager.SoundManager;
import fr.velvonia.game.motus.util.Common;
import fr.velvonia.game.motus.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Drives the grid. letterList holds nbTry rows of wordLength cells in row order. coordinate.x is
 * the current try and coordinate.y is the next cell in that row.
 */
public class LetterGridHandler {

  private final Context context;
  private final SoundManager soundManager;
  private LetterGridAdapter letterAdapter;
  private List<Letter> letterList;
  // letter found. key = index of the word, value = char found
  private HashMap<Integer, String> letterFound;
  // letter shown. key = index of the word, value = char shown
  private HashMap<Integer, String> letterShown;
  // letter misplaced. key = index of the word, value = char misplaced
  private HashMap<Integer, String> letterMisplaced;
  private Point coordinate;
  private List<Letter> letterListResult;
  private GameSettings gameSettings;

  /**
   * Milliseconds between two revealed letters.
   */
  public static final int letterDelay = 300;

  /**
   * Ordinals are used as Message.what. LETTER_RESULT is 0, the default what of a new Message.
   */
  public enum HANDLER_STATE {
    LETTER_RESULT,
    LETTER_ROW
  }

  public LetterGridHandler(Context context, LetterGridAdapter letterAdapter, List<Letter> letterList,
                           GameSettings gameSettings) {
    this.coordinate = new Point(0, 0);
    this.letterListResult = new ArrayList<>();
    this.letterFound = new HashMap<>();
    this.letterShown = new HashMap<>();
    this.letterMisplaced = new HashMap<>();
    this.context = context;
    this.letterAdapter = letterAdapter;
    this.letterList = letterList;
    this.gameSettings = gameSettings;
    this.soundManager = SoundManager.getInstance(context);
  }

  /**
   * Init all the rows of the letter grid
   */
  public void initLetterList() {
    Random random = new Random();
    // Picks a bonus index from 1 to wordLength - 1, so it never repeats the always-shown first
    // letter (length 5 gives 1..4). wordLength must be at least 2, or nextInt(0) throws
    // IllegalArgumentException.
    int bonusLetter = random.nextInt(gameSettings.getWordLength() - 1) + 1;
    Common.log(Log.DEBUG, "bonus letter index : " + bonusLetter);

    for (int i = 0; i < gameSettings.getNbTry(); i++) {
      for (int j = 0; j < gameSettings.getWordLength(); j++) {
        // initialization of the first row, the other rows stay empty
        if (i == 0) {
          // add first letter and bonus letter
          if (j == 0 || j == bonusLetter) {
            // Upper case, matching the upper-case answer letters used in checkLetterFound.
            String value = String.valueOf(gameSettings.getWord().charAt(j)).toUpperCase();
            addLetter(value, Letter.Status.SHOWN);
            // Remembered so that every following row starts with this letter revealed.
            letterShown.put(j, value);
          } else {
            addLetter(Letter.HIDDEN_LETTER, Letter.Status.EMPTY);
          }
        } else {
          addLetter(Letter.EMPTY_LETTER, Letter.Status.EMPTY);
        }
      }
    }

    letterAdapter.notifyDataSetChanged();
  }

  /**
   * Show the result of the suggested word
   *
   * @param showNextRow true if we need to display the next row after checking the word letter
   */
  public void showLetterResult(boolean showNextRow) {
    String word = gameSettings.getWord();
    // Must run before checkLetterMisplaced, which reads letterListResult and letterFound filled
    // here.
    checkLetterFound(word);
    checkLetterMisplaced(word);
    startLetterResultThread(showNextRow);
  }

  /**
   * Show the next row for the suggested words
   */
  public void showNextLetterRow() {
    // bring to the front the next line and start the first letter
    coordinate.set(coordinate.x + 1, 0);
    int wIndex = 0;

    // update the letter found/letter shown/empty
    for (int i = getCurrentLetterIndex(); i < getCurrentLetterRangeEnd(); i++) {
      Letter letter = letterList.get(i);
      if (letterFound.containsKey(wIndex)) {
        letter.setValue(letterFound.get(wIndex), Letter.Status.SHOWN);
      } else if (letterShown.containsKey(wIndex)) {
        letter.setValue(letterShown.get(wIndex), Letter.Status.SHOWN);
      } else {
        letter.setValue(Letter.HIDDEN_LETTER, Letter.Status.SHOWN);
      }
      wIndex++;
    }

    // clear all collections
    letterFound.clear();
    // letterShown is not cleared, so revealed letters carry over to every later row.
    letterMisplaced.clear();
    letterListResult.clear();
    // From here on this.context must be a GameActiviy, or the cast re-enabling OK throws
    // ClassCastException.
    letterAdapter.notifyDataSetChanged();
    Tools.unlockScreenRotation(context);
    // enable the OK button
    ((GameActiviy) this.context).setDisableOK(false);
  }

  /**
   * Show the letter selected on the virtual keyboard on the current slot
   *
   * @param key the virtual keyboard key pressed
   */
  public void showPressedLetter(String key) {
    // check if first or following letter
    if (coordinate.y < gameSettings.getWordLength() && !Letter.isSpecialLetter(key)) {
      // get first empty letter
      LetterGridHolder letterHolder = getPressedLetter();
      Letter letter = letterHolder.getLetter();
      letter.setValue(key, Letter.Status.SUGGESTED);
      int wIndex = letterHolder.getIndex();
      // Moves the cursor past the filled cell, capped at wordLength, which means the row is full.
      // For length 5, filling cell 4 sets y to 5.
      coordinate.set(coordinate.x, wIndex != gameSettings.getWordLength() ? wIndex + 1 : gameSettings.getWordLength());
    } else if (key.equals(Letter.LETTER_ERASE)) {
      LetterGridHolder letterHolder = getPreviousLetter();
      // check the current index isn't the first one
      if (letterHolder.getIndex() != 0) {
        Letter letter = letterHolder.getLetter();
        // The cursor moves back to the erased cell, so the next key refills it.
        letter.setValue(Letter.HIDDEN_LETTER, Letter.Status.EMPTY);
        coordinate.set(coordinate.x, letterHolder.getIndex());
      }
    }
    letterAdapter.notifyDataSetChanged();
  }

  /**
   * Check if the letter input length are valid
   *
   * @return a LetterGridHolder with the status of the letter length and the suggested word. <code>true</code> if
   * correct length or else <code>false</code>
   */
  public LetterGridHolder isLetterLengthOk() {
    // The length is OK only if no cell is hidden or empty. The word is returned in lower case, for
    // example "MANGER" becomes "manger".
    boolean isLengthOk = true;
    String wordSuggested = "";
    for (int i = getCurrentLetterIndex(); i < getCurrentLetterRangeEnd(); i++) {
      Letter letter = letterList.get(i);
      wordSuggested += letter.getValue();
      // check if a letter is hidden/empty, the letter length isn't correct
      if (letter.getValue().equals(Letter.HIDDEN_LETTER) || letter.getValue().equals(Letter.EMPTY_LETTER)) {
        isLengthOk = false;
      }
    }
    return new LetterGridHolder(wordSuggested.toLowerCase(), isLengthOk);
  }

  /**
   * Erase a letter in the cell with the specified position
   *
   * @param letter   the letter to delete
   * @param position the index of the cell when the letter was selected
   */
  public void eraseLetter(Letter letter, int position) {
    // position is an absolute list index. Only cells after the first cell of the current row can
    // be erased.
    int startIndex = getCurrentLetterIndex();
    int endIndex = getCurrentLetterRangeEnd();
    int wIndex = 0;
    Common.log(Log.DEBUG, "position : " + position + " Current index letter : " + startIndex + " End index letter : " + endIndex);
    // check if the position selected is in the range of the current tries, excluding the first letter
    if ((position > startIndex) && (endIndex > position)) {
      // Turns position into a row-relative index. With row 1 and length 6, position 9 gives 3.
      for (int i = startIndex; i < endIndex; i++) {
        // get the relative index of the position of the cell selected
        if (i == position) {
          break;
        }
        wIndex++;
      }
      // delete the letter found and reset its value & index
      letter.setValue(Letter.HIDDEN_LETTER, Letter.Status.EMPTY);
      coordinate.set(coordinate.x, wIndex);
      letterAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Reset all collections
   */
  public void reset() {
    // Clears the lists in place rather than replacing them, so holders of the same list objects
    // see them empty.
    letterList.clear();
    letterFound.clear();
    letterMisplaced.clear();
    letterListResult.clear();
    letterShown.clear();
  }

  /**
   * Get the current try number
   *
   * @return current try
   */
  public int getTryNumber() {
    // Zero-based; the first try is 0.
    return coordinate.x;
  }

  /**
   * Add the specified letter in the current list
   *
   * @param value  the letter to set
   * @param status the status to set
   */
  private void addLetter(String value, Letter.Status status) {
    this.letterList.add(new Letter(value, status));
  }

  /**
   * Get the current index in the list
   *
   * @return index in list
   */
  private int getCurrentLetterIndex() {
    // Start of the current row. With x = 2 and length 7, this is 14.
    return coordinate.x * gameSettings.getWordLength();
  }

  /**
   * Get the index of the end of the row
   *
   * @return int the end index
   */
  private int getCurrentLetterRangeEnd() {
    // Exclusive end of the current row.
    return getCurrentLetterIndex() + gameSettings.getWordLength();
  }

  /**
   * Get the previous letter before the pressed button "erase". We go forward each time we add a letter and go backward
   * at the same time we remove a letter in the same word. If the end of the current word column is reached,
   * <code>getWordLength()</code> and <code>getWordLength() - 1</code> indexes are the same
   *
   * @return holder with the word index and the letter to remove
   */
  private LetterGridHolder getPreviousLetter() {
    int wIndex = 0;
    // A full row leaves y at wordLength, so the last cell is wordLength - 1. When y is 0, cell 0
    // is returned.
    if (coordinate.y == gameSettings.getWordLength()) {
      wIndex = gameSettings.getWordLength() - 1;
    } else if (coordinate.y > 0) {
      wIndex = coordinate.y - 1;
    }
    Letter letter = letterList.get(getCurrentLetterIndex() + wIndex);
    return new LetterGridHolder(wIndex, letter);
  }

  /**
   * Get the next letter while entering a new letter
   *
   * @return holder with the word index and the first hidden/empty letter of the row
   */
  private LetterGridHolder getPressedLetter() {
    Letter letterSearched = null;
    int wIndex = 0;
    // Stops at the first hidden or empty cell. If there is none, the last cell is returned with
    // wIndex equal to wordLength.
    for (int i = getCurrentLetterIndex(); i < getCurrentLetterRangeEnd(); i++) {
      letterSearched = letterList.get(i);
      if (letterSearched.getValue().equals(Letter.HIDDEN_LETTER) || letterSearched.getValue().equals(Letter.EMPTY_LETTER)) {
        break;
      }
      wIndex++;
    }
    Common.log(Log.DEBUG, "Pressed letter word index pressed : " + wIndex);
    return new LetterGridHolder(wIndex, letterSearched);
  }

  /**
   * Check a list of letter and check which one matches the answer.
   */
  private void checkLetterFound(String word) {
    int wIndex = 0; // refer to the letter word index
    // letterFound is rebuilt for each try, while letterShown accumulates across tries.
    letterFound = new HashMap<>();
    for (int i = getCurrentLetterIndex(); i < getCurrentLetterRangeEnd(); i++) {
      // Cloned so that the grid cells keep their SUGGESTED status until the handler swaps each
      // result in.
      Letter suggestedLetter = (Letter) letterList.get(i).clone();
      // word must have at least wordLength characters, or charAt throws
      // StringIndexOutOfBoundsException.
      String rightLetter = String.valueOf(word.charAt(wIndex)).toUpperCase();
      Common.log(Log.DEBUG, "suggested letter :" + suggestedLetter.getValue() + " right letter : " + rightLetter);
      if (suggestedLetter.getValue().equals(rightLetter)) {
        suggestedLetter.setStatus(Letter.Status.FOUND);
        letterFound.put(wIndex, rightLetter);
        letterShown.put(wIndex, rightLetter);
      } else {
        suggestedLetter.setStatus(Letter.Status.SHOWN);
      }
      wIndex++;
      // the letter was cloned to keep the original data
      letterListResult.add(suggestedLetter);
    }
  }

  /**
   * Check the misplaced letters by checking the letter found. Example
   * <ul>
   * <li>If the letter found are on the right place : words match = "manger" & letter found = "mnger"</li>
   * <li>We loop over the letter found and if a letter is empty, we check if the letter is position in the word
   * we're looking for</li>
   * <li>check the index in the list to see if the position are already set as 'FOUND' or 'MISPLACED'
   * <li>check how many times the letter exist in the word & check how many times the same letter as been set to FOUND
   * in the list<br>
   * <code>(ie. look for the letter E in the word 'meeting') if the word you are looking for ("manger") exist twice
   * ("me**ti**ng") and two of them are already found ("m*n*er"),we can't set the status to 'MISPLACED'</code>
   * </li>
   * </ul>
   */
  private void checkLetterMisplaced(String word) {
    int startIndex = getCurrentLetterIndex();
    for (int i = 0; i < gameSettings.getWordLength(); i++) {
      Letter suggestedLetter = letterListResult.get(i);
      if (suggestedLetter.getStatus() != Letter.Status.FOUND) {
        // letterFound stores upper-case values and letterMisplaced lower-case ones, which is why
        // nbFound compares with the raw value and nbMisplaced with this lowered one.
        String letterSuggested = suggestedLetter.getValue().toLowerCase();
        int letterIndexOf = word.indexOf(letterSuggested);
        Common.log(Log.DEBUG, "Letter '" + letterSuggested + "'index of in word '" + word + "' : " + letterIndexOf);
        int listIndex = startIndex + letterIndexOf;
        Common.log(Log.DEBUG, "index of in list : " + listIndex);
        while (letterIndexOf >= 0) {
          if (letterList.get(listIndex).getStatus() != Letter.Status.FOUND &&
              letterList.get(listIndex).getStatus() != Letter.Status.MISPLACED) {
            break;
          }
          Common.log(Log.DEBUG, "Letter index misplaced : " + letterIndexOf);
          letterIndexOf = word.indexOf(letterSuggested, letterIndexOf + 1);
        }

        int nbChar = Tools.nbCharInString(word, letterSuggested.charAt(0));
        int nbFound = Tools.nbSameValueInMap(letterFound, suggestedLetter.getValue());
        int nbMisplaced = Tools.nbSameValueInMap(letterMisplaced, letterSuggested);
        Common.log(Log.DEBUG, "nbChar '" + letterSuggested + "' in word : " + nbChar);
        Common.log(Log.DEBUG, "nbFound '" + nbFound + "' in word : " + nbFound);
        Common.log(Log.DEBUG, "nbMisplaced '" + nbMisplaced + "' in word : " + nbMisplaced);
        // A letter is marked MISPLACED only if it occurs in the word and its occurrences are not
        // already used up. For "manger" guessed with two A's, both out of place, only the first is
        // marked, because nbMisplaced then equals nbChar (1).
        if (letterIndexOf >= 0 &&
            nbFound < nbChar &&
            nbMisplaced < nbChar &&
            nbFound + nbMisplaced < nbChar) {
          suggestedLetter.setStatus(Letter.Status.MISPLACED);
          // Keyed by the index within the row, like letterFound.
          letterMisplaced.put(i, letterSuggested);
        }
      }
    }
  }

  /**
   * Start a thread with a delay to display the letter one at a time, to avoid viewing the result suddenly
   *
   * @param showNextRow true to automatically show the next row after checking the word.
   */
  private void startLetterResultThread(final boolean showNextRow) {
    // The handler is bound to the main looper, so its messages run on the UI thread whichever
    // thread calls this.
    final Handler handlerLetterResult = getLetterResultHandler();
    Common.log(Log.DEBUG, "letter list result size : " + letterListResult.size());
    // Runs in the background so the pause between letters does not block the UI.
    Thread displayThread = new Thread(new Runnable() {
      @Override
      public void run() {
        int i = 0;
        for (Letter letter : letterListResult) {
          try {
            if (letter.getStatus() == Letter.Status.FOUND || letter.getStatus() == Letter.Status.MISPLACED) {
              soundManager.playSound(SoundManager.Sound.BEEP_FOUND);
            } else {
              soundManager.playSound(SoundManager.Sound.BEEP);
            }
            // what stays 0, the LETTER_RESULT ordinal.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("letterObject", letter);
            bundle.putInt("letterIndex", i);
            msg.setData(bundle);
            handlerLetterResult.sendMessage(msg);
            // Six letters take about 1.8 s before the next row appears.
            Thread.sleep(letterDelay);
            i++;
          } catch (InterruptedException e) {
            Common.printError(e);
          }
        }
        if (showNextRow) {
          // Sent after all letter messages to the same handler, so the row switch is handled after
          // the last letter.
          handlerLetterResult.sendEmptyMessage(LetterGridHandler.HANDLER_STATE.LETTER_ROW.ordinal());
        }
      }
    });
    displayThread.start();
  }

  /**
   * Handler for the letter result. We need it to be able to change the GUI from a different thread.
   *
   * @return new Handler
   */
  private Handler getLetterResultHandler() {
    return new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == HANDLER_STATE.LETTER_RESULT.ordinal()) {
          Letter letter = (Letter) msg.getData().getSerializable("letterObject");
          int index = msg.getData().getInt("letterIndex");
          Common.log(Log.DEBUG, "handler letter object received : " + letter.toString());
          // Uses the current row at handling time. This is correct because only LETTER_ROW
          // advances coordinate.x, and it comes last.
          letterList.set(getCurrentLetterIndex() + index, letter);
          letterAdapter.notifyDataSetChanged();
        } else if (msg.what == HANDLER_STATE.LETTER_ROW.ordinal()) {
          showNextLetterRow();
        }
      }
    };
  }

  public GameSettings getGameSettings() {
    return gameSettings;
  }

  public void setLetterShown(HashMap<Integer, String> letterShown) {
    this.letterShown = letterShown;
  }

  public HashMap<Integer, String> getLetterShown() {
    return letterShown;
  }

  /**
   * getCoordinate returns this same object, so changing it moves the cursor.
   */
  public void setCoordinate(Point coordinate) {
    this.coordinate = coordinate;
  }

  public Point getCoordinate() {
    return coordinate;
  }
}
