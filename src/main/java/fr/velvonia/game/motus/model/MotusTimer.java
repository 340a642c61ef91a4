package fr.velvonia.game.motus.model;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import fr.velvonia.game.motus.R;
import fr.velvonia.game.motus.component.CustomModalDialog;
import fr.velvonia.game.motus.util.Tools;

import java.util.EnumSet;

/**
 * Game countdown shown in timerView. When time runs out, it opens the game-over dialog with the
 * original word.
 */
public class MotusTimer {

  public static final String TIME_OVER = "0:00";
  public static final int DEFAULT_INTERVAL = 1000;

  private final TextView timerView;
  private long countDownMillis;
  private final Context context;
  private final GameSettings gameSettings;
  CountDownTimer countDownTimer;
  /**
   * Becomes true on the first tick, not when start() is called.
   */
  private boolean isRunning = false;

  public MotusTimer(Context context, GameSettings gameSettings, TextView timerView) {
    this.context = context;
    this.timerView = timerView;
    this.gameSettings = gameSettings;
    initTimer();
  }

  /**
   * Init the timer with the full countdown of the game settings.
   */
  private void initTimer() {
    // Full duration from the difficulty, for example 360000 ms for MEDIUM.
    countDownTimer = getCountDownTimer(gameSettings.getCountDownMillis(), MotusTimer.DEFAULT_INTERVAL);
  }

  /**
   * Start the timer if it isn't already running. If the timer has been paused, it resumes with the countdown still
   * left.
   */
  public void start() {
    // After pause() the timer has been rebuilt with the remaining time, so starting it resumes
    // rather than restarts.
    if (! isRunning) {
      countDownTimer.start();
    }
  }


  /**
   * Pause the timer. We need to recreate the timer with the countdown still left, so that we can restart it later.
   */
  public void pause() {
    isRunning = false;
    // Cancels before replacing, so the old timer stops ticking. The remaining time comes from the
    // last tick, so up to one interval can be regained. Before any tick there is none, and the
    // cancelled timer is kept to start again.
    countDownTimer.cancel();
    if (countDownMillis > 0) {
      countDownTimer = getCountDownTimer(countDownMillis, MotusTimer.DEFAULT_INTERVAL);
    }
  }

  /**
   * Create a countdown timer updating the timer view and showing the game over dialog when the time is up.
   *
   * @param totalMillis the countdown duration
   * @param interval    the tick interval
   */
  private CountDownTimer getCountDownTimer(long totalMillis, long interval) {
    return new CountDownTimer(totalMillis, interval) {
      public void onTick(long millisUntilFinished) {
        isRunning = true;
        // CountDownTimer passes the time left. For example, 125000 ms displays as "2:05".
        long minutes = (millisUntilFinished / 60000);
        long seconds = (millisUntilFinished / 1000) % 60;
        timerView.setText(minutes + ":" + String.format("%02d", seconds));
        countDownMillis = millisUntilFinished;
      }

      public void onFinish() {
        isRunning = false;
        timerView.setText(TIME_OVER);
        // context must be an Activity, or this cast throws ClassCastException.
        Tools.showCustomDialog(((Activity) context),
            context.getString(R.string.game_over_times_up, gameSettings.getOriginalWord()),
            EnumSet.of(CustomModalDialog.OptionFlag.MODAL, CustomModalDialog.OptionFlag.VALIDATE_AND_CANCEL));
      }
    };
  }

  /**
   * Stop the timer and reinit it.
   */
  public void stop() {
    isRunning = false;
    countDownTimer.cancel();
    // Clears the remaining time, and initTimer() rebuilds a full-length timer.
    countDownMillis = 0;
    initTimer();
  }

  public long getCountDownMillis() {
    return countDownMillis;
  }

  public void setCountDownMillis(long countDownMillis) {
    this.countDownMillis = countDownMillis;
  }

  public boolean isRunning() {
    return isRunning;
  }

  public void setRunning(boolean isRunning) {
    this.isRunning = isRunning;
  }
}
