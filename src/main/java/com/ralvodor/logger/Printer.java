package com.ralvodor.logger;

/**
 * Formatting logger behind the LogPrinter facade. Each LogPrinter static call maps to one method
 * here. log takes a priority from the LogPrinter constants. withTagAndCount returns a Printer for
 * the given tag and stack depth. getSettings exposes the LoggerSettings that init returns, which
 * setLogLevel, setMethodCount and setPrinter then adjust.
 */
public interface Printer {

  /**
   * It is used to change the tag
   *
   * @param tag is the given string which will be used in Adroid's logcat
   * @return Printer
   */
  Printer withTagAndCount(String tag, int count);

  /**
   * It is used to get the settings object in order to change settings
   */
  LoggerSettings getSettings();

  /**
   * It is used to change the tag
   *
   * @param tag is the given string which will be used in Adroid's logcat
   * @return LoggerSeettings
   */
  LoggerSettings init(String tag);

  /**
   * @param priority int
   * @param tag String
   * @param message String
   * @param throwable Throwable
   */
  void log(int priority, String tag, String message, Throwable throwable);
  /**
   * 打印debug
   * @param message String
   * @param args String
   */
  void debug(String message, Object... args);

  /**
   * debug
   * @param object Object
   */
  void debug(Object object);

  /**
   * logThrowable
   * @param t Throwable
   * @param message messages
   * @param args args
   */
  void logThrowable(Throwable t, String message, Object... args);

  /**
   * clear
   */
  void clear();
  /**
   * json
   * @param object Object
   */
  void json(Object object);

  /**
   * jsonString
   * @param json String
   */
  void jsonString(String json);
  /**
   * 代替Log.*的方法名
   * @param message String
   * @param args String
   */
  void logNoThrowable(String message, Object... args);

  /**
   * xml
   * @param object Object
   */
  void xml(Object object);

  /**
   * xmlString
   * @param xml xml string
   */
  void xmlString(String xml);

  /**
   * info
   * @param message messages
   * @param args args
   */
  void info(String message, Object... args);
  /**
   * warn
   * @param object Object
   */
  void warn(Object object);

  /**
   * warn
   * @param message messages
   * @param args args
   */
  void warn(String message, Object... args);
  /**
   * verbose
   * @param object Object
   */
  void verbose(Object object);

  /**
   * verbose
   * @param message messages
   * @param args args
   */
  void verbose(String message, Object... args);

  /**
   * wtf
   * @param message messages
   * @param args args
   */
  void wtf(String message, Object... args);
}
