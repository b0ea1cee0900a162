package com.ralvodor.logger;

/**
 * Mutable logger options. Every setter returns this, so calls can be chained after
 * LogPrinter.init.
 */
public final class LoggerSettings {
  /**
   * By default two stack frames are shown.
   */
  private int methodCount = 2;
  private boolean showThreadInfo = true;
  private int methodOffset = 0;
  private LogLevel logLevel = LogLevel.FULL;
  private LogPrinter2 printer;

  /**
   * If you don't want to show thread info in log just call this method before logging
   */
  public LoggerSettings hideThreadInfo() {
    showThreadInfo = false;
    return this;
  }

  /**
   * Determines how many methods will be shown
   */
  public LoggerSettings setMethodCount(int methodCount) {
    // Negative counts clamp to 0, so -3 becomes 0. Zero frames are allowed.
    this.methodCount = methodCount < 0 ? 0 : methodCount;
    return this;
  }

  /**
   * Each log record will be printed only if this setter is equals to
   * {@link LogLevel#FULL} which is the DEFAULT value
   *
   * @param logLevel for desired log record
   */
  public LoggerSettings setLogLevel(LogLevel logLevel) {
    this.logLevel = logLevel;
    return this;
  }

  /**
   * set the offset of method stack
   *
   * @param offset The number of the method stack offset
   */
  public LoggerSettings setMethodOffset(int offset) {
    // Unlike the method count, the offset is not clamped.
    methodOffset = offset;
    return this;
  }

  /**
   * In some scenarios printing the log in android log isn't appropriate
   * So a developer might send the logs to file or to their backend.
   * in order to achieve this all you need is to implement {@link LogPrinter2}
   * and set your custom log printer like this:
   * <code>
   * <p><pre style="code">
   * LogPrinter.init("sampleTag").setPrinter(CustomLogPrinter);
   * </pre></p>
   * </code>
   */
  public LoggerSettings setPrinter(LogPrinter2 printer) {
    // Passing null here restores the logcat printer on the next getPrinter call.
    this.printer = printer;
    return this;
  }

  /**
   * getMethodCount
   *
   * @return methodCount
   */
  public int getMethodCount() {
    return methodCount;
  }

  /**
   * getShowThreadInfo
   *
   * @return showThreadInfo
   */
  public boolean isShowThreadInfo() {
    return showThreadInfo;
  }

  /**
   * getLogLevel
   *
   * @return logLevel
   */
  public LogLevel getLogLevel() {
    return logLevel;
  }

  /**
   * getMethodOffset
   *
   * @return methodOffset
   */
  public int getMethodOffset() {
    return methodOffset;
  }

  /**
   * If no Logger Printer is set, you will generate logs in logcat.
   *
   * @return LogPrinter2
   */
  public LogPrinter2 getPrinter() {
    if (printer == null) {
      // Created lazily and kept, so later calls return the same instance.
      printer = new AndroidLogPrinter();
    }
    return printer;
  }

  /**
   * 重置为默认的设置
   */
  public void reset() {
    // Restores the four defaults but keeps whatever printer was set.
    methodCount = 2;
    methodOffset = 0;
    showThreadInfo = true;
    logLevel = LogLevel.FULL;
  }
}
