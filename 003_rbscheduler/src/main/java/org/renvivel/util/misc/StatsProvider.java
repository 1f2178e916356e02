package org.renvivel.util.misc;

/**
 * An object that can report statistics about itself: when it was started, how large it is and how
 * many elements it holds.
 */
public interface StatsProvider
  {
  /**
   * @return true if this object provides statistics, false otherwise.
   */
  boolean canProvideStats();

  /**
   * @return the start time, in milliseconds since the epoch.
   */
  long getStartTime();

  /**
   * @return the size, or -1 if not available.
   */
  long getSize();

  /**
   * @return the number of elements, or -1 if not available.
   */
  int getNumElements();
  }
