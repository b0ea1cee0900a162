/*
 * Formats log calls and routes them by priority to the settings' LogPrinter2. Every public method
 * reduces its argument to one message string and calls log with a null tag. The tag then comes
 * from currentTag, which takes a one-shot thread-local tag set by withTagAndCount, or else the
 * instance tag from init. Settings are created once per printer and returned by both init and
 * getSettings, so changes to them affect later calls.
 */
package com.ralvodor.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The Printer behind LogPrinter: formats the message (String.format with the args, a Throwable's
 * stack trace, pretty JSON) and hands each line to the LoggerSettings' LogPrinter2 under the tag,
 * unless the log level is NONE. withTagAndCount sets the tag and method count of the next call only.
 */
class DefaultPrinter implements Printer {

  private String tag = "PRETTYLOGGER";
  private final LoggerSettings settings = new LoggerSettings();
  /**
   * Per-thread, so a tag set by withTagAndCount on one thread never labels another thread's
   * message.
   */
  private final ThreadLocal<String> localTag = new ThreadLocal<>();
  private final ThreadLocal<Integer> localCount = new ThreadLocal<>();

  @Override public Printer withTagAndCount(String tag, int count) {
    // A null tag leaves any pending one-shot tag in place, while the count is always replaced.
    if (tag != null) {
      localTag.set(tag);
    }
    localCount.set(count);
    return this;
  }

  @Override public LoggerSettings getSettings() {
    return settings;
  }

  @Override public LoggerSettings init(String tag) {
    if (tag == null || tag.trim().length() == 0) {
      throw new IllegalArgumentException("tag may not be null or empty");
    }
    this.tag = tag;
    return settings;
  }

  @Override public void log(int priority, String tag, String message, Throwable throwable) {
    // NONE returns before any formatting, so no stack trace or tag lookup is spent on a silenced
    // message.
    if (settings.getLogLevel() == LogLevel.NONE) {
      return;
    }
    if (throwable != null) {
      // With both a message and a throwable the text becomes "msg : <stack trace>"; a null message
      // gives the stack trace alone.
      message = (message == null ? "" : message + " : ") + Log.getStackTraceString(throwable);
    }
    if (message == null || message.length() == 0) {
      message = "Empty/NULL log message";
    }
    // Only a call without its own tag consumes the one-shot tag, and every caller shown here
    // passes null.
    String t = tag != null ? tag : currentTag();
    if (settings.isShowThreadInfo()) {
      message = "Thread: " + Thread.currentThread().getName() + " | " + message;
    }
    LogPrinter2 out = settings.getPrinter();
    switch (priority) {
      case LogPrinter.ERROR:
        out.error(t, message);
        break;
      case LogPrinter.INFO:
        out.info(t, message);
        break;
      case LogPrinter.VERBOSE:
        out.verbose(t, message);
        break;
      case LogPrinter.WARN:
        out.warn(t, message);
        break;
      case LogPrinter.ASSERT:
        out.wtf(t, message);
        break;
      // Any priority not listed, DEBUG included, goes to debug.
      default:
        out.debug(t, message);
        break;
    }
  }

  private String currentTag() {
    String t = localTag.get();
    // Both one-shot values are cleared here, so the next message falls back to the instance tag
    // unless withTagAndCount is called again.
    localTag.remove();
    localCount.remove();
    return t != null ? t : tag;
  }

  private static String format(String message, Object... args) {
    // Without args the message is used as it is, so a lone "%" is not parsed; with args, ("%d
    // items", 3) gives "3 items".
    return args == null || args.length == 0 || message == null ? message : String.format(message, args);
  }

  private static String toText(Object object) {
    if (object == null) {
      return "null";
    }
    if (object.getClass().isArray()) {
      // Object arrays print element by element, nested ones too; a primitive array such as int[]
      // falls to String.valueOf and prints its type and hash.
      return object instanceof Object[] ? Arrays.deepToString((Object[]) object) : String.valueOf(object);
    }
    return object.toString();
  }

  @Override public void debug(String message, Object... args) {
    log(LogPrinter.DEBUG, null, format(message, args), null);
  }

  @Override public void debug(Object object) {
    log(LogPrinter.DEBUG, null, toText(object), null);
  }

  @Override public void logThrowable(Throwable t, String message, Object... args) {
    log(LogPrinter.ERROR, null, format(message, args), t);
  }

  @Override public void clear() {
    localTag.remove();
    localCount.remove();
    settings.reset();
  }

  @Override public void json(Object object) {
    jsonString(toText(object));
  }

  @Override public void jsonString(String json) {
    String text = json;
    try {
      String s = json.trim();
      // Trimmed text starting with "[" is parsed as an array and anything else as an object, then
      // indented by 2 spaces. A parse failure, or a null json whose trim throws, leaves the
      // original text.
      text = s.startsWith("[") ? new JSONArray(s).toString(2) : new JSONObject(s).toString(2);
    } catch (Exception ignored) {
      // not JSON: printed as it is
    }
    log(LogPrinter.DEBUG, null, text, null);
  }

  @Override public void logNoThrowable(String message, Object... args) {
    log(LogPrinter.ERROR, null, format(message, args), null);
  }

  @Override public void xml(Object object) {
    xmlString(toText(object));
  }

  @Override public void xmlString(String xml) {
    log(LogPrinter.DEBUG, null, xml, null);
  }

  @Override public void info(String message, Object... args) {
    log(LogPrinter.INFO, null, format(message, args), null);
  }

  @Override public void warn(Object object) {
    log(LogPrinter.WARN, null, toText(object), null);
  }

  @Override public void warn(String message, Object... args) {
    log(LogPrinter.WARN, null, format(message, args), null);
  }

  @Override public void verbose(Object object) {
    log(LogPrinter.VERBOSE, null, toText(object), null);
  }

  @Override public void verbose(String message, Object... args) {
    log(LogPrinter.VERBOSE, null, format(message, args), null);
  }

  @Override public void wtf(String message, Object... args) {
    log(LogPrinter.ASSERT, null, format(message, args), null);
  }
}
