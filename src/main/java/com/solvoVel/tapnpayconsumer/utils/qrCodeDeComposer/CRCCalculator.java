package com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer;

/**
 * Implementations get the composed text ending in 6304, and their result is appended directly
 * after it.
 */
public interface CRCCalculator {

  /**
  * @param inputStr a string of data including the EMV CRC header 6304.
  * @return the computed CRC string.
  */
  String computeCRC(String inputStr);

}
