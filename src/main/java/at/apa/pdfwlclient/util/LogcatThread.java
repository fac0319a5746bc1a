/*
 * Starts the logcat command as a child process and reads its output line by line on this thread,
 * passing each line to onLine and failures to onError. When the output ends or a read fails, the
 * reader is closed and the process destroyed.
 */
package at.apa.pdfwlclient.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class LogcatThread extends Thread {

  public static final String command[] = {
      "logcat"
  };
  private int lineCount;
  protected Process process;

  public LogcatThread() {
    process = null;
    lineCount = 0;
  }

  public abstract void onError(String s);

  public abstract void onLine(String s);

  @Override
  public void run() {
    try {
      process = Runtime.getRuntime().exec(command);
    } catch (IOException e) {
      // If the process cannot start, onError is called and run returns without reading anything.
      onError((new StringBuilder()).append("Can't start ").append(command[0]).toString());
      return;
    }
    BufferedReader reader = null;
    try {
      String line;
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
      while ((line = reader.readLine()) != null) {
        onLine(line);
        lineCount = lineCount + 1;
      }
    } catch (IOException e) {
      onError((new StringBuilder()).append("Error reading from process ").append(command[0]).toString());
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException ex) {
        // ignore
      }
      // Runs in finally, so the child process is destroyed whether reading ends normally or with
      // an error.
      killProcess();
    }
  }

  public final void killProcess() {
    if (process != null) {
      process.destroy();
      // Clearing the field makes a second killProcess call do nothing.
      process = null;
    }
  }
}
