/*
 * LoggerSettings starts at FULL, and its reset method restores FULL.
 */
package com.ralvodor.logger;

public enum LogLevel {
  FULL,
  NONE
}
