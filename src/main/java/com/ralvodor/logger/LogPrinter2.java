package com.ralvodor.logger;

/**
 * Output backend for the logger, installed with LoggerSettings.setPrinter. Implementing it lets
 * logs go somewhere other than logcat.
 */
public interface LogPrinter2 {

  /**
   * d
   * @param tag  tag
   * @param message message
   */
  void debug(String tag, String message);

  /**
   * e
   * @param tag  tag
   * @param message message
   */
  void error(String tag, String message);

  /**
   * w
   * @param tag  tag
   * @param message message
   */
  void warn(String tag, String message);

  /**
   * i
   * @param tag  tag
   * @param message message
   */
  void info(String tag, String message);

  /**
   * v
   * @param tag  tag
   * @param message message
   */
  void verbose(String tag, String message);

  /**
   * wtf
   * @param tag  tag
   * @param message message
   */
  void wtf(String tag, String message);
}
